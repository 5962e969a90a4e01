/*
 * Builds ACTION_VIEW intents from URL strings and starts them through the given Context, and
 * splits the part of a URL after '?' or '#' into a key-value map. Each method catches every
 * exception itself, so a failed launch is only printed and bad input yields an empty map rather
 * than reaching the caller.
 */
package com.obrara.ovjet.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrara.ovjet.log.SmartLog;

import java.net.URLDecoder;
import java.util.HashMap;

public class LinkUtil {
	private static final String TAG = LinkUtil.class.getSimpleName();

	public static final void openUrl(Context ctx, String url) {
		try {
			if((url != null) && (url.length() > 0)) {
				if(!url.contains("http://") && !url.contains("https://")) {
					StringBuffer sb = new StringBuffer();
					sb.append("http://").append(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
					ctx.startActivity(myIntent);
				} else {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ctx.startActivity(myIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a video URL, preferring the YouTube app for YouTube links.
	 * 
	 * @param ctx
	 * @param url
	 */
	public static final void openVideo(Context ctx, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			if (url.contains("http://youtu.be/")) {
				String id = url.substring("http://youtu.be/".length());
				intent.setData(Uri.parse("vnd.youtube://" + id));
			} else {

				intent.setData(Uri.parse(url));
			}

			// Pinning the YouTube package means startActivity throws when that app cannot handle
			// the intent, and the catch below only prints it.
			if (url.contains("youtube") || url.contains("youtu.be")) {
				intent.setPackage("com.google.android.youtube");
			}

			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final HashMap<String, String> getParams(String url) {
		HashMap<String, String> map;
		try {
			// Turning '#' into '?' lets a fragment be parsed like a query, e.g. "page#a=1&b=x%20y"
			// yields a→"1" and b→"x y".
			url = url.replace("#", "?");

			if (url.indexOf("?") > -1) {
				String searchURL = url.substring(url.indexOf("?") + 1);

				SmartLog.getInstance().i(TAG, "Search URL: " + searchURL);

				map = new HashMap<String, String>();

				String[] params = searchURL.split("&");
				for (String string : params) {
					try {
						String[] temp = string.split("=");
						// Only the text between the first and second '=' is decoded as UTF-8; a
						// pair without a value throws and is dropped alone, and a repeated key
						// keeps its last value.
						map.put(temp[0], URLDecoder.decode(temp[1], "UTF-8"));
					} catch (Exception e) {
						// skip a malformed parameter and keep the others
					}
				}
			} else {
				map = new HashMap<String, String>();
			}
		} catch (Exception e) {
			map = new HashMap<String, String>();

		}
		return map;
	}

}
