/*
 * Builds the SDK's plain dialogs in code. The three static methods each make and show their own
 * dialog. show returns a titleless spinner dialog the caller must dismiss. showWebDialog opens a
 * page in a fixed-height WebView with a close bar. showDownloadConfirm asks before an ad's app
 * downloads off Wi-Fi; on yes it starts the task, sends the click report on the TaskExecutor, and
 * finishes the host activity.
 */
package com.drararo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararo.sdk.download.DownloadTask;
import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.entity.PaymentRequest;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.RequestManager;

import java.io.File;

/**
 * The SDK's small dialogs, built in code.
 */
public class LoadingDialogs {

	/** A spinner with the text, shown at once. */
	public static Dialog show(Context context, String text, boolean cancelable) {
		// The caller owns the returned dialog and dismisses it; cancelable decides whether back or
		// an outside touch can close it.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtil.dip2px(context, 15);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setPadding(padding, 0, 0, 0);
		layout.addView(textView);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** A web page in a dialog, with a button that closes it. */
	public static Dialog showWebDialog(Activity activity, String url) {
		// Final so the close listener below can dismiss it.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		WebView webView = new WebView(activity);
		// With a WebViewClient set, links open inside this WebView instead of in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		// The fixed 360dp height leaves room below for the close bar.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 360)));
		TextView close = new TextView(activity);
		close.setText("关 闭");
		close.setTextSize(18);
		close.setTextColor(Color.WHITE);
		close.setGravity(Gravity.CENTER);
		close.setPadding(0, DensityUtil.dip2px(activity, 8), 0, DensityUtil.dip2px(activity, 8));
		close.setBackgroundColor(0xff006de4);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	/** Off Wi-Fi: asks before the ad's app is downloaded into file. Yes downloads it as the ad
	 * dialog does (with the click report) and closes the host; no leaves the ads showing. */
	public static void showDownloadConfirm(final Activity activity, final AdItem ad, final File file) {
		// The negative button has no listener, so "cancel" only closes the alert and leaves the
		// host activity open.
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("您当前不是WiFi网络，下载“" + ad.name + "”会消耗手机流量，确定要下载吗？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Source "3" and the ad's app info, flag and extra travel with the task
						// for its own reporting.
						DownloadTask task = new DownloadTask(activity, ad.downloadUrl, file, 1);
						task.setAppInfo(ad.appInfo);
						task.setAppFlag(ad.flag);
						task.setExtraInfo(ad.extra);
						task.setSource("3");
						task.start();
						// The report runs on the TaskExecutor, off the main thread, and is not
						// waited for; finish runs at once after it is queued.
						TaskExecutor.getInstance().execute(new Runnable() {
							public void run() {
								PaymentRequest request = new PaymentRequest();
								request.type = RequestManager.TYPE_AD_REPORT;
								request.value = "1";
								RequestManager.getInstance(activity).report(ad, request);
							}
						});
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
