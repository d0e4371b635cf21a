/*
 * Robolectric tests that drive ChargeActivity against StandInServer, reading the recorded requests
 * in StandInServer.charges. Before each test, the server starts, callbacks are disabled, a
 * listener records "success,code" into results, the SDK service runs until it makes a request, and
 * the activity opens for amount 50 and type 1. Most helpers poll up to 250 rounds: each round runs
 * queued main-looper tasks, then sleeps 20 ms so the server's background answers can come in. The
 * tests cover card validation, success, bound and new bank cards, phone bill amounts and a lost
 * network.
 */
package com.drararo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararo.stub.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {

	private final List<String> results = new ArrayList<String>();
	private ChargeActivity activity;

	@Before
	public void open() throws Exception {
		StandInServer.start();
		// Static flags and the listener outlive a test; close resets the listener and paid flag.
		ChargeActivity.callbackEnabled = false;
		ChargeActivity.chargeListener = new ChargeActivity.ChargeListener() {
			public void onChargeResult(boolean success, int code) {
				results.add(success + "," + code);
			}
		};
		// as a game does: the SDK's service first, then the payment screens with amount and type
		int configs = StandInServer.requests.size();
		Robolectric.buildService(DrararoAppService.class).create().startCommand(0, 1);
		// Waits up to 250 × 20 ms, about 5 s, for the service's first new request. The extra 100
		// ms gives its answer time to land before the activity opens.
		for (int i = 0; i < 250 && StandInServer.requests.size() == configs; i++)
			Thread.sleep(20);
		Thread.sleep(100);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class);
		intent.putExtra("amount", 50);
		intent.putExtra("type", 1);
		// setup() takes the activity through create, start and resume, so its views exist when the
		// tests begin.
		activity = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
	}

	@After
	public void close() {
		StandInServer.paid = false;
		ChargeActivity.chargeListener = null;
	}

	@Test
	public void prepaidCardChargeFailsUnpaidThenSucceedsPaid() throws Exception {
		AdapterView<?> grid = channelGrid();
		assertEquals(4, grid.getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((ViewGroup) first).getChildAt(0).getBackground());
		assertEquals("移动充值卡", ((TextView) ((ViewGroup) first).getChildAt(1)).getText().toString());
		assertTrue(text(activity.getWindow().getDecorView()).contains("温馨提示:1元=10金币"));

		grid.performItemClick(first, 0, 0);
		// A 16-digit card number is refused on the device with a toast, before any request.
		type(10003, "1234567890123456");
		tap(10009);
		assertEquals("请输入17位卡号!", ShadowToast.getTextOfLatestToast());

		// With 17 digits and an unpaid server, the charge fails. With callbackEnabled false, that
		// failure never reaches the listener.
		type(10003, "12345678901234567");
		type(10005, "123456789012345678");
		tap(10009);
		assertTrue(message().startsWith("对不起，充值失败，请先确认您选择的地区"));
		JSONObject charge = lastCharge();
		assertEquals(101, charge.getInt("channelId"));
		assertEquals(50, charge.getInt("amount"));
		assertEquals("12345678901234567", charge.getString("cardNum"));
		assertEquals(3, charge.getInt("payType"));
		assertTrue(results.isEmpty());

		// the agreement and back return to the form; cancel returns to the channels
		tap(7);
		tap(40001);
		assertNotNull(activity.findViewById(10009));

		// From here the server accepts, so the same form now succeeds. The listener gets true,0
		// even with callbacks disabled, and tapping 80001 finishes the activity.
		StandInServer.paid = true;
		tap(10009);
		await(80001);
		assertTrue(text(activity.getWindow().getDecorView()).contains("充值成功！金币将在1分钟内到账"));
		assertEquals("[true,0]", results.toString());
		tap(80001);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bankCardPaysWithTheBoundCardUntilUnbound() throws Exception {
		AdapterView<?> grid = channelGrid();
		// Position 2 opens the bank card channel; a null view is enough for the click.
		grid.performItemClick(null, 2, 2);
		await(30001);
		assertTrue(text(activity.getWindow().getDecorView()).contains("您已绑定：6222 **** **** 0000"));
		// With a card bound, only the security code is typed, and the masked number is sent as
		// shown.
		field("卡背后三位数").setText("123");
		tap(30001);
		assertTrue(message().contains("如需帮助请联系客服!020-12345678,"));
		assertEquals("123", lastCharge().getString("securityCode"));
		assertEquals("6222 **** **** 0000", lastCharge().getString("cardNo"));

		// 30002 drops the bound card and leads to the new card form, 20001.
		tap(30002);
		await(20001);
		EditText card = field("请输入信用卡卡号");
		card.setText("6222021234567890123");
		// The field regroups the digits in fours as they are set, but the request below carries
		// them without spaces.
		assertEquals("6222 0212 3456 7890 123", card.getText().toString());
		field("有效期(如：09/2015输入0915)").setText("0928");
		field("卡背后三位数").setText("456");
		field("银行预留手机号").setText("13800138000");
		tap(20001);
		// Dismisses the result dialog; its text is not checked here.
		message();
		JSONObject charge = lastCharge();
		assertEquals("6222021234567890123", charge.getString("cardNumber"));
		assertEquals("0928", charge.getString("expiry"));
		assertEquals("456", charge.getString("cvv"));
		assertEquals("13800138000", charge.getString("phone"));
		assertEquals(50, charge.getInt("amount"));

		// the bank list image sits beside the card number
		find((ViewGroup) card.getParent(), ImageView.class).performClick();
		idle();
		Dialog web = ShadowDialog.getLatestDialog();
		assertTrue(web.isShowing());
		tap(40001);
		// Reopening the bank channel now lands on the new card form, not the bound card view.
		channelGrid().performItemClick(null, 2, 2);
		await(20001);
	}

	@Test
	public void phoneBillFailureGoesToTheListenerWhenCallbackEnabled() throws Exception {
		ChargeActivity.callbackEnabled = true;
		channelGrid().performItemClick(null, 1, 1);
		AdapterView<?> amounts = null;
		// Polls for an AdapterView of exactly 3 entries. find takes the first AdapterView
		// depth-first, which can still be the channel grid.
		for (int i = 0; i < 250 && amounts == null; i++) {
			idle();
			amounts = find(activity.getWindow().getDecorView(), AdapterView.class);
			if (amounts == null || amounts.getCount() != 3)
				amounts = null;
		}
		assertNotNull(amounts);
		assertTrue(text(activity.getWindow().getDecorView()).contains("请选择充值金额："));
		// Picks the second amount. The charge then carries 20, from the pick and not the intent's
		// 50, and the listener gets true,2.
		amounts.performItemClick(null, 1, 0);
		tap(80001);
		for (int i = 0; i < 250 && results.isEmpty(); i++)
			idle();
		assertEquals("[true,2]", results.toString());
		assertEquals(20, lastCharge().getInt("amount"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 40002 then 40001 leave the flow and finish the activity.
		tap(40002);
		tap(40001);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lostNetworkShowsTheNetworkNotice() throws Exception {
		channelGrid().performItemClick(null, 3, 3);
		// With the server stopped, the submit on 20010 should end in the network failure toast.
		// finally restarts the server even if the assertion fails.
		StandInServer.stop();
		try {
			tap(20010);
			for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++)
				idle();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("对不起，网络连接失败"));
		} finally {
			StandInServer.start();
		}
	}

	/**
	 * Runs every queued main-looper task, then sleeps so background threads can post more.
	 */
	private void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	/** The view with this id once it shows, waiting on the server's answer. */
	private View await(int id) throws InterruptedException {
		// About 250 rounds, at least 5 s, before failing.
		for (int i = 0; i < 250; i++) {
			idle();
			View view = activity.findViewById(id);
			if (view != null)
				return view;
		}
		fail("no view " + id);
		return null;
	}

	private AdapterView<?> channelGrid() throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			idle();
			AdapterView<?> grid = find(activity.getWindow().getDecorView(), AdapterView.class);
			if (grid != null && grid.getAdapter() != null)
				return grid;
		}
		fail("no channels");
		return null;
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The field showing that hint. */
	private EditText field(String hint) {
		return field(activity.getWindow().getDecorView(), hint);
	}

	private static EditText field(View view, String hint) {
		// Only a shown EditText with exactly this hint matches, so hidden forms that reuse a hint
		// are skipped. The search is depth-first, first match.
		if (view instanceof EditText && view.isShown() && ((EditText) view).getHint() != null && hint.equals(((EditText) view).getHint().toString()))
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null)
					return found;
			}
		return null;
	}

	private void tap(int id) throws InterruptedException {
		View view = activity.findViewById(id);
		// Falls back to the latest dialog when the activity has no such view. If neither has it,
		// the click throws a NullPointerException.
		if (view == null)
			view = ShadowDialog.getLatestDialog().findViewById(id);
		view.performClick();
		idle();
	}

	/** The text of the message dialog that ends a failed charge. */
	private String message() throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ProgressDialog is itself an AlertDialog, so it is excluded to skip loading spinners.
			// Dismissing the match lets the next call find a new dialog.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				dialog.dismiss();
				return shadowOf((AlertDialog) dialog).getMessage().toString();
			}
		}
		fail("no message");
		return null;
	}

	private static JSONObject lastCharge() {
		// Throws when no charge has been recorded yet.
		return StandInServer.charges.get(StandInServer.charges.size() - 1);
	}

	private static <T> T find(View view, Class<T> type) {
		// The view itself counts, then its children depth-first; the first match wins.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String text(View view) {
		StringBuilder all = new StringBuilder();
		// Buttons and EditTexts are TextViews, so their text is gathered too, one entry per line
		// in depth-first order.
		if (view instanceof TextView)
			all.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(text(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}
}
