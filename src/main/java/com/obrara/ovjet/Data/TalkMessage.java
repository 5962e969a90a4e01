/*
 * A chat message that can be parsed from JSON, written to a database row through getContentValue,
 * and restored through inject. It is listed by id and by its time in seconds.
 */
package com.obrara.ovjet.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TalkMessage extends ParsableData implements DBInjectInterface, ListUpdateManager.ListDataInterface {

    @InjectJson("talker_id") public int mTalkerId;
    @InjectJson("message") public String mMessage;
    @InjectJson("image") public String mImage;
    /**
     * Not filled from JSON; it is stored in the "roomid" column and read back by inject.
     */
    public String mTalkRoomId;
    @InjectJson("from") public String mFrom;
    @InjectJson("time") public Date mDate;
    @InjectJson("sec") public long mTime;
    @InjectJson("id") public String mId;

	@Override
	public ContentValues getContentValue() {
		ContentValues values = new ContentValues();
		values.put("id", mId);
		values.put("time", mTime);
		values.put("userid", mTalkerId);
		values.put("message", mMessage);
		values.put("device", mFrom);
		values.put("roomid", mTalkRoomId);
		values.put("image", mImage);
		return values;
	}

	@Override
	public void inject(Cursor cursor) {
		// Expects the cursor's columns in the order id, time, userid, message, device, roomid,
		// image.
		mId = cursor.getString(0);
		mTime = cursor.getLong(1);
		mTalkerId = cursor.getInt(2);
		mMessage = cursor.getString(3);
		mFrom = cursor.getString(4);
		mTalkRoomId = cursor.getString(5);
		mImage = cursor.getString(6);
		// The time is stored in seconds, so it is scaled to milliseconds: 1500 seconds becomes
		// Date(1500000).
		mDate = new Date(mTime * 1000);
	}

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp)
			throws IOException {
		boolean ret = false;
		// The "uncheck_user" array is skipped by advancing to the first END_ARRAY token,
		// discarding its contents.
		if(fieldName.equalsIgnoreCase("uncheck_user")) {
	        while(jp.nextToken() != JsonToken.END_ARRAY) ;
	        ret = true;
		}
		return ret;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public long getSortTime() {
		return mTime;
	}

	/**
	 * Every message returns 0, so the custom ordering cannot tell messages apart.
	 */
	@Override
	public long getSortTimeCustomOrder() {
		return 0L;
	}
}
