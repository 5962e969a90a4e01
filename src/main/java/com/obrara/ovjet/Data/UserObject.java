/*
 * Describes a user record from server JSON, whose keys are mapped onto fields by the InjectJson
 * annotations. It builds on BaseObject, which supplies the shared fields such as id, name, images
 * and counts. getVisualName picks a display name, and getBriefInfo copies the user's own and
 * inherited fields into an ObjectBriefInfo.
 */
package com.obrara.ovjet.data;

import java.util.Date;

public class UserObject extends BaseObject {
	/**
	 * The annotation value is the JSON key read into this field, for example "sex" fills mGender.
	 */
	@InjectJson(value = "nickname")
	public String mNickName;

	@InjectJson(value = "sex")
	public String mGender;

	@InjectJson(value = "birthday")
	public Date mBirthday;
	
	@InjectJson(value = "friend_count")
	public int mFriendCount;
	
	@InjectJson(value = "followobject_count")
	public int mFollowObjectCount;
	
	@InjectJson(value = "stamp_count")
	public int mStampCount;
	
	@InjectJson(value = "create_time")
	public Date mCreateTime;
	
	// 팔로잉한 유저 수
	@InjectJson(value = "followuser_count")
	public int mFollowUserCount;
	
	// 마스터인 오브젝트 수
	@InjectJson(value = "master_count")
	public int mMasterCount;
	
	// 오너인 오브젝트 수
	@InjectJson(value = "biz_manager_count")
	public int mOwnerCount;
	
	// 만든 오브젝트 수
	@InjectJson(value = "make_object_count")
	public int mMakeObjectCount;
	
	// 차단한 유저 수
	@InjectJson(value = "block_count")
	public int mBlockUserCount;
	
	@InjectJson(value = "is_blocked")
	public boolean mIsBlocked;
	
	/**
	 * Fixes the type to "user"; getBriefInfo copies it into the brief info.
	 */
	public UserObject() {
		mType = "user";
	}

	/**
	 * Uses a non-empty nickname, otherwise falls back to the inherited mName, which may itself be
	 * null.
	 */
	@Override
	public String getVisualName() {
		if (mNickName != null && mNickName.length() != 0) {
			return mNickName;
		} else {
			return mName;
		}
	}
	

	/**
	 * Builds a new brief-info object field by field from this user and the inherited fields.
	 */
	@Override
	public ObjectBriefInfo getBriefInfo() {
		ObjectBriefInfo bInfo = new ObjectBriefInfo();
		bInfo.mType = this.mType;
		bInfo.mId = this.mId;
		// Reads indexes 0 to 3, so mImage must be non-null and hold at least four entries, or this
		// throws.
		bInfo.mImage = this.mImage[0];
		bInfo.mImage2 = this.mImage[1];
		bInfo.mImage3 = this.mImage[2];
		bInfo.mImage4 = this.mImage[3];
		bInfo.mBirthday = mBirthday;
		bInfo.mCreateTime = mCreateTime;
		bInfo.mName= this.mName;
		bInfo.mAction= this.mAction;
		bInfo.mDesc= this.mDesc;
		bInfo.mNickname = this.mNickName;
		bInfo.mGender = this.mGender;
		bInfo.mRelation = this.mRelation;
		bInfo.mIsBlock= this.mIsBlocked;
		bInfo.mBadge= this.mBadge;
		bInfo.mCampaignId = this.mBizCampaignId;
		bInfo.mTagTitle = this.mTagTitle;
		bInfo.mLat = this.mLatitude;
		bInfo.mLong = this.mLongitude;
		bInfo.mStampCount = this.mStampCount;
		bInfo.mTagCount = this.mTagCount;
		bInfo.mTaginCount = this.mTagCount;
		bInfo.mFriendCount = this.mFriendCount;
		bInfo.mFollowObjectCount = this.mFollowObjectCount;
		// The inherited follower count is stored under the brief info's followed count.
		bInfo.mFollowedCount = this.mFollowerCount;
		bInfo.mMasterCount = this.mMasterCount;
		bInfo.mOwnerCount = this.mOwnerCount;
		bInfo.mMakeObjectCount = this.mMakeObjectCount;
		bInfo.mBlockUserCount = this.mBlockUserCount;
		bInfo.mVisitCount = this.mVisitCount;
		bInfo.mFollowUserCount = this.mFollowUserCount;

		return bInfo;
	}
}
