package com.drararo.sdk.uninstall;

import android.os.Build;

import com.drararo.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Watches the app's data directory on a thread of its own. Once the directory is gone, the app
 * has been uninstalled: it sends the prebuilt request to the host in its Host header and opens
 * the page in the browser.
 */
public class UninstallObserver {

	private static final int PERIOD = 1000;
	private static final int TIMEOUT = 30 * 1000;

	/** Starts watching dataPath and returns at once; sdk is the system's API level. */
	public static void startWork(final String dataPath, final String url, final String request, final int sdk) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				File dir = new File(dataPath);
				// Polled once a second. An interrupt ends the watch without sending anything.
				while (dir.exists()) {
					try {
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
						return;
					}
				}
				Logger.d("UninstallObserver----> gone: " + dir.getAbsolutePath());
				send(request);
				open(url, sdk);
			}
		});
		// A daemon, so the watch never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** Writes the request as it is to port 80 of the host its Host header names. */
	static void send(String request) {
		String host = null;
		// Only headers before the first blank line count, and the last Host header wins. Example:
		// "Host:  x " yields "x".
		for (String line : request.split("\r?\n")) {
			if (line.length() == 0)
				break;
			// Header names are matched case-insensitively.
			if (line.toLowerCase().startsWith("host:"))
				host = line.substring(5).trim();
		}
		if (host == null) {
			Logger.d("UninstallObserver----> no Host header");
			return;
		}
		Socket socket = null;
		try {
			socket = new Socket(host, 80);
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Only the status line is read, to log it.
			Logger.d("UninstallObserver----> " + in.readLine());
		} catch (IOException e) {
			Logger.d("UninstallObserver----> send failed: " + e);
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Opens url with the activity manager; the user is named from API 17 on. */
	static void open(String url, int sdk) {
		// JELLY_BEAN_MR1 is API 17.
		String command = "am start " + (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "--user 0 " : "") + "-a android.intent.action.VIEW -d " + url;
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			Logger.d("UninstallObserver----> " + command + " failed: " + e);
		}
	}
}
