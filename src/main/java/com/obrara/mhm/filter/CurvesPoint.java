/*
 * Holds one curve point and carries it across a Parcel as two ints, x then y.
 */
package com.obrara.mhm.filter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One control point of a tone curve; both coordinates are 0..255.
 */
public class CurvesPoint implements Parcelable {
    public short mX;
    public short mY;

    public CurvesPoint(short x, short y) {
        mX = x;
        mY = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The shorts go out as ints and createFromParcel narrows them back, so values within
        // 0..255 come back unchanged.
        dest.writeInt(mX);
        dest.writeInt(mY);
    }

    public static final Parcelable.Creator<CurvesPoint> CREATOR = new Parcelable.Creator<CurvesPoint>() {
        public CurvesPoint createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt is x, which matches the
            // write order.
            return new CurvesPoint((short) in.readInt(), (short) in.readInt());
        }

        public CurvesPoint[] newArray(int size) {
            return new CurvesPoint[size];
        }
    };
}
