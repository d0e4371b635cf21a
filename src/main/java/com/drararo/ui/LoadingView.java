/*
 * A full-size gray cover with two exclusive states. showLoading shows the spinner row, and
 * showRetry shows the failure text with a retry button wired to the caller's listener. Both
 * methods make the cover visible, but neither hides it, so the page sets it GONE once its data is
 * in. Until one of them is called, the spinner row and the retry group both show.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;

/**
 * Covers a page while its data loads: a spinner, or after a failure a retry button.
 */
public class LoadingView extends LinearLayout {

	/**
	 * Shown by showLoading, hidden by showRetry.
	 */
	private LinearLayout loadingLayout;
	/**
	 * The failure text and retry button, shown only by showRetry.
	 */
	private LinearLayout retryLayout;
	private Button retryButton;

	public LoadingView(Activity activity) {
		super(activity);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xffefefef);

		loadingLayout = new LinearLayout(activity);
		loadingLayout.setGravity(Gravity.CENTER_VERTICAL);
		loadingLayout.addView(new ProgressBar(activity));
		TextView loadingText = new TextView(activity);
		loadingText.setText("正在加载...");
		loadingText.setTextColor(0xFF57718C);
		loadingText.setPadding(DensityUtil.dip2px(activity, 10), 0, 0, 0);
		loadingLayout.addView(loadingText);
		addView(loadingLayout);

		retryLayout = new LinearLayout(activity);
		retryLayout.setOrientation(VERTICAL);
		retryLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView failText = new TextView(activity);
		failText.setText("加载失败，请检查网络");
		failText.setTextColor(0xFF57718C);
		retryLayout.addView(failText);
		retryButton = new Button(activity);
		retryButton.setText("点击重试");
		retryButton.setTextColor(Color.WHITE);
		retryButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, 0xFF00B9FF, 0xFF0088CC, 5));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dip2px(activity, 10);
		retryLayout.addView(retryButton, lp);
		addView(retryLayout);
	}

	public void showLoading() {
		setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces the button's previous listener, so a retry runs only the latest one.
	 */
	public void showRetry(View.OnClickListener listener) {
		setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(listener);
	}
}
