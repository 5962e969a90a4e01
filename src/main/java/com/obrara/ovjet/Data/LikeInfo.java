/*
 * Holds who liked something, as an ObjectBriefInfo, and when, mapped from the "user" and "time"
 * JSON keys. It parcels the time as a millisecond long followed by the user as a nested
 * Parcelable. The private Parcel constructor, reached only through CREATOR, reads them back in
 * that order.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

/**
 * 선호정보
 *
 */
public class LikeInfo extends ParsableData implements Parcelable {

	/**
	 * 유저 혹은 오브젝트 정보
	 */
	@InjectJson("user")
	public ObjectBriefInfo mUser;

	/**
	 * 시간정보
	 */
	@InjectJson("time")
	public Date mDate;
	
	public LikeInfo() {

	}

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		return false;
	}

	private LikeInfo(Parcel in) {
		mDate = new Date(in.readLong());
		mUser = in.readParcelable(ObjectBriefInfo.class.getClassLoader());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null date is written as 0 because writeLong takes a primitive long.
		if( mDate != null ) {
			dest.writeLong(mDate.getTime());
		} else {
			dest.writeLong(0);
		}
		dest.writeParcelable(mUser, 0);
	}

	public static final Parcelable.Creator<LikeInfo> CREATOR = new Parcelable.Creator<LikeInfo>() {

		@Override
		public LikeInfo createFromParcel(Parcel source) {
			return new LikeInfo(source);
		}

		@Override
		public LikeInfo[] newArray(int size) {
			return new LikeInfo[size];
		}

	};
}
