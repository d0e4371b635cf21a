package com.drararo.sdk;

import android.view.View;

/**
 * Hides the hint shown on the chat's first run.
 */
class FirstRunHintTask implements Runnable {

	private ServiceSystemActivity activity;

	FirstRunHintTask(ServiceSystemActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// It touches a view, so it must run on the main thread.
		activity.chatLayout.firstRunHint.setVisibility(View.GONE);
	}
}
