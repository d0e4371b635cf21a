/*
 * Streams one URL into a file on the shared pool and moves state from waiting to downloading, then
 * to done or failed, posting each change to an optional handler. Progress is a whole percent sent
 * only when it rises, so a 1000-byte body read in one 8192-byte chunk jumps straight to 100. The
 * app fields should be set before start, because run reads them in report after a successful
 * download.
 */
package com.drararo.sdk.download;

import android.content.Context;
import android.os.Handler;

import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.entity.PaymentRequest;
import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one file on the shared pool. Its handler, if any, is told what 1 when the state
 * changes and what 2 when the progress grows, with the task as obj. A finished download is
 * reported to the SDK's server with the app's info, flag, extra info and source.
 */
public class DownloadTask implements Runnable {

	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_DONE = 4;
	public static final int STATE_FAILED = 5;

	private Context context;
	private String url;
	private File file;
	/** What is downloaded: 1 an app. */
	private int kind;
	private String appInfo;
	private int appFlag;
	private String extraInfo;
	private String source;
	private Handler handler;
	/**
	 * volatile because the pool thread writes these while other threads read them through the
	 * getters.
	 */
	private volatile int state = STATE_WAITING;
	private volatile int progress;

	public DownloadTask(Context context, String url, File file, int kind) {
		// Keeps the application context, so the task holds no activity.
		this.context = context.getApplicationContext();
		this.url = url;
		this.file = file;
		this.kind = kind;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public void setAppFlag(int appFlag) {
		this.appFlag = appFlag;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		TaskExecutor.getInstance().execute(this);
	}

	public int getState() {
		return state;
	}

	/** Percent of the file downloaded. */
	public int getProgress() {
		return progress;
	}

	public File getFile() {
		return file;
	}

	public void run() {
		setState(STATE_DOWNLOADING);
		// With no network the client is null and the task fails before any request.
		HttpClient client = HttpClientFactory.create(context);
		if (client == null) {
			setState(STATE_FAILED);
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// Any status other than 200 becomes an IOException, so it takes the same
			// delete-and-fail path.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException(String.valueOf(response.getStatusLine()));
			HttpEntity entity = response.getEntity();
			// This is -1 when the length is unknown; progress then stays 0 until the end sets it
			// to 100.
			long total = entity.getContentLength();
			in = entity.getContent();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// A message is sent only on a whole-percent rise. With total 200 and done 3, 300 /
				// 200 is 1, so progress becomes 1 and one what-2 message goes out.
				if (total > 0 && done * 100 / total > progress) {
					progress = (int) (done * 100 / total);
					send(2);
				}
			}
			// Closed before DONE so the file is complete when the handler hears of it; nulling it
			// makes the close in finally do nothing.
			out.close();
			out = null;
			// Set to 100 even when the length was unknown.
			progress = 100;
			Logger.d("下载完成 " + file);
			setState(STATE_DONE);
			report();
		} catch (IOException e) {
			Logger.d("下载失败 " + url + ": " + e);
			// Removes the partial file.
			file.delete();
			setState(STATE_FAILED);
		} finally {
			close(in);
			close(out);
			// Each run builds its own client, so its pool is shut down here.
			client.getConnectionManager().shutdown();
		}
	}

	private void report() {
		AdItem ad = new AdItem();
		ad.downloadUrl = url;
		ad.appInfo = appInfo;
		ad.flag = appFlag;
		ad.extra = extraInfo;
		PaymentRequest request = new PaymentRequest();
		request.type = RequestManager.TYPE_AD_REPORT;
		request.value = "2";
		// The download URL and the app fields are what the report carries.
		RequestManager.getInstance(context).report(ad, request, source);
	}

	/**
	 * Every state change, including the first, sends what 1.
	 */
	private void setState(int state) {
		this.state = state;
		send(1);
	}

	private void send(int what) {
		if (handler != null)
			handler.obtainMessage(what, this).sendToTarget();
	}

	private static void close(java.io.Closeable c) {
		if (c != null)
			try {
				c.close();
			} catch (IOException e) {
			}
	}
}
