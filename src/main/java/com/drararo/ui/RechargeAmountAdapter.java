/*
 * Supplies the recharge-amount grid of RechargeView2 with one centred TextView per entry of the
 * owner's amounts array. It reads that array on every call, so the count and labels follow
 * whatever the owner currently holds. A cell is styled once when it is created, and only its text
 * is reset when the grid recycles it.
 */
package com.drararo.ui;

import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drararo.sdk.util.ResourceUtil;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.AppUtils;

import java.text.DecimalFormat;

class RechargeAmountAdapter extends BaseAdapter {

	private final RechargeView2 owner;

	RechargeAmountAdapter(RechargeView2 rechargeView) {
		owner = rechargeView;
	}

	public int getCount() {
		return owner.amounts.length;
	}

	public Object getItem(int position) {
		return owner.amounts[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled convertView already has its background, colours and padding, so styling runs only
	 * for a new view. The drawable matches states in the order they were added, so selected and
	 * pressed must come before enabled, which any enabled cell would match first.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(owner.activity);
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_selected },
					AppUtils
							.createRoundRect(0xffd3d3d3, 7, 0));
			sld.addState(new int[] { android.R.attr.state_pressed },
					AppUtils
							.createRoundRect(0xffd3d3d3, 7, 0));
			sld.addState(new int[] { android.R.attr.state_enabled },
					ResourceUtil.getNinePatchDrawable(
							owner.activity, "chargebackgrd.9.png"));
			tv.setBackgroundDrawable(sld);
			tv.setTextColor(0xff007aff);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, DensityUtil.dip2px(
					owner.activity, 5), 0, DensityUtil
					.dip2px(owner.activity, 5));
		}

		double d = owner.amounts[position].amount;

		// The pattern drops a zero fraction and keeps at most one decimal: 30.0 becomes "30" and
		// 12.34 becomes "12.3". Integer digits are not cut, so 100 stays "100".
		String strAmount = new DecimalFormat("##.#").format(d);
		tv.setText("充值" + strAmount + "元");

		return tv;
	}
}
