/*
 * Holds a banner's image, button text, ratio, click action and campaign id mapped from JSON, and
 * carries them as a Parcelable. writeToParcel and the Parcel constructor handle the five values in
 * the same order.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class IntroBanner extends ParsableData implements Parcelable {
	@InjectJson("image")
	public String mImage;

	@InjectJson("button_text")
	public String mButtonText;

	@InjectJson("ratio")
	public int mRatio;

	@InjectJson("action")
	public ClickAction mAction;

	@InjectJson("campaign_id")
	public String mCampaignId;

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		return false;
	}

	public IntroBanner() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public IntroBanner(Parcel in) {
		mImage = in.readString();
		mButtonText = in.readString();
		mRatio = in.readInt();
		// The action is stored with writeParcelable, which only accepts a Parcelable, so
		// ClickAction is one. It is rebuilt through its own CREATOR, found with this class loader.
		mAction = in.readParcelable(ClickAction.class.getClassLoader());
		mCampaignId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mImage);
		dest.writeString(mButtonText);
		dest.writeInt(mRatio);
		dest.writeParcelable(mAction, 0);
		dest.writeString(mCampaignId);
	}

	public static final Parcelable.Creator<IntroBanner> CREATOR = new Parcelable.Creator<IntroBanner>() {
		@Override
		public IntroBanner createFromParcel(Parcel in) {
			return new IntroBanner(in);
		}

		@Override
		public IntroBanner[] newArray(int size) {
			return new IntroBanner[size];
		}
	};
}
