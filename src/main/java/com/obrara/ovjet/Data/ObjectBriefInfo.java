/*
 * Describes a user or an object such as a place or a star. It is filled from JSON by annotated
 * field injection, stored to and loaded from a database row, and sent between Android components
 * as a Parcelable. mType, set by the constructor, and mSubType decide which kind it is. The is*
 * checks build on each other to pick a default image. Addresses are built lazily from three parts
 * and cached until setFullAddress. The parcel constructor must read every field in exactly the
 * order writeToParcel writes it.
 */
package com.obrara.ovjet.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class ObjectBriefInfo extends ParsableData implements PreviewIconInterface,
		Parcelable, ListUpdateManager.ListDataInterface,
		DBInjectInterface {

	/**
	 * With no argument the instance is typed "user".
	 */
	public ObjectBriefInfo() {
	    mType = new String("user");
	}

	/**
	 * The caller chooses the type; ObjectPackage, for example, passes "object" or "user" depending
	 * on the JSON array being read.
	 */
	public ObjectBriefInfo(String type) {
		super();
		mType = new String(type);
	}

	/**
	 * Returns false for every field, so nothing beyond the annotated fields is consumed here.
	 */
	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp)
			throws IOException {
		return false;
	}

	/**
	 * The annotation lists four JSON keys for the one id field.
	 */
	@InjectJson("id, user_id, object_id, target_id")
	public int mId;

	@InjectJson("name")
	public String mName;

	@InjectJson("image")
	public String mImage;

	/**
	 * Not injected from JSON; set only by a constructor or the parcel, and read by isUserType and
	 * isObjectType.
	 */
	public String mType;

	@InjectJson("nickname")
	public String mNickname;
	
	@InjectJson("sex")
	public String mGender;

	/**
	 * Defaults to "poi", so an object whose JSON lacks "object_type" counts as a POI.
	 */
	@InjectJson("object_type")
	public String mSubType = "poi";

	@InjectJson("category_id")
	public int mCategoryId;
	
	@InjectJson("category")
	public String mCategory;

	@InjectJson("tag_title")
	public String mTagTitle;
	
	@InjectJson("description")
	public String mDesc;
	
	@InjectJson("action")
	public ClickAction mAction;
	
	@InjectJson("tag_count")
	public int mTagCount;
	
	@InjectJson("is_master")
	public boolean mIsMaster;
	
	public String mImage2;
	public String mImage3;
	public String mImage4;
	public boolean mTaginAvailable = false;
	
	public int mMasterId = 0;
	public String mMasterName, mMasterImgUrl;
	public String mRelation;
	
	public boolean mIsBlock = false;
	/**
	 * -1 until set elsewhere; the value survives parceling.
	 */
	public int mDistance = -1;
	
	@InjectJson ("birthday")
	public Date mBirthday;
	
	@InjectJson("create_time")
	public Date mCreateTime;
	
	@InjectJson("friend_count")
	public int mFriendCount;
	
	@InjectJson("followuser_count")
	public int mFollowUserCount;
	
	@InjectJson("followobject_count")
	public int mFollowObjectCount;
	
	@InjectJson("master_count")
	public int mMasterCount;
	
	@InjectJson("biz_manager_count")
	public int mOwnerCount;
	
	@InjectJson("make_object_count")
	public int mMakeObjectCount;
	
	@InjectJson("block_count")
	public int mBlockUserCount;
	
	@InjectJson("tagin_count")
	public int mTaginCount;
	
	@InjectJson("stamp_count")
	public int mStampCount;
	
	@InjectJson("star")
	public String mUserStarName;
	
	@InjectJson("star_id")
	public int mUserStarId;
	
	@InjectJson("biz_campaign_id")
	public String mCampaignId;
	
	public String mBadge;
	public int mBizManagerId = 0;
	
	@InjectJson("setting")
	public int mSetting;
	
	public boolean mIsBanner = false;
	public boolean mIsPremium = false;
	public boolean mIsBiz = false;
	
	@InjectJson("coupon")
	public boolean mCoupon; 
	
	@InjectJson("followed_count")
	public int mFollowedCount;
	
	@InjectJson("visit_count")
	public int mVisitCount;

	//=====Single=======
	@InjectJson("category_name")
	public String category_name; 
	
	@InjectJson("category_image")
	public String category_image;
	
	@InjectJson("address1")
	public String address1;
	
	@InjectJson("address2")
	public String address2;
	
	@InjectJson("address3")
	public String address3;

	@InjectJson("last_address")
	public String last_address;
	
	@InjectJson("lat")
	public float mLat;
	
	@InjectJson("long")
	public float mLong;
	
	@InjectJson("loc")
	public LocationPoint mLoc;
	
	@InjectJson("email")
	public String mEmail;
	
	public String mTel;
	public String mHomePage;
	public String mGenderBirthday;
	public boolean mIsVerification = false;
	public boolean mIsVerificationReq = false;
	/**
	 * Not annotated, so only the parcel constructor or outside code sets it.
	 */
	public ObjectAuth mObjectAuth;
	
	@InjectJson("events")
	public ArrayList<EventItem> mEvents;
	
	@InjectJson("is_parking")
	public boolean mHasParking;
	
	@InjectJson("business_hours")
	public ArrayList<String> mBusinessHours;
	
	@InjectJson("main_menus")
	public ArrayList<String> mMainMenus;
	
	@InjectJson("discount_cards")
	public ArrayList<EventCardInfo> mCardInfoList;
	
	/**
	 * Not injected; after unparceling it is always a list, empty when the sender had none.
	 */
	public ArrayList<String> mImages;
	
	public boolean mIsSelected = false;
	
	public boolean isUserType() {
		return BaseObject.isUserType(mType);
	}
	
	public boolean isMale(){
		// False for non-user types and for a null gender; only the exact string "male" counts.
		return isUserType() ? mGender != null ? mGender.equals("male") : false : false;
	}
	
	public boolean isObjectType() {
		return BaseObject.isObjectType(mType);
	}
	
	public boolean isStar() {
		return isObjectType() ? "star".equals(mSubType) : false;
	}
	
	public boolean isPOI(){
		return isObjectType() ? "poi".equals(mSubType) : false;
	}
	
	public boolean isTaginLocked() {
		// Counts as locked only for object types whose setting is exactly 1.
		return isObjectType() ? mSetting == 1 : false;
	}

	@Override
	public String getDescription() {
		return mDesc;
	}

	@Override
	public String getImageUrl() {
		return mImage;
	}

	@Override
	public String getName() {
		return mName;
	}

	public int getDefaultImageIndex() {
		// The checks run in order POI, star, male. An object with sub-type "star" fails isPOI and
		// returns 4. A user with gender "female" returns 2. An object with sub-type "other" fails
		// every check and also returns 2.
		return isPOI() ? 3 : isStar() ? 4 : isMale() ? 1 : 2;
	}

	@Override
	public String getVisualName() {
		// An empty nickname is treated like a missing one, so the name is shown.
		return mNickname != null && mNickname.length() != 0 ? mNickname : mName;
	}

	@Override
	public String getTagName() {
		return mTagTitle;
	}

	@Override
	public String getBadge() {
		// An explicit badge wins, then the coupon flag, then the campaign id. For example, with no
		// badge, no coupon and a campaign id "7", the result is "ceo"; with none of the three it
		// is null.
		return mBadge != null ? mBadge : mCoupon ? "coupon" : mCampaignId != null ? "ceo" : null;
	}
	
	public GeoPoint getLocation() {
		// GeoPoint takes micro-degrees, so a latitude of 37.5f becomes 37500000. The cast
		// truncates any fraction.
		return new GeoPoint((int)(mLat * 1E6), (int)(mLong * 1E6));
	}

	@Override
	public String getId() {
		// An id that was never set comes back as "0".
		return String.valueOf(mId);
	}

	public String getHomepageUrl(){
		return mHomePage;
	}
	
	@Override
	public long getSortTime() {
		// Both sort keys are 0 for every instance, so sorting by them leaves no order between
		// these items.
		return 0;
	}

	@Override
	public long getSortTimeCustomOrder() {
		return 0;
	}

	@Override
	public ContentValues getContentValue() {
		// Only five identity fields go into the row; every count, address and location field is
		// left out.
		ContentValues user = new ContentValues();

		user.put("userid", mId);
		user.put("username", mName);
		user.put("usernick", mNickname);
		user.put("userimage", mImage);
		user.put("usergender", mGender);

		return user;
	}

	@Override
	public void inject(Cursor c) {
		// Columns are read by position, so the query must project id, name, nickname, image and
		// gender in this order. These match the keys getContentValue writes.
		this.mId = c.getInt(0);
		this.mName = c.getString(1);
		this.mNickname = c.getString(2);
		this.mImage = c.getString(3);
		this.mGender = c.getString(4);
	}

	public static final Parcelable.Creator<ObjectBriefInfo> CREATOR = new Parcelable.Creator<ObjectBriefInfo>() {
		public ObjectBriefInfo createFromParcel(Parcel in) {
			return new ObjectBriefInfo(in);
		}

		public ObjectBriefInfo[] newArray(int size) {
			return new ObjectBriefInfo[size];
		}
	};

	private ObjectBriefInfo(Parcel in) {
		mId = in.readInt();
		mName = in.readString();
		mImage = in.readString();
		mType = in.readString();
		mNickname = in.readString();
		mGender = in.readString();
		mSubType = in.readString();
		mCategoryId = in.readInt();
		mCategory = in.readString();
		mTagTitle = in.readString();
		mDesc = in.readString();
		// Paired with writeParcelable in writeToParcel. The reader and writer must use the same
		// pair of calls, or the stream falls out of step.
		mAction = (ClickAction) in.readParcelable(ClickAction.class.getClassLoader());
		mTagCount = in.readInt();
		mIsMaster = (Boolean) in.readValue(Boolean.class.getClassLoader());
		mImage2 = in.readString();
		mImage3 = in.readString();
		mImage4 = in.readString();
		mTaginAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
		// The cached address travels with the parcel. A copy keeps whatever getFullAddress
		// or setFullAddress left there.
		mAddress = in.readString();
		mMasterName =in.readString();
		mMasterId = in.readInt();
		mMasterImgUrl = in.readString();
		mRelation = in.readString();
		mIsBlock = (Boolean) in.readValue(Boolean.class.getClassLoader());
		
		// read Date
        long bir = in.readLong();
        if (bir == 0) {
            mBirthday = null;
        } else {
            mBirthday = new Date(bir);
        }
        
        long create = in.readLong();
        if(create == 0){
        	mCreateTime = null;
        }
        else{
        	mCreateTime = new Date(create);
        }
        
        mFriendCount = in.readInt();
        mFollowUserCount = in.readInt();
        mFollowObjectCount = in.readInt();
        mMasterCount = in.readInt();
        mOwnerCount = in.readInt();
        mMakeObjectCount = in.readInt();
        mBlockUserCount = in.readInt();
        mTaginCount = in.readInt();
        mStampCount = in.readInt();
        
        mUserStarName = in.readString();
        mUserStarId = in.readInt();
        mCampaignId = in.readString();
        mBadge = in.readString();
        mBizManagerId = in.readInt();
        mSetting = in.readInt(); 
        mIsBanner = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsPremium = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsBiz = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mCoupon = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mFollowedCount = in.readInt();
        mVisitCount = in.readInt();
        mDistance = in.readInt();
		
		category_name = in.readString();
		category_image = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		address3 = in.readString();
		last_address = in.readString();
		mLat = in.readFloat();
		mLong = in.readFloat();
		mLoc = (LocationPoint) in.readValue(LocationPoint.class.getClassLoader());
		mTel = in.readString();
		mHomePage = in.readString();
		mGenderBirthday = in.readString();
		mIsVerification = (Boolean) in.readValue(Boolean.class.getClassLoader());
		mObjectAuth = (ObjectAuth) in.readValue(ObjectAuth.class.getClassLoader());
		// Each list uses readArrayList with the element class's loader so that parcelable elements
		// can be rebuilt; the lists are written with writeList.
		mEvents = in.readArrayList(EventItem.class.getClassLoader());
		mHasParking = (Boolean) in.readValue(Boolean.class.getClassLoader());
		mBusinessHours = in.readArrayList(String.class.getClassLoader());
		mMainMenus = in.readArrayList(String.class.getClassLoader());
		mCardInfoList = in.readArrayList(EventCardInfo.class.getClassLoader());
		
		// The writer always writes an array, empty when mImages is null, so this loop always has
		// an array to walk. Each element is cast back to String.
		mImages = new ArrayList<String>();
		Object[] p = in.readArray(String.class.getClassLoader());
		for (Object object : p) {
			mImages.add((String) object);
		}
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mName);
		dest.writeString(mImage);
		dest.writeString(mType);
		dest.writeString(mNickname);
		dest.writeString(mGender);
		dest.writeString(mSubType);
		dest.writeInt(mCategoryId);
		dest.writeString(mCategory);
		dest.writeString(mTagTitle);
		dest.writeString(mDesc);
		// Flag 0 is passed for the nested action; it must stay paired with readParcelable in the
		// reader.
		dest.writeParcelable(mAction, 0);
		dest.writeInt(mTagCount);
		dest.writeValue(mIsMaster);
		dest.writeString(mImage2);
		dest.writeString(mImage3);
		dest.writeString(mImage4);
		dest.writeValue(mTaginAvailable);
		// The cached full address is written, not the parts joined together. A null cache stays
		// null on the other side.
		dest.writeString(mAddress);
		dest.writeString(mMasterName);
		dest.writeInt(mMasterId);
		dest.writeString(mMasterImgUrl);
		dest.writeString(mRelation);
		dest.writeValue(mIsBlock);
		
        // write Date
		if(mBirthday == null){
			dest.writeLong(0);
		}
		else{
			dest.writeLong(mBirthday.getTime());
		}
	   
	    if(mCreateTime == null){
	    	dest.writeLong(0);
	    }
	    else{
	    	dest.writeLong(mCreateTime.getTime());
	    }
	    
	    dest.writeInt(mFriendCount);
	    dest.writeInt(mFollowUserCount);
	    dest.writeInt(mFollowObjectCount);
	    dest.writeInt(mMasterCount);
	    dest.writeInt(mOwnerCount);
	    dest.writeInt(mMakeObjectCount);
	    dest.writeInt(mBlockUserCount);
	    dest.writeInt(mTaginCount);
	    dest.writeInt(mStampCount);
		dest.writeString(mUserStarName);
        dest.writeInt(mUserStarId);
        dest.writeString(mCampaignId);
        dest.writeString(mBadge);
        dest.writeInt(mBizManagerId);
        dest.writeInt(mSetting);
        dest.writeValue(mIsBanner);
        dest.writeValue(mIsPremium);
        dest.writeValue(mIsBiz);
        dest.writeValue(mCoupon);
        dest.writeInt(mFollowedCount);
        dest.writeInt(mVisitCount);
        dest.writeInt(mDistance);
		
        dest.writeString(category_name);
        dest.writeString(category_image);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(last_address);
        dest.writeFloat(mLat);
        dest.writeFloat(mLong);
        dest.writeValue(mLoc);
        dest.writeString(mTel);
        dest.writeString(mHomePage);
        dest.writeString(mGenderBirthday);
        dest.writeValue(mIsVerification);
        dest.writeValue(mObjectAuth);
        dest.writeList(mEvents);
        dest.writeValue(mHasParking);
        dest.writeList(mBusinessHours);
        dest.writeList(mMainMenus);
        dest.writeList(mCardInfoList);
        
        // write images
        if(mImages != null) {
			dest.writeArray(mImages.toArray(new String[mImages.size()]));
        }
        else {
			dest.writeArray(new String[]{});
        }
		
	}
	
	private String mAddress;
	private String mAddressWithPostposition;
	public String getFullAddress() {
		// Only a null cache triggers a rebuild. An empty string built from three empty parts stays
		// cached and is returned as is.
		if (mAddress == null) {
			StringBuffer sb = new StringBuffer();
			// Each non-empty part is followed by a space. For example, address1 "A", address2 null
			// and address3 "C" give "A C ", with a trailing space.
			if (address1 != null && address1.length() > 0) {
				sb.append(address1).append(" ");
			}
			if (address2 != null && address2.length() > 0) {
				sb.append(address2).append(" ");
			}
			if (address3 != null && address3.length() > 0) {
				sb.append(address3).append(" ");
			}
			// Later changes to address1–3 are not reflected until setFullAddress(null) clears this
			// cache.
			mAddress = sb.toString();
		}
		
		return mAddress;
	}
	
	/**
	 * Built once and cached in mAddressWithPostposition, apart from the getFullAddress cache,
	 * until setFullAddress clears it. Here address3 gets no trailing space, and a fixed
	 * suffix is always appended.
	 */
	public String getAddressWithPostposition() {
		if (mAddressWithPostposition == null) {
			StringBuffer sb = new StringBuffer();
			if (address1 != null && address1.length() > 0) {
				sb.append(address1).append(" ");
			}
			if (address2 != null && address2.length() > 0) {
				sb.append(address2).append(" ");
			}
			// For example, "A", "" and "C" give "A C" followed by the suffix; with all three parts
			// empty the result is the suffix alone.
			if (address3 != null && address3.length() > 0) {
				sb.append(address3);
			}
			sb.append("에 있는");
			mAddressWithPostposition = sb.toString();
		}

		return mAddressWithPostposition;
	}

	/**
	 * Replaces the cached full address and clears the suffixed one. Passing null makes the next
	 * getter rebuild it from the address parts.
	 */
	public void setFullAddress(String addr) {
		mAddress = addr;
		mAddressWithPostposition = null;
	}

}
