/*
 * Runs one file download as an AsyncTask. It shows the given ProgressDialog before starting,
 * streams the body into params[1] on a background thread, and publishes a percent. Only a complete
 * body is renamed to params[2]. The temporary file is deleted in finally, so a failure leaves no
 * partial file. When done, it dismisses the dialog and calls VersionController.finishDownload
 * whatever the outcome.
 */
package com.teltenor.game.sdk.net;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.drararo.sdk.util.Logger;
import com.teltenor.game.sdk.VersionController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads {url, tmpPath, finalPath}: into tmpPath with the progress dialog showing, then
 * renames the file to finalPath and hands on to VersionController.finishDownload.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private ProgressDialog progressDialog;

	public DownloadAsyncTask(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File tmp = new File(params[1]);
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(NetworkManager.TIMEOUT);
			conn.setReadTimeout(NetworkManager.TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// -1 when the server sends no length; then no progress is published and the length
			// check below is skipped.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0)
					publishProgress((int) (done * 100 / total));
			}
			out.close();
			// Nulled after the close so finally does not close it twice.
			out = null;
			if (total > 0 && done != total)
				return false;
			// The rename needs the stream closed first. After it succeeds, the tmp path no longer
			// exists and the delete in finally does nothing.
			return tmp.renameTo(new File(params[2]));
		} catch (IOException e) {
			Logger.d("DownloadAsyncTask----> " + params[0] + " failed: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			tmp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		progressDialog.dismiss();
		// Called whether done is true or false; the result is not passed on.
		VersionController.finishDownload();
	}
}
