/*
 * Drives the payment flow in one activity that swaps BasePayView pages with setContentView. The
 * channel list is fetched on the shared pool and applied on the UI thread. Picking a channel
 * chooses a page by its type, and each page's buttons come back to onClick by view id, which
 * starts a ChargeTask. Background results such as the balance query, the bound card and unbind
 * come back through showAmounts, showSuccess or runOnUiThread and then show the next page.
 */
package com.drararo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drararo.sdk.entity.BindCardInfo;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.ChargeOption;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.ChargeTask;
import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.RequestManager;
import com.drararo.ui.BasePayView;
import com.drararo.ui.CardPayView;
import com.drararo.ui.ChargePanel;
import com.drararo.ui.PayCardView;
import com.drararo.ui.PayChannelPage;
import com.drararo.ui.PayConfirmPage;
import com.drararo.ui.RechargeView;
import com.drararo.ui.RechargeView2;
import com.drararo.ui.ServicePageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment screens. A game starts it with the extras "amount" (yuan) and "type" (2: that
 * amount is fixed); the user picks one of the server's channels and pays on its page.
 */
public class ChargeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** What the game hears of a payment. */
	public interface ChargeListener {
		/**
		 * showSuccess calls this with true and code 0.
		 */
		void onChargeResult(boolean success, int code);
	}

	/** Set by the game: a phone-bill payment that failed is reported to chargeListener instead of shown. */
	public static boolean callbackEnabled;
	/**
	 * Static and shared by every instance; showSuccess calls it only when it is non-null.
	 */
	public static ChargeListener chargeListener;

	/**
	 * Yuan from the "amount" extra, 0 when absent; payItem copies it into each new PayItem.
	 */
	private int amount;
	/**
	 * The "type" extra, passed on to ChargePanel, PayCardView and CardPayView.
	 */
	private int chargeType;
	private PayChannelPage channelPage;
	/**
	 * The server's channels, indexed by list position in onItemClick; null until the fetch
	 * returns.
	 */
	private ChannelMessage[] channels;
	/** The page showing, the one the agreement was opened from, the chosen channel (null once paid). */
	private BasePayView page;
	private BasePayView agreementFrom;
	private ChannelMessage channel;
	/**
	 * The card from getBoundCard, null when there is none; it picks between PayCardView and
	 * CardPayView and is the card unbind removes.
	 */
	private BindCardInfo boundCard;
	/**
	 * Amounts from the last balance query; onItemClick indexes it by position while RechargeView2
	 * is showing.
	 */
	private ChargeOption[] options;
	/**
	 * Amount picked on RechargeView2, charged by the 80001 button in place of amount.
	 */
	private int chosenAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		amount = getIntent().getIntExtra("amount", 0);
		chargeType = getIntent().getIntExtra("type", 0);
		channelPage = new PayChannelPage(this);
		channelPage.setOnItemClickListener(this);
		// The list page is shown before the fetch so the screen appears at once.
		show(channelPage);
		TaskExecutor.getInstance().execute(new Runnable() {
			public void run() {
				final ChannelMessage[] list = RequestManager.getInstance(ChargeActivity.this).getChannels();
				runOnUiThread(new Runnable() {
					public void run() {
						// Written on the UI thread, where onItemClick reads it.
						channels = list;
						// A null or empty list leaves the page without channels.
						if (list == null || list.length == 0)
							channelPage.setEmptyState(View.GONE);
						else
							channelPage.setChannels(list);
					}
				});
			}
		});
	}

	/**
	 * Every page change goes through here, so page always names the view on screen and its buttons
	 * reach onClick.
	 */
	private void show(BasePayView next) {
		page = next;
		next.setClickListener(this);
		setContentView(next);
	}

	/** A new charge of the game's amount on the chosen channel. */
	private PayItem payItem() {
		PayItem item = new PayItem();
		item.amount = amount;
		item.channelId = channel.id;
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// On the amount page, positions index options rather than channels, so the channel chosen
		// earlier stays.
		if (page instanceof RechargeView2) {
			chosenAmount = options[position].amount;
			PayConfirmPage confirm = new PayConfirmPage(this, channel);
			confirm.setContent("您将使用话费支付 <font color='#f97b00'>" + chosenAmount + "</font> 元，请确认。");
			show(confirm);
			return;
		}
		// Positions follow the array order given to setChannels.
		channel = channels[position];
		Logger.d("channel " + channel.id + " type " + channel.type);
		int type = channel.type;
		// Types 3, 6 and 12 get a form page. Types 17 and 25 first query the balance, which
		// returns through showAmounts. Types 15, 23 and 24 need the bound card. Any other type
		// opens ChargePanel.
		if (type == 3 || type == 6 || type == 12) {
			show(new RechargeView(this, channel, payItem()));
		} else if (type == 17 || type == 25) {
			new ChargeTask(this).queryBalance(channel);
		} else if (type == 15 || type == 23 || type == 24) {
			// The bound card is fetched off the UI thread, and the card page is then chosen on it.
			TaskExecutor.getInstance().execute(new Runnable() {
				public void run() {
					final BindCardInfo card = RequestManager.getInstance(ChargeActivity.this).getBoundCard();
					runOnUiThread(new Runnable() {
						public void run() {
							boundCard = card;
							showCardPage();
						}
					});
				}
			});
		} else {
			show(new ChargePanel(this, channel, payItem(), chargeType));
		}
	}

	private void showCardPage() {
		if (boundCard != null)
			show(new PayCardView(this, channel, payItem(), boundCard, 1, chargeType));
		else
			show(new CardPayView(this, channel, payItem(), chargeType));
	}

	/** The phone bill's amounts from the balance query, the balance sufficient when it covers them all. */
	public void showAmounts(ChannelMessage channel, JSONObject balance) {
		// A missing "amounts" array gives zero options and sufficient stays true. For balance 20
		// and amounts [10, 30], 20 >= 10 holds but 20 >= 30 does not, so sufficient is false. A
		// missing "balance" is NaN, which fails every comparison.
		JSONArray list = balance.optJSONArray("amounts");
		options = new ChargeOption[list == null ? 0 : list.length()];
		boolean sufficient = true;
		for (int i = 0; i < options.length; i++) {
			options[i] = new ChargeOption();
			options[i].amount = list.optInt(i);
			sufficient &= balance.optDouble("balance") >= options[i].amount;
		}
		RechargeView2 view = new RechargeView2(this, channel, options, sufficient);
		view.setAmountClickListener(this);
		show(view);
	}

	/** A paid charge: the server's message, and the game is told. */
	public void showSuccess(String message) {
		// With channel cleared, the confirm page's 80001 button finishes instead of charging
		// again.
		channel = null;
		PayConfirmPage done = new PayConfirmPage(this, null);
		done.setContent(message);
		show(done);
		if (chargeListener != null)
			chargeListener.onChargeResult(true, 0);
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the current page's 40001 button, so it follows the same rules.
		onClick(page.findViewById(40001));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 40001 backs out: from the list it closes the activity, from the agreement it returns to
		// the page the agreement was opened from, and from any other page it returns to the list.
		case 40001:
			if (page == channelPage)
				finish();
			else
				show(page instanceof ServicePageView ? agreementFrom : channelPage);
			break;
		case 40002:
			show(channelPage);
			break;
		// 7 opens the agreement and remembers the page to return to.
		case 7:
			agreementFrom = page;
			show(new ServicePageView(this));
			break;
		case 30002:
			unbind();
			break;
		// The cast assumes page is a ChargePanel; the toast gives the valid range as 1 to 9999.
		case 20010:
		case 20006:
		case 20007:
			if (((ChargePanel) page).isAmountValid())
				new ChargeTask(this).charge(channel, page.getPayInfo(), null, null);
			else
				AppUtils.showToast(this, "充值金额不正确，请输入1-9999范围内的金额");
			break;
		// The card details from getDetail are sent along with the pay info.
		case 20001:
			if (((CardPayView) page).validate())
				new ChargeTask(this).charge(channel, page.getPayInfo(), page.getDetail(), null);
			break;
		// A bound-card charge passes the encoded bind data as the last argument.
		case 30001:
			if (((PayCardView) page).isInputValid())
				new ChargeTask(this).charge(channel, page.getPayInfo(), null, ((PayCardView) page).encodeBindData());
			break;
		case 10009:
			if (((RechargeView) page).validate())
				new ChargeTask(this).charge(channel, page.getPayInfo(), null, null);
			break;
		// With channel null after showSuccess this closes the activity; otherwise it charges
		// chosenAmount from RechargeView2 on the chosen channel.
		case 80001:
			if (channel == null) {
				finish();
			} else {
				PayItem item = payItem();
				item.amount = chosenAmount;
				new ChargeTask(this).charge(channel, item, null, null);
			}
			break;
		}
	}

	/**
	 * Removes the bound card on the pool. On success the card page is rebuilt as CardPayView; on
	 * failure a toast shows and the page stays.
	 */
	private void unbind() {
		TaskExecutor.getInstance().execute(new Runnable() {
			public void run() {
				final boolean done = RequestManager.getInstance(ChargeActivity.this).unbind(boundCard);
				runOnUiThread(new Runnable() {
					public void run() {
						if (done) {
							boundCard = null;
							showCardPage();
						} else {
							AppUtils.showToast(ChargeActivity.this, "解除绑定失败，请稍后再试");
						}
					}
				});
			}
		});
	}
}
