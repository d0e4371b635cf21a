/*
 * Opens a fixed bank-list web page in a dialog over the owner's activity when tapped.
 */
package com.drararo.ui;

import android.view.View;

class BankListListener
implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		LoadingDialogs.showWebDialog(this.owner.hostActivity, "http://sdk.example/banklist.html");
	}
	
	BankListListener(CardPayView owner)
	{
		this.owner=owner;
	}	
	final CardPayView owner;
}
