/*
 * Holds a card's name and its discount benefit text, mapped from the "name" and "discount_info"
 * JSON keys and passed between components as a Parcelable. The Parcel constructor reads the two
 * strings in the order writeToParcel writes them.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class EventCardInfo extends ParsableData implements Parcelable {

	/**
	 * 카드명
	 */
	@InjectJson("name")
	public String mName;

	/**
	 * 카드 혜택
	 */
	@InjectJson("discount_info")
	public String mCardInfo;


	public EventCardInfo() {
	}

	/**
	 * The order must match writeToParcel, name first and then the discount text. If either side
	 * swapped them, each value would land in the other field.
	 */
	public EventCardInfo(Parcel in) {
		mName = in.readString();
		mCardInfo = in.readString();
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
		dest.writeString(mName);
		dest.writeString(mCardInfo);
	}

	public static final Parcelable.Creator<EventCardInfo> CREATOR = new Parcelable.Creator<EventCardInfo>() {
		@Override
		public EventCardInfo createFromParcel(Parcel in) {
			return new EventCardInfo(in);
		}

		@Override
		public EventCardInfo[] newArray(int size) {
			return new EventCardInfo[size];
		}
	};
}
