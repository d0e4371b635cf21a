/*
 * Click handler for a PayCardView's amount arrow: reloads the choosable amounts and opens a picker
 * over the amount field.
 */
package com.drararo.ui;

import android.view.View;

import com.drararo.sdk.util.AppUtils;

class AmountClickListener implements View.OnClickListener {

    final PayCardView owner;

    AmountClickListener(PayCardView payCardView) {
        owner = payCardView;
    }

    @Override
    public void onClick(View view) {
        // The list is rebuilt from bindInfo on every click; a null or empty result shows a toast
        // instead of the picker.
        owner.amounts = AppUtils.getAmountItems(owner.bindInfo);
        if (owner.amounts == null || owner.amounts.size() == 0)
            AppUtils.showToast(owner.hostActivity, "没有可供选择的金额！");
        else
            (new AmountPickerDialog(owner.hostActivity, owner.amounts, owner.amountEdit)).show();
    }
}
