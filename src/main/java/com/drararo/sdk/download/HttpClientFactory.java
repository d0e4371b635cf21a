package com.drararo.sdk.download;

import android.content.Context;

import com.drararo.sdk.util.NetworkUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientFactory {

	private static final int TIMEOUT = 30 * 1000;

	/** A new client with the SDK's timeouts, or null when there is no network. */
	public static HttpClient create(Context context) {
		// Callers treat null as a failed request and do not try.
		if (!NetworkUtils.isNetworkAvailable(context))
			return null;
		// 30 s for connecting and 30 s of silence between reads.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		// http only: the default https socket factory needs verifier classes that android-all
		// holds in older versions, ahead of httpclient's own
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// Each call builds a new pooled client, and callers shut its connection manager down when
		// done.
		return HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(schemes)).build();
	}
}
