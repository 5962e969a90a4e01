package com.obrara.ovjet.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtil {

	/** Colours the first occurrence of target in s; a target not found changes nothing. */
	public static void setColorSpan(SpannableString s, String target, int color) {
		if (s == null || target == null) {
			return;
		}
		int start = s.toString().indexOf(target);
		if (start >= 0) {
			s.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
