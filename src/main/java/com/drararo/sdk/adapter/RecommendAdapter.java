/*
 * Feeds a list with one row per RecommendApp: an icon loaded from its URL over a placeholder from
 * assets, followed by its name. Each getView call builds a fresh row and never reuses convertView.
 */
package com.drararo.sdk.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararo.sdk.entity.RecommendApp;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.ResourceUtil;
import com.drararo.ui.RemoteImageView;

/**
 * The recommended apps' rows: icon and name.
 */
public class RecommendAdapter extends BaseAdapter {

	private Activity activity;
	private RecommendApp[] apps;

	public RecommendAdapter(Activity activity, RecommendApp[] apps) {
		this.activity = activity;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// apps must not be null; its length is the row count.
		return apps.length;
	}

	@Override
	public Object getItem(int position) {
		return apps[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp converted to pixels for the screen density, used for the row padding and the gap
		// before the name.
		int pad = DensityUtil.dip2px(activity, 8);
		row.setPadding(pad, pad, pad, pad);

		RemoteImageView icon = new RemoteImageView(activity);
		// Shown until the remote icon has loaded.
		icon.setPlaceHolderImage(ResourceUtil.getAssetDrawable(activity, "drararo_ico.png"));
		icon.loadImage(apps[position].iconUrl);
		// The icon is 48 dp square.
		row.addView(icon, DensityUtil.dip2px(activity, 48), DensityUtil.dip2px(activity, 48));

		TextView name = new TextView(activity);
		name.setText(apps[position].name);
		name.setTextSize(16);
		name.setTextColor(0xFF333333);
		name.setPadding(pad, 0, 0, 0);
		row.addView(name);
		return row;
	}
}
