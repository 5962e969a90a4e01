package com.obrara.ovjet.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.util.Base64;

/**
 * Base64 for HTTP Basic credentials, and the MD5 hash the app sends for passwords and uses for
 * cache file names.
 */
public class Base64Coder {

	/**
	 * Base64 of the string's UTF-8 bytes, on one line.
	 */
	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5HashString(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
