/*
 * A service entry owned by a user or an object, with an action and a sequence number. It is built
 * either from JSON by annotation injection or by the full constructor, and it is passed between
 * components as a Parcelable. Both dates travel as epoch milliseconds. The parcel constructor
 * reads in the order writeToParcel writes.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class ObjectService extends ParsableData implements Parcelable {
	
	@InjectJson("service_id")
	public int mId;

	@InjectJson("create_time")
	public Date mCreateTime;
	
	@InjectJson("update_time")
	public Date mUpdateTime;
	
	/**
	 * The owner id comes from either JSON key.
	 */
	@InjectJson("user_id, object_id")
	public int mOwnerId;

	@InjectJson("name")
	public String mName;
	
	@InjectJson("sequence")
	public int mSequence;
	
	@InjectJson("action")
	public ClickAction mAction;

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp)
			throws IOException {
		// Consumes no extra fields; every value arrives through the annotated fields.
		return false;
	}

	public ObjectService() {

	}
	
	/**
	 * Sets every field directly, without JSON.
	 */
	public ObjectService(int id, Date cTime, Date uTime, int Oid, String name, int seq, ClickAction act) {
		mId = id;
		mCreateTime = cTime;
		mUpdateTime = uTime;
		mOwnerId = Oid;
		mName = name;
		mSequence = seq;
		mAction = act;
	}
	
	public static final Parcelable.Creator<ObjectService> CREATOR = new Parcelable.Creator<ObjectService>() {
		public ObjectService createFromParcel(Parcel in) {
			return new ObjectService(in);
		}

		public ObjectService[] newArray(int size) {
			return new ObjectService[size];
		}
	};

	private ObjectService(Parcel in) {
		mId = in.readInt();
		// Each date is rebuilt from the millisecond value written by writeToParcel, so an
		// unparceled copy always has non-null dates.
		mCreateTime = new Date(in.readLong());
		mUpdateTime = new Date(in.readLong());
		mOwnerId = in.readInt();
		mName = in.readString();
		mSequence = in.readInt();
		// Paired with writeValue; a null action comes back as null.
		mAction = (ClickAction) in.readValue(ClickAction.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeLong(mCreateTime.getTime());
		dest.writeLong(mUpdateTime.getTime());
		dest.writeInt(mOwnerId);
		dest.writeString(mName);
		dest.writeInt(mSequence);
		dest.writeValue(mAction);
	}
	
}
