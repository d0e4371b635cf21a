package com.drararo.sdk.util;

import android.util.Log;

/**
 * The SDK's debug log, under one tag.
 */
public class Logger {

	private static final String TAG = "drararo";

	public static void d(String msg) {
		// String.valueOf makes a null message log as "null".
		Log.d(TAG, String.valueOf(msg));
	}
}
