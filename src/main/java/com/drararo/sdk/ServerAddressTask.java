/*
 * Runs on a worker thread. It fetches the address text over plain HTTP, has the activity parse it,
 * clears requestingAddress, and then either starts the connect or posts SHOW_FAILURE. A missing
 * client, any error or any non-200 status leaves the text null, which still goes to the parser.
 */
package com.drararo.sdk;

import com.drararo.sdk.download.HttpClientFactory;
import com.drararo.sdk.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Asks the chat host for the IM server's address, then connects to it; shows the failure status
 * when there is no address.
 */
class ServerAddressTask implements Runnable {

	static final String ADDRESS_URL = "http://im.chatservice.example/zxkf/server";

	private ServiceSystemActivity activity;

	ServerAddressTask(ServiceSystemActivity activity) {
		this.activity = activity;
	}

	public void run() {
		String text = null;
		HttpClient client = HttpClientFactory.create(activity);
		if (client != null) {
			try {
				HttpResponse response = client.execute(new HttpGet(ADDRESS_URL));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					text = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (Exception e) {
				Logger.d("server address failed: " + e);
			} finally {
				// Each run builds a new client, so its pool is shut down on every path.
				client.getConnectionManager().shutdown();
			}
		}
		Logger.d("server address-->" + text);
		activity.serverParameters = activity.parseServerParameters(text);
		// Cleared before the outcome so MessageReceiver may ask again on a later tick.
		activity.requestingAddress = false;
		if (activity.hasServerParameters())
			activity.startConnectTask();
		else
			activity.handler.obtainMessage(MessageHandler.SHOW_FAILURE).sendToTarget();
	}
}
