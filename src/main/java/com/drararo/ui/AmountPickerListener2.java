/*
 * Reloads the owner's selectable amounts from its channel data on every tap and opens a picker
 * dialog for the amount field, or shows a toast when the list is null or empty.
 */
package com.drararo.ui;

import android.view.View;

import com.drararo.sdk.util.AppUtils;

class AmountPickerListener2
implements View.OnClickListener
{
AmountPickerListener2(CardPayView owner)
{
	this.owner = owner;
}

@Override
public void onClick(View v)
{
	this.owner.amounts = AppUtils.getAmountItems(this.owner.payInfo);
	if ((this.owner.amounts == null) || (this.owner.amounts.size() == 0))
	{
		AppUtils.showToast(this.owner.hostActivity, "没有可供选择的金额！");
	}
	else
	{
		new AmountPickerDialog(this.owner.hostActivity, this.owner.amounts, this.owner.amountEdit).show();
	}
}

final CardPayView owner;
}
