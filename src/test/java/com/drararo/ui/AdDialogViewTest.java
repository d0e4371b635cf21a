/*
 * Drives AdDialogView under Robolectric against StandInServer, which keeps a list of the requests
 * it receives. Each test picks the active network type and fills the static
 * DrararoAppService.pendingAds, either directly or by starting the service. It then builds the
 * view in a fresh Activity and taps grid rows. Finally it checks whether the host finishes, what
 * the server was asked for, and what file lands on storage. The static helpers network, waitFor,
 * idle and requested are reused by the other UI tests in this package. Because pendingAds and
 * config are static, every test sets them before it builds the view.
 */
package com.drararo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.util.MessageStorage;
import com.drararo.stub.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdDialogViewTest {

	/**
	 * Built in setUp. Tests that need a second, unfinished host build another, because a tap that
	 * goes through finishes the current one.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Emptying the request log means requested() only sees this test's traffic.
		StandInServer.requests.clear();
		// Every test starts with storage mounted; the no-storage test changes it after building
		// its view.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Makes the shadow ConnectivityManager report a connected network of the given type. The tests
	 * use this to choose between the Wi-Fi path and the non-Wi-Fi prompt.
	 */
	static void network(int type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Polls up to 250 times, 20 ms apart, which is about five seconds. It runs queued main-looper
	 * tasks before each check so results posted from other threads get delivered. On timeout it
	 * returns false rather than throwing, so callers wrap it in assertTrue.
	 */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean requested(String part) {
		// Iterates while holding the list's monitor, so it does not race with code that adds
		// entries under the same lock. It matches by substring, so a part can be a path, a request
		// line or a JSON fragment.
		synchronized (StandInServer.requests) {
			for (String r : StandInServer.requests)
				if (r.contains(part))
					return true;
		}
		return false;
	}

	/**
	 * Attaching the view and idling the looper lets the view finish its setup before adGrid is
	 * read. During that setup it takes pendingAds.
	 */
	private AdDialogView showAds() {
		AdDialogView view = new AdDialogView(host);
		host.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * Builds an ad whose download URL lies under the server's /apps/ path, so a tap's download
	 * shows up in requested(). The extra field simply copies the name.
	 */
	private static AdItem ad(String name, String apk) {
		AdItem ad = new AdItem();
		ad.name = name;
		ad.downloadUrl = "http://game.example/apps/" + apk;
		ad.extra = name;
		return ad;
	}

	/** The service loads the stand-in's two ads; the second row downloads the second ad's APK,
	 * reports that ad clicked and closes the host. */
	@Test
	public void listsTheServiceAdsAndDownloadsTheTappedOneOnWifi() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// Cleared first, so the wait below only passes once the service has loaded ads anew.
		DrararoAppService.pendingAds = null;
		Robolectric.buildService(DrararoAppService.class).create().startCommand(0, 1);
		assertTrue(waitFor(() -> DrararoAppService.pendingAds != null));
		AdDialogView view = showAds();
		// The view takes the ads and sets the static back to null, so a second view would not get
		// them again.
		assertNull("handed over once", DrararoAppService.pendingAds);
		assertEquals(2, view.adGrid.getCount());
		// Walks into row 1's view to reach the name label: the row's first child, then that
		// child's second child, then its first child. Any change to the adapter's row layout
		// breaks this path.
		TextView name = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) view.adGrid.getAdapter().getView(1, null, view.adGrid)).getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertEquals("三国演义", name.getText().toString());

		File file = MessageStorage.getDownloadFile(null, "http://game.example/apps/sanguo.apk");
		// Deleting an earlier copy makes the length check below prove that this tap wrote the
		// file.
		file.delete();
		// On Wi-Fi the tap finishes the host at once, with no prompt.
		view.adGrid.performItemClick(null, 1, 1);
		assertTrue(host.isFinishing());
		byte[] apk = Files.readAllBytes(new File("stubs/files/apps/sanguo.apk").toPath());
		// Waits until the file has the full APK length and a report carrying "value":"1" has been
		// logged.
		assertTrue(waitFor(() -> file.length() == apk.length && requested("\"value\":\"1\"")));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The report is JSON with escaped slashes in the URL. Its appInfo and extra come from the
		// service's ads, not from ad().
		assertTrue(requested("\"name\":\"三国演义\",\"url\":\"http:\\/\\/game.example\\/apps\\/sanguo.apk\",\"appInfo\":\"经典三国卡牌\",\"flag\":2,\"extra\":\"ad2\",\"type\":5,\"value\":\"1\""));
		// Only the tapped row downloads; the first ad's APK is never fetched.
		assertFalse(requested("xingji.apk"));
	}

	@Test
	public void offWifiWithThePromptOnAsksBeforeDownloading() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// With the prompt flag at 1 on a mobile network, a tap must show a confirm dialog and hold
		// off both finishing and downloading.
		DrararoAppService.config.nonWifiPrompt = 1;
		DrararoAppService.pendingAds = new AdItem[] { ad("星际远征", "xingji.apk"), ad("开心消消", "xiaoxiao.apk") };
		AdDialogView view = showAds();
		view.adGrid.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(host.isFinishing());
		// Waits 300 ms so a download, had one started, would already be in the log before the
		// check.
		Thread.sleep(300);
		assertFalse(requested("/apps/"));

		// Confirming finishes the host and triggers both the APK fetch and the report for the row
		// at position 1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.isFinishing());
		assertTrue(waitFor(() -> requested("GET game.example /apps/xiaoxiao.apk") && requested("\"name\":\"开心消消\"")));

		// with the prompt off, a tap downloads at once
		DrararoAppService.config.nonWifiPrompt = 0;
		// A fresh host is needed because the first one is already finishing.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		DrararoAppService.pendingAds = new AdItem[] { ad("星际远征", "xingji.apk") };
		showAds().adGrid.performItemClick(null, 0, 0);
		assertTrue(host.isFinishing());
		assertTrue(waitFor(() -> requested("GET game.example /apps/xingji.apk")));
	}

	@Test
	public void noAdsOrNoStorageCloseNothingOrOnlyTell() throws Exception {
		// An empty array leaves adGrid null and finishes the host straight away.
		DrararoAppService.pendingAds = new AdItem[0];
		assertNull(showAds().adGrid);
		assertTrue("no ads: the host closes at once", host.isFinishing());

		network(ConnectivityManager.TYPE_WIFI);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		DrararoAppService.pendingAds = new AdItem[] { ad("星际远征", "xingji.apk") };
		AdDialogView view = showAds();
		// Storage is removed only after the view is built, so it is the tap's own check that sees
		// it. That check shows a toast and leaves the host open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		view.adGrid.performItemClick(null, 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您手机没有挂载SDcard"));
		assertFalse(host.isFinishing());
	}
}
