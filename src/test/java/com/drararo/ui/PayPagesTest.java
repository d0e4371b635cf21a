/*
 * Checks input validation in the pay views RechargeView, CardPayView, PayCardView and ChargePanel,
 * each built inside a ChargeActivity. Every view gets a channel offering 10, 20 and 50 and a
 * PayItem with a chosen amount. A test fills fields one at a time and, after each check, reads the
 * latest toast through check(). The sequence of expected messages therefore pins down the order in
 * which a view tests its fields. A trailing type argument to the constructors matters: type 2 with
 * a positive item amount locks the amount field to that value, while type 1 leaves it editable
 * with a picker.
 */
package com.drararo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.drararo.sdk.ChargeActivity;
import com.drararo.sdk.entity.BindCardInfo;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.PayItem;
import com.drararo.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay pages' checks, in the order each page makes them, and the fixed amount of type 2. */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest {

	private ChargeActivity host;
	/**
	 * A fresh channel for each test, so changes such as payPannelID do not carry over.
	 */
	private ChannelMessage channel;

	@Before
	public void host() throws Exception {
		StandInServer.start();
		host = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		channel = new ChannelMessage();
		channel.name = "测试通道";
		// A comma-separated list, which the picker shows in order, so position 2 is 50.
		channel.amounts = "10,20,50";
	}

	private static PayItem item(int amount) {
		PayItem item = new PayItem();
		item.amount = amount;
		return item;
	}

	/** The toast a failed check shows, or "ok" when all pass. */
	private static String check(boolean valid) {
		// A passing check shows no new toast, so the latest toast would be a stale one. Returning
		// "ok" keeps the two cases apart.
		return valid ? "ok" : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rechargeViewChecksCardThenPasswordThenAmount() {
		// This value comes back as getPayInfo().payType, as the last assertion shows.
		channel.payPannelID = 6;
		RechargeView view = new RechargeView(host, channel, item(0));
		// Fields are found by fixed ids: 10003 is the card number and 10005 the password.
		EditText card = (EditText) view.findViewById(10003);
		EditText password = (EditText) view.findViewById(10005);
		// The password is filled first, so the only possible failure is the empty card.
		password.setText("12");
		assertEquals("充值帐号不能为空!", check(view.validate()));
		// 14 digits fails the length check, which wants exactly 15.
		card.setText("12345678901234");
		assertEquals("请输入15位卡号!", check(view.validate()));
		card.setText("123456789012345");
		password.setText("");
		assertEquals("充值密码不能为空!", check(view.validate()));
		// 18 characters fails the rule that asks for 19.
		password.setText("123456789012345678");
		assertEquals("请输入19位密码!", check(view.validate()));
		password.setText("1234567890123456789");
		view.amountInput.setText("");
		assertEquals("充值金额不能为空", check(view.validate()));
		// 0 lies outside the accepted range of 1 to 9999.
		view.amountInput.setText("0");
		assertEquals("充值金额不正确，请输入1-9999范围内的金额", check(view.validate()));
		view.amountInput.setText("100");
		assertEquals("ok", check(view.validate()));
		assertEquals(6, view.getPayInfo().payType);
	}

	@Test
	public void cardPayViewChecksFieldsInScreenOrder() {
		CardPayView view = new CardPayView(host, channel, item(0), 1);
		view.cardNumberEdit.setText("");
		// An expiry is set so that the empty card number is the first failure.
		view.expiryEdit.setText("13");
		assertEquals("信用卡号不能为空!", check(view.validate()));
		view.cardNumberEdit.setText("6222021234567890");
		view.expiryEdit.setText("");
		assertEquals("卡有效期不能为空!", check(view.validate()));
		view.expiryEdit.setText("092");
		assertEquals("请输入4位日期!", check(view.validate()));
		// 1328 passes the length check but fails the format check, while 0928 passes both.
		view.expiryEdit.setText("1328");
		assertEquals("信用卡有效日期格式错误!", check(view.validate()));
		view.expiryEdit.setText("0928");
		assertEquals("信用卡背后数不能为空!", check(view.validate()));
		view.cvvEdit.setText("12");
		assertEquals("请输入信用卡背后3位数", check(view.validate()));
		view.cvvEdit.setText("123");
		assertEquals("手机号不能为空!", check(view.validate()));
		view.phoneEdit.setText("1380013800");
		assertEquals("请输入11位手机号!", check(view.validate()));
		// This has eleven digits but is rejected. 13800138000 differs only in its first digit and
		// passes, so the leading digit is checked.
		view.phoneEdit.setText("23800138000");
		assertEquals("请输入正确手机号!", check(view.validate()));
		view.phoneEdit.setText("13800138000");
		view.amountEdit.setText("");
		assertEquals("充值金额不能为空", check(view.validate()));
		view.amountEdit.setText("0");
		assertEquals("充值金额不正确，请输入1-9999范围内的金额", check(view.validate()));
		view.amountEdit.setText("50");
		assertEquals("ok", check(view.validate()));
	}

	@Test
	public void payCardViewChecksCardBackDigitsThenAmountAndChargePanelTheAmount() {
		PayCardView view = new PayCardView(host, channel, item(0), new BindCardInfo(), 1, 1);
		// The first EditText in the view's tree is the card-back digits field; the amount is
		// checked after it.
		EditText digits = (EditText) find(view, EditText.class);
		view.amountEdit.setText("");
		assertEquals("信用卡背后数不能为空!", check(view.isInputValid()));
		digits.setText("12");
		assertEquals("请输入信用卡背后3位数", check(view.isInputValid()));
		digits.setText("123");
		assertEquals("充值金额不能为空", check(view.isInputValid()));
		view.amountEdit.setText("0");
		assertEquals("充值金额不正确，请输入1-9999范围内的金额", check(view.isInputValid()));
		view.amountEdit.setText("10");
		assertEquals("ok", check(view.isInputValid()));

		ChargePanel panel = new ChargePanel(host, channel, item(0), 1);
		// ChargePanel's own check rejects 10000 and accepts 9999, the top of the range named in
		// the toast.
		panel.amountEdit.setText("10000");
		assertFalse(panel.isAmountValid());
		panel.amountEdit.setText("9999");
		assertTrue(panel.isAmountValid());
	}

	@Test
	public void typeTwoFixesAPositiveAmount() {
		// Type 2 with amount 80 shows 80 in a disabled field, and tapping view 20003 opens no
		// picker.
		ChargePanel fixed = new ChargePanel(host, channel, item(80), 2);
		assertFalse(fixed.amountEdit.isEnabled());
		assertEquals("80", fixed.amountEdit.getText().toString());
		fixed.findViewById(20003).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// Type 1 keeps the field editable, and tapping 20003 opens a picker over the channel's
		// amounts.
		ChargePanel free = new ChargePanel(host, channel, item(80), 1);
		assertTrue(free.amountEdit.isEnabled());
		free.findViewById(20003).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) find(picker.getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, 2, 2);
		// Runs any work the pick posted before the field and the picker are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50", free.amountEdit.getText().toString());
		assertFalse(picker.isShowing());

		CardPayView card = new CardPayView(host, channel, item(80), 2);
		assertFalse(card.amountEdit.isEnabled());
		assertEquals("80", card.amountEdit.getText().toString());
		// getPayInfo reports the locked amount.
		assertEquals(80, card.getPayInfo().amount);

		assertFalse(new PayCardView(host, channel, item(80), new BindCardInfo(), 1, 2).amountEdit.isEnabled());
		// Type 2 with amount 0 does not lock: the field stays editable and shows 50.
		PayCardView unset = new PayCardView(host, channel, item(0), new BindCardInfo(), 1, 2);
		assertTrue(unset.amountEdit.isEnabled());
		assertEquals("50", unset.amountEdit.getText().toString());
	}

	/** The first view of that type in the tree. */
	private static View find(View view, Class<? extends View> type) {
		// Searches depth-first with children in index order, so the first match in layout order
		// wins. Returns null when nothing in the tree matches.
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
