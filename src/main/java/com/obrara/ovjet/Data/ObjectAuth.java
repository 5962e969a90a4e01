/*
 * Holds an object's permission flags and its editor's details. The annotated fields are filled
 * from JSON through ParsableData, and parseDetail handles the nested "edit_info" field by parsing
 * it into an ObjectBriefInfo. The object crosses Android components as a Parcelable. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class ObjectAuth extends ParsableData implements Parcelable {
    
    public static final String EDITOR_TYPE_MASTER = "master";
    public static final String EDITOR_TYPE_OWNER = "owner";
    public static final String EDITOR_TYPE_CREATOR = "creator";

    @InjectJson("request_auth")
    public boolean mIsReqAuth;

    @InjectJson("edit_auth")
    public boolean mIsEditAuth;

    @InjectJson("edit_type")
    public String mEditorType;

    /**
     * Not annotated, so it is set only by parseDetail from "edit_info" or by the parcel
     * constructor.
     */
    public ObjectBriefInfo mEditorInfo;
    
    public ObjectAuth() {
    }

    @Override
    protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
        // Returns true only when the field was consumed here; any other field name yields false.
        boolean isSucc = false;
        if (fieldName.equalsIgnoreCase("edit_info")) {
            // The nested editor is always typed "user", whatever the JSON holds, so its isUserType
            // check rests on BaseObject.isUserType("user").
            ObjectBriefInfo info = new ObjectBriefInfo("user");
            info.parse(jp);
            mEditorInfo = info;
            isSucc = true;
        }
        return isSucc;
    }

    public static final Parcelable.Creator<ObjectAuth> CREATOR = new Parcelable.Creator<ObjectAuth>() {
        public ObjectAuth createFromParcel(Parcel in) {
            return new ObjectAuth(in);
        }

        public ObjectAuth[] newArray(int size) {
            return new ObjectAuth[size];
        }
    };

    private ObjectAuth(Parcel in) {
        // writeToParcel stores these primitives as boxed values, so they come back as Boolean and
        // unbox on assignment.
        mIsReqAuth = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsEditAuth = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mEditorType = in.readString();
        // Paired with writeValue; a null editor comes back as null.
        mEditorInfo = (ObjectBriefInfo) in.readValue(ObjectBriefInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mIsReqAuth);
        dest.writeValue(mIsEditAuth);
        dest.writeString(mEditorType);
        dest.writeValue(mEditorInfo);
    }
}
