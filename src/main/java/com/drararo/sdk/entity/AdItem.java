package com.drararo.sdk.entity;

/**
 * An ad: the app it offers, where to download it and its icon.
 */
public class AdItem {

	public String name;
	public String downloadUrl;
	public String iconUrl;
	/**
	 * DownloadTask reports appInfo, flag and extra with a finished download's url.
	 */
	public String appInfo;
	public int flag;
	public String extra;
}
