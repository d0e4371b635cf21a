package com.drararo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drararo.sdk.im.SocketConnection;
import com.drararo.sdk.util.Logger;

/**
 * Takes this app's IM broadcasts to the chat screen, and on each alarm tick sends a heartbeat or,
 * when the last one went unanswered or the socket is gone, connects again.
 */
class MessageReceiver extends BroadcastReceiver {

	private ServiceSystemActivity activity;

	MessageReceiver(ServiceSystemActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		// The alarm's broadcasts are seen by every app that embeds the SDK
		if (!activity.packageName.equals(intent.getStringExtra("packageName")))
			return;
		// Chat messages go to the screen. Any other action is the alarm tick.
		if ("com.drararo.sdk.im.msg".equals(intent.getAction())) {
			activity.handleIntent(intent);
			return;
		}
		SocketConnection socket = activity.imSocket;
		// Clearing the flag makes the next tick reconnect unless a reply sets it again first.
		if (socket != null && socket.isConnected() && activity.heartbeatReceived) {
			activity.heartbeatReceived = false;
			socket.send(new byte[] { 4 });
		} else if (activity.hasServerParameters()) {
			Logger.d("重新连接---");
			// A live socket that went unanswered is closed before a new one is made.
			if (socket != null && socket.isConnected())
				socket.closeSocket();
			activity.imSocket = null;
			activity.startConnectTask();
		} else if (!activity.requestingAddress) {
			activity.requestServerAddress();
		}
	}
}
