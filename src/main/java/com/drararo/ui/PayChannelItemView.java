/*
 * Builds one row of the channel grid: a horizontal layout with a drawable background, an icon on
 * the left and a text label beside it. The adapter fills in both the icon and the label later.
 */
package com.drararo.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;

class PayChannelItemView extends LinearLayout {
	
	ImageView icon;
	TextView label;
	
	PayChannelPage owner;
	
	/**
	 * The owner must already have its host activity set, because the layout reads it for sizes,
	 * drawables and child views.
	 */
	public PayChannelItemView(PayChannelPage owner, Context context) {
		super(context);
		this.owner = owner;
		initLayout(context);
	}

	public void initLayout(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundDrawable(AppUtils.createStateDrawable(owner.hostActivity, "chargebackgrdpre.9.png","chargebackgrd.9.png"));
		int paddingLeft = DensityUtil.dip2px(owner.hostActivity, 5);
		int paddingTop = DensityUtil.dip2px(owner.hostActivity, 8);
		int paddingRight = DensityUtil.dip2px(owner.hostActivity, 2);
		int paddingBottom = DensityUtil.dip2px(owner.hostActivity, 8);
		// Padding values are in dp and are converted to pixels for the current screen density.
		this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	
		icon = new ImageView(owner.hostActivity);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The icon is centred vertically, so it stays aligned however tall the label makes the
		// row.
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DensityUtil.dip2px(context, 3);
		addView(icon, lp);

		label = new TextView(owner.hostActivity);
		label.setTextSize(18);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xFF4C4C4C);
		
		LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpParams.leftMargin = DensityUtil.dip2px(owner.hostActivity, 5);
		addView(label, lpParams);
	}
}
