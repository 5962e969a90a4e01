/*
 * A tag-in seen as a BaseObject of type "tagin", with converters to an ObjectBriefInfo summary and
 * to a TagInMessage that can be shown in message lists.
 */
package com.obrara.ovjet.data;

import java.util.Date;

public class TaginObject extends BaseObject {

    @InjectJson("content") public String mContent;
    @InjectJson("link") public String mLink;
    @InjectJson("create_time") public Date mCreateTime;
    @InjectJson("like_count") public int mLikeCount;
    @InjectJson("comments_count") public int mCommentCount;
    @InjectJson("tagin_id") public String mTaginId;

	public TaginObject() {
		mType = "tagin";
	}

	@Override
	public ObjectBriefInfo getBriefInfo() {
		ObjectBriefInfo briefInfo = new ObjectBriefInfo();
		briefInfo.mType = mType;
		briefInfo.mId = mId;
		briefInfo.mName = mName;
		briefInfo.mAction = mAction;
		// The summary's description is the post content.
		briefInfo.mDesc = mContent;
		briefInfo.mCampaignId = mBizCampaignId;
		briefInfo.mTagTitle = mTagTitle;
		briefInfo.mTagCount = mTagCount;
		return briefInfo;		
	}

	@Override
	public String getStringId() {
		// String.valueOf on a null tagin id yields the text "null" rather than null.
		return String.valueOf(mTaginId);
	}

    /**
     * The message's update time is the create time, so its list time label shows the age since
     * creation. The sort keys stay 0.
     */
    public TagInMessage getMessage() {
		TagInMessage msg = new TagInMessage();
		msg.mId = mTaginId;
		msg.mContent = mContent;
		msg.mCreateTime = mCreateTime;
		msg.mUpdateTime = mCreateTime;
		msg.mCommentCount = mCommentCount;
		msg.mLikeCount = mLikeCount;
		msg.mLink = mLink;
		msg.mCampaignId = mBizCampaignId;
		// Takes the first image only; mImage must have at least one element.
		msg.mImage = mImage[0];
		ObjectBriefInfo object = new ObjectBriefInfo("object");
		// The attached object carries this object's id and name under sub-type "poi".
		object.mSubType = "poi";
	    object.mId = mId;
	    object.mName = mName;
	    msg.mObject = object;
	    return msg;
    }
}
