/*
 * Shows a list of recommended apps under a header row and a thin line. init builds the header and
 * a frame holding the list beneath a loading overlay, then starts a RecommendLoadTask. That task
 * later hides the overlay and sets the adapter, or shows a retry prompt that starts a fresh task.
 * The task and the retry listener reach into listView, loadingView and adapter directly.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drararo.sdk.adapter.RecommendAdapter;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.ResourceUtil;

public class RecommendPage extends BasePayView{
	
	
	public RecommendAdapter adapter;
	
	public AdapterView.OnItemClickListener itemClickListener;
	
	ListView listView;
	
	LoadingView loadingView;
	
	Activity hostActivity;
	
	public RecommendPage(Activity activity, AdapterView.OnItemClickListener itemClickListener){
		super(activity);
		hostActivity = activity;
		// Both fields must be set before init, since the content view reads the activity and
		// attaches the listener while it is built.
		this.itemClickListener = itemClickListener;
		init(hostActivity);
	}

	private View createContentView(){
		FrameLayout container = new FrameLayout(hostActivity);
		listView = new ListView(hostActivity);
		listView.setFadingEdgeLength(0);
		// Rows are separated by a 1dp nine-patch divider.
		listView.setDivider(ResourceUtil.getNinePatchDrawable(hostActivity, "listview_divide.9.png"));
		listView.setDividerHeight(DensityUtil.dip2px(hostActivity, 1));
		listView.setBackgroundDrawable(null);
		
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[]{0xFF15A6EF, 0xFF48B8F2, 0xFF6BC7F8});
		// A three-colour vertical gradient is used as the row highlight.
		listView.setSelector(drawable);
		
		listView.setOnItemClickListener(itemClickListener);
		container.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		loadingView = new LoadingView(hostActivity);
		loadingView.showLoading();
		// Added after the list, so in the FrameLayout it covers the list until the load task hides
		// it.
		container.addView(loadingView,FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		return container;
	}

	@Override
	public void init(Activity activity) {
		super.init(activity);
		
		LinearLayout hotTitle = new LinearLayout(hostActivity);
		hotTitle.setBackgroundColor(0xFFFCFCFC);
		hotTitle.setGravity(Gravity.CENTER);
		hotTitle.setPadding(0, DensityUtil.dip2px(hostActivity, 5), 0, DensityUtil.dip2px(hostActivity, 5));
		contentLayout.addView(hotTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		ImageView logo = new ImageView(hostActivity);
		logo.setBackgroundDrawable(ResourceUtil.getAssetDrawable(hostActivity, "drararo_res/like.png"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dip2px(hostActivity, 1);
		hotTitle.addView(logo,lp);
		
		TextView hotText = new TextView(hostActivity);
		hotText.setTextSize(20);
		hotText.setText("热门推荐");
		hotText.setTextColor(0xFF57718C);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DensityUtil.dip2px(hostActivity, 10);
		hotTitle.addView(hotText,lp);
		
		TextView line = new TextView(activity);
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.LINE);
		// A 1dp stroke with 5dp dashes and no gap, drawn in a 3dp-tall view.
		d.setStroke(DensityUtil.dip2px(activity, 1), 0xFFB6DBFF, DensityUtil.dip2px(activity, 5),0);
		line.setBackgroundDrawable(d);
		contentLayout.addView(line, LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(activity, 3));
		
		LinearLayout container = new LinearLayout(hostActivity);
		View view = createContentView();
		contentLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Started last, once listView and loadingView exist, because the task's result handler
		// writes to both.
		new RecommendLoadTask(this).execute();
	}
	
	

	@Override
	public PayItem getPayInfo() {
		// Both getters return null; this page holds no payment data.
		return null;
	}

	@Override
	public ExtraInfo getDetail() {
		return null;
	}

}
