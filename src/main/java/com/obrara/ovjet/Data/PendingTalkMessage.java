/*
 * An outgoing talk message waiting to be sent, kept in a local table. It adds upload state, the
 * target user and a local image path. getContentValue and inject convert it to and from a row.
 */
package com.obrara.ovjet.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public class PendingTalkMessage extends TalkMessage {
	public int mUploadProgress;
	public boolean mIsSending = false;
	
	public String mLocalImageFile;
	public int mTargetUserId;
	
	@Override
	public ContentValues getContentValue() {
		ContentValues newMsg = new ContentValues();
		newMsg.put("id", mId);
		newMsg.put("userid", mTargetUserId); 
		newMsg.put("image", mImage);
		newMsg.put("message", mMessage);
		newMsg.put("time", mTime);
		newMsg.put("local", mLocalImageFile);

		return newMsg;
	}
	
	@Override
	public void inject(Cursor c) {
		mId = c.getString(0);
		mTargetUserId = c.getInt(1);
		mTime = c.getLong(4);
		// The stored row has no sender column, so the sender is always taken as the current user.
		mTalkerId = UserInfo.getInstance().getUserId();
		mMessage = c.getString(2);
		mFrom = "Android";
		mImage = c.getString(3);
		// mTime is stored in seconds while Date wants milliseconds. For example, 1500 becomes
		// 1,500,000 ms.
		mDate = new Date(mTime * 1000);
		mLocalImageFile = c.getString(5);
	}
}
