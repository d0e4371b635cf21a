package com.drararo.sdk.util;

public class ByteUtils {

	/**
	 * Reads two bytes as a big-endian signed short, so a length with the high bit set comes out
	 * negative.
	 */
	public static int bytesToInt(byte[] b) {
		// Needs at least two bytes. {0x01, 0x02} gives 258, and {0x80, 0x00} gives -32768.
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}
}
