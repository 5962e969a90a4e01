/*
 * Lets a BaseObject travel in an Android Parcel. writeToParcel writes its fields in a fixed
 * sequence, and the private constructor reads them back in that same sequence. Android calls
 * CREATOR to rebuild instances on the receiving side. The read order and the write order must stay
 * identical, because Parcel data carries no field names.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBaseObject extends BaseObject implements Parcelable
{
	/**
	 * Android finds this creator through reflection when unparcelling. createFromParcel hands the
	 * Parcel to the private constructor, and newArray only allocates an empty typed array.
	 */
	public static final Parcelable.Creator<ParcelableBaseObject> CREATOR = new Parcelable.Creator<ParcelableBaseObject>()
	{
		public ParcelableBaseObject createFromParcel(Parcel in)
		{
			return new ParcelableBaseObject(in);
		}

		public ParcelableBaseObject[] newArray(int size)
		{
			return new ParcelableBaseObject[size];
		}
	};

	public ParcelableBaseObject()
	{
	}

	/**
	 * Each read consumes the next value the write side produced. Inserting, removing or reordering
	 * a single line here without the matching change in writeToParcel shifts every later read onto
	 * the wrong value.
	 */
	private ParcelableBaseObject(Parcel in)
	{
		super();
		
		mId = in.readInt();
		mSubType = in.readString();
		mName = in.readString();
		mDesc = in.readString();
		mTagTitle = in.readString();
		mRelation = in.readString();
		mMessageCount = in.readInt();
		mLikeCount = in.readInt();
		mFollowerCount = in.readInt();
		mTagCount = in.readInt();
		// readValue reads the type tag that writeValue stored before the value. The class loader
		// lets it resolve the app's own class, and it returns null when null was written.
		mAction = (ClickAction) in.readValue(ClickAction.class.getClassLoader());
		mLatitude = in.readFloat();
		mLongitude = in.readFloat();
		mDistance = in.readFloat();
		category_id = in.readInt();
		category_name = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		address3= in.readString();
		last_address = in.readString();
		mSuggestReason = in.readString();

		mBadge = in.readString();
		mBizManagerId = in.readInt();
		mBizCampaignId = in.readString();
		// These three values go through writeValue/readValue instead of the typed calls, so a null
		// written on the other side comes back as null.
		mBizDashboard = (Boolean) in.readValue(Boolean.class.getClassLoader());
		mCoupon = (Boolean) in.readValue(Boolean.class.getClassLoader());
		mBizManager = (ObjectBriefInfo) in.readValue(ObjectBriefInfo.class.getClassLoader());
		
		mType = in.readString();
		
		// createStringArray returns null when writeStringArray was given null, so mImage may be
		// null after unparcelling.
		mImage = in.createStringArray();
		
		// readArrayList creates a new ArrayList and resolves element classes with the given
		// loader. It must pair with the writeList call on the write side.
		mRelationObjects = in.readArrayList(ObjectBriefInfo.class.getClassLoader());
		mPopularTagin = (TagInMessage) in.readValue(TagInMessage.class.getClassLoader());
		mRecentTagin = in.readArrayList(TagInMessage.class.getClassLoader());
		
	}

	/**
	 * Returning 0 declares that the parcel carries no file descriptors.
	 */
	public int describeContents()
	{
		return 0;
	}

	/**
	 * This order is the wire format that the Parcel constructor reads. Any field added here must
	 * be read at the same position there.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mId);
		dest.writeString(mSubType);
		dest.writeString(mName);
		dest.writeString(mDesc);
		dest.writeString(mTagTitle);
		dest.writeString(mRelation);
		dest.writeInt(mMessageCount);
		dest.writeInt(mLikeCount);
		dest.writeInt(mFollowerCount);
		dest.writeInt(mTagCount);
		dest.writeValue(mAction);
		dest.writeFloat(mLatitude);
		dest.writeFloat(mLongitude);
		dest.writeFloat(mDistance);
		dest.writeInt(category_id);
		dest.writeString(category_name);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(address3);
		dest.writeString(last_address);
		dest.writeString(mSuggestReason);

		dest.writeString(mBadge);
		dest.writeInt(mBizManagerId);
		dest.writeString(mBizCampaignId);
		dest.writeValue(mBizDashboard);
		dest.writeValue(mCoupon);
		dest.writeValue(mBizManager);
		
		dest.writeString(mType);
		
		dest.writeStringArray(mImage);
		
		dest.writeList(mRelationObjects);
		dest.writeValue(mPopularTagin);
		dest.writeList(mRecentTagin);
	}
}
