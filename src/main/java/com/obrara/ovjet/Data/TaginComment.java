/*
 * A comment on a tag-in post, parsed from JSON (with the nested "user" handled in parseDetail) and
 * passed as a Parcelable. The Parcel constructor reads fields in the order writeToParcel writes
 * them.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class TaginComment extends ParsableData implements Parcelable {

    public ObjectBriefInfo mUser;
    @InjectJson("from") public String mFrom;
    @InjectJson("comment") public String mComment;
    @InjectJson("stamp_id") public int mStampId;
    @InjectJson("time") public Date mDate;
    @InjectJson("comment_id") public String mId;
    @InjectJson("stamp_image") public String mStampImage;

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp)
			throws IOException {
		boolean ret = false;
		// Only "user" (ignoring case) is consumed here, into a new ObjectBriefInfo; any other name
		// returns false without reading.
		if(fieldName.equalsIgnoreCase("user")) {
			ret = true;
			mUser = new ObjectBriefInfo("user");
			mUser.parse(jp);
		}
		return ret;
	}

	/**
	 * Parcelable Method
	 */
	private TaginComment(Parcel src) {
		super();
		mId = src.readString();
		// The date travels as text and is rebuilt with Timestamp.valueOf, so the written string
		// must be in the form that method accepts.
		mDate = Timestamp.valueOf(src.readString());
		mUser = src.readParcelable(ObjectBriefInfo.class.getClassLoader());
		mComment = src.readString();
		mFrom = src.readString();
		mStampId = src.readInt();
		mStampImage = src.readString();
	}
	
	public TaginComment() {		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TaginComment> CREATOR
    = new Parcelable.Creator<TaginComment>() {

		@Override
		public TaginComment createFromParcel(Parcel source) {
			return new TaginComment(source);
		}

		@Override
		public TaginComment[] newArray(int size) {
			return new TaginComment[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		// mDate must be non-null before writing, since its text form is taken directly.
		dest.writeString(mDate.toString());
		dest.writeParcelable(mUser, 0);
		dest.writeString(mComment);
		dest.writeString(mFrom);
		dest.writeInt(mStampId);
		dest.writeString(mStampImage);
	}
}
