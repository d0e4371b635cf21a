package com.drararo.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawables from the images the SDK ships in assets/drararo_res/.
 */
public class ResourceUtil {

	private static final String DIR = "drararo_res/";

	/** path is "drararo_res/x.png", or the bare name "x.png" of an image there. Null if missing. */
	public static Drawable getAssetDrawable(Context context, String path) {
		Bitmap bitmap = loadBitmap(context, path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** A nine-patch from its bare name, such as "chargebackgrd.9.png"; a plain drawable when the
	 * image carries no nine-patch chunk. */
	public static Drawable getNinePatchDrawable(Context context, String name) {
		Bitmap bitmap = loadBitmap(context, name);
		if (bitmap == null)
			return null;
		byte[] chunk = bitmap.getNinePatchChunk();
		// Without a chunk the image is drawn as a plain bitmap and stretched as a whole.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk))
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	private static Bitmap loadBitmap(Context context, String path) {
		// The prefix is added only when missing, so "x.png" and "drararo_res/x.png" load the same
		// asset.
		if (!path.startsWith(DIR))
			path = DIR + path;
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			// decodeStream gives null for data that is not an image, and the callers then return
			// null.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logger.d("no asset " + path);
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}
}
