/*
 * Holds one announcement's id, creation time, category, title, content and new flag, mapped from
 * JSON.
 */
package com.obrara.ovjet.data;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

/**
 * 공지사항 Data
 *
 */
public class Notice extends ParsableData {

	@InjectJson("id")
	public int mId;

	@InjectJson("create_time")
	public Date mDate;

	@InjectJson("category")
	public String mCategory;

	@InjectJson("title")
	public String mTitle;

	@InjectJson("content")
	public String mContent;
	
	@InjectJson("new")
	public boolean mNew;
	
	/**
	 * Has no InjectJson key and starts false, unlike the mapped fields.
	 */
	public boolean mShow = false;

	public Notice() {

	}

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		return false;
	}
}
