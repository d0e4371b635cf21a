/*
 * A modal-looking panel for downloading one recommended app, laid over the game on a translucent
 * backing. The constructor builds a header with the app's icon and name, a hint row, a hidden
 * progress row and one button. The button reads the state of the task the Downloader holds: a
 * finished task installs its file, and a missing or failed one posts message 0 to the
 * DownloadHandler. updateProgress swaps the hint row for the progress row, and createTask builds a
 * task that reports to the same handler.
 */
package com.drararo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararo.sdk.download.DownloadTask;
import com.drararo.sdk.entity.RecommendApp;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.MessageStorage;
import com.drararo.sdk.util.ResourceUtil;

import java.io.File;

/**
 * A panel the game hosts to download one app: its button starts the download, DownloadHandler
 * shows the progress and the state, and once done the button installs the file.
 */
public class DownloadDialog extends LinearLayout {

	/** Runs the panel's download and keeps it, one at a time. */
	static class Downloader {
		/**
		 * The last task handed to start; the button's click reads its state, and it stays null
		 * until a download starts.
		 */
		DownloadTask task;

		/**
		 * A null task, as createTask returns without storage, is ignored, so any earlier task and
		 * its state are kept.
		 */
		void start(DownloadTask task) {
			if (task == null)
				return;
			this.task = task;
			task.start();
		}
	}

	Activity activity;
	RecommendApp appInfo;
	Downloader downloader = new Downloader();
	/**
	 * Built with this panel, so the handler can reach the panel's views and methods; createTask
	 * gives it to every task.
	 */
	DownloadHandler handler = new DownloadHandler(this);
	/**
	 * Holds the button, typed as TextView, so updateProgress can relabel it.
	 */
	TextView downloadText;
	LinearLayout progressLayout;
	LinearLayout hintLayout;
	ProgressBar progressBar;
	TextView progressText;

	public DownloadDialog(Activity activity, RecommendApp app) {
		super(activity);
		this.activity = activity;
		this.appInfo = app;
		setBackgroundColor(0xA0000000);
		setGravity(Gravity.CENTER);

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(VERTICAL);
		content.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(activity, "ad_kuang_bg.9.png"));
		int pad = DensityUtil.dip2px(activity, 12);
		content.setPadding(pad, pad, pad, pad);
		addView(content, AppUtils.scaleWidth(activity, 406), LayoutParams.WRAP_CONTENT);

		LinearLayout head = new LinearLayout(activity);
		head.setGravity(Gravity.CENTER_VERTICAL);
		content.addView(head);
		RemoteImageView icon = new RemoteImageView(activity);
		icon.setPlaceHolderImage(ResourceUtil.getAssetDrawable(activity, "drararo_ico.png"));
		// The placeholder shows until this background fetch succeeds, and stays on an empty URL or
		// a failed fetch.
		icon.loadImage(app.iconUrl);
		head.addView(icon, DensityUtil.dip2px(activity, 48), DensityUtil.dip2px(activity, 48));
		TextView name = new TextView(activity);
		name.setText(app.name);
		name.setTextSize(18);
		name.setTextColor(0xff0d9e01);
		name.setPadding(pad, 0, 0, 0);
		head.addView(name);

		hintLayout = new LinearLayout(activity);
		TextView hint = new TextView(activity);
		hint.setText("点击下方按钮免费下载，建议在WiFi下载");
		hint.setTextColor(0xFF57718C);
		hintLayout.addView(hint);
		content.addView(hintLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		progressLayout = new LinearLayout(activity);
		progressLayout.setGravity(Gravity.CENTER_VERTICAL);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		barParams.weight = 1;
		progressLayout.addView(progressBar, barParams);
		progressText = new TextView(activity);
		progressText.setTextColor(0xFF57718C);
		progressText.setPadding(pad, 0, 0, 0);
		progressLayout.addView(progressText);
		// Hidden until updateProgress first runs; the hint row is shown in its place.
		progressLayout.setVisibility(View.GONE);
		content.addView(progressLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button button = new Button(activity);
		button.setText("免费下载");
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(AppUtils.createButtonBackground(activity, 0xFF2CBF00, 0xFF249C00, 7));
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DownloadTask task = downloader.task;
				// A finished task installs its file; a missing or failed task sends message 0. A
				// click while a task is in any other state, such as running, does nothing.
				if (task != null && task.getState() == DownloadTask.STATE_DONE)
					install(task.getFile());
				else if (task == null || task.getState() == DownloadTask.STATE_FAILED)
					handler.sendEmptyMessage(0);
			}
		});
		LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = pad;
		content.addView(button, buttonParams);
		downloadText = button;
	}

	/** A task that saves url's app where MessageStorage says; null, with a toast, when there is
	 * no external storage. */
	DownloadTask createTask(String url, String name) {
		// A null file means there is nowhere to save, so no task is made and the caller gets null.
		File file = MessageStorage.getDownloadFile(null, url);
		if (file == null) {
			AppUtils.showToast(activity, "您手机没有挂载SDcard，没法保存下载内容！");
			return null;
		}
		DownloadTask task = new DownloadTask(activity, url, file, 1);
		task.setAppInfo(name);
		task.setHandler(handler);
		return task;
	}

	void updateProgress(boolean downloading, int progress) {
		// The button reads "downloading" only while downloading is true. Progress is a percent
		// because the bar's max is 100: progress 42 fills 42 of 100 and shows "42%". Every call
		// hides the hint row for good.
		downloadText.setText(downloading ? "正在下载..." : "免费下载");
		hintLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
		progressText.setText(progress + "%");
	}

	void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start outside the game's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
