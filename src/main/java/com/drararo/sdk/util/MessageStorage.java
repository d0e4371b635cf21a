package com.drararo.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.entity.ChatMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK keeps on external storage, under drararo/: the chat history, one file a session
 * key under drararo/collection, one message a line, and the apps it downloads.
 */
public class MessageStorage {

	/** The key of this app's chat with the service. */
	public static String getSessionKey(String serviceId, Context context) {
		// For example, package "com.game" and service "7" give "com.game_7".
		return context.getPackageName() + "_" + serviceId;
	}

	/** The messages saved under the key, oldest first; none when the storage is not mounted. */
	public static List loadMessages(int serviceId, String key, Context context) {
		List messages = new ArrayList();
		File file = historyFile(key);
		if (file == null || !file.exists())
			return messages;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A malformed line is logged and skipped, and the rest of the history still loads.
				try {
					JSONObject json = new JSONObject(line);
					// All five fields are required. A line missing any of them throws and is
					// skipped.
					messages.add(new ChatMessage(json.getInt("direction"), json.getString("id"), json.getString("time"),
							json.getString("content"), json.getInt("state")));
				} catch (JSONException e) {
					Logger.d("bad history line: " + line);
				}
			}
		} catch (IOException e) {
			Logger.d("history not read: " + e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}
		return messages;
	}

	/** Adds the message to the history under the key. */
	public static void save(ChatMessage message, String key) {
		File file = historyFile(key);
		if (file == null)
			return;
		// The directories must exist before the stream opens. Opening in append mode then creates
		// the file itself.
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			JSONObject json = new JSONObject();
			json.put("direction", message.direction);
			json.put("id", message.id);
			json.put("time", message.time);
			json.put("content", message.content);
			json.put("state", message.state);
			// Appends one JSON object per line. JSONObject.toString escapes line breaks in the
			// content, so each message stays on one line.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(json.toString() + "\n");
		} catch (Exception e) {
			Logger.d("history not saved: " + e);
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
				}
		}
	}

	private static File historyFile(String key) {
		// Callers treat null as "nothing stored" and write nothing.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		// The key is used as the file name as it stands.
		return new File(Environment.getExternalStorageDirectory(), "drararo/collection/" + key);
	}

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
