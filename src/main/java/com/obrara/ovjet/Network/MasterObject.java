package com.obrara.ovjet.Network;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** The service's own object (type 300) with its notices. */
public class MasterObject extends HerbObject {

	public static class NoticeInfo {
		public String mTitle;
		public String mMessage;
		public String mLinkUrl;
		public Date mCreateTime;
		/** 2: the notice links to mLinkUrl. */
		public int mType;
	}

	private ArrayList<NoticeInfo> mNoticeList = new ArrayList<NoticeInfo>();
	private boolean mOnPreview = false;

	public MasterObject() {
		super(OBJECT_TYPE_MASTER);
	}

	public ArrayList<NoticeInfo> getNoticeList() {
		return mNoticeList;
	}

	public boolean isOnPreview() {
		return mOnPreview;
	}

	public void setOnPreview(boolean onPreview) {
		mOnPreview = onPreview;
	}

	@Override
	protected void parseDetailInfo(String fieldName, JsonParser jp) throws IOException {
		if (!fieldName.equals("NoticeList")) {
			jp.skipChildren();
			return;
		}
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			NoticeInfo info = new NoticeInfo();
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				if (jp.nextToken() == JsonToken.VALUE_NULL) continue;
				if (name.equals("Title")) info.mTitle = jp.getText();
				else if (name.equals("Message")) info.mMessage = jp.getText();
				else if (name.equals("LinkUrl")) info.mLinkUrl = jp.getText();
				else if (name.equals("CreateTime")) info.mCreateTime = Timestamp.valueOf(jp.getText());
				else if (name.equals("Type")) info.mType = jp.getIntValue();
				else jp.skipChildren();
			}
			mNoticeList.add(info);
		}
	}
}
