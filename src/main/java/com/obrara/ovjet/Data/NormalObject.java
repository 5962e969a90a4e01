/*
 * Adds parking, setting, business hours, menus, verification state, service information, discount
 * cards and authority data to BaseObject, all mapped from JSON. getBriefInfo copies these and
 * inherited fields into a new ObjectBriefInfo summary. It turns the verification string into two
 * flags and adds a distance from the current location.
 */
package com.obrara.ovjet.data;

import com.obrara.ovjet.util.geo.GeoUtils;

import java.util.ArrayList;

public class NormalObject extends BaseObject {
	@InjectJson("is_parking")
	public boolean mHasParking;
	/**
	 * 행위값
	 */
	@InjectJson("setting")
	public int mSetting;
	/**
	 * 영업시간 입력일경우또 주중주말이 아닌 경우
	 */
	@InjectJson("business_hours")
	public ArrayList<String> mBusinessHours;
	/**
	 * 대표 메뉴
	 */
	@InjectJson("main_menus")
	public ArrayList<String> mMainMenus;
	/**
	 * 인증 상태
	 */
	@InjectJson("verification")
	public String mVerification;

	@InjectJson("information")
	public ArrayList<ObjectService> mInformationList;

	@InjectJson("discount_cards")
	public ArrayList<EventCardInfo> mCardInfoList;

	/**
	 * 브랜드 광고 오브젝트 권한 리스트
	 */
	@InjectJson("object_auth")
	public ObjectAuth mObjectAuth;

	/**
	 * Sets the type and subtype before any data is filled in.
	 */
	public NormalObject() {
		mType = "object";
		mSubType = "poi";
	}

	/**
	 * "imported" and "verified" both count as verified; null or any other value does not.
	 */
	public boolean isVerified() {
		return "imported".equals(mVerification) || "verified".equals(mVerification);
	}

	public boolean isVerificationRequested() {
		return "request".equals(mVerification);
	}

	@Override
	public ObjectBriefInfo getBriefInfo() {
		// Lists and nested objects are shared with the summary by reference, not copied.
		final ObjectBriefInfo info = new ObjectBriefInfo();

		info.mType = mType;
		info.mId = mId;
		// Reads slots 0 to 3 of mImage, so the inherited array needs at least four entries or this
		// throws.
		info.mImage = mImage[0];
		info.mImage2 = mImage[1];
		info.mImage3 = mImage[2];
		info.mImage4 = mImage[3];
		info.mName = mName;
		info.mAction = mAction;
		info.mCategoryId = category_id;
		info.mCategory = category_name;
		info.category_image = category_image;
		info.mSubType = mSubType;
		info.mDesc = mDesc;
		info.mRelation = mRelation;
		info.mSetting = mSetting;
		info.mBizManagerId = mBizManagerId;
		info.mBadge = mBadge;
		info.mCampaignId = mBizCampaignId;
		info.mFollowedCount = mFollowerCount;
		info.mVisitCount = mVisitCount;
		info.mEvents = mEvents;
		info.mHasParking = mHasParking;
		info.mBusinessHours = mBusinessHours;
		info.mMainMenus = mMainMenus;
		info.mCardInfoList = mCardInfoList;

		// Checks only the first related object, whose id becomes the master id only when it is
		// marked master.
		if (mRelationObjects != null && mRelationObjects.size() > 0 && mRelationObjects.get(0).mIsMaster) {
			info.mMasterId = mRelationObjects.get(0).mId;
		}

		info.setFullAddress(getAddress());
		info.mLat = mLatitude;
		info.mLong = mLongitude;
		info.mDistance = GeoUtils.distanceWithCurLocMetre(mLatitude, mLongitude);

		info.mTagTitle = mTagTitle;
		info.mTagCount = mTagCount;
		info.mObjectAuth = mObjectAuth;

		if (isVerified()) {
			info.mIsVerification = true;
		} else {
			info.mIsVerification = false;

			// The request flag is set only when the object is not already verified.
			if (isVerificationRequested()) {
				info.mIsVerificationReq = true;
			}
		}

		return info;
	}
}
