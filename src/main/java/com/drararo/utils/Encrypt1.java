package com.drararo.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The reversible encoding card fields travel in: the text's UTF-8 bytes XORed with the key's,
 * repeated, then Base64.
 */
public class Encrypt1 {

	public static String encode(String text, String key) throws UnsupportedEncodingException {
		byte[] data = text.getBytes("UTF-8");
		byte[] k = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++)
			data[i] ^= k[i % k.length];
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
