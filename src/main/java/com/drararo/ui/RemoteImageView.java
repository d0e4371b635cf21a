/*
 * An ImageView whose picture comes from a URL. loadImage fetches the bytes on the TaskExecutor and
 * posts a decoded bitmap back through a main-looper Handler, since views may only change on the
 * main thread. Any failure returns null, and the placeholder stays.
 */
package com.drararo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.drararo.sdk.download.HttpClientFactory;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * An image fetched from a URL in the background; the placeholder shows until it has come.
 */
public class RemoteImageView extends ImageView {

	/**
	 * Bound to the main looper, so posts from the executor thread run where setImageBitmap may be
	 * called.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RemoteImageView(Context context) {
		super(context);
	}

	public void setPlaceHolderImage(Drawable drawable) {
		setImageDrawable(drawable);
	}

	/**
	 * A null or empty URL starts nothing, and the placeholder stays.
	 */
	public void loadImage(final String url) {
		if (url == null || url.length() == 0)
			return;
		TaskExecutor.getInstance().execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap != null)
					handler.post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
			}
		});
	}

	/**
	 * Builds a fresh client for each call and shuts its connection manager down in finally.
	 * Returns null for no client, a non-200 status, an exception or bytes that are not an image.
	 */
	private Bitmap fetch(String url) {
		HttpClient client = HttpClientFactory.create(getContext());
		if (client == null)
			return null;
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// The body is read before the status check, so the entity is consumed even on a
			// non-200 answer.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Logger.d("image " + url + " failed: " + e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
