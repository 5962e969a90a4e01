/*
 * A named package of brief infos, parsed from JSON and passed between components as a Parcelable.
 * Annotated fields take the id, the name and the description, each from one of the listed keys.
 * parseDetail consumes an "objects" or "users" array and appends one ObjectBriefInfo per element,
 * typed to match the array. The parcel constructor reads in the order writeToParcel writes.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ObjectPackage extends ParsableData implements Parcelable {
	@InjectJson("package_id")
	public String mPackageId;
	
	@InjectJson("package_name, title")
	public String mPackageName;

	@InjectJson("package_description, description")
	public String mPackageDesc;

	public ArrayList<ObjectBriefInfo> mList = new ArrayList<ObjectBriefInfo>();
	public int mOffsetCnt = 0; 

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		if ("objects".equalsIgnoreCase(fieldName)
				|| "users".equalsIgnoreCase(fieldName)) {

			// Each element's type comes from the array name, and both arrays append to the same
			// list.
			String type = "objects".equalsIgnoreCase(fieldName) ? "object" : "user";

			// Reads elements until the array's closing token, appending each parsed info in order.
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				ObjectBriefInfo info = new ObjectBriefInfo(type);
				info.parse(jp);
				mList.add(info);
			}
			return true;
		}
		return false;
	}
	
	public ObjectPackage() {
	}

	public static final Parcelable.Creator<ObjectPackage> CREATOR = new Parcelable.Creator<ObjectPackage>() {
		public ObjectPackage createFromParcel(Parcel in) {
			return new ObjectPackage(in);
		}

		public ObjectPackage[] newArray(int size) {
			return new ObjectPackage[size];
		}
	};

	private ObjectPackage(Parcel in) {
		mPackageId = in.readString();
		mPackageName = in.readString();
		mPackageDesc = in.readString();
		// Replaces the field's initial empty list with the list rebuilt from the parcel.
		mList = in.readArrayList(ObjectBriefInfo.class.getClassLoader());
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPackageId);
		dest.writeString(mPackageName);
		dest.writeString(mPackageDesc);
		dest.writeList(mList);
	}
}
