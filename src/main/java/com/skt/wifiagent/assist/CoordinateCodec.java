package com.skt.wifiagent.assist;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The form coordinates and BSSIDs take in cache.db and in LAST_FIX_VALUE: Base64 of the UTF-8
 * text. The same input always gives the same output, so encoded BSSIDs match by SQL equality.
 */
final class CoordinateCodec {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	static String encode(String value) {
		return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
	}

	static String decode(String value) {
		return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
	}
}
