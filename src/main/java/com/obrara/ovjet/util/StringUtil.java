package com.obrara.ovjet.util;

import java.util.ArrayList;
import java.util.regex.Matcher;

import android.util.Patterns;

public class StringUtil {

	/** The web links in the text, in order. */
	public static ArrayList<String> pullLinks(String text) {
		ArrayList<String> links = new ArrayList<String>();
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			links.add(m.group());
		}
		return links;
	}
}
