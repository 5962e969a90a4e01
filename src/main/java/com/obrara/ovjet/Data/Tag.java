package com.obrara.ovjet.data;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;

import android.os.Parcel;
import android.os.Parcelable;

/** A tag: its name, how many distinct users used it, and those users. */
public class Tag extends ParsableData implements Parcelable {
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @SuppressWarnings("unchecked")
        public Tag createFromParcel(Parcel in) {
            Tag t = new Tag();
            t.mName = in.readString();
            t.mUniqueCount = in.readInt();
            t.mUsers = in.readArrayList(ObjectBriefInfo.class.getClassLoader());
            return t;
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @InjectJson("name, tag")
    public String mName;
    @InjectJson("unique_count, count")
    public int mUniqueCount;
    @InjectJson("users")
    public ArrayList<ObjectBriefInfo> mUsers;

    @Override
    protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mUniqueCount);
        dest.writeList(mUsers);
    }
}
