/*
 * Checks a remote text descriptor for a newer build of the app, then downloads the package file
 * and offers to install it. checkVersion fetches and parses the descriptor on a background thread,
 * compares dotted versions, and either shows a toast, goes straight to an install prompt for a
 * file already on disk, or asks whether to download. The three static fields are the shared state:
 * checkVersion writes them, while updateVersion, finishDownload and the update dialog read them,
 * so a check must have finished before those run. Every dialog and toast is posted to the Unity
 * activity's UI thread, except the install prompt, which runs on its own looper thread.
 */
package com.teltenor.game.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.teltenor.game.sdk.base.PluginActivity;
import com.teltenor.game.sdk.net.DownloadAsyncTask;
import com.teltenor.game.sdk.net.NetworkManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

/**
 * All members are static and the constructor is private, so the class is used only through its
 * static methods.
 */
public class VersionController {
	private static final String TAG = "VersionController";
	private static final String MinVersion = "minVersion";
	private static final String IMPERATIVE = "imperative";
	private static final String APK_URL = "url";
	private static final String VERSION = "version";
	/**
	 * Last url and version parsed by checkVersion; they are set even when the descriptor lacks
	 * those keys, and hold null until a check gets a non-empty response.
	 */
	private static String updateUrl;
	private static String updateVersion;
	
	/**
	 * Cleared at the start of every check; set when the descriptor says the update is imperative
	 * or when its minVersion is newer than the running version.
	 */
	static boolean isMustUpdate = false;
	
	private VersionController() {
		
	}
	
	public static void checkVersion(String url) {
		isMustUpdate = false;
		try {
			final int publisherId = SdkRoot.getPublisherId();
			final String currentVersion = SdkRoot.getVersionName(null);
			final String checkUpdateUrl = url.replace("#", String.valueOf(publisherId));
			Log.i(TAG, "publisherId=" + publisherId);
			Log.i(TAG, "currentVersion=" + currentVersion);
			Log.i(TAG, "checkUpdateUrl=" + checkUpdateUrl);
			final PluginActivity mPlugin = SdkRoot.getPlugin();
			// The network call blocks, so it runs off the calling thread; checkVersion returns at
			// once, and the catch below only covers the setup before start().
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetworkManager net = new NetworkManager(mPlugin);
					String response = null;
					synchronized (net) {
						response = net.SendAndWaitResponse(null, checkUpdateUrl);
					}
					Log.i(TAG, "response=" + response);
					// With no response the method ends silently, and the previous updateUrl and
					// updateVersion stay as they were.
					if (response == null || response.length() <= 0) {
						return;
					}
					String version = null;
					boolean imperative = false;
					String apkUrl = null;
					String minVersion = "1.0.0";
					// The descriptor is one "key=value" per line, keys matched ignoring case; a
					// repeated key keeps its last value, and unknown keys are skipped.
					String[] texts = response.split("\n");
					String[] ts = null;
					for (String s : texts) {
						// a line may end in a carriage return, and a value (the url) may hold '='
						ts = s.trim().split("=", 2);
						if (ts[0].equalsIgnoreCase(VERSION)) {
							version = ts[1];
						} else if (ts[0].equalsIgnoreCase(IMPERATIVE)) {
							// Boolean.parseBoolean yields true only for "true" in any case; every
							// other value counts as false.
							imperative = Boolean.parseBoolean(ts[1]);
						} else if (ts[0].equalsIgnoreCase(APK_URL)) {
							apkUrl = ts[1];
						} else if (ts[0].equalsIgnoreCase(MinVersion)) {
							minVersion = ts[1];
						}
					}
					updateVersion = version;
					updateUrl = apkUrl;
					Log.i(TAG, "version=" + version);
					Log.i(TAG, "imperative=" + imperative);
					Log.i(TAG, "apkUrl=" + apkUrl);
					Log.i(TAG, "minVersion=" + minVersion);
					if (version == null || version.length() <= 0) {
						return;
					}
					// An identical version string (ignoring case) ends the check without any
					// message.
					if (currentVersion.equalsIgnoreCase(version)) {
						return;
					}
					int compareResult = compareVersion(version, currentVersion);
					// Anything not strictly newer lands here, including differing strings of equal
					// or older value, e.g. remote "1.2" against current "1.2.0" compares as -1.
					if (compareResult < 1) {
						Log.i(TAG, "need not update apk");
						showMessage("已是最新版本");
						unity3dSendMessage("检测升级成功");
						return;
					}
					
					// E.g. current "1.0.5" and minVersion "1.1.0" give 1 > 0, so the update is
					// mandatory even with imperative false.
					isMustUpdate = compareVersion(minVersion, currentVersion) > 0 || imperative;
					Log.i(TAG, "isMustUpdate=" + isMustUpdate);
					if (isMustUpdate) {
						// Unity hears of this only for a mandatory update, and always with the
						// text "true".
						sendUpdateVersionCallback(String.valueOf(isMustUpdate));
					}
					
					final String filePath = getApkPath(version);
					// A file already at the path for this version skips the download and goes to
					// the install prompt.
					if (isDownloadedApk(filePath)) {
						showInstallConfirmDialog(SdkRoot.getPlugin(), filePath);
						return;
					}
					showUpdateConfirmDialog(apkUrl, version);
				}
			}).start();


		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads the flag from the latest check; it is false while a check thread has not yet reached
	 * its decision, since checkVersion clears it first.
	 */
	public static boolean isMustUpdateApk() {
		return isMustUpdate;
	}
	
	/**
	 * Repeats the last checked update from the stored version and url: it installs a file already
	 * downloaded for that version, or else starts the download.
	 */
	public static void updateVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				final String filePath = getApkPath(updateVersion);
				Log.i(TAG, "filePath=" + filePath);
				if (isDownloadedApk(filePath)) {
					showInstallConfirmDialog(SdkRoot.getPlugin(), filePath);
				} else {
					updateNewVersion(updateUrl, updateVersion);
				}
				// nothing waits on this thread's looper: it ends at once, and the thread with it
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	private static void sendUpdateVersionCallback(String message) {
		// Unity's UnitySendMessage calls the method OnUpdateVersionCallback on the game object
		// named "VersionController", passing the string.
		UnityPlayer.UnitySendMessage("VersionController", "OnUpdateVersionCallback", message);
	}
	
	static void unity3dSendMessage(String message) {
	}
	/**
	 * A toast is shown on the UI thread, because the check runs on a thread with no looper.
	 */
	private static void showMessage(final String message) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	static void updateNewVersion(final String url, final String version) {
		// AsyncTask.execute must be called on the main thread, and the progress dialog is built
		// there too.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String filePath = getApkPath(version);
				Log.i(TAG, "filePath=" + filePath);
				String tempFilePath = filePath + ".tmp";
				ProgressDialog mProgressDialog = new ProgressDialog(SdkRoot.getPlugin());
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMessage("正在下载最新安装包，请稍候.....");
				// The dialog can't be cancelled, so it stays up while the download runs.
				mProgressDialog.setCancelable(false);
				DownloadAsyncTask downloadTask = new DownloadAsyncTask(mProgressDialog);
				// DownloadAsyncTask gets the url, the temporary ".tmp" path and the final path, in
				// that order.
				String[] params = new String[] {url, tempFilePath, filePath};
				downloadTask.execute(params);
			}
		});
	}
	
	/**
	 * Judges the download only by whether a file exists at the final path for updateVersion, then
	 * prompts to install or shows the error dialog.
	 */
	public static void finishDownload() {
		
		final String filePath = getApkPath(updateVersion);
		if (isDownloadedApk(filePath)) {
			showInstallConfirmDialog(SdkRoot.getPlugin(), filePath);
		} else {
			unity3dSendMessage("检测升级成功");
			showErrorDialog("下载失败,请检查网络是否正常,存储空间是否足够!");
		}
	}
	
	/**
	 * With external storage mounted the path is "<storage root>/<package name>/app-<version>.apk",
	 * e.g. "app-1.2.0.apk"; otherwise it is the same file name under the app's files directory.
	 */
	private static String getApkPath(String version) {
		String filePath = null;
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sd = Environment.getExternalStorageDirectory();
			String sdcardRootPath = sd.getAbsolutePath();
			String apkDirPath = sdcardRootPath + File.separator + SdkRoot.getPlugin().getPackageName() + File.separator;
			File file = new File(apkDirPath);
			if (!file.exists()) {
				// mkdir creates only this last directory, and its result is not checked.
				file.mkdir();
			}
			filePath = apkDirPath + "app-" + version + ".apk";
		} else {
			File fileDir = SdkRoot.getPlugin().getFilesDir();
			filePath = fileDir.getAbsolutePath() + "/app-" + version + ".apk";
		}
		return filePath;
	}
	
	/**
	 * Only existence counts: a file of any size at the path is taken as downloaded.
	 */
	private static boolean isDownloadedApk(String filePath) {
		File temp = new File(filePath);
		if (temp != null && temp.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The message text depends on isMustUpdate, and a download starts only from the positive
	 * button.
	 */
	private static void showUpdateConfirmDialog(final String url, final String version) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder tDialog = new AlertDialog.Builder(SdkRoot.getPlugin());
				tDialog.setIcon(SdkRoot.getAppIcon());
				tDialog.setTitle("更新提示");
				tDialog.setMessage(isMustUpdate ? "主公，发现新版本,请立即下载。" : "主公，发现新版本，建议更新。");
				tDialog.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateNewVersion(url, version);
					}
				});
				tDialog.setNegativeButton("稍候下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unity3dSendMessage("检测升级成功");
					}
				});
				tDialog.show();
			}
		});
	}
	
	/**
	 * A single button closes the dialog; nothing else happens.
	 */
	private static void showErrorDialog(final String message) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder tDialog = new AlertDialog.Builder(SdkRoot.getPlugin());
				tDialog.setIcon(SdkRoot.getAppIcon());
				tDialog.setTitle("错误提示");
				tDialog.setMessage(message);
				tDialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				tDialog.show();
			}
		});
	}
	
	/**
	 * The dialog is built and shown on a new thread that has its own looper, and the thread keeps
	 * running until the dialog is dismissed.
	 */
	private static void showInstallConfirmDialog(final Context context, final String cachePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				unity3dSendMessage("开始安装成功");
				AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
				tDialog.setIcon(SdkRoot.getAppIcon());
				tDialog.setTitle("安装提示");
				tDialog.setMessage("主公，下载完成，请立即安装");
				tDialog.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chmod("777", cachePath);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + cachePath),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				});
				tDialog.setNegativeButton("稍候安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				// once the dialog is gone, its thread's looper ends, and the thread with it
				tDialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Returns 1, -1 or 0 by comparing parts numerically from the left, e.g. "1.10.0" against "1.9"
	 * gives 10 > 9, so 1.
	 */
	private static int compareVersion(String v1, String v2) {
		String[] vs1 = v1.split("\\.");
		String[] vs2 = v2.split("\\.");
		
		int min = vs2.length;
		if (vs1.length < vs2.length) {
			min = vs1.length;
		}
		
		int vi1[] = new int[vs1.length];
		int vi2[] = new int[vs2.length];
		// a part counts by the digits it starts with, so "0-beta" counts as 0
		for (int i = 0; i < vs1.length; i++) {
			// The leading "0" turns a part with no leading digits into 0 rather than an empty
			// string.
			vi1[i] = Integer.parseInt("0" + vs1[i].replaceAll("(?s)\\D.*", ""));
		}
		for (int i = 0; i < vs2.length; i++) {
			vi2[i] = Integer.parseInt("0" + vs2[i].replaceAll("(?s)\\D.*", ""));
		}
		
		StringBuffer buf1 = new StringBuffer();
		for (int i = 0; i < vi1.length; i++) {
			buf1.append(vi1[i]).append(" - ");
		}
		
		StringBuffer buf2 = new StringBuffer();
		for (int i = 0; i < vi2.length; i++) {
			buf2.append(vi2[i]).append(" - ");
		}
		int result = 0;
		for (int i = 0; i < min; i++) {
			if (vi1[i] > vi2[i]) {
				result = 1;
				break;
			} else if (vi1[i] < vi2[i]) {
				result = -1;
				break;
			}
		}
		
		// equal common prefix: the version with more parts is the newer one
		if (result == 0) {
			if (vi1.length > vi2.length) {
				result = 1;
			} else if (vi1.length < vi2.length) {
				result = -1;
			}
		}
		
		return result;
	}
	
	/**
	 * Runtime.exec splits the command on whitespace and returns as soon as the process starts,
	 * without waiting for chmod to finish.
	 */
	static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
