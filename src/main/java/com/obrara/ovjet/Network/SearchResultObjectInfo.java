package com.obrara.ovjet.Network;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Global;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One object of a search result: what the result lists and the search camera view show of it.
 * mDistance (metres from the searched point) comes with the result; mHeightAngle is set by
 * SearchPreviewActivity to place the icon.
 */
public class SearchResultObjectInfo {

	public int mId;
	public int mType;
	public int mIconIndex;
	public String mName = "";
	public String mDesc = "";
	public float mDistance;
	public float mHeightAngle;
	private GeoPoint mLocation;

	public GeoPoint getLocation() {
		return mLocation;
	}

	/**
	 * Reads one result object; the parser stands at its START_OBJECT. XPos (longitude) comes
	 * before YPos (latitude), as in HerbObject.
	 *
	 * @return Global.NERR_SUCCESS, or Global.NERR_PARSE_FAIL
	 */
	public int parse(JsonParser jp) {
		double xpos = 0;
		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jp.getCurrentName();
				if (jp.nextToken() == JsonToken.VALUE_NULL) {
					continue;
				}
				if ("Id".equals(fieldName)) {
					mId = jp.getIntValue();
				} else if ("Type".equals(fieldName)) {
					mType = jp.getIntValue();
				} else if ("Icon".equals(fieldName)) {
					mIconIndex = jp.getIntValue();
				} else if ("Name".equals(fieldName)) {
					mName = jp.getText();
				} else if ("Description".equals(fieldName)) {
					mDesc = jp.getText();
				} else if ("Distance".equals(fieldName)) {
					mDistance = Float.valueOf(jp.getText());
				} else if ("XPos".equals(fieldName)) {
					xpos = Double.valueOf(jp.getText());
				} else if ("YPos".equals(fieldName)) {
					mLocation = new GeoPoint((int) (Double.valueOf(jp.getText()) * 1E6), (int) (xpos * 1E6));
				} else {
					jp.skipChildren();
				}
			}
		} catch (IOException e) {
			return Global.NERR_PARSE_FAIL;
		}
		return Global.NERR_SUCCESS;
	}
}
