package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A changed relation to a user or object ("user"/"object" and its id): friend, follow, followed
 * or none. It travels in the relation-changed broadcasts.
 */
public class RelationInfo implements Parcelable {
    public static final Parcelable.Creator<RelationInfo> CREATOR = new Parcelable.Creator<RelationInfo>() {
        public RelationInfo createFromParcel(Parcel in) {
            return new RelationInfo(in.readString(), in.readInt(), in.readString());
        }

        public RelationInfo[] newArray(int size) {
            return new RelationInfo[size];
        }
    };

    public String mType;
    public int mId;
    public String mRelation;

    public RelationInfo(String type, int id, String relation) {
        mType = type;
        mId = id;
        mRelation = relation;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeInt(mId);
        dest.writeString(mRelation);
    }
}
