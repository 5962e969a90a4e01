/*
 * Holds a notification entry mapped from JSON: a time, a separate "sec" value, a token, a click
 * action, an image and a checked flag.
 */
package com.obrara.ovjet.data;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class Notification extends ParsableData {

	@InjectJson("time")
	public Date mDate;

	/**
	 * Filled from its own "sec" key, separately from mDate.
	 */
	@InjectJson("sec")
	public long mTime;

	@InjectJson("token")
	public String mToken;

	@InjectJson("action")
	public ClickAction mAction;

	@InjectJson("image")
	public String mImage;

	@InjectJson("check")
	public boolean mCheck;

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		return false;
	}

}
