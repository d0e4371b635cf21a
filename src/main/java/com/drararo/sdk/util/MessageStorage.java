package com.drararo.sdk.util;

import android.os.Environment;

import com.drararo.sdk.entity.AdItem;

import java.io.File;

/**
 * What the SDK keeps on external storage, under drararo/.
 */
public class MessageStorage {

	/** Where the app at url is saved: drararo/download/ with the url's file name (the ad's name
	 * when the url has none); null when external storage is not mounted. */
	public static File getDownloadFile(AdItem ad, String url) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File dir = new File(Environment.getExternalStorageDirectory(), "drararo/download");
		dir.mkdirs();
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0)
			name = (ad != null ? ad.name : "download") + ".apk";
		return new File(dir, name);
	}
}
