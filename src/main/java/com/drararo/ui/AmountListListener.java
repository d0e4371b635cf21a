/*
 * On click, loads amount choices for the host RechargeView's order into its items field, then
 * opens a picker over its amount input or shows a toast when none exist.
 */
package com.drararo.ui;

import android.view.View;

import com.drararo.sdk.util.AppUtils;

class AmountListListener implements View.OnClickListener {

	final RechargeView host;
	
	AmountListListener(RechargeView host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.items = AppUtils.getAmountItems(host.payOrder);
		if (host.items != null && host.items.size() != 0) {
			new AmountPickerDialog(host.hostActivity, host.items, host.amountInput).show();
		} else {
			AppUtils.showToast(host.hostActivity, "没有可供选择的金额！");
		}
	}

}
