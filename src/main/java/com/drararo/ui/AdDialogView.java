/*
 * Takes the ads queued in DrararoAppService.pendingAds and builds a dimmed full-screen overlay
 * holding a titled box with a one-column list, then turns a tap on a row into an APK download. The
 * constructor consumes and clears the static queue, so a dialog built afterwards finds nothing and
 * closes at once. A row tap goes through startDownload, which checks storage and network and then
 * either hands off to LoadingDialogs for confirmation or calls downloadApk. downloadApk starts a
 * DownloadTask, queues an AdReportTask and finishes the host. The close button, the empty-queue
 * case and a started download each finish the host when the context is an Activity.
 */
package com.drararo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.download.DownloadTask;
import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.MessageStorage;
import com.drararo.sdk.util.NetworkUtils;
import com.drararo.sdk.util.ResourceUtil;

import java.io.File;

/**
 * Full-screen dialog that lists the ads taken from DrararoAppService.pendingAds and starts a
 * download when one is tapped. Every exit path finishes the host when the context is an Activity.
 */
public class AdDialogView extends LinearLayout {

	/**
	 * Public so callers can reach the list; its adapter and item listener are only set at the end
	 * of a constructor that found ads.
	 */
	public GridView adGrid;
	/**
	 * Kept apart from getContext() so the listeners can test it for Activity and finish it.
	 */
	Context context;
	/**
	 * Snapshot of the static queue; AdAdapter and itemClickListener index it by list position, so
	 * array order is row order.
	 */
	AdItem[] ads;

	public AdDialogView(Context context) {
		super(context);
		this.context = context;
		ads = DrararoAppService.pendingAds;
		// Null and zero-length arrays are treated alike: the host is finished and the view is left
		// empty with no adapter, so nothing later indexes a missing array.
		if (ads == null || ads.length < 1) {
			Logger.d("没有广告");
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			return;
		}
		// the pending ads are handed over only once
		DrararoAppService.pendingAds = null;
		LinearLayout main = this;
		main.setLayoutParams(new LayoutParams(-1, -1));
		// Alpha 0xA0 over black dims whatever lies behind the overlay while keeping it partly
		// visible.
		main.setBackgroundColor(0xA0000000);
		main.setGravity(Gravity.CENTER);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(context, "ad_kuang_bg.9.png"));
		// The box size comes from passing the base values 406 and 371 through AppUtils.scaleWidth
		// and scaleHeight, not from fixed pixels.
		main.addView(content, AppUtils.scaleWidth(context, 406), AppUtils.scaleHeight(context, 371));

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(context, "ad_title_bg.9.png"));
		head.setGravity(Gravity.CENTER_VERTICAL);
		content.addView(head, -1, AppUtils.scaleHeight(context, 56));

		TextView title = new TextView(context);
		title.setTextSize(18);
		title.setText("接着玩其他精品游戏吗？");
		title.setTextColor(0xFF447EAE);
		title.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
		head.addView(title);

		LinearLayout switchLayout = new LinearLayout(context);
		switchLayout.setOrientation(LinearLayout.VERTICAL);
		// Fills the rest of the header row so the close button, given right gravity inside it,
		// ends up at the far end of the title bar.
		head.addView(switchLayout, -1, -2);

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(-2, -2);
		bottom.setGravity(Gravity.CENTER);
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		switchLayout.addView(bottom, params);

		TextView tv = new TextView(context);
		tv.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/ad_gap.png"));
		bottom.addView(tv);

		ImageButton closeButton = new ImageButton(context);
		closeButton.setImageDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/ad_close.png"));
		closeButton.setBackgroundDrawable(null);
		new LayoutParams(-2, -2);
		closeButton.setOnClickListener(closeListener);
		bottom.addView(closeButton);

		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setBackgroundColor(0xffffffff);
		content.addView(grid, -1, -1);

		LinearLayout gridFrame = new LinearLayout(context);
		LayoutParams gridFrameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the frame take all remaining height of the white area under the header.
		gridFrameParams.weight = 1;
		grid.addView(gridFrame, gridFrameParams);

		adGrid = new GridView(context);
		// A single column makes the GridView act as a vertical list, one ad per row.
		adGrid.setNumColumns(1);

		// A transparent selector hides the default press highlight; each row draws its own
		// nine-patch background instead.
		adGrid.setSelector(android.R.color.transparent);

		LayoutParams adGridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adGridParams.leftMargin = AppUtils.scaleWidth(context, 5);
		adGridParams.rightMargin = AppUtils.scaleWidth(context, 5);
		adGridParams.topMargin = AppUtils.scaleHeight(context, 5);
		adGridParams.bottomMargin = AppUtils.scaleHeight(context, 5);
		gridFrame.addView(this.adGrid, adGridParams);

		adGrid.setAdapter(new AdAdapter());
		adGrid.setOnItemClickListener(itemClickListener);

	}

	/**
	 * Indexes ads directly because AdAdapter.getItem returns null; tapping position 2 downloads
	 * the third ad. A null entry is ignored and the dialog stays open.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final AdItem item = ads[position];
			if (item != null) {
				startDownload(item);
			}
		}
	};

	/**
	 * Storage is checked before network. Without a download file only a toast appears and the
	 * dialog stays. On Wi-Fi the download starts at once; off Wi-Fi it also starts at once unless
	 * the config sets nonWifiPrompt to 1, in which case the confirmation dialog takes over with
	 * the same ad and file.
	 */
	final void startDownload(AdItem ai) {
		File file = MessageStorage.getDownloadFile(ai, ai.downloadUrl);
		if (file == null) {
			AppUtils.showToast(getContext(), "您手机没有挂载SDcard，没法保存下载内容！\n如果您手机正在连接着USB，可以试试断开USB连接，然后重新下载！");
			return;
		}
		if (!NetworkUtils.isWifi(context)) {
			if (DrararoAppService.config.nonWifiPrompt == 1) {
				// This path casts the context to Activity without the instanceof check used
				// elsewhere.
				LoadingDialogs.showDownloadConfirm((Activity) context, ai, file);
				return;
			}
			downloadApk(file, ai);
			return;
		}
		downloadApk(file, ai);
	}

	/**
	 * Configures the DownloadTask with the ad's URL, info, flag, extra data and source "3" before
	 * starting it; the report then runs on TaskExecutor so its network call stays off the UI
	 * thread, and the host is finished last.
	 */
	public void downloadApk(File file, AdItem ai) {
		Logger.d("APKFile path" + file.getAbsolutePath());
		DownloadTask task = new DownloadTask(getContext(), ai.downloadUrl, file, 1);
		task.setAppInfo(ai.name);
		task.setAppFlag(1);
		task.setAppInfo(ai.appInfo);
		task.setAppFlag(ai.flag);
		task.setExtraInfo(ai.extra);
		task.setSource("3");
		task.start();
		TaskExecutor.getInstance().execute(new AdReportTask(this, ai));
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		return;
	}


	/**
	 * Only finishes the host; if the context is not an Activity the tap has no effect.
	 */
	private android.view.View.OnClickListener closeListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	};
	/**
	 * Each getView call builds a new row rather than reusing convertView, reading the ad straight
	 * from ads by position.
	 */
	private class AdAdapter extends BaseAdapter {
		@Override
		public LinearLayout getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(context);

			LinearLayout rowContent = new LinearLayout(context);
			rowContent.setGravity(Gravity.CENTER_HORIZONTAL);
			rowContent.setMinimumHeight(AppUtils.scaleHeight(context, 72));
			rowContent.setOrientation(LinearLayout.HORIZONTAL);
			// This call replaces the CENTER_HORIZONTAL gravity set above, so the children end up
			// centred vertically only.
			rowContent.setGravity(Gravity.CENTER_VERTICAL);
			rowContent.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(context, "ad_bg.9.png"));
			LayoutParams rowContentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rowContentParams.setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), 0);
			row.addView(rowContent, rowContentParams);

			// The bundled placeholder shows until loadImage has fetched the ad's iconUrl.
			RemoteImageView icon = new RemoteImageView(context);
			icon.setPlaceHolderImage(ResourceUtil.getAssetDrawable(context, "drararo_ico.png"));
			LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.leftMargin = DensityUtil.dip2px(context, 6);
			icon.loadImage(ads[position].iconUrl);
			rowContent.addView(icon, iconParams);

			LinearLayout textColumn = new LinearLayout(context);
			textColumn.setOrientation(LinearLayout.VERTICAL);
			textColumn.setGravity(Gravity.CENTER_VERTICAL);
			// Width 0 with weight 1 here and on buttonColumn splits the space left after the icon
			// evenly between the name and the button.
			LayoutParams textColumnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			textColumnParams.weight = 1;
			textColumnParams.setMargins(AppUtils.scaleWidth(context, 7), AppUtils.scaleHeight(context, 8), AppUtils.scaleWidth(context, 7), 0);
			rowContent.addView(textColumn, textColumnParams);
			{
				TextView nameText = new TextView(context);
				nameText.setText(ads[position].name);
				nameText.setTextSize(16);
				nameText.setTextColor(0xff0d9e01);
				textColumn.addView(nameText);
			}
			LinearLayout buttonColumn = new LinearLayout(context);
			buttonColumn.setGravity(Gravity.RIGHT);
			LayoutParams buttonColumnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			buttonColumnParams.weight = 1;
			buttonColumnParams.setMargins(0, DensityUtil.dip2px(context, 5), 0, DensityUtil.dip2px(context, 5));
			rowContent.addView(buttonColumn, buttonColumnParams);

			Button detailButton = new Button(context);
			detailButton.setText("查看详情");
			detailButton.setTextColor(Color.WHITE);
			detailButton.setTextSize(14);
			detailButton.setBackgroundDrawable(AppUtils.createButtonBackground(context, 0xFF00B9FF, 0xFF44E17D, 5));
			buttonColumn.addView(detailButton, DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 28));

			return row;
		}
		@Override
		public int getCount() {
			return ads.length;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	}

}
