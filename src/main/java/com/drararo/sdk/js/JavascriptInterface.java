package com.drararo.sdk.js;

import android.app.Activity;

/**
 * The object a game hands to WebPageView.addJsInterface: its page reaches it as
 * window.androidJSInterface. A game may extend it with calls of its own.
 */
public class JavascriptInterface {

	protected Activity activity;

	public JavascriptInterface(Activity activity) {
		this.activity = activity;
	}

	/** The page is done: closes the activity that shows it. */
	@android.webkit.JavascriptInterface
	public void close() {
		// JavaScript calls arrive off the UI thread, so finish is posted to it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
}
