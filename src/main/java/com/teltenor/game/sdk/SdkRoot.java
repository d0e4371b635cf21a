package com.teltenor.game.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.teltenor.game.sdk.base.PluginActivity;

/**
 * The SDK's root: the game's activity, registered as the plugin, and the settings read through it.
 */
public class SdkRoot {

	/**
	 * Null until a PluginActivity has run onCreate; until then every getter below throws
	 * NullPointerException.
	 */
	private static PluginActivity plugin;

	public static void setPlugin(PluginActivity activity) {
		plugin = activity;
	}

	public static PluginActivity getPlugin() {
		return plugin;
	}

	/** The publisher's id: the manifest's meta-data TELTENOR_PUBLISHER_ID, 0 when not set. */
	public static int getPublisherId() {
		try {
			ApplicationInfo info = plugin.getPackageManager().getApplicationInfo(plugin.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null)
				return info.metaData.getInt("TELTENOR_PUBLISHER_ID");
		} catch (PackageManager.NameNotFoundException e) {
		}
		return 0;
	}

	/** The versionName of the package given, of this one when null; "" when it is not installed. */
	public static String getVersionName(String packageName) {
		try {
			return plugin.getPackageManager().getPackageInfo(packageName == null ? plugin.getPackageName() : packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app's icon resource, 0 when it has none. */
	public static int getAppIcon() {
		return plugin.getApplicationInfo().icon;
	}
}
