package com.drararo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the background tasks' screen work on the main thread.
 */
class MessageHandler extends Handler {

	/** The server cannot be reached: the loading dialog gives way to the status. */
	static final int SHOW_FAILURE = 1;

	private ServiceSystemActivity activity;

	MessageHandler(ServiceSystemActivity activity) {
		// Bound to the main looper, so messages posted from pool threads are handled where views
		// may be touched.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_FAILURE:
			activity.dismissLoadingDialog();
			activity.showStatus("无法连接到服务器，请稍后重试...", true);
			break;
		}
	}
}
