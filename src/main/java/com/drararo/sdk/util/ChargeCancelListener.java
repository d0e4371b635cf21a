/*
 * Handles cancellation of a charge dialog by reacting to the error code left on its ChargeTask and
 * then finishing that task. Codes 1, 4 and 5 show a message through UiMessages, code 3 shows a
 * notice through AppUtils, and code 2 either notifies the listener registered on ChargeActivity or
 * shows a message. Any other code shows nothing.
 */
package com.drararo.sdk.util;

import android.content.DialogInterface;

import com.drararo.sdk.ChargeActivity;
import com.drararo.sdk.DrararoAppService;
import com.drararo.ui.UiMessages;

class ChargeCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * The task this listener reports on; its errorCode picks the branch and its context hosts the
	 * message.
	 */
	final ChargeTask chargeTask;

	ChargeCancelListener(ChargeTask chargeTask) {
		this.chargeTask = chargeTask;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// 1: balance query failed
		if (1 == chargeTask.errorCode) {
			UiMessages
					.showMessage(
							chargeTask.context,
							"\u5bf9\u4e0d\u8d77\uff0c\u67e5\u8be2\u4f59\u989d\u5931\u8d25\uff0c\u8bf7\u5148\u786e\u8ba4\u60a8\u9009\u62e9\u7684\u5730\u533a\u4ee5\u53ca\u8fd0\u8425\u5546\u4fe1\u606f\u662f\u5426\u6b63\u786e\uff0c\u4ee5\u53ca\u8bf7\u786e\u8ba4\u60a8\u7684\u5361\u662f\u5426\u5df2\u6b20\u8d39\u6216\u5df2\u5931\u6548\uff0c\u5982\u9700\u5e2e\u52a9\u8bf7\u8054\u7cfb\u5ba2\u670d!");
		} else {
			// 2: phone-bill payment failed
			if (2 == chargeTask.errorCode) {
				// With callbacks enabled, code 2 is handed to the host's listener instead of
				// shown; if no listener is registered, nothing is reported or shown.
				if (ChargeActivity.callbackEnabled) {
					if (ChargeActivity.chargeListener != null) {
						ChargeActivity.chargeListener.onChargeResult(true, 2);
					}
				} else {
					// The contact text and a trailing comma are inserted only when
					// customerServiceContact is non-null, so a missing contact leaves no gap or
					// "null" in the message.
					UiMessages
							.showMessage(
									chargeTask.context,
									"\u5bf9\u4e0d\u8d77\uff0c\u8bdd\u8d39\u652f\u4ed8\u5931\u8d25\uff01\u5982\u679c\u60a8\u6536\u5230\u6536\u8d39\u77ed\u4fe1\uff0c\u8bf7\u8054\u7cfb\u6211\u4eec\u5ba2\u670d,"
											+ (DrararoAppService.customerServiceContact != null ? DrararoAppService.customerServiceContact
													+ ","
													: "")
											+ "\u6211\u4eec\u5c06\u4eba\u5de5\u5e2e\u52a9\u60a8\u89e3\u51b3\u95ee\u9898\uff0c\u8c37\u679c\u6e38\u620f\u795d\u60a8\u6e38\u620f\u6109\u5feb");
				}

			// 3: network connection failed
			} else if (3 == chargeTask.errorCode) {
				// Unlike the other codes, this one goes through AppUtils.showNotice rather than
				// UiMessages.showMessage.
				AppUtils
						.showNotice(
								chargeTask.context,
								"\u5bf9\u4e0d\u8d77\uff0c\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u60a8\u7684\u7f51\u7edc\u662f\u5426\u6b63\u5e38\u540e\u518d\u5c1d\u8bd5\uff0c\u5982\u9700\u5e2e\u52a9\u8bf7\u8054\u7cfb\u5ba2\u670d!");
			// 4 and 5: recharge failed
			} else if (chargeTask.errorCode == 4) {
				UiMessages
						.showMessage(
								chargeTask.context,
								"\u5bf9\u4e0d\u8d77\uff0c\u5145\u503c\u5931\u8d25\uff0c\u8bf7\u5148\u786e\u8ba4\u60a8\u9009\u62e9\u7684\u5730\u533a\u4ee5\u53ca\u8fd0\u8425\u5546\u4fe1\u606f\u662f\u5426\u6b63\u786e\uff0c\u4ee5\u53ca\u8bf7\u786e\u8ba4\u60a8\u7684\u5361\u662f\u5426\u5df2\u6b20\u8d39\u6216\u5df2\u5931\u6548\uff0c\u5982\u9700\u5e2e\u52a9\u8bf7\u8054\u7cfb\u5ba2\u670d!");
			} else if (chargeTask.errorCode == 5) {
				// Same optional contact insertion as the code 2 message.
				UiMessages
						.showMessage(
								chargeTask.context,
								"\u5bf9\u4e0d\u8d77\uff0c\u5145\u503c\u5931\u8d25\uff0c\u5982\u9700\u5e2e\u52a9\u8bf7\u8054\u7cfb\u5ba2\u670d!"
										+ (DrararoAppService.customerServiceContact != null ? DrararoAppService.customerServiceContact
												+ ","
												: "")
										+ "\u6211\u4eec\u5c06\u4eba\u5de5\u5e2e\u52a9\u60a8\u89e3\u51b3\u95ee\u9898\uff0c\u8c37\u679c\u6e38\u620f\u795d\u60a8\u6e38\u620f\u6109\u5feb");
			}

		}
		// Runs after every branch, including unmatched codes such as 0, so the task is finished
		// whatever was shown.
		chargeTask.finish();
	}
}
