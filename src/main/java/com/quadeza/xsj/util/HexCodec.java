/*
 * Turns text into lowercase hex, either of its MD5 digest or of its raw UTF-8 bytes, and both
 * paths go through one nibble-to-character table.
 */
package com.quadeza.xsj.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexCodec {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lowercase hex of the UTF-8 bytes; null gives "".
	 */
	public static String toHexString(String text) {
		if (text == null) {
			return "";
		}
		return toHex(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The high nibble comes first; masking with 0x0f drops the sign extension of negative
			// bytes, so byte -1 (0xff) gives "ff" and not an index below zero.
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
