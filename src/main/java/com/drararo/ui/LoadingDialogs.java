package com.drararo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drararo.sdk.download.DownloadTask;
import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.entity.PaymentRequest;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.RequestManager;

import java.io.File;

/**
 * The SDK's small dialogs.
 */
public class LoadingDialogs {

	/** Off Wi-Fi: asks before the ad's app is downloaded into file. Yes downloads it as the ad
	 * dialog does (with the click report) and closes the host; no leaves the ads showing. */
	public static void showDownloadConfirm(final Activity activity, final AdItem ad, final File file) {
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("您当前不是WiFi网络，下载“" + ad.name + "”会消耗手机流量，确定要下载吗？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadTask task = new DownloadTask(activity, ad.downloadUrl, file, 1);
						task.setAppInfo(ad.appInfo);
						task.setAppFlag(ad.flag);
						task.setExtraInfo(ad.extra);
						task.setSource("3");
						task.start();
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
