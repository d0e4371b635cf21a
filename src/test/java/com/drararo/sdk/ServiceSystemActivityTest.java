package com.drararo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drararo.sdk.entity.ChatMessage;
import com.drararo.sdk.im.protocol.AuthMessage;
import com.drararo.sdk.im.protocol.ImEvent;
import com.drararo.sdk.im.protocol.ImMessage;
import com.drararo.sdk.im.protocol.LogoutMessage;
import com.drararo.sdk.im.protocol.TextMessage;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.MessageStorage;
import com.drararo.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceSystemActivityTest {

	/**
	 * Set by open() and read by tearDown(); the first test replaces both when it opens the screen
	 * a second time.
	 */
	private Context context;
	private ActivityController<ServiceSystemActivity> controller;
	private ServiceSystemActivity activity;

	@Before
	public void setUp() throws Exception {
		// Started before every test so that the service's config load and the chat socket have a
		// peer on each run.
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The first test destroys its screen itself, so tearDown only destroys a screen that is
		// still alive.
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	/** Starts the service as a game does, then opens the chat once the config is in. */
	private void open() throws Exception {
		// Flags 0 and start id 1, as a single plain start by a game.
		Robolectric.buildService(DrararoAppService.class).create().startCommand(0, 1);
		// Polls for up to 250 × 20 ms = 5 s without asserting, so open() still goes on if the
		// config never arrives.
		for (int i = 0; i < 250 && !DrararoAppService.hasServiceInfo; i++)
			Thread.sleep(20);
		// setup() takes the activity through create, start and resume before the test touches its
		// views.
		controller = Robolectric.buildActivity(ServiceSystemActivity.class, new Intent(context, ServiceSystemActivity.class)).setup();
		activity = controller.get();
	}

	private void waitForAuth() throws Exception {
		// Each settle sleeps 20 ms and then runs queued main-thread work, so up to 500 rounds give
		// the background auth reply at least 10 s to be applied.
		for (int i = 0; i < 500 && activity.authState != 1; i++)
			settle();
		assertEquals(1, activity.authState);
	}

	/**
	 * The sleep lets socket and service threads progress, and idle() then runs whatever they
	 * posted to the main looper.
	 */
	private static void settle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String text) {
		activity.chatLayout.input.setText(text);
		// The tests press the view with id 31 to send the typed text.
		activity.findViewById(31).performClick();
	}

	private AuthMessage lastAuth() {
		// Keeps the last AuthMessage in arrival order, so a reconnect's auth replaces the first
		// one; the result is null if none was received.
		AuthMessage auth = null;
		// Locks the list because the server's thread appends to it while the test reads.
		synchronized (StandInServer.chatReceived) {
			for (ImMessage message : StandInServer.chatReceived)
				if (message instanceof AuthMessage)
					auth = (AuthMessage) message;
		}
		return auth;
	}

	private int received(Class type) {
		int n = 0;
		synchronized (StandInServer.chatReceived) {
			for (ImMessage message : StandInServer.chatReceived)
				if (type.isInstance(message))
					n++;
		}
		return n;
	}

	private void broadcast(String packageName, byte type, ImMessage message) {
		// Same action and extras as SocketConnection broadcasts; type 0 carries an auth reply and
		// type 1 an event.
		Intent intent = new Intent("com.drararo.sdk.im.msg");
		intent.putExtra("packageName", packageName);
		intent.putExtra("type", type);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
		// Idling runs the registered receivers before the caller checks the message list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImEvent event(String content, String sendTime, int historyFlag) {
		ImEvent event = new ImEvent();
		event.senderId = "kefu01";
		event.content = content;
		event.sendTime = sendTime;
		event.timeFlag = 1;
		event.historyFlag = historyFlag;
		return event;
	}

	@Test
	public void chatsWithTheTargetAndKeepsHistoryAndSoundChoice() throws Exception {
		// Baselines are taken before open() because earlier tests may already have put messages on
		// the server's list.
		int texts = received(TextMessage.class);
		int logouts = received(LogoutMessage.class);
		open();
		// The latest dialog right after opening is the loading dialog; it must be dismissed once
		// auth succeeds.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitForAuth();
		assertFalse(loading.isShowing());
		int before = activity.chatLayout.messages.size();

		send("你好");
		for (int i = 0; i < 500 && activity.chatLayout.messages.size() < before + 2; i++)
			settle();
		ChatMessage sent = (ChatMessage) activity.chatLayout.messages.get(before);
		ChatMessage answer = (ChatMessage) activity.chatLayout.messages.get(before + 1);
		assertEquals(1, sent.direction);
		assertEquals("你好", sent.content);
		// A sent message is expected to end in state 3 once the server has it.
		assertEquals(3, sent.state);
		assertEquals(0, answer.direction);
		assertEquals("kefu01", answer.id);
		assertEquals("你好", answer.content);
		assertEquals("", activity.chatLayout.input.getText().toString());
		assertEquals(texts + 1, received(TextMessage.class));

		send("");
		// The pause gives a wrongly sent empty text time to reach the server before the counts are
		// checked.
		Thread.sleep(300);
		settle();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 2, activity.chatLayout.messages.size());
		assertEquals(texts + 1, received(TextMessage.class));

		activity.findViewById(17).performClick();
		// The default true in the lookup means a false result proves the toggle actually wrote
		// false.
		assertFalse(activity.getSharedPreferences("SaveSetting", 0).getBoolean("isOnClick", true));

		activity.findViewById(15).performClick();
		assertTrue(activity.isFinishing());
		// Destroying the finished screen is what should send the logout, which then arrives
		// asynchronously.
		controller.pause().stop().destroy();
		for (int i = 0; i < 100 && received(LogoutMessage.class) == logouts; i++)
			settle();
		assertEquals(logouts + 1, received(LogoutMessage.class));

		// The second open must restore both rows from stored history, and the sound setting kept
		// from before.
		open();
		assertEquals(before + 2, activity.chatLayout.messages.size());
		assertEquals("你好", ((ChatMessage) activity.chatLayout.messages.get(before + 1)).content);
		// the sound was still off: the horn now turns it on
		activity.findViewById(17).performClick();
		assertTrue(activity.getSharedPreferences("SaveSetting", 0).getBoolean("isOnClick", false));
	}

	@Test
	public void opensAndKeepsTheSoundChoiceForAGameThatTargetsAndroid7OrLater() throws Exception {
		// Target SDK 24 is Android 7; the same sound toggle must still work when the app targets
		// it.
		context.getApplicationInfo().targetSdkVersion = 24;
		open();
		activity.findViewById(17).performClick();
		assertFalse(activity.getSharedPreferences("SaveSetting", 0).getBoolean("isOnClick", true));
	}

	@Test
	public void textOverOneHundredTwentyCharactersIsRefused() throws Exception {
		open();
		waitForAuth();
		int texts = received(TextMessage.class);
		int before = activity.chatLayout.messages.size();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 121; i++)
			text.append('字');
		// 121 characters is one over the limit: a toast appears, the input stays and no row is
		// added.
		send(text.toString());
		assertEquals("发送内容的字数在120个字之内....", ShadowToast.getTextOfLatestToast());
		assertEquals(121, activity.chatLayout.input.getText().length());
		assertEquals(before, activity.chatLayout.messages.size());

		send(text.substring(1));
		// At 120 characters the row is added at once, before the server has received anything.
		assertEquals(before + 1, activity.chatLayout.messages.size());
		for (int i = 0; i < 500 && received(TextMessage.class) == texts; i++)
			settle();
		assertEquals(texts + 1, received(TextMessage.class));
	}

	@Test
	public void eventsOfThisPackageOnlyShowTheirTimeAfterTwoMinutes() throws Exception {
		open();
		int before = activity.chatLayout.messages.size();
		// A broadcast for another package name is ignored entirely.
		broadcast("com.other.game", (byte) 1, event("别家的", "05-01 09:00:00", 0));
		assertEquals(before, activity.chatLayout.messages.size());

		broadcast(context.getPackageName(), (byte) 1, event("一", "05-01 10:00:00", 0));
		broadcast(context.getPackageName(), (byte) 1, event("二", "05-01 10:02:59", 0));
		broadcast(context.getPackageName(), (byte) 1, event("三", "05-01 10:06:00", 1));
		// Time labels as asserted: the 2 min 59 s gap after 10:00:00 still blanks the time, while
		// the 6 min gap to 10:06:00 shows it.
		assertEquals(before + 3, activity.chatLayout.messages.size());
		assertEquals("05-01 10:00:00", ((ChatMessage) activity.chatLayout.messages.get(before)).time);
		assertEquals("", ((ChatMessage) activity.chatLayout.messages.get(before + 1)).time);
		assertEquals("05-01 10:06:00", ((ChatMessage) activity.chatLayout.messages.get(before + 2)).time);
		// the replayed one is not stored again
		assertEquals(before + 2, MessageStorage.loadMessages(activity.serviceId, activity.sessionKey, activity).size());
	}

	@Test
	public void savedServiceIdsKeepFourOthersThenTheCurrentOne() throws Exception {
		// Six saved ids; after auth as service 1001, only the first four others stay and the
		// current id goes last.
		AppUtils.saveServiceIds(context, "1,2,3,4,5,6");
		open();
		waitForAuth();
		assertEquals("1,2,3,4,1001", AppUtils.getServiceIds(context));

		AuthMessage auth = new AuthMessage();
		auth.serviceId = 3;
		auth.result = 1;
		broadcast(context.getPackageName(), (byte) 0, auth);
		// Auth for id 3, which is already saved, moves it to the end instead of adding a
		// duplicate.
		assertEquals("1,2,4,1001,3", AppUtils.getServiceIds(context));
	}

	@Test
	public void alarmTickSendsHeartbeatOrReconnectsResumingTheSession() throws Exception {
		open();
		waitForAuth();
		AuthMessage first = lastAuth();
		// The pending intent of the next alarm the screen scheduled; sending it by hand stands in
		// for the alarm firing.
		PendingIntent tick = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		int beats = StandInServer.heartbeats;
		tick.send();
		for (int i = 0; i < 200 && !(StandInServer.heartbeats > beats && activity.heartbeatReceived); i++)
			settle();
		assertTrue(StandInServer.heartbeats > beats);
		assertTrue(activity.heartbeatReceived);

		int auths = received(AuthMessage.class);
		// With the socket closed, the next tick must reconnect and send a new auth that reuses the
		// first session id.
		activity.imSocket.closeSocket();
		tick.send();
		for (int i = 0; i < 500 && received(AuthMessage.class) == auths; i++)
			settle();
		assertEquals(auths + 1, received(AuthMessage.class));
		assertEquals(first.sessionId, lastAuth().sessionId);
		assertTrue(activity.imSocket.isConnected());
	}
}
