/*
 * On click, fetches amount choices for the ChargePanel's order and opens a picker dialog bound to
 * its amount field; an empty list shows a toast instead.
 */
package com.drararo.ui;

import android.view.View;

import com.drararo.sdk.util.AppUtils;

import java.util.List;

class AmountPickerListener implements View.OnClickListener {

	final ChargePanel panel;

	AmountPickerListener(ChargePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		List items = AppUtils.getAmountItems(this.panel.order);
		if (items.size() == 0) {
			AppUtils.showToast(panel.hostActivity, "没有可供选择的金额!");
			return;
		}
		new AmountPickerDialog(panel.hostActivity, items, panel.amountEdit).show();
	}

}
