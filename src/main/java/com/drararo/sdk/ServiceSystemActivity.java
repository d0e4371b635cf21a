/*
 * Runs a chat screen that connects to a messaging server, shows incoming and outgoing text, and
 * stores each message under a per-service session key. onCreate builds the layout, loads stored
 * messages, registers a broadcast receiver, and then either shows an offline status or starts a
 * server-address lookup. From there, ServerAddressTask, ConnectTask and AuthTask run off the UI
 * thread and report back through handleIntent, which the receiver feeds with typed intents. A
 * repeating alarm broadcasts a heartbeat action every 8 seconds. onDestroy tears down the alarm,
 * the receiver, the socket and the media player.
 */
package com.drararo.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.drararo.sdk.download.HttpClientFactory;
import com.drararo.sdk.entity.ChatMessage;
import com.drararo.sdk.im.NetSelector;
import com.drararo.sdk.im.SocketConnection;
import com.drararo.sdk.im.protocol.AuthMessage;
import com.drararo.sdk.im.protocol.ImEvent;
import com.drararo.sdk.im.protocol.LogoutMessage;
import com.drararo.sdk.im.protocol.TextMessage;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DateUtils;
import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.MessageStorage;
import com.drararo.sdk.util.NetworkUtils;
import com.drararo.sdk.util.ResourceUtil;
import com.drararo.sdk.util.StringUtils;
import com.drararo.ui.ChatLayout;
import com.drararo.ui.LoadingDialogs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSystemActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays null until a connection is set up elsewhere; the send path and onDestroy both check
	 * for null before using it.
	 */
	SocketConnection imSocket;
	ChatLayout chatLayout;

	String packageName;

	/**
	 * Used both as the alarm broadcast action and as one of the receiver's filter actions, so each
	 * alarm tick reaches the same receiver as chat messages.
	 */
	private static final String HEARTBEAT_ACTION = "com.drararo.sdk.im.alarm";

	private AlarmManager alarmManager = null;
	private PendingIntent alarmIntent = null;

	/**
	 * Set to true just before a ServerAddressTask is submitted; this class never clears it.
	 */
	boolean requestingAddress = false;
	boolean heartbeatReceived = false;

	/**
	 * False between onResume and onStop, true after onStop.
	 */
	boolean inBackground = false;

	private Dialog loadingDialog;

	private Bitmap bitmap = null;
	private InputMethodManager inputMethodManager;
	private SpannableStringBuilder spannableText;
	private ImageSpan imageSpan;
	private ContentResolver contentResolver;
	private StringBuffer pathText;
	/**
	 * Holds every image Uri picked since the last send; onActivityResult and the send path look up
	 * each Uri's text in the input to place image spans.
	 */
	private ArrayList imageUris = new ArrayList();
	private boolean hasImageSpans;
	private MediaPlayer player;
	private SharedPreferences settings;
	private SharedPreferences.Editor settingsEditor;
	private File musicFile;
	private boolean soundOn;
	/**
	 * Starts true to match the status panel's initial state, so the first showStatus(…, true)
	 * plays the show animation.
	 */
	private boolean panelHidden = true;

	int serviceId = 0;
	String targetId = "";

	String serviceIds;

	private HttpClient httpClient = null;
	private HttpGet httpGet = null;
	private HttpResponse httpResponse = null;

	/**
	 * Filled by parseServerParameters; hasServerParameters checks it before a connection is
	 * attempted.
	 */
	ServerParameters serverParameters;

	private int originalVolume;

	public String sessionKey;

	/**
	 * Starts at -1 and becomes 1 only in handleAuthResult when the server reports result 1.
	 */
	byte authState = -1;
	Handler handler = new MessageHandler(this);

	public Date lastMessageTime;
	public Date currentTime;

	public TranslateAnimation showAnimation;
	public TranslateAnimation hideAnimation;
	
	/**
	 * The list loaded from MessageStorage in onCreate and handed to ChatLayout, which keeps its
	 * own messages reference that addChatMessage appends to.
	 */
	public List messages;

	private MessageReceiver messageReceiver;
	
	/**
	 * Dispatches on the byte extra "type": 0 carries an AuthMessage, 1 carries an ImEvent, and 4
	 * marks a heartbeat. A missing extra reads as -1 and matches no case.
	 */
	void handleIntent(Intent intent) {
		switch (intent.getByteExtra("type", (byte) -1)) {
		case 0:
			AuthMessage authMessage = (AuthMessage) intent.getSerializableExtra("message");
			Logger.d("authState-->" + authMessage.toString());
			handleAuthResult(authMessage);
			dismissLoadingDialog();
			break;
		case 1:
			ImEvent imEvent = (ImEvent) intent.getSerializableExtra("message");
			if (imEvent != null) {
				Logger.d("msgDown-------->" + imEvent.toString());
				// With timeFlag 1 the server's sendTime is used, parsed as "MM-dd HH:mm:ss";
				// otherwise the local clock stands in.
				if(1 == imEvent.timeFlag){
					this.currentTime = DateUtils.parse(imEvent.sendTime, "MM-dd HH:mm:ss");
					// the server's time carries no year: it is this year's
					this.currentTime.setYear(new Date().getYear());
				}else
					this.currentTime = new Date();


				
				ChatMessage chatMessage = null;
				// A timestamp label is attached only when the gap from the previous message, as
				// DateUtils.diff reports it in unit 'm', exceeds 2. The first message after
				// onCreate always gets one, because lastMessageTime starts in 1900.
				if (DateUtils.diff(currentTime, lastMessageTime, 'm') > 2L) {
					chatMessage = new ChatMessage(0, imEvent.senderId, DateUtils.format(currentTime, "MM-dd HH:mm:ss"), imEvent.content, 3);
				} else {
					chatMessage = new ChatMessage(0, imEvent.senderId, "", imEvent.content, 3);
				}
				lastMessageTime = currentTime;
				addChatMessage(chatMessage);
				// Events flagged with historyFlag 1 are shown but not saved again.
				if (1 != imEvent.historyFlag)
					MessageStorage.save(chatMessage, sessionKey);
				
				if (soundOn)
					playNoticeSound();
			}
			break;
		case 4:
			Logger.d("接受心跳包---");
			heartbeatReceived = true;
			break;
		}
	}

	/**
	 * On result 1 it hides the status panel, starts AuthTask with the session id and token, and
	 * updates the comma-separated list of recent service ids. Any other result shows the status
	 * panel with an error text.
	 */
	private void handleAuthResult(AuthMessage authMessage) {
		Logger.d("----进入验证处理---");
		if (authMessage.result == 1) {
			authState = 1;
			showStatus("", false);

			new AuthTask(this, authMessage.sessionId, authMessage.sessionToken).start();

			if (StringUtils.isEmpty(this.serviceIds)) {
				this.serviceIds = AppUtils.getServiceIds(this);
			}

			if (!StringUtils.isEmpty(this.serviceIds)) {
				// Keep at most four other saved ids, then append the current one
				String[] ids = this.serviceIds.split(",");
				// Example: with saved ids "5,7,9,11,13,15" and current id 9, the loop keeps 5, 7,
				// 11 and 13, stops at cs == 4, and the result is "5,7,11,13,9". Ids are trimmed
				// only for the comparison and are appended as stored.
				int cs = 0;
				int idCount = ids.length;
				int idIndex = 0;
				StringBuffer newIds = null;
				while (idIndex < idCount) {
					if (!("" + authMessage.serviceId).equals(ids[idIndex++].trim())) {
						if (newIds == null) {
							newIds = new StringBuffer();
							newIds.append(ids[idIndex - 1]);
						} else {
							newIds.append(",").append(ids[(idIndex - 1)]);
						}
						cs++;
					}
					if (cs == 4)
						break;
				}
				if (newIds == null) {
					newIds = new StringBuffer();
					newIds.append(authMessage.serviceId);
				} else {
					newIds.append(",").append(authMessage.serviceId);
				}
				this.serviceIds = newIds.toString();
			} else {
				this.serviceIds = ("" + authMessage.serviceId);
			}
			Logger.d("保存客服ID------>" + this.serviceIds);
			AppUtils.saveServiceIds(this, this.serviceIds);
		} else {
			Logger.d("验证失败--->");
			showStatus("无法连接到服务器，请稍后重试...", true);
		}
	}

	/**
	 * False when there are no parameters, the dns is empty, or the port is -1, the value
	 * parseServerParameters uses when key "b" is absent.
	 */
	final boolean hasServerParameters() {
		if ((this.serverParameters == null) || (StringUtils.isEmpty(this.serverParameters.dns)) || (this.serverParameters.port == -1)) {
			return false;
		}
		Logger.d("parameters.dns-->" + this.serverParameters.dns + ", parameters.port-->" + this.serverParameters.port);
		return true;
	}

	/**
	 * Synchronized on the activity, so concurrent callers submit their ConnectTasks one at a time;
	 * the connection itself runs on TaskExecutor.
	 */
	final synchronized void startConnectTask() {
		TaskExecutor.getInstance().execute(new ConnectTask(this));
	}

	final void dismissLoadingDialog() {
		if ((loadingDialog != null) && (loadingDialog.isShowing()))
			loadingDialog.dismiss();
	}

	/**
	 * The flag is set before the task is queued, so it is already true by the time the task can
	 * run.
	 */
	final void requestServerAddress() {
		this.requestingAddress = true;
		Logger.d("请求IP和端口号.....");
		TaskExecutor.getInstance().execute(new ServerAddressTask(this));
	}

	/**
	 * Plays the file only if musicFile exists on disk and sound is enabled. The player is reset
	 * and re-prepared on each call, and playback failures are only printed.
	 */
	private void playNoticeSound() {
		if (this.musicFile.exists())
			if (this.soundOn) {
				try {
					this.player.reset();
					this.player.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + "/drararo/collection/msg.mp3");
					this.player.prepare();
					this.player.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Maps JSON keys "a", "b" and "c" to dns, port and extra. For example, {"a":"host","b":9000}
	 * yields dns "host", port 9000 and extra null. It returns null for empty text or unparsable
	 * JSON.
	 */
	public ServerParameters parseServerParameters(String text) {
		ServerParameters serverParams = null;

		if (!StringUtils.isEmpty(text)) {
			try {
				ServerParameters parameters = new ServerParameters(this);
				JSONObject json = new JSONObject(text);
				parameters.dns = (json.isNull("a") ? null : json.getString("a"));
				parameters.port = (json.isNull("b") ? -1 : json.getInt("b"));
				parameters.extra = (json.isNull("c") ? null : json.getString("c"));
				serverParams = parameters;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return serverParams;
	}

	/**
	 * Both animations move the view by its own height over 300 ms with a linear rate. The show
	 * animation goes from -1 to 0, sliding down into place, and the hide animation goes from 0 to
	 * -1. fillAfter keeps the end position once each one finishes.
	 */
	public void initAnimations() {
		this.showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		this.showAnimation.setDuration(300L);
		this.showAnimation.setFillAfter(true);
		this.showAnimation.setInterpolator(new LinearInterpolator());

		this.hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
		this.hideAnimation.setDuration(300L);
		this.hideAnimation.setFillAfter(true);
		this.hideAnimation.setInterpolator(new LinearInterpolator());
	}

	public void handleConfigChange(Configuration newConfig) {
		if ((this.chatLayout != null) && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE))
			;
	}

	/**
	 * Mutates the adapter's backing list and then notifies it; both steps need to run on the UI
	 * thread.
	 */
	public void addChatMessage(ChatMessage cm) {
		chatLayout.messages.add(cm);
		chatLayout.adapter.notifyDataSetChanged();
	}

	/**
	 * panelHidden makes each animation run only on a real change of state, while the text is
	 * updated on every show call. Nothing happens while chatLayout is null.
	 */
	public void showStatus(String text, boolean show) {
		if (this.chatLayout != null)
			if (show) {
				if (this.panelHidden) {
					this.chatLayout.statusPanel.startAnimation(this.showAnimation);
					this.panelHidden = false;
				}
				this.chatLayout.statusText.setText(text);
			} else if (!this.panelHidden) {
				this.chatLayout.statusPanel.startAnimation(this.hideAnimation);
				this.panelHidden = true;
			}
	}

	/**
	 * Returns true at once if the sound file already exists. Otherwise it downloads into a ".tmp"
	 * sibling file and renames it to the final name after the body has been copied. It returns
	 * false when external storage is not mounted, no HTTP client is available, the status is not
	 * 2xx, or any exception occurs.
	 */
	protected Boolean downloadMusic(String downloadUrl) {
		FileOutputStream fos = null;
		InputStream is = null;

		this.musicFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/drararo/collection/msg.mp3");
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Logger.d("读取内存卡失败");
			return Boolean.valueOf(false);
		}
		if (this.musicFile.exists()) {
			return Boolean.valueOf(true);
		}
		try {
			this.httpGet = new HttpGet(downloadUrl);
			this.httpClient = HttpClientFactory.create(this);
			if (httpClient == null)
				return Boolean.valueOf(false);
			musicFile.getParentFile().mkdirs();
			File tmpDownFile = new File(musicFile.getPath() + ".tmp");
			if ((!tmpDownFile.exists()) && (!tmpDownFile.createNewFile())) {
				Logger.d("创建文件失败");
			}
			fos = new FileOutputStream(tmpDownFile);
			this.httpResponse = httpClient.execute(this.httpGet);
			// Checks the status class by its first digit, so any 2xx code passes and 3xx or 4xx
			// codes abort the request.
			if (!("" + this.httpResponse.getStatusLine().getStatusCode()).startsWith("2")) {
				this.httpGet.abort();
				return Boolean.valueOf(false);
			}
			Header[] allHeaders;
			int headerCount = (allHeaders = this.httpResponse.getAllHeaders()).length;
			Map headers = new HashMap();
			for (int i = 0; i < headerCount; i++) {
				Header h = allHeaders[i];
				headers.put(h.getName(), h.getValue());
			}
			is = httpResponse.getEntity().getContent();
			byte[] buf = new byte[1024];
			int lens = -1;
			// Copies the body in 1024-byte chunks until read returns -1.
			while ((lens = is.read(buf)) != -1) {
				fos.write(buf, 0, lens);
			}

			tmpDownFile.renameTo(musicFile);
			fos.flush();

			return Boolean.valueOf(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (this.httpGet != null) {
				this.httpGet.abort();
			}
			if (this.httpClient != null)
				this.httpClient.getConnectionManager().shutdown();
		}
		return Boolean.valueOf(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the image picker started in onClick. The picked Uri's text is
		// appended to the input, then every recorded Uri's text is searched for and covered with
		// an ImageSpan of the decoded bitmap.
		if ((resultCode == RESULT_OK) && (requestCode == 2)) {
			this.pathText = new StringBuffer(this.chatLayout.input.getText().toString());
			Uri uri = data.getData();
			this.pathText.append(uri.toString());
			this.imageUris.add(uri);
			Logger.d(uri + "路径名字");
			this.spannableText = new SpannableStringBuilder(this.pathText);
			this.hasImageSpans = true;
			for (int urisInt = 0; urisInt < this.imageUris.size(); urisInt++) {
				// The Uri text is compiled as a regular expression and matched against the whole
				// input. A Uri picked twice therefore gets a span at each of its occurrences.
				Pattern uriPattern = Pattern.compile(this.imageUris.get(urisInt).toString());
				Matcher uriMatcher = uriPattern.matcher(this.pathText);
				while (uriMatcher.find()) {
					Logger.d(uriMatcher.start() + "结束" + uriMatcher.end());
					try {
						InputStream image = this.contentResolver.openInputStream((Uri) this.imageUris.get(urisInt));
						this.bitmap = BitmapFactory.decodeStream(image);
						image.close();
						this.imageSpan = new ImageSpan(this.bitmap, ImageSpan.ALIGN_BASELINE);
						this.spannableText.setSpan(this.imageSpan, uriMatcher.start(), uriMatcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						this.chatLayout.input.setText(this.spannableText);
					} catch (IOException e) {
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 15:
			finish();
			break;
		case 17:
			// Flips soundOn, swaps the horn icon, and persists the choice under "isOnClick", which
			// onCreate reads back with a default of true. Turning sound off also stops any
			// playback in progress.
			if (this.soundOn) {
				this.chatLayout.hornButton.setImageDrawable(ResourceUtil.getAssetDrawable(this, "drararo_res/horn_stop.png"));
				if (this.player.isPlaying()) {
					this.player.stop();
				}
				this.soundOn = false;
				this.settingsEditor.putBoolean("isOnClick", false);
				this.settingsEditor.commit();
			} else {
				this.chatLayout.hornButton.setImageDrawable(ResourceUtil.getAssetDrawable(this, "drararo_res/horn.png"));
				this.soundOn = true;
				this.settingsEditor.putBoolean("isOnClick", true);
				this.settingsEditor.commit();
			}
			break;
		case 33:
			if (this.chatLayout.extraPanel.getVisibility() == View.GONE)
				this.chatLayout.extraPanel.setVisibility(View.VISIBLE);
			else {
				this.chatLayout.extraPanel.setVisibility(View.GONE);
			}

			this.inputMethodManager.hideSoftInputFromWindow(this.chatLayout.input.getWindowToken(), 0);
			break;
		case 30:
			if (this.chatLayout != null) {
				Intent choseIntent = new Intent();
				choseIntent.setType("image/*");
				choseIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(choseIntent, 2);
			}
			break;
		case 35:
			chatLayout.inputBar.setVisibility(View.VISIBLE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			chatLayout.input.requestFocus();
			break;
		case 31:
			// A send is rejected when the input is empty. Spans are rebuilt only if images were
			// picked and the text length no longer matches the stored spannable text. The 120
			// limit is checked on the rebuilt text, before the input is cleared.
			String content = chatLayout.input.getText().toString();
			if ((content.equals("")) || (content.length() <= 0)) {
				AppUtils.showToast(this, "请输入内容");
				return;
			}
			if (this.hasImageSpans) {
				if (content.length() != this.spannableText.length()) {
					this.spannableText = new SpannableStringBuilder(content);
					for (int urisInt = 0; urisInt < this.imageUris.size(); urisInt++) {
						Logger.d("循环中》》");
						Pattern uriPattern = Pattern.compile(this.imageUris.get(urisInt).toString());
						Matcher uriMatcher = uriPattern.matcher(content);
						while (uriMatcher.find()) {
							Logger.d(uriMatcher.start() + "结束" + uriMatcher.end());
							try {
								InputStream image = this.contentResolver.openInputStream((Uri) this.imageUris.get(urisInt));
								this.bitmap = BitmapFactory.decodeStream(image);
								image.close();
								this.imageSpan = new ImageSpan(this.bitmap, ImageSpan.ALIGN_BASELINE);
								this.spannableText.setSpan(this.imageSpan, uriMatcher.start(), uriMatcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							} catch (IOException e) {
								Logger.d("Exceptione.getMessage()");
							}
						}
					}
				}
			} else {
				this.spannableText = new SpannableStringBuilder(content);
			}
			if (this.spannableText.length() > 120) {
				AppUtils.showToast(this, "发送内容的字数在120个字之内....");
				return;
			}
			this.chatLayout.input.setText("");
			boolean delivered = false;
			try {
				if (this.imSocket != null) {
					TextMessage message = new TextMessage(this.targetId, this.spannableText.toString());
					byte[] sendBytes = message.toBytes();

					// The encoded bytes are decoded into a second TextMessage only so they can be
					// logged. The bytes actually sent come from a fresh toBytes call.
					TextMessage textMessage = new TextMessage();
					textMessage.read(new ByteArrayInputStream(sendBytes));
					Logger.d("TextMessage-->" + textMessage.toString());

					// delivered stays false if there is no socket or if sending throws, which
					// selects the last constructor argument 4 instead of 3 below.
					delivered = this.imSocket.send(message.toBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.currentTime = new Date();
			ChatMessage cm = null;
			if (DateUtils.diff(this.currentTime, this.lastMessageTime, 'm') > 2L) {
				if (delivered) {
					cm = new ChatMessage(1, this.targetId, DateUtils.format(this.currentTime, "MM-dd HH:mm:ss"), this.spannableText.toString(), 3);
				} else
					cm = new ChatMessage(1, this.targetId, DateUtils.format(this.currentTime, "MM-dd HH:mm:ss"), this.spannableText.toString(), 4);
			} else {
				if (delivered)
					cm = new ChatMessage(1, this.targetId, "", this.spannableText.toString(), 3);
				else {
					cm = new ChatMessage(1, this.targetId, "", this.spannableText.toString(), 4);
				}
			}
			// The message is recorded and shown whether or not sending succeeded. The span state
			// is then cleared so the next send starts without images.
			this.lastMessageTime = this.currentTime;
			MessageStorage.save(cm, this.sessionKey);
			addChatMessage(cm);
			this.spannableText = null;
			this.hasImageSpans = false;
			this.bitmap = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleConfigChange(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.player = new MediaPlayer();

		// The music stream is set to a third of its maximum, for example 5 when the maximum is 15.
		// onPause restores the volume read here.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.originalVolume = audioManager.getStreamVolume(3);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);

		this.packageName = getPackageName();

		// Without service info from DrararoAppService, the session key is derived from -1 and
		// serviceId stays 0.
		if (DrararoAppService.hasServiceInfo) {
			this.serviceId = DrararoAppService.serviceId;
			this.targetId = DrararoAppService.targetId;

			this.sessionKey = MessageStorage.getSessionKey(String.valueOf(this.serviceId), this);
		} else {
			this.sessionKey = MessageStorage.getSessionKey(String.valueOf(-1), this);
		}

		new MusicDownloadThread(this, "http://im.chatservice.example/zxkf/music/msg.mp3").start();

		this.inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

		this.messages = MessageStorage.loadMessages(this.serviceId, this.sessionKey, this);
		this.chatLayout = new ChatLayout(this, this.messages);
		chatLayout.setClickListener(this);

		this.settings = getSharedPreferences("SaveSetting", MODE_PRIVATE);
		this.settingsEditor = this.settings.edit();

		// Key "a" is a first-run marker. At 0 it is set to 1, and the hint is shown and handed to
		// FirstRunHintTask after 15 seconds.
		int isFirstRun = this.settings.getInt("a", 0);

		this.soundOn = this.settings.getBoolean("isOnClick", true);

		if (!this.soundOn) {
			this.chatLayout.hornButton.setImageDrawable(AppUtils.createStateDrawable(this, "horn_stop.png", "horn_stop.png"));
		} else
			this.chatLayout.hornButton.setImageDrawable(AppUtils.createStateDrawable(this, "horn.png", "horn.png"));

		if (isFirstRun == 0) {
			SharedPreferences.Editor editor = this.settings.edit();
			editor.putInt("a", 1);
			editor.commit();
			this.chatLayout.firstRunHint.setVisibility(View.VISIBLE);
			this.chatLayout.firstRunHint.postDelayed(new FirstRunHintTask(this), 15000);
		} else {
			this.chatLayout.firstRunHint.setVisibility(View.GONE);
		}

		setContentView(this.chatLayout);

		// The deprecated Date constructor adds 1900 to the year and counts months from 0, so this
		// is 1 February 1900. That guarantees the first message's gap is large.
		this.lastMessageTime = new Date(0, 1, 1, 0, 0, 0);
		Logger.d("theFrontTime-->" + this.lastMessageTime);
		
		this.contentResolver = getContentResolver();

		handleConfigChange(getResources().getConfiguration());
		
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.drararo.sdk.im.msg");
	    intentFilter.addAction(HEARTBEAT_ACTION);
	    messageReceiver = new MessageReceiver(this);
	    registerReceiver(messageReceiver, intentFilter);

		initAnimations();

		// With no network, only the offline status is shown. Otherwise a loading dialog stays up
		// until handleIntent receives an auth result.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			AppUtils.showToast(this, "网络连接失败，请检查网络设置");
			showStatus("网络连接不可用，稍后重试...", true);
		} else {
			loadingDialog = LoadingDialogs.show(this, "寻找客服mm中...", true);
			requestServerAddress();
		}

		Intent heartbeatBroadcast = new Intent(HEARTBEAT_ACTION);
		heartbeatBroadcast.putExtra("packageName", this.packageName);
		this.alarmIntent = PendingIntent.getBroadcast(this, 0, heartbeatBroadcast, 0);

		this.alarmManager = ((AlarmManager) getSystemService(ALARM_SERVICE));
		// Fires at once and then every 8000 ms of elapsed realtime. The alarm keeps running until
		// onDestroy cancels it.
		this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 8000L, this.alarmIntent);
	}

	@Override
	protected void onDestroy() {
		Logger.d("ServiceSystemActivity onDestroy");
		dismissLoadingDialog();

		// The alarm and receiver are released before the socket is closed, so no further heartbeat
		// or message intents reach a torn-down activity.
		if ((this.alarmManager != null) && (this.alarmIntent != null)) {
			this.alarmManager.cancel(this.alarmIntent);
			this.alarmManager = null;
			this.alarmIntent = null;
		}

		if(messageReceiver != null)
		{
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}

		if (this.imSocket != null) {
			if (this.imSocket.isConnected()) {
				LogoutMessage logoutMessage = new LogoutMessage();
				logoutMessage.targetId = this.targetId;
				try {
					this.imSocket.send(logoutMessage.toBytes());
					// Gives the logout bytes 100 ms before closeSocket runs. Any failure to send
					// is ignored, so closing still happens.
					Thread.sleep(100L);
				} catch (Exception e) {
				}
				this.imSocket.closeSocket();
			}
			this.imSocket = null;
		}
		
		try {
			NetSelector.getInstance().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Released last so nothing in onDestroy can touch the player after release.
		this.player.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Volume keys are consumed by returning true, so they do not change the system volume
		// while this screen is in front.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			Logger.d("KEYCODE_VOLUME>>>>>>>>>");
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Puts back the music-stream volume that onCreate saved; onResume does not lower it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.originalVolume, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.inBackground = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.inBackground = true;
	}
}
