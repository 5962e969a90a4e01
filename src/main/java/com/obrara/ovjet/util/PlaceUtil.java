/*
 * Composes short display texts for places and users from data objects by appending an optional
 * distance phrase, a tag title or name, the place or user name and a fixed suffix, then colours
 * the name through makeSpannableStr. The colour is chosen from two fixed values depending on
 * whether the item is a star. makeDistanceStr formats metres for the distance phrase.
 */
package com.obrara.ovjet.util;

import android.content.res.Resources;
import android.text.SpannableString;

import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.Tag;
import com.obrara.ovjet.data.TimelineObject;

public class PlaceUtil {
	
	public static String getPlaceString( Resources res, String strCateory){
		String strResult = "";
		
		return strResult;
	}
	
	public static String getPlaceString(ObjectBriefInfo item) {
		String strResult = "";
		if (item != null) {
			StringBuilder text = new StringBuilder();
			//착한별인 경우와 거리가 0m인경우 거리 표시 하지 않음.
			if("star".equalsIgnoreCase(item.mSubType) == false && item.mDistance != 0 ) {
				// The distance is appended raw, without makeDistanceStr, so 350 gives "350 떨어진 "
				// with no unit.
				text.append(item.mDistance).append(" 떨어진 ");
			}
			
			if (item.mTagTitle != null) {
				text.append(item.mTagTitle);
			}
			
			if(item.getVisualName() != null) {
				text.append(item.getVisualName());
				text.append("에서");
			}
			
			strResult = text.toString();
		}
		
		return strResult;
	}
	
	/**
	 * isStar only selects which of the two fixed colours the name gets; if mName is null the text
	 * is still built but makeSpannableStr returns an empty string.
	 */
	public static CharSequence getNameAndTagString(TimelineObject item, boolean isStar) {
		CharSequence strResult = "";
		if (item != null) {
			StringBuilder text = new StringBuilder();
			if (item.mTagTitle != null) {
				text.append(item.mTagTitle);
			}
			
			if(item.mName != null) {
				text.append(item.mName);
			}
			
			if(isStar) {
				strResult = makeSpannableStr(text.toString(), item.mName, -6980961);
			} else {
				strResult = makeSpannableStr(text.toString(), item.mName, -7551425);
			}
			
		}
		
		return strResult;
	}

	/**
	 * The result reads distance phrase, tag name, item name with "에서", then etcString; e.g.
	 * distance 1500, tag "T", name "N", etc "E" gives "1Km 떨어진 T N에서 E" with "N" coloured.
	 */
	public static CharSequence getPlaceStringWithEtcString(Tag tag, ObjectBriefInfo item, String etcString, boolean historyFlag) {
		CharSequence strResult = "";
		if (item != null) {
			StringBuilder text = new StringBuilder();
			//착한별인 경우와 거리가 0m인경우 거리 표시 하지 않음.
			int color = -7551425;
			// Stars take the other colour and, like history entries, never get a distance phrase;
			// a zero distance is left out too.
			if(item.isStar()) {
				color = -6980961;
			} else if(historyFlag){
				//기록인 경우 거리 미표시
			} else {
				if(item.mDistance != 0) {
					text.append(makeDistanceStr(item.mDistance)).append(" 떨어진 ");
				}
			}
			
			if (tag != null) {
				text.append(tag.mName).append(" ");
			}
			
			if(item.mName != null) {
				text.append(item.mName);
				text.append("에서");
			}
			
			if(etcString != null && etcString.length() > 0) {
				text.append(" ").append(etcString);
			}

			// A null item name makes the whole result empty even though text was assembled.
			strResult = makeSpannableStr(text.toString(), item.mName, color);
		}
		
		return strResult;
	}
	
	public static CharSequence getUserNameString(TimelineObject tObject, int alphaTextColor) {
		CharSequence sResult = "";
		if (tObject != null) {
			StringBuilder text = new StringBuilder();
			if (tObject.mTagTitle != null) {
				text.append(tObject.mTagTitle);
			}

			if (tObject.getVisualName() != null) {
				text.append(tObject.getVisualName());
			}
			
			// The visual name is both appended and coloured, so when it is null the result is an
			// empty string.
			sResult = makeSpannableStr(text.toString(), tObject.getVisualName(), alphaTextColor);

		}
		return sResult;
	}
	
	/**
	 * Returns "" unless both strings are non-null; otherwise a SpannableString of src, with
	 * SpannableStringUtil.setColorSpan applying the colour for name.
	 */
	public static CharSequence makeSpannableStr(String src, String name, int color) {
		CharSequence retString = "";
		if(src != null && name != null) {
			SpannableString spanString = new SpannableString(src);
			retString = spanString;
			SpannableStringUtil.setColorSpan(spanString, name, color);
		}
		
		return retString;
	}
	
	/**
	 * Zero or negative distances give an empty buffer; kilometres are truncated by integer
	 * division, so 999 shows "999m" and 1999 shows "1Km".
	 */
	public static CharSequence makeDistanceStr(int distance) {
		StringBuffer retValue = new StringBuffer();
		if(distance > 0) {
			if(distance < 1000) {
				retValue.append(distance).append("m");
			} else {
				int km = distance / 1000;
				retValue.append(km).append("Km");
			}
		}
		
		return retValue;
	}
}
