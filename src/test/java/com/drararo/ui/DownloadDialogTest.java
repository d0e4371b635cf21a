/*
 * Tests DownloadDialog, whose downloadText button moves through an idle label, a downloading label
 * and an install label. The dialog is built in a plain Activity for an app whose URL points at
 * StandInServer. Tests tap the button and poll with waitFor from AdDialogViewTest until the text
 * changes. They then inspect the downloader's task, the progress and hint layouts, and the install
 * Intent. Messages are also handed straight to the dialog's handler, so a state's display can be
 * checked without a real download.
 */
package com.drararo.ui;

import static com.drararo.ui.AdDialogViewTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.drararo.sdk.download.DownloadTask;
import com.drararo.sdk.entity.RecommendApp;
import com.drararo.stub.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

	private Activity host;
	private DownloadDialog dialog;

	@Before
	public void open() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecommendApp app = new RecommendApp();
		app.name = "三国演义";
		app.url = "http://game.example/apps/sanguo.apk";
		host = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new DownloadDialog(host, app);
		host.setContentView(dialog);
	}

	/**
	 * One test stops the server; restarting it after each test leaves it running for whatever runs
	 * next.
	 */
	@After
	public void serverBack() throws Exception {
		StandInServer.start();
	}

	/**
	 * The button's current text, which each test polls on.
	 */
	private String text() {
		return dialog.downloadText.getText().toString();
	}

	@Test
	public void downloadsTheAppAndEndsOnInstall() throws Exception {
		assertEquals("免费下载", text());
		// A tap on the idle button starts the download, and the text turns to the install label
		// once the file is complete.
		dialog.downloadText.performClick();
		assertTrue(waitFor(() -> text().equals("点击安装")));
		File file = dialog.downloader.task.getFile();
		// The stored file must match the server's APK byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/apps/sanguo.apk").toPath()), Files.readAllBytes(file.toPath()));
		assertEquals(View.INVISIBLE, dialog.progressLayout.getVisibility());
		assertEquals(View.GONE, dialog.hintLayout.getVisibility());

		// A second tap, now on the install label, starts an ACTION_VIEW intent. The intent carries
		// the package-archive MIME type and the downloaded file's path.
		dialog.downloadText.performClick();
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}

	/** What DownloadHandler shows: progress while a task waits or runs, the download text again
	 * with the progress kept when it fails, and a tap then starts it again. */
	@Test
	public void theStatesAsTheHandlerShowsThem() throws Exception {
		DownloadTask waiting = dialog.createTask("http://game.example/apps/sanguo.apk", "三国演义");
		// Passes a task that was never started to the handler as message 1, which the dialog shows
		// as downloading at 0%.
		dialog.handler.handleMessage(dialog.handler.obtainMessage(1, waiting));
		assertEquals("正在下载...", text());
		assertEquals(View.VISIBLE, dialog.progressLayout.getVisibility());
		assertEquals(View.GONE, dialog.hintLayout.getVisibility());
		assertEquals("0%", dialog.progressText.getText().toString());

		// With the server down, the tap's download fails. The text returns to the idle label, the
		// progress row stays visible and no file is left.
		StandInServer.stop();
		dialog.downloadText.performClick();
		assertTrue(waitFor(() -> dialog.downloader.task.getState() == DownloadTask.STATE_FAILED && text().equals("免费下载")));
		assertEquals(View.VISIBLE, dialog.progressLayout.getVisibility());
		assertTrue(!dialog.downloader.task.getFile().exists());

		StandInServer.start();
		dialog.downloadText.performClick();
		assertTrue(waitFor(() -> text().equals("点击安装")));
		// Message 2 carrying the finished task sets the progress label to 100%.
		dialog.handler.handleMessage(dialog.handler.obtainMessage(2, dialog.downloader.task));
		assertEquals("100%", dialog.progressText.getText().toString());
	}

	@Test
	public void withoutStorageNothingStarts() {
		// With storage removed, the tap only shows a toast and creates no task.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.downloadText.performClick();
		AdDialogViewTest.idle();
		assertNull(dialog.downloader.task);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您手机没有挂载SDcard"));
	}
}
