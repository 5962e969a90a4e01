/*
 * Holds a user record that adds an external-account id, names, profile image, follow flag, phone
 * and email to the inherited user fields, filled from JSON and passed between Android components
 * as a Parcelable. writeToParcel writes the inherited fields first and then the local ones. The
 * private Parcel constructor, reached through CREATOR, reads them back in exactly that sequence.
 */
package com.obrara.ovjet.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyUserInfo extends UserObject implements Parcelable{

    /**
     * Several JSON keys are listed for this one field, one per kind of account payload, so the
     * same field takes whichever id the payload carries.
     */
    @InjectJson("twitter_id, fb_uid, me2_name")
    public String        mThirdPartyId;

    @InjectJson("twitter_name, fb_name, me2_nickname")
    public String        mThirdPartyName;

    @InjectJson("twitter_screen_name, address_name")
    public String        mThirdPartyName2;
    
    @InjectJson("twitter_image, fb_image, me2_image")
    public String        mThirdProfileImg;

    /**
     * This is kept as an int rather than a boolean, and Parcel moves it with its int read and
     * write calls.
     */
    @InjectJson("is_follow")
    public int           mIsFollow;

    @InjectJson("tel")
    public String        mTel;

    @InjectJson("email")
    public String        mEmail;

    public ThirdPartyUserInfo() {
    };

    /**
     * Reads must match the write order in writeToParcel one for one, because Parcel values carry
     * no names. Adding a field means adding it at the same position in both methods, or every
     * later value is read into the wrong field.
     */
    private ThirdPartyUserInfo(final Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mNickName = in.readString();
        this.mGender = in.readString();
        this.mImage = in.createStringArray();
        this.mThirdPartyId = in.readString();
        this.mThirdPartyName = in.readString();
        this.mThirdPartyName2 = in.readString();
        this.mThirdProfileImg = in.readString();
        this.mIsFollow = in.readInt();
        this.mTel = in.readString();
        this.mEmail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mNickName);
        dest.writeString(this.mGender);
        dest.writeStringArray(this.mImage);
        dest.writeString(this.mThirdPartyId);
        dest.writeString(this.mThirdPartyName);
        dest.writeString(this.mThirdPartyName2);
        dest.writeString(this.mThirdProfileImg);
        dest.writeInt(this.mIsFollow);
        dest.writeString(this.mTel);
        dest.writeString(this.mEmail);
    }

    public static final Parcelable.Creator<ThirdPartyUserInfo> CREATOR = new Parcelable.Creator<ThirdPartyUserInfo>() {
        @Override
        public ThirdPartyUserInfo createFromParcel(final Parcel in) {
            return new ThirdPartyUserInfo(in);
        }

        @Override
        public ThirdPartyUserInfo[] newArray(final int size) {
            return new ThirdPartyUserInfo[size];
        }
    };
}
