/*
 * Turns text into a hex MD5 string, falling back to the decimal String.hashCode when MD5 is
 * unavailable.
 */
package com.sina.sinavideo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/**
	 * MD5 of the text as 32 hex digits, safe as a file name.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned before formatting: byte -1 becomes 255
				// and prints "ff", and 10 prints "0a". Sixteen bytes give 32 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback may be negative and shorter, for example "-12345".
			return String.valueOf(text.hashCode());
		}
	}
}
