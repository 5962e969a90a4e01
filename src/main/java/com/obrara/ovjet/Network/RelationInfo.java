package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One entry of the old generation's relation pages (followers, visitors, friends, followed
 * objects): the related object, its name, description and image, and whether it is a friend.
 * The new generation's relation change is a different class, com.obrara.ovjet.data.RelationInfo.
 */
public class RelationInfo {
	private static final String TAG = RelationInfo.class.getSimpleName();

	public int		mId;
	public int		mType;
	public int		mIconIndex;
	public String	mName;
	public String	mDesc;
	public String	mImageUrl;
	public boolean	mIsFriend;

	/**
	 * Reads fields until the END_OBJECT of the current object. Returns 0 on success and 3 on any
	 * exception, as the other old-generation entries do.
	 */
	public int parse(JsonParser jp) {
		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jp.getCurrentName();
				JsonToken token = jp.nextToken();
				if (token == JsonToken.VALUE_NULL) {
					continue;
				}
				if (fieldName.equals("Id")) {
					mId = jp.getIntValue();
				} else if (fieldName.equals("Type")) {
					mType = jp.getIntValue();
				} else if (fieldName.equals("Icon")) {
					mIconIndex = jp.getIntValue();
				} else if (fieldName.equals("Name")) {
					mName = jp.getText();
				} else if (fieldName.equals("Description")) {
					mDesc = jp.getText();
				} else if (fieldName.equals("Image")) {
					mImageUrl = jp.getText();
				} else if (fieldName.equals("Friend")) {
					mIsFriend = jp.getBooleanValue();
				} else {
					jp.skipChildren();
				}
			}
			return 0;
		} catch (Exception e) {
			SmartLog.getInstance().e(TAG, e.toString());
			return 3;
		}
	}
}
