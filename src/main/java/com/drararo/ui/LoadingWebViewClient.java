package com.drararo.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps a page's loading view up until its web page has loaded.
 */
class LoadingWebViewClient extends WebViewClient {

	final BasePayView page;
	final View loadingView;

	LoadingWebViewClient(BasePayView page, View loadingView) {
		this.page = page;
		this.loadingView = loadingView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Nothing makes the view visible again, so later pages in the same WebView load without
		// it.
		loadingView.setVisibility(View.GONE);
	}
}
