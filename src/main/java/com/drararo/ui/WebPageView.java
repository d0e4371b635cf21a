/*
 * Shows a web page inside the pay frame: a top bar with a centred logo and a back button, a
 * divider line, then a WebView with a progress spinner laid over it. init builds this whole
 * hierarchy itself without calling the base init, so it assigns activity and contentLayout
 * directly. A page appears after loadUrl is called. Any Java object that the page's script needs
 * is registered through addJsInterface before that call.
 */
package com.drararo.ui;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drararo.sdk.js.JavascriptInterface;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.ResourceUtil;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.AppUtils;

public class WebPageView extends BasePayView {

	private WebView webView;
	public WebPageView(Activity activity) {
		super(activity);
		init(activity);
	}
	@Override
	protected void init(Activity activity) {
		
		this.activity = activity;
		setOrientation(LinearLayout.VERTICAL);
		// The outer view is black with alpha 0xa0, a translucent backdrop. The content box inside
		// it is opaque light grey.
		setBackgroundColor(0xa0000000);
		setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(params);

		// Main Window.
		contentLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(0xffefefef);
		this.addView(contentLayout, contentLayoutParams);
		
  		RelativeLayout cmgeBarLayout = new RelativeLayout(activity);
		cmgeBarLayout.setId(2);
		cmgeBarLayout.setBackgroundColor(0xfffcfcfc);
		cmgeBarLayout.setPadding(0, DensityUtil.dip2px(activity, 10),
				0, DensityUtil.dip2px(activity, 10));

		RelativeLayout.LayoutParams cmgeBarLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cmgeBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contentLayout.addView(cmgeBarLayout, cmgeBarLayoutParams);

		
		LinearLayout logoLayout = new LinearLayout(activity);
		logoLayout.setGravity(Gravity.CENTER);
		logoLayout.setPadding(0,DensityUtil.dip2px(activity, 5),
				0, DensityUtil.dip2px(activity, 5));
		LinearLayout logoInnerLayout = new LinearLayout(activity);
		logoInnerLayout.setGravity(Gravity.CENTER);
		ImageView logo = new ImageView(activity);
 		logo.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity,
   				"drararo_res/cmge_logo.png"));
 		logoInnerLayout.addView(logo, new LinearLayout.LayoutParams(
 				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		logoLayout.addView(logoInnerLayout);
		RelativeLayout.LayoutParams logoLayoutParams = new
				RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cmgeBarLayout.addView(logoLayout, logoLayoutParams);
		
		
		// The activity is cast to OnClickListener, so the activity passed in must implement it or
		// construction throws ClassCastException. The back button's clicks go straight to that
		// activity, not through setClickListener.
		backButton = new ImageView(activity);
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
				-2, -2);
		backButton.setImageDrawable(AppUtils.createStateDrawable(activity,"fanhui2_03.png","fanhui_03.png"));
		backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtnParams.leftMargin = DensityUtil.dip2px(activity, 15);
		backButton.setId(40001);
		backButton.setOnClickListener((OnClickListener) activity);
		cmgeBarLayout.addView(backButton, backBtnParams);
		//分割线
		ImageView titleLine = new ImageView(activity);
		titleLine.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity,
  				"drararo_res/titleline.9.png"));
 		LinearLayout.LayoutParams line =new
 				LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		contentLayout.addView(titleLine, line);
 		
 		FrameLayout webViewFrame = new FrameLayout(activity);
		LinearLayout.LayoutParams webViewFrameParams = new
				LinearLayout.LayoutParams(-1,-1);
		contentLayout.addView(webViewFrame,webViewFrameParams);
		
  		webView = new WebView(activity);
		// No HTTP cache and no database or DOM storage are used, so each load fetches fresh
		// content and keeps no web storage. Script is enabled and may open windows. Wide-viewport
		// together with overview mode scales a page laid out for a wider screen to fit the view.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDatabaseEnabled(false); 
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
 		webViewFrame.addView(webView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout progressBarLayout = new LinearLayout(activity);
		progressBarLayout.setGravity(Gravity.CENTER);
		progressBarLayout.setOrientation(LinearLayout.VERTICAL);
		// Because it is added after the WebView, the progress layout is drawn on top of the page
		// inside the FrameLayout, with the spinner centred over it.
		webViewFrame.addView(progressBarLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		ProgressBar progressBar = new ProgressBar(activity);
 		progressBarLayout.addView(progressBar);
		
 		// LoadingWebViewClient is given both this view and the spinner. The default
 		// WebChromeClient is set so that script dialogs and other browser chrome events have a
 		// handler.
 		webView.setWebViewClient(new LoadingWebViewClient(this, progressBar));
 		webView.setWebChromeClient(new WebChromeClient());
	}
	/**
	 * Exposes obj to page script as the global androidJSInterface. A WebView injects such objects
	 * only into pages loaded after registration, so this must be called before loadUrl.
	 */
	public void addJsInterface(JavascriptInterface obj){
		webView.addJavascriptInterface(obj, "androidJSInterface");
	}
	
	public void loadUrl(String uri){
		webView.loadUrl(uri);
	}
	
	@Override
	public PayItem getPayInfo() {
		return null;
	}

	@Override
	public ExtraInfo getDetail() {
		return null;
	}
}
