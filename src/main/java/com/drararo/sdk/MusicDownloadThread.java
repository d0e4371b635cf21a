package com.drararo.sdk;

/**
 * Downloads the new-message sound off the main thread.
 */
class MusicDownloadThread extends Thread {

	private ServiceSystemActivity activity;
	private String url;

	MusicDownloadThread(ServiceSystemActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void run() {
		// The download is the activity's own; this only moves it off the main thread.
		activity.downloadMusic(url);
	}
}
