/*
 * Tests what ChargeCancelListener shows for each ChargeTask error code. cancel() sets the code,
 * calls onCancel, idles the main looper, and reports a new alert dialog, else a new toast, else
 * nothing. reset() clears the static callback, listener and contact fields before each test, so
 * that one test's settings do not leak into the next.
 */
package com.drararo.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.drararo.sdk.ChargeActivity;
import com.drararo.sdk.DrararoAppService;
import com.drararo.stub.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeCancelListenerTest {

	private ChargeTask task;

	@Before
	public void reset() {
		ChargeActivity.callbackEnabled = false;
		ChargeActivity.chargeListener = null;
		DrararoAppService.customerServiceContact = null;
	}

	/** What a cancel with this code shows: "dialog: text", "notice: text", or "". */
	private String cancel(int code) {
		// A dialog is new if the latest one differs from before; a toast is new if the shown count
		// grew.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		task.errorCode = code;
		// onCancel is given null, so the listener works from the task alone.
		new ChargeCancelListener(task).onCancel(null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		if (after != before)
			return "dialog: " + shadowOf(after).getMessage();
		return ShadowToast.shownToastCount() > toasts ? "notice: " + ShadowToast.getTextOfLatestToast() : "";
	}

	/** The message up to its closing greeting. */
	private static String head(String message) {
		// Cuts after the last full-width comma, dropping the closing greeting; a message without
		// one becomes "".
		return message.substring(0, message.lastIndexOf('，') + 1);
	}

	@Test
	public void eachCodeShowsItsMessage() throws Exception {
		StandInServer.start();
		task = new ChargeTask(Robolectric.buildActivity(ChargeActivity.class).setup().get());
		assertEquals("dialog: 对不起，查询余额失败，请先确认您选择的地区以及运营商信息是否正确，以及请确认您的卡是否已欠费或已失效，如需帮助请联系客服!",
				cancel(1));
		assertEquals("dialog: 对不起，话费支付失败！如果您收到收费短信，请联系我们客服,我们将人工帮助您解决问题，", head(cancel(2)));
		assertEquals("notice: 对不起，网络连接失败，请确认您的网络是否正常后再尝试，如需帮助请联系客服!", cancel(3));
		assertEquals("dialog: 对不起，充值失败，请先确认您选择的地区以及运营商信息是否正确，以及请确认您的卡是否已欠费或已失效，如需帮助请联系客服!",
				cancel(4));
		assertEquals("dialog: 对不起，充值失败，如需帮助请联系客服!我们将人工帮助您解决问题，", head(cancel(5)));
		// Codes 0 and 6 show neither a dialog nor a toast.
		assertEquals("", cancel(0));
		assertEquals("", cancel(6));

		// A set contact is inserted into the code 2 and code 5 texts, followed by a comma.
		DrararoAppService.customerServiceContact = "020-12345678";
		assertEquals("dialog: 对不起，话费支付失败！如果您收到收费短信，请联系我们客服,020-12345678,我们将人工帮助您解决问题，",
				head(cancel(2)));
		assertEquals("dialog: 对不起，充值失败，如需帮助请联系客服!020-12345678,我们将人工帮助您解决问题，", head(cancel(5)));
	}

	@Test
	public void codeTwoGoesOnlyToTheListenerWhenCallbackEnabled() throws Exception {
		StandInServer.start();
		task = new ChargeTask(Robolectric.buildActivity(ChargeActivity.class).setup().get());
		final List<String> results = new ArrayList<String>();
		ChargeActivity.callbackEnabled = true;
		// With callbacks enabled and no listener, code 2 shows nothing and reports to no one.
		assertEquals("", cancel(2));
		ChargeActivity.chargeListener = new ChargeActivity.ChargeListener() {
			public void onChargeResult(boolean success, int code) {
				results.add(success + "," + code);
			}
		};
		assertEquals("", cancel(2));
		// The listener gets success true with code 2.
		assertEquals("[true,2]", results.toString());
	}
}
