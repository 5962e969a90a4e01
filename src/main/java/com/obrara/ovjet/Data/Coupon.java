/*
 * Holds one coupon's data, filled from JSON through the annotated fields, with parseDetail adding
 * nothing. As a Parcelable it can travel in an Android Parcel. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order, and CREATOR rebuilds instances
 * from a Parcel through that constructor.
 */
package com.obrara.ovjet.data;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class Coupon extends ParsableData implements Parcelable{
    @InjectJson("coupon_id")
    public String mId;
    
    @InjectJson("name")
    public String mName;
    
    @InjectJson("description")
    public String mDesc;
    
    @InjectJson("condition")
    public String mCondition;
    
    @InjectJson("image")
    public String mImage;
    
    @InjectJson("start_time")
    public Date mStartDate;
    
    @InjectJson("end_time")
    public Date mEndDate;
    
    @InjectJson("thumb_image")
    public String mThumb;
    
    @InjectJson("limit")
    public String mLimit;
    
    @InjectJson("use_password")
    public boolean mPassword;
    
    @InjectJson("password")
    public String mPasswordKey;
    
    @InjectJson("can_delete")
    public boolean mDeletable;
    
    @InjectJson("biz_campaign_id")
    public String mCampaignId;
    
    @InjectJson("serial")
    public String mSerial;
    
    @InjectJson("barcode_url")
    public String mBarcode;
    
    @InjectJson("object")
    public ObjectBriefInfo mObject;
    
    @InjectJson("tel")
    public String mTel;

    @Override
    protected boolean parseDetail(String token, JsonParser jp) throws IOException {
        return false;
    }

    public void stuffView(Resources res, ViewGroup parent) {
    
    }
    
    
    /**
     * Android looks up this static field to recreate coupons from a Parcel, singly or as arrays.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {

        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
    
    public Coupon() {}
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * only one side shifts every later read.
     */
    private Coupon(Parcel in) {
        mId             = in.readString();
        mName           = in.readString();
        mDesc           = in.readString();
        mCondition      = in.readString();
        mImage          = in.readString();
        // A null date was written as 0, so it comes back as the epoch, not null.
        mStartDate      = new Date(in.readLong());
        mEndDate        = new Date(in.readLong());
        mThumb          = in.readString();
        mLimit          = in.readString();
        // Booleans travel as boxed values through writeValue and readValue, and the cast unboxes
        // them.
        mPassword       = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mPasswordKey    = in.readString();
        mDeletable      = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mCampaignId     = in.readString();
        mSerial         = in.readString();
        mBarcode        = in.readString();
        // The nested ObjectBriefInfo is read with its own class loader, matching the
        // writeParcelable call on the writing side.
        mObject         = in.readParcelable(ObjectBriefInfo.class.getClassLoader());
        mTel            = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mDesc);
        dest.writeString(mCondition);
        dest.writeString(mImage);
        // Dates go as milliseconds; a null is written as 0 because writeLong cannot carry null.
        if (mStartDate == null) dest.writeLong(0);
        else dest.writeLong(mStartDate.getTime());
        
        if (mEndDate == null) dest.writeLong(0);
        else dest.writeLong(mEndDate.getTime());
        
        dest.writeString(mThumb);
        dest.writeString(mLimit);
        dest.writeValue(mPassword);
        dest.writeString(mPasswordKey);
        dest.writeValue(mDeletable);
        dest.writeString(mCampaignId);
        dest.writeString(mSerial);
        dest.writeString(mBarcode);
        dest.writeParcelable(mObject, 0);
        // A null phone number is written as an empty string, so the reader gets "" instead of
        // null.
        if (mTel == null) dest.writeString("");
        else dest.writeString(mTel);
    }
}
