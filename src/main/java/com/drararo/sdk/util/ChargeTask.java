package com.drararo.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.drararo.sdk.ChargeActivity;
import com.drararo.sdk.entity.BindCardInfo;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.task.TaskExecutor;

import org.json.JSONObject;

/**
 * A step of a payment that waits on the server (a phone bill's balance, or the charge), behind a
 * progress dialog the user may cancel. A failure sets errorCode and cancels the dialog, and its
 * ChargeCancelListener tells the user; an answer that comes after a cancel is ignored.
 */
public class ChargeTask {

	/** 1 balance query, 2 phone-bill payment, 3 network, 4 prepaid-card recharge, 5 other recharge. */
	public int errorCode;
	public Context context;
	private ChargeActivity activity;
	private ProgressDialog dialog;
	private boolean finished;

	public ChargeTask(ChargeActivity activity) {
		this.activity = activity;
		this.context = activity;
	}

	/** Asks the server for the phone bill's balance; the activity then shows the amounts. */
	public void queryBalance(final ChannelMessage channel) {
		start("正在查询话费余额，请稍候...", new Runnable() {
			public void run() {
				final JSONObject json = RequestManager.getInstance(context).getBalance(channel);
				// A null answer is a network failure (3), a result other than 1 is a balance
				// failure (1), and otherwise 0.
				done(json == null ? 3 : json.optInt("result") != 1 ? 1 : 0, new Runnable() {
					public void run() {
						activity.showAmounts(channel, json);
					}
				});
			}
		});
	}

	/** Submits the charge; the activity then shows the server's message. */
	public void charge(final ChannelMessage channel, final PayItem item, final ExtraInfo extra, final BindCardInfo card) {
		start("正在提交订单，请稍候...", new Runnable() {
			public void run() {
				final JSONObject json = RequestManager.getInstance(context).charge(channel, item, extra, card);
				// A result of 1 is success. Any other result takes its code from the channel type.
				done(json == null ? 3 : json.optInt("result") == 1 ? 0 : failureCode(channel.type), new Runnable() {
					public void run() {
						// json is never null here, because code 0 needs a non-null answer.
						activity.showSuccess(json.optString("message"));
					}
				});
			}
		});
	}

	/** The error code of a charge the server did not pay, by the channel's type. */
	static int failureCode(int type) {
		if (type == 17 || type == 25)
			return 2;
		if (type == 3 || type == 6 || type == 12)
			return 4;
		return 5;
	}

	private void start(String text, Runnable work) {
		// Each start replaces the dialog field, so finish and done act on the latest dialog only.
		dialog = new ProgressDialog(context);
		dialog.setMessage(text);
		// Back cancels the dialog and goes to ChargeCancelListener. Touches outside the dialog do
		// nothing.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new ChargeCancelListener(this));
		dialog.show();
		// The request runs off the main thread. done posts its outcome back to the main thread.
		TaskExecutor.getInstance().execute(work);
	}

	/** On the main thread: code 0 runs success, another cancels the dialog with that code. */
	private void done(final int code, final Runnable success) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Once finish has run, any answer that comes later is dropped.
				if (finished)
					return;
				Logger.d("charge task done: " + code);
				if (code != 0) {
					// Set before cancel so that the cancel listener sees the failure code.
					errorCode = code;
					dialog.cancel();
				} else {
					// The dialog closes before the success screen is shown.
					finish();
					success.run();
				}
			}
		});
	}

	/** Ends the task: the dialog closes and a later answer is ignored. */
	public void finish() {
		finished = true;
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
