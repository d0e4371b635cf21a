package com.drararo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararo.sdk.ChargeActivity;
import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.ServiceSystemActivity;
import com.drararo.sdk.entity.RecommendApp;
import com.drararo.sdk.js.JavascriptInterface;
import com.drararo.sdk.uninstall.UinstallService;
import com.drararo.sdk.util.AppUtils;
import com.drararo.stub.StandInServer;
import com.drararo.ui.AdDialogView;
import com.drararo.ui.DownloadDialog;
import com.drararo.ui.RecommendPage;
import com.drararo.ui.RegisterPanel;
import com.drararo.ui.WebPageView;
import com.teltenor.game.sdk.VersionController;
import com.teltenor.game.sdk.base.PluginActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: opens one of the SDK's entry points the way a game would, under Robolectric and with
 * the stand-in servers of stubs/ running, takes the user's steps and prints the screen after each.
 *
 * mvn -q test -Dtest=Start -Dentry=chat -Dsteps="type:32=你好;tap:31"
 *
 * Steps, separated by ';': type:ID=TEXT types into the field with that id (or that hint); tap:ID
 * taps the view with that id, tap:TEXT the first view showing that text or hint, or that image as
 * printed (tap:<image 006de4>); row:N taps row N of the list or grid
 * shown last (row:ID=N of the one with that id); back presses back; wait:S lets S seconds pass;
 * restart closes the screen and opens the entry again; rm:PATH removes that file or directory;
 * server:off stops the stand-in's HTTP side, server:on starts it again. -Dnetwork=mobile puts the
 * device off Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private Toast lastToast;
	private int printedRequests;
	private boolean serviceStarted;

	@Test
	public void run() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String entry = System.getProperty("entry", "chat");
		open(entry);
		// Gives the entry's network work 2 s before the first print.
		settle(2000);
		print("start " + entry);
		String steps = System.getProperty("steps", "");
		// Empty steps are skipped, so a trailing ';' or no steps at all is fine.
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.length() == 0)
				continue;
			// Each step waits 1.5 s by default, typing waits 200 ms, and restart waits 2 s.
			long wait = 1500;
			if (step.startsWith("type:")) {
				// The limit of 2 keeps any '=' inside the typed text.
				String[] idText = step.substring(5).split("=", 2);
				((EditText) find(idText[0])).setText(idText[1]);
				wait = 200;
			} else if (step.startsWith("tap:")) {
				String target = step.substring(4);
				find(target).performClick();
			} else if (step.startsWith("row:")) {
				// Takes "row:N" or "row:ID=N". The row number is always the last part.
				String[] idRow = step.substring(4).split("=");
				AdapterView<?> list = (AdapterView<?>) (idRow.length == 2 ? find(idRow[0]) : lastList(screen()));
				int row = Integer.parseInt(idRow[idRow.length - 1]);
				// The row view is built from the adapter rather than taken from the list's
				// children, as the list may have none laid out.
				list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
			} else if (step.equals("back")) {
				activity.onBackPressed();
			} else if (step.startsWith("wait:")) {
				wait = (long) (Double.parseDouble(step.substring(5)) * 1000);
			} else if (step.startsWith("rm:")) {
				remove(new File(step.substring(3)));
			} else if (step.equals("server:off")) {
				StandInServer.stop();
			} else if (step.equals("server:on")) {
				StandInServer.start();
			} else if (step.equals("restart")) {
				close();
				open(entry);
				wait = 2000;
			} else {
				throw new IllegalArgumentException("unknown step: " + step);
			}
			settle(wait);
			// A screen that finished during the step is destroyed here, so print reports
			// "(closed)".
			if (activity.isFinishing())
				close();
			print(step);
		}
		close();
	}

	/** Opens the entry point as a game would. */
	private void open(String entry) throws Exception {
		if (entry.equals("chat")) {
			// Robolectric's player plays any sound file for a second
			ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
				public ShadowMediaPlayer.MediaInfo get(DataSource source) {
					return new ShadowMediaPlayer.MediaInfo();
				}
			});
			startSdkService();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceSystemActivity.class);
			controller = Robolectric.buildActivity(ServiceSystemActivity.class, intent).setup();
		} else if (entry.equals("pay")) {
			// the payment screens with the game's amount and charge type (-Damount, default 50;
			// -Dtype, 2 fixes the amount, default 1)
			startSdkService();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class);
			intent.putExtra("amount", Integer.getInteger("amount", 50));
			intent.putExtra("type", Integer.getInteger("type", 1));
			controller = Robolectric.buildActivity(ChargeActivity.class, intent).setup();
		} else if (entry.equals("uninstall")) {
			// the device's part: the app's data directory (the reporter names it relative to the
			// working directory, "/" on a device) and the SIM's IMSI
			new File("data/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
			controller = Robolectric.buildActivity(Activity.class).setup();
			Robolectric.buildService(UinstallService.class).create();
		} else if (entry.equals("version")) {
			controller = Robolectric.buildActivity(PluginActivity.class).setup();
			UnityPlayer.currentActivity = controller.get();
			VersionController.checkVersion(System.getProperty("url", "http://game.example/version/#/newer.txt"));
		} else if (entry.equals("ads")) {
			// The device is on Wi-Fi unless -Dnetwork=mobile is given.
			int type = "mobile".equals(System.getProperty("network")) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
			startSdkService();
			host(Activity.class).setContentView(new AdDialogView(activity));
		} else if (entry.equals("recommend")) {
			host(HostActivity.class).setContentView(new RecommendPage(activity, new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppUtils.showToast(activity, "选中：" + ((RecommendApp) parent.getItemAtPosition(position)).name);
				}
			}));
		} else if (entry.equals("download")) {
			RecommendApp app = new RecommendApp();
			app.name = "星际远征";
			app.url = "http://game.example/apps/xingji.apk";
			app.iconUrl = "http://game.example/icons/xingji.png";
			host(Activity.class).setContentView(new DownloadDialog(activity, app));
		} else if (entry.equals("register")) {
			final RegisterPanel panel = new RegisterPanel(host(HostActivity.class));
			panel.setRegisterListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppUtils.showToast(activity, "注册：" + panel.getUsername());
				}
			});
			// host() has already set activity, so the panel goes into the host's window.
			activity.setContentView(panel);
		} else if (entry.equals("web")) {
			WebPageView page = new WebPageView(host(HostActivity.class));
			page.addJsInterface(new JavascriptInterface(activity));
			page.loadUrl("http://game.example/pages/help.html");
			activity.setContentView(page);
		} else {
			throw new IllegalArgumentException("unknown entry: " + entry);
		}
		// For the host entries, controller is the host's, so this gives the same activity.
		activity = controller.get();
	}

	/** A plain host activity of the game's for a library view. */
	private Activity host(Class<? extends Activity> type) {
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
		return activity;
	}

	/** A game's activity that takes the clicks of the SDK's pages, as they ask; back (40001) closes it. */
	public static class HostActivity extends Activity implements View.OnClickListener {
		public void onClick(View v) {
			if (v.getId() == 40001)
				finish();
		}
	}

	/** The game starts the SDK's service once, first; it loads the settings from the server. */
	private void startSdkService() throws InterruptedException {
		// The service is started once per run, so restart does not start it again.
		if (serviceStarted)
			return;
		serviceStarted = true;
		Robolectric.buildService(DrararoAppService.class).create().startCommand(0, 1);
		// Waits at most 250 × 20 ms = 5 s for the config.
		for (int i = 0; i < 250 && !DrararoAppService.hasServiceInfo; i++)
			Thread.sleep(20);
	}

	private void close() {
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
		// Lets work triggered by closing, such as a logout, reach the server before the next step.
		settle(300);
	}

	private static void remove(File file) {
		File[] files = file.listFiles();
		// listFiles gives null for a file or a missing path, which ends the recursion. Children go
		// first because a directory deletes only when empty.
		for (int i = 0; files != null && i < files.length; i++)
			remove(files[i]);
		file.delete();
	}

	/** Runs the main thread's work while the background threads get on, for ms milliseconds. */
	static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// do-while runs the looper at least once even when ms is 0, and idles once more after the
		// last sleep.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The top dialog that is showing, else the activity's window. */
	private View screen() {
		Dialog top = null;
		// The last shown dialog that is still showing counts as the top one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				top = dialog;
		return top != null ? top.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	/** The view with that id, else the first one showing that text, hint or image. */
	private View find(String target) {
		View view = null;
		// An all-digit target is an id. The top screen is searched first, then the activity's
		// window, for ids behind a dialog.
		if (target.matches("\\d+")) {
			view = screen().findViewById(Integer.parseInt(target));
			if (view == null)
				view = activity.getWindow().getDecorView().findViewById(Integer.parseInt(target));
		} else {
			view = findShown(screen(), target);
		}
		if (view == null)
			throw new IllegalArgumentException("no view " + target);
		return view;
	}

	private static View findShown(View view, String target) {
		// Hidden subtrees are skipped here, in lastList and in print alike.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Text is compared trimmed, the hint as it is.
		if (view instanceof TextView && (target.equals(((TextView) view).getText().toString().trim())
				|| ((TextView) view).getHint() != null && target.equals(((TextView) view).getHint().toString())))
			return view;
		if (view instanceof ImageView && target.equals("<image" + colour(((ImageView) view).getDrawable()) + ">"))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findShown(((ViewGroup) view).getChildAt(i), target);
				if (found != null)
					return found;
			}
		return null;
	}

	private static AdapterView<?> lastList(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Searches in child order, so a later or deeper list replaces one found earlier.
		AdapterView<?> found = view instanceof AdapterView ? (AdapterView<?>) view : null;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> inner = lastList(((ViewGroup) view).getChildAt(i));
				if (inner != null)
					found = inner;
			}
		return found;
	}

	private void print(String step) {
		System.out.println("==== " + step);
		if (activity.isDestroyed()) {
			System.out.println("(closed)");
		} else {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing()) {
					System.out.println("[dialog]");
					print(dialog.getWindow().getDecorView(), "  ");
				}
			System.out.println("[screen]");
			print(activity.getWindow().getDecorView(), "  ");
		}
		// Prints only the requests that arrived since the last print.
		while (printedRequests < StandInServer.requests.size())
			System.out.println("[server got] " + StandInServer.requests.get(printedRequests++));
		Toast toast = ShadowToast.getLatestToast();
		// A toast is printed only when it is a new object, not the one already printed.
		if (toast != null && toast != lastToast)
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		lastToast = toast;
	}

	/** The colour of an image's upper middle, which tells the placeholders apart. */
	private static String colour(Drawable drawable) {
		if (drawable == null || !(drawable.getCurrent() instanceof BitmapDrawable))
			return "";
		Bitmap bitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
		// Samples the horizontal middle, one fifth down, and drops alpha. For example, opaque red
		// 0xffff0000 prints " ff0000".
		return String.format(" %06x", bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 5) & 0xffffff);
	}

	/** The visible views with something to show: texts, fields, images, and each list's rows. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? " #" + view.getId() : "";
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			// Password fields print one '*' for each character.
			String text = edit.getTransformationMethod() instanceof PasswordTransformationMethod ? edit.getText().toString().replaceAll(".", "*") : edit.getText().toString();
			System.out.println(indent + "[" + text + "]" + (edit.length() == 0 && edit.getHint() != null ? " (" + edit.getHint() + ")" : "") + id);
		} else if (view instanceof TextView) {
			// Empty TextViews without an id are left out.
			if (((TextView) view).length() > 0 || id.length() > 0)
				System.out.println(indent + ((TextView) view).getText() + id);
		} else if (view instanceof ImageView) {
			System.out.println(indent + "<image" + colour(((ImageView) view).getDrawable()) + ">" + id);
		} else if (view instanceof WebView) {
			System.out.println(indent + "<web page " + ((WebView) view).getUrl() + ">" + id);
		} else if (view instanceof AdapterView) {
			System.out.println(indent + "<list of " + ((AdapterView<?>) view).getCount() + ">" + id);
		}
		// A list with no laid-out children gets its rows built from the adapter and printed with
		// their index.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getChildCount() == 0) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++)
				print(list.getAdapter().getView(i, null, list), indent + "  " + i + ": ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
