package com.drararo.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Messages the user has to read and close, unlike AppUtils.showToast and showNotice, which fade.
 */
public class UiMessages {

	public static void showMessage(Context context, String text) {
		// The button has no listener, so closing the dialog reports nothing back.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(text).setPositiveButton("确定", null).show();
	}
}
