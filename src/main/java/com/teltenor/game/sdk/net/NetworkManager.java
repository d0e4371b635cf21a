/*
 * Sends requests with HttpURLConnection. SendAndWaitResponse returns the UTF-8 body of a 200
 * answer, and null when there is no network, on a non-200 status or on an IOException. TIMEOUT is
 * shared with DownloadAsyncTask.
 */
package com.teltenor.game.sdk.net;

import android.content.Context;

import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's requests to its servers.
 */
public class NetworkManager {

	/**
	 * 30 seconds, applied to both connect and each read.
	 */
	static final int TIMEOUT = 30 * 1000;

	private Context context;

	public NetworkManager(Context context) {
		this.context = context;
	}

	/** Posts postData to url (a GET when it is null) and returns the answer's body, or null on a failure. */
	public String SendAndWaitResponse(String postData, String url) {
		// Returns null without a connection when NetworkUtils reports no network.
		if (!NetworkUtils.isNetworkAvailable(context))
			return null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only when there is data is output enabled, which makes the request a POST; otherwise
			// it stays a GET.
			if (postData != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(postData.getBytes("UTF-8"));
				out.close();
			}
			// A non-200 status returns null without reading the body, the same as an I/O failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				body.write(buf, 0, n);
			return body.toString("UTF-8");
		} catch (IOException e) {
			Logger.d("NetworkManager----> " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
