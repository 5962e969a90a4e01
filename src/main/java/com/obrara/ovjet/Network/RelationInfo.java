package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** One entry of an object's relation page (follower, visitor, followed object or human, owned object). */
public class RelationInfo {
	private static final String TAG = RelationInfo.class.getSimpleName();

	public int mId;
	public int mType;
	public int mIconIndex;
	public String mName;
	public String mDesc;
	public String mImageUrl;
	public boolean mIsFriend;

	/** Reads one entry up to its END_OBJECT; 0, or 3 when it can't be read. */
	public int parse(JsonParser jp) {
		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				if (jp.nextToken() == JsonToken.VALUE_NULL) continue;
				if (name.equals("Id")) mId = jp.getIntValue();
				else if (name.equals("Type")) mType = jp.getIntValue();
				else if (name.equals("Icon")) mIconIndex = jp.getIntValue();
				else if (name.equals("Name")) mName = jp.getText();
				else if (name.equals("Description")) mDesc = jp.getText();
				else if (name.equals("Image")) mImageUrl = jp.getText();
				else if (name.equals("Friend")) mIsFriend = jp.getBooleanValue();
				else jp.skipChildren();
			}
		} catch (Exception e) {
			SmartLog.getInstance().e(TAG, e.toString());
			return 3;
		}
		return 0;
	}
}
