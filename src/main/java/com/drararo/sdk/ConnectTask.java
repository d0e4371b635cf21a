/*
 * Runs on a worker thread: it opens a socket to the stored host and port, publishes it on the
 * activity, then sends an AuthMessage carrying the saved session for the current serviceId. A
 * failed connect posts SHOW_FAILURE to the main-thread handler instead.
 */
package com.drararo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.drararo.sdk.im.SocketConnection;
import com.drararo.sdk.im.protocol.AuthMessage;
import com.drararo.sdk.util.Logger;

/**
 * Connects to the IM server and asks to join the service, resuming the session AuthTask saved.
 */
class ConnectTask implements Runnable {

	private ServiceSystemActivity activity;

	ConnectTask(ServiceSystemActivity activity) {
		this.activity = activity;
	}

	public void run() {
		SocketConnection connection = new SocketConnection(activity);
		if (!connection.connect2(activity.serverParameters.dns, activity.serverParameters.port)) {
			activity.handler.obtainMessage(MessageHandler.SHOW_FAILURE).sendToTarget();
			return;
		}
		activity.imSocket = connection;
		// Marks the heartbeat as answered, so MessageReceiver's next tick sends a heartbeat
		// instead of reconnecting.
		activity.heartbeatReceived = true;
		SharedPreferences session = activity.getSharedPreferences(AuthTask.PREFERENCES, Context.MODE_PRIVATE);
		AuthMessage auth = new AuthMessage();
		auth.serviceId = activity.serviceId;
		// Defaults to empty strings when nothing was saved, so the packet still writes two strings
		// on a first connect.
		auth.sessionId = session.getString("sessionId" + activity.serviceId, "");
		auth.sessionToken = session.getString("sessionToken" + activity.serviceId, "");
		try {
			connection.send(auth.toBytes());
		} catch (Exception e) {
			Logger.d("auth failed: " + e);
		}
	}
}
