/*
 * Static helpers shared across the SDK: toasts, pressed/normal backgrounds built from asset images
 * or rounded colour rectangles, checks on typed numbers and recharge amounts, and sizes scaled to
 * the screen. It also reads stored and system values: service ids in the app's "drararo_sdk"
 * preferences, the SIM subscriber id and the game id from manifest meta-data. The methods keep no
 * state of their own; createButtonBackground builds on DensityUtil.dip2px and createRoundRect.
 */
package com.drararo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.drararo.sdk.entity.ChannelMessage;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	private static final int[] PRESSED = new int[] { android.R.attr.state_pressed };
	/**
	 * The empty set matches any state, so it is always added after PRESSED; a StateListDrawable
	 * uses the first entry that matches, and the pressed image would never show otherwise.
	 */
	private static final int[] NORMAL = new int[0];

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A notice that stays longer than showToast's. */
	public static void showNotice(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** Pressed and normal images, by their names in drararo_res. */
	public static Drawable createStateDrawable(Context context, String pressedImage, String normalImage) {
		StateListDrawable drawable = new StateListDrawable();
		// Names go through ResourceUtil.getAssetDrawable, so a bare name such as "x.png" is read
		// from drararo_res/.
		drawable.addState(PRESSED, ResourceUtil.getAssetDrawable(context, pressedImage));
		drawable.addState(NORMAL, ResourceUtil.getAssetDrawable(context, normalImage));
		return drawable;
	}

	/** A rounded rectangle; radius in pixels, no stroke when strokeWidth is 0. */
	public static GradientDrawable createRoundRect(int color, float radius, int strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		if (strokeWidth > 0)
			drawable.setStroke(strokeWidth, color);
		return drawable;
	}

	/** Rounded normal and pressed colours; radius in dip. */
	public static Drawable createButtonBackground(Context context, int normalColor, int pressedColor, int radius) {
		// The radius is converted once and shared by both states; 4 dip at density 1.5 gives
		// (int)(6 + 0.5) = 6 px.
		int r = DensityUtil.dip2px(context, radius);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(PRESSED, createRoundRect(pressedColor, r, 0));
		drawable.addState(NORMAL, createRoundRect(normalColor, r, 0));
		return drawable;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Digits with at most one decimal point. */
	public static boolean isNumeric(String text) {
		// The whole text must match: "12" and "12.5" pass, while ".5", "12." and "-3" fail.
		return text != null && text.matches("\\d+(\\.\\d+)?");
	}

	/** A whole number of yuan from 1 to 9999. */
	public static boolean isValidAmount(String text) {
		// A leading 1 to 9 then up to three digits: "1" and "9999" pass, while "0", "05", "10000"
		// and "2.5" fail.
		return text != null && text.matches("[1-9]\\d{0,3}");
	}

	/** The amounts the channel offers, as texts. */
	public static List getAmountItems(ChannelMessage channel) {
		List items = new ArrayList();
		if (channel != null && channel.amounts != null) {
			// Pieces are trimmed and blanks dropped, so "10, 20,,50" gives 10, 20 and 50; a null
			// channel or null amounts gives an empty list.
			String[] amounts = channel.amounts.split(",");
			for (int i = 0; i < amounts.length; i++)
				if (amounts[i].trim().length() > 0)
					items.add(amounts[i].trim());
		}
		return items;
	}

	/** Base units of a 480-wide portrait screen, scaled to this one. */
	public static int scaleWidth(Context context, int units) {
		return (int) (units * scale(context));
	}

	public static int scaleHeight(Context context, int units) {
		return (int) (units * scale(context));
	}

	private static float scale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shorter side is used, so the factor is the same in either orientation; a 720-pixel
		// side gives 1.5, turning 100 units into 150, with fractions truncated by the int cast.
		return Math.min(dm.widthPixels, dm.heightPixels) / 480f;
	}

	public static String getServiceIds(Context context) {
		return preferences(context).getString("serviceIds", "");
	}

	public static void saveServiceIds(Context context, String ids) {
		// commit writes before returning, so this blocks the calling thread; its boolean result is
		// not checked.
		preferences(context).edit().putString("serviceIds", ids).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("drararo_sdk", Context.MODE_PRIVATE);
	}

	/** The SIM's subscriber id, "" when it cannot be read. */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Null, as with no SIM, becomes ""; a missing phone-state permission raises the
			// SecurityException caught below.
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The game's id on the SDK's server: the manifest's meta-data DRARARO_GAME_ID. */
	public static String getGameId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("DRARARO_GAME_ID") != null)
				return String.valueOf(info.metaData.get("DRARARO_GAME_ID"));
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Also "" when the package lookup fails or the key is absent.
		return "";
	}
}
