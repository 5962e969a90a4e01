package com.obrara.ovjet.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

import android.os.Parcel;
import android.os.Parcelable;

/** A point on the earth in degrees, as the server's "loc" objects hold it. */
public class LocationPoint extends ParsableData implements Parcelable {
    public static final Parcelable.Creator<LocationPoint> CREATOR = new Parcelable.Creator<LocationPoint>() {
        public LocationPoint createFromParcel(Parcel in) {
            LocationPoint p = new LocationPoint();
            p.mLat = in.readFloat();
            p.mLong = in.readFloat();
            return p;
        }

        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };

    @InjectJson("lat")
    public float mLat;
    @InjectJson("long")
    public float mLong;

    @Override
    protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mLat);
        dest.writeFloat(mLong);
    }
}
