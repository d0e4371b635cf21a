/*
 * A started service that fetches the SDK config on the shared pool and copies it into public
 * static fields the screens read. It allows no binding, and START_NOT_STICKY means a killed
 * process does not bring it back to fetch again. A null response leaves every field as it was.
 */
package com.drararo.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service a game starts: it loads the SDK's settings from the server into the fields the
 * screens read.
 */
public class DrararoAppService extends Service {

	/** Settings that change how the SDK behaves. */
	public static class Config {
		/** 1: ask before downloading off Wi-Fi. */
		public int nonWifiPrompt;
	}

	public static String servicePhone;
	public static String serviceInfo;
	public static String customerServiceContact;
	public static String payTips;
	public static String payTipsTitle;
	/**
	 * load builds a new Config and swaps it in rather than editing this one.
	 */
	public static Config config = new Config();
	/**
	 * Kept from the previous load when a response has no "ads" array.
	 */
	public static AdItem[] pendingAds;

	/** The chat service and the agent to talk to, set when hasServiceInfo. */
	public static int serviceId;
	public static String targetId;
	public static boolean hasServiceInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TaskExecutor.getInstance().execute(new Runnable() {
			public void run() {
				JSONObject json = RequestManager.getInstance(DrararoAppService.this).getConfig();
				if (json != null)
					load(json);
			}
		});
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the pool thread. Absent text fields become null and an absent nonWifiPrompt becomes
	 * 0.
	 */
	static void load(JSONObject json) {
		Logger.d("config-->" + json);
		servicePhone = json.optString("servicePhone", null);
		serviceInfo = json.optString("serviceInfo", null);
		customerServiceContact = json.optString("customerServiceContact", null);
		payTips = json.optString("payTips", null);
		payTipsTitle = json.optString("payTipsTitle", null);
		Config c = new Config();
		c.nonWifiPrompt = json.optInt("nonWifiPrompt");
		config = c;
		JSONArray ads = json.optJSONArray("ads");
		if (ads != null) {
			AdItem[] items = new AdItem[ads.length()];
			for (int i = 0; i < items.length; i++) {
				JSONObject ad = ads.optJSONObject(i);
				items[i] = new AdItem();
				items[i].name = ad.optString("name");
				items[i].downloadUrl = ad.optString("downloadUrl");
				items[i].iconUrl = ad.optString("iconUrl");
				items[i].appInfo = ad.optString("appInfo");
				items[i].flag = ad.optInt("flag");
				items[i].extra = ad.optString("extra");
			}
			pendingAds = items;
		}
		// serviceId and targetId change only when "serviceId" is present, and nothing here sets
		// hasServiceInfo back to false.
		if (json.has("serviceId")) {
			serviceId = json.optInt("serviceId");
			targetId = json.optString("targetId");
			hasServiceInfo = true;
		}
	}
}
