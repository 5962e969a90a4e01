/*
 * A chat room parsed from JSON, including its member list, and stored as a database row holding
 * only id, creation time and background. inject restores just the id and background.
 */
package com.obrara.ovjet.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TalkRoom extends ParsableData implements DBInjectInterface {

    public ArrayList<ObjectBriefInfo> mMembers;
    @InjectJson("recent_message") public String mRecentMsg;
    @InjectJson("recent_talker") public int mRecentTalkerId;
    @InjectJson("recent_time") public Date mRecentTime;
    @InjectJson("recent_sec") public long mRecentSecTime;
    @InjectJson("new_talk_count") public int mNewCount;
    @InjectJson("talkroom_id") public String mId;
    public String mBackground;
    
	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		boolean ret = false;
		if(fieldName.equalsIgnoreCase("members")) {
			 // Each non-null member entry is parsed as a "user" ObjectBriefInfo; null entries are
			 // skipped without adding a placeholder.
			 while(jp.nextToken() != JsonToken.END_ARRAY) {
				 if(jp.getCurrentToken() != JsonToken.VALUE_NULL) {
					 ObjectBriefInfo obj = new ObjectBriefInfo("user");
					 obj.parse(jp);
					 mMembers.add(obj);
				 }
			 }
			 ret = true;
		 }
		return ret;
	}

    public TalkRoom() {
        // The list is created here so parseDetail can add members without a null check.
        mMembers = new ArrayList<ObjectBriefInfo>();
    }

	@Override
	public ContentValues getContentValue() {
		ContentValues values = new ContentValues();
		values.put("id", mId);		
		// createdtime is the current clock in milliseconds at the time of the call, not a value
		// from the room.
		values.put("createdtime", new Date().getTime());
		values.put("background", mBackground);
		return values;
	}

	@Override
	public void inject(Cursor cursor) {
		mId = cursor.getString(0);
		// Column 1 is not read; the background comes from column 2.
		mBackground = cursor.getString(2);
	}
}
