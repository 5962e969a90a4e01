/*
 * Holds an event's title, content, start time and end time mapped from JSON, and parcels them as
 * two strings followed by two longs. A null date travels as a 0 millisecond value and comes back
 * as null when it is read.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class EventItem extends ParsableData implements Parcelable {

	@InjectJson("title")
	public String mTitle;
	@InjectJson("content")
	public String mContent;
	@InjectJson("start_time")
	public Date mStartTime;
	@InjectJson("end_time")
	public Date mEndTime;


	public EventItem() {
	}

	public EventItem(Parcel in) {
		mTitle = in.readString();
		mContent = in.readString();
		long time = in.readLong();
		// A stored 0 means the date was null. A Date exactly at the epoch is also written as 0, so
		// it also comes back as null.
		if (time == 0) {
			mStartTime = null;
		} else {
			mStartTime = new Date(time);
		}
		time = in.readLong();
		if (time == 0) {
			mEndTime = null;
		} else {
			mEndTime = new Date(time);
		}
	}

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		return false;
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
		dest.writeString(mTitle);
		dest.writeString(mContent);

		// Writes 0 in place of a null date because writeLong takes a primitive long. The Parcel
		// constructor tests for this value to restore null.
		if (mStartTime == null) {
			dest.writeLong(0);
		} else {
			dest.writeLong(mStartTime.getTime());
		}

		if (mEndTime == null) {
			dest.writeLong(0);
		} else {
			dest.writeLong(mEndTime.getTime());
		}

	}

	public static final Parcelable.Creator<EventItem> CREATOR = new Parcelable.Creator<EventItem>() {
		@Override
		public EventItem createFromParcel(Parcel in) {
			return new EventItem(in);
		}

		@Override
		public EventItem[] newArray(int size) {
			return new EventItem[size];
		}
	};
}
