package com.drararo.sdk.download;

import android.content.Context;

import com.drararo.sdk.util.NetworkUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class HttpClientFactory {

	private static final int TIMEOUT = 30 * 1000;

	/** A new client with the SDK's timeouts, or null when there is no network. */
	public static HttpClient create(Context context) {
		if (!NetworkUtils.isNetworkAvailable(context))
			return null;
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		// plain http only: the SDK's servers are http, and httpclient's own SSL factory needs newer
		// org.apache.http.conn.ssl classes than the old ones Android (and Robolectric) puts first
		RegistryBuilder<ConnectionSocketFactory> http = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		return HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(http.build())).build();
	}
}
