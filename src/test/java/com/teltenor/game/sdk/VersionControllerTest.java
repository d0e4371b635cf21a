/*
 * Drives VersionController.checkVersion against version texts served by StandInServer and checks
 * what the player sees. That can be an update dialog whose message differs when the update is a
 * must, progress and install dialogs after accepting, a toast for an older server version, or
 * nothing for the same version. Before each test, UnityPlayer.currentActivity is set to a fresh
 * PluginActivity and System.out is redirected into printed. This lets tests check for the
 * UnitySendMessage line, and tearDown restores the stream and deletes the downloaded APK. The
 * private compareVersion is reached by reflection.
 */
package com.teltenor.game.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.drararo.stub.StandInServer;
import com.teltenor.game.sdk.base.PluginActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionControllerTest {

	/** The stand-in's version texts, one file for each offer; '#' is the publisher id. */
	private static final String URL = "http://game.example/version/#/";

	/**
	 * The real System.out, kept so that tearDown can put it back.
	 */
	private final PrintStream out = System.out;
	/**
	 * Collects everything printed during one test.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Where an accepted update is saved. It is deleted after each test so that one download does
	 * not carry into the next.
	 */
	private File apk;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityPlayer.currentActivity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		apk = new File(Environment.getExternalStorageDirectory(), "com.drararo.sdk/app-1.5.0.apk");
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		System.setOut(out);
		apk.delete();
	}

	/** Runs the main thread until the dialog with that title shows. */
	private static AlertDialog dialog(String title) throws InterruptedException {
		// Up to 250 tries, 40 ms apart, which is about ten seconds. It only matches a dialog that
		// is showing and carries the exact title, because an earlier dialog stays the latest until
		// a new one replaces it.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())))
				return dialog;
			Thread.sleep(40);
		}
		// fail throws, so the null return is never reached.
		fail("no dialog " + title);
		return null;
	}

	/** Runs the main thread until the stand-in has answered count requests more, then a second longer. */
	private static void answered(int count) throws InterruptedException {
		// Waits until the log's total size reaches count, so callers pass the size they saw before
		// plus the number of requests they expect.
		for (int i = 0; i < 250 && StandInServer.requests.size() < count; i++)
			Thread.sleep(40);
		// Then idles the looper 25 times over about a second, so whatever the controller does with
		// the answer has run before the test looks for dialogs or toasts.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
	}

	private static int compare(String v1, String v2) throws Exception {
		// compareVersion is private and static, so it is called by reflection with a null
		// receiver, and its boxed Integer result is unboxed.
		Method method = VersionController.class.getDeclaredMethod("compareVersion", String.class, String.class);
		method.setAccessible(true);
		return (Integer) method.invoke(null, v1, v2);
	}

	@Test
	public void newerVersionIsDownloadedThenOfferedForInstall() throws Exception {
		// newer.txt leads to the optional-update message, and isMustUpdateApk stays false.
		VersionController.checkVersion(URL + "newer.txt");
		AlertDialog update = dialog("更新提示");
		assertEquals("主公，发现新版本，建议更新。", String.valueOf(shadowOf(update).getMessage()));
		assertFalse(VersionController.isMustUpdateApk());

		// Accepting downloads the APK behind a progress dialog, then offers installation in a
		// second dialog.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog install = dialog("安装提示");
		boolean progress = false;
		// The progress dialog may already be closed, so every shown dialog is searched rather than
		// only the latest.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			progress |= shown instanceof ProgressDialog;
		assertTrue("no progress dialog", progress);
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/apps/game-1.5.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// An optional update prints no callback line.
		assertFalse(printed.toString().contains("OnUpdateVersionCallback"));
		// 稍候安装: closed on its own thread, so that its window is gone before the test ends
		install.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waits up to two seconds for the install dialog to close.
		for (int i = 0; i < 100 && install.isShowing(); i++)
			Thread.sleep(20);
	}

	@Test
	public void serverLinesEndingInCarriageReturnsStillOfferTheUpdate() throws Exception {
		VersionController.checkVersion(URL + "crlf.txt");
		assertEquals("主公，发现新版本，建议更新。", String.valueOf(shadowOf(dialog("更新提示")).getMessage()));
	}

	@Test
	public void compareVersionOrdersPartByPartAndMorePartsAreNewer() throws Exception {
		// Parts compare as numbers, so 10 beats 9 in the second part.
		assertEquals(1, compare("1.10.0", "1.9.9"));
		// 4 against 5 in the second part decides the result, even though the first version has
		// more parts.
		assertEquals(-1, compare("1.4.1", "1.5"));
		assertEquals(0, compare("1.4.1", "1.4.1"));
		// The leading parts are equal, so the version with the extra part is newer.
		assertEquals(1, compare("1.4.1.1", "1.4.1"));
		assertEquals(-1, compare("1.4", "1.4.1"));
		// With 5 against 4 in the second part the result is 1, even though the third part carries
		// a -beta suffix.
		assertEquals(1, compare("1.5.0-beta", "1.4.1"));
	}

	@Test
	public void minVersionAboveTheCurrentOneMakesTheUpdateAMustAndTellsUnity() throws Exception {
		VersionController.checkVersion(URL + "must.txt");
		AlertDialog update = dialog("更新提示");
		assertEquals("主公，发现新版本,请立即下载。", String.valueOf(shadowOf(update).getMessage()));
		assertTrue(VersionController.isMustUpdateApk());
		// The failure message is the whole captured output, so a miss shows what was actually
		// printed.
		assertTrue(printed.toString(), printed.toString().contains("UnitySendMessage(VersionController, OnUpdateVersionCallback, true)"));
	}

	@Test
	public void sameVersionShowsNothingAndAnOlderOneTellsItIsTheLatest() throws Exception {
		// The log size is taken first because answered() waits on a total count.
		int requests = StandInServer.requests.size();
		VersionController.checkVersion(URL + "same.txt");
		answered(requests + 1);
		// For the same version, neither a dialog nor a toast appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		VersionController.checkVersion(URL + "older.txt");
		answered(requests + 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// For an older version, only a toast appears, saying it is the latest.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
