package com.drararo.sdk.entity;

/**
 * A recommended app.
 */
public class RecommendApp {

	public String name;
	public String url;
	/**
	 * RecommendAdapter loads iconUrl into the row's icon and shows name.
	 */
	public String iconUrl;
}
