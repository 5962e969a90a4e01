/*
 * Holds one item's name, image, click action, badge and campaign id, filled from the JSON keys
 * named in the InjectJson annotations. It travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the five fields in the same fixed order, and
 * CREATOR sends unparcelling to that constructor.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class DiscoveryItem extends ParsableData implements Parcelable {

	@InjectJson("name")
	public String mName;

	@InjectJson("image")
	public String mImage;

	@InjectJson("action")
	public ClickAction mAction;

	@InjectJson("badge")
	public String mBadge;

	@InjectJson("campaign_id")
	public String mCampaignId;

	public DiscoveryItem() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding a field means
	 * changing both places in step.
	 */
	public DiscoveryItem(Parcel in) {
		mName = in.readString();
		mImage = in.readString();
		// When writeValue stored a null action, readValue gives back null, so a missing action
		// survives the round trip.
		mAction = (ClickAction)in.readValue(ClickAction.class.getClassLoader());
		mBadge = in.readString();
		mCampaignId = in.readString();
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
		dest.writeString(mImage);
		dest.writeValue(mAction);
		dest.writeString(mBadge);
		dest.writeString(mCampaignId);
	}

	public static final Parcelable.Creator<DiscoveryItem> CREATOR = new Parcelable.Creator<DiscoveryItem>() {
		@Override
		public DiscoveryItem createFromParcel(Parcel in) {
			return new DiscoveryItem(in);
		}

		@Override
		public DiscoveryItem[] newArray(int size) {
			return new DiscoveryItem[size];
		}
	};
}
