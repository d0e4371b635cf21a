package com.drararo.sdk.download;

import android.content.Context;

import com.drararo.sdk.util.NetworkUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class HttpClientFactory {

	private static final int TIMEOUT = 30 * 1000;

	/** A new client with the SDK's timeouts, or null when there is no network. */
	public static HttpClient create(Context context) {
		if (!NetworkUtils.isNetworkAvailable(context))
			return null;
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}
}
