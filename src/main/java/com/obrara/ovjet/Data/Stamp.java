/*
 * A stamp parsed from annotated JSON keys that can also travel in an Android Parcel. Its date is
 * carried as a millisecond long. The read order in the Parcel constructor must match the write
 * order in writeToParcel.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class Stamp extends ParsableData implements Parcelable
{
    public static final Parcelable.Creator<Stamp> CREATOR = new Parcelable.Creator<Stamp>()
    {
        public Stamp createFromParcel(Parcel in)
        {
            return new Stamp(in);
        }

        public Stamp[] newArray(int size)
        {
            return new Stamp[size];
        }
    };

    @InjectJson(value = "stamp_id")
    public int mId;
    @InjectJson(value = "name")
    public String mName;
    @InjectJson(value = "description")
    public String mDesc;
    @InjectJson(value = "stamp_image, image")
    public String mImage;
    @InjectJson(value = "set")
    public boolean mActivated;
    @InjectJson(value = "have")
    public boolean mObtained;
    /**
     * This value goes through the Date branch of parse, so it must be text in Timestamp format or
     * date-only form.
     */
    @InjectJson(value = "time")
    public Date mDate;

    public Stamp()
    {
    }

    @Override
    protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException
    {
        return false;
    }

    /**
     * Values are read in the same order writeToParcel writes them.
     */
    private Stamp(Parcel in)
    {
    	super();
        mId = in.readInt();
        mName = in.readString();
        mDesc = in.readString();
        mImage = in.readString();
        // The primitive booleans are boxed by writeValue and come back as Boolean, which is
        // unboxed on assignment.
        mActivated = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mObtained = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A null date is written as 0, so it comes back as new Date(0), not null.
        mDate = new Date(in.readLong());
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDesc);
        dest.writeString(mImage);
        dest.writeValue(mActivated);
        dest.writeValue(mObtained);
        if (mDate != null)
        {
            dest.writeLong(mDate.getTime());
        }
        else
        {
            dest.writeLong(0);
        }
    }
}
