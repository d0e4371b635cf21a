package com.drararo.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararo.sdk.util.DensityUtil;

/**
 * The line at the top of a pay page that tells which channel or card was chosen; the page sets
 * tipText.
 */
public class ChooseTipView extends LinearLayout {

	public TextView tipText;

	public ChooseTipView(BasePayView page, Activity activity) {
		super(activity);
		setGravity(Gravity.CENTER_VERTICAL);
		// Padding is given in dp and turned into pixels, 10 at the sides and 5 above and below, so
		// it matches on any screen density.
		setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5));
		tipText = new TextView(activity);
		tipText.setTextSize(16);
		tipText.setTextColor(0xff333333);
		addView(tipText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
