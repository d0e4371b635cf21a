package com.drararo.sdk.util;

import android.content.Context;
import android.os.Environment;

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
 * The chat history, one file a session key under the external storage's drararo/collection, one
 * message a line.
 */
public class MessageStorage {

	/** The key of this app's chat with the service. */
	public static String getSessionKey(String serviceId, Context context) {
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
				try {
					JSONObject json = new JSONObject(line);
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
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			JSONObject json = new JSONObject();
			json.put("direction", message.direction);
			json.put("id", message.id);
			json.put("time", message.time);
			json.put("content", message.content);
			json.put("state", message.state);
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
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return new File(Environment.getExternalStorageDirectory(), "drararo/collection/" + key);
	}
}
