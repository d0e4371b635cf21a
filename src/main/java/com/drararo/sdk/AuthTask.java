/*
 * Runs on its own thread and writes the session id and token to private preferences under keys
 * suffixed with the activity's serviceId, so each service keeps its own pair; ConnectTask reads
 * the same keys.
 */
package com.drararo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves the session the server accepted, so that the next connect resumes it.
 */
class AuthTask extends Thread {

	static final String PREFERENCES = "drararo_im_session";

	private ServiceSystemActivity activity;
	private String sessionId;
	private String sessionToken;

	AuthTask(ServiceSystemActivity activity, String sessionId, String sessionToken) {
		this.activity = activity;
		this.sessionId = sessionId;
		this.sessionToken = sessionToken;
	}

	public void run() {
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString("sessionId" + activity.serviceId, sessionId);
		editor.putString("sessionToken" + activity.serviceId, sessionToken);
		// commit writes to disk synchronously, which is acceptable because run is off the main
		// thread.
		editor.commit();
	}
}
