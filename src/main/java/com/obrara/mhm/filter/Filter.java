/*
 * Reads a filter preset from a Jackson stream and carries it across a Parcel. parse fills the
 * fields one key at a time and sends curve arrays through parseCurve and setCurvesPoints.
 * getCurvesPoints is the read side, keyed by the same names. writeToParcel and CREATOR must keep
 * the same field order, because the Parcel stores no names.
 */
package com.obrara.mhm.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One entry of res/raw/defaultfilter2: a title and the settings FilterService applies, in its
 * order: gray (BWMode), curves (All, Red, Green, Blue: flat x,y pairs), Saturation (neutral 1),
 * Brightness (neutral 0) and Contrast (neutral 1). A curve left out is null.
 */
public class Filter implements Parcelable {
    public String mTitle;
    public boolean mBWMode = false;
    /**
     * Each curve list is null unless the JSON gave an array for it.
     */
    public ArrayList<CurvesPoint> mAll;
    public ArrayList<CurvesPoint> mRed;
    public ArrayList<CurvesPoint> mGreen;
    public ArrayList<CurvesPoint> mBlue;
    public float mSaturation = 1f;
    public int mBrightness = 0;
    public float mContrast = 1f;

    public Filter() {
    }

    /**
     * type is "ALL", "RED", "GREEN" or "BLUE"; anything else gives null.
     */
    public ArrayList<CurvesPoint> getCurvesPoints(String type) {
        if ("ALL".equalsIgnoreCase(type)) return mAll;
        if ("RED".equalsIgnoreCase(type)) return mRed;
        if ("GREEN".equalsIgnoreCase(type)) return mGreen;
        if ("BLUE".equalsIgnoreCase(type)) return mBlue;
        return null;
    }

    /**
     * Starts on the element's START_OBJECT and stops on its END_OBJECT. Unknown keys are skipped.
     */
    public void parse(JsonParser jp) throws IOException {
        // Each round starts on a FIELD_NAME. The second nextToken moves to its value, which each
        // branch then consumes.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fn = jp.getCurrentName();
            JsonToken t = jp.nextToken();
            // Keys match case-insensitively, so Title and TITLE both set the title.
            if (fn.equalsIgnoreCase("Title")) {
                mTitle = jp.getText();
            } else if (fn.equalsIgnoreCase("BWMode")) {
                // Only a JSON true turns gray on; false, null or a number leave it false.
                mBWMode = t == JsonToken.VALUE_TRUE;
            } else if (fn.equalsIgnoreCase("Saturation")) {
                mSaturation = jp.getFloatValue();
            } else if (fn.equalsIgnoreCase("Brightness")) {
                mBrightness = jp.getIntValue();
            } else if (fn.equalsIgnoreCase("Contrast")) {
                mContrast = jp.getFloatValue();
            } else if (isCurve(fn)) {
                setCurvesPoints(fn, parseCurve(jp));
            } else {
                // skipChildren passes over an unknown object or array value. For a plain value it
                // does nothing, since the value token is already current.
                jp.skipChildren();
            }
        }
    }

    private static boolean isCurve(String name) {
        return name.equalsIgnoreCase("All") || name.equalsIgnoreCase("Red")
                || name.equalsIgnoreCase("Green") || name.equalsIgnoreCase("Blue");
    }

    private void setCurvesPoints(String type, ArrayList<CurvesPoint> points) {
        if ("ALL".equalsIgnoreCase(type)) mAll = points;
        else if ("RED".equalsIgnoreCase(type)) mRed = points;
        else if ("GREEN".equalsIgnoreCase(type)) mGreen = points;
        else if ("BLUE".equalsIgnoreCase(type)) mBlue = points;
    }

    /** [x0,y0,x1,y1,...]; null stays null. */
    private static ArrayList<CurvesPoint> parseCurve(JsonParser jp) throws IOException {
        // A value that is not an array, such as null, gives null, and the curve stays unset.
        if (jp.getCurrentToken() != JsonToken.START_ARRAY) return null;
        ArrayList<CurvesPoint> points = new ArrayList<CurvesPoint>();
        // Values are read in pairs: [0,0,128,160,255,255] gives (0,0), (128,160) and (255,255).
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            short x = (short) jp.getIntValue();
            jp.nextToken();
            points.add(new CurvesPoint(x, (short) jp.getIntValue()));
        }
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mBWMode ? 1 : 0);
        // writeTypedList writes -1 for a null list and createTypedArrayList reads that back as
        // null, so a missing curve stays missing.
        dest.writeTypedList(mAll);
        dest.writeTypedList(mRed);
        dest.writeTypedList(mGreen);
        dest.writeTypedList(mBlue);
        dest.writeFloat(mSaturation);
        dest.writeInt(mBrightness);
        dest.writeFloat(mContrast);
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        public Filter createFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel writes.
            Filter f = new Filter();
            f.mTitle = in.readString();
            f.mBWMode = in.readInt() != 0;
            f.mAll = in.createTypedArrayList(CurvesPoint.CREATOR);
            f.mRed = in.createTypedArrayList(CurvesPoint.CREATOR);
            f.mGreen = in.createTypedArrayList(CurvesPoint.CREATOR);
            f.mBlue = in.createTypedArrayList(CurvesPoint.CREATOR);
            f.mSaturation = in.readFloat();
            f.mBrightness = in.readInt();
            f.mContrast = in.readFloat();
            return f;
        }

        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
