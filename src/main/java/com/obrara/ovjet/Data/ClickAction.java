package com.obrara.ovjet.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a tap on an item does: an action type (ActionType) and up to three parameters, which
 * ActionHandler turns into navigation.
 */
public class ClickAction extends ParsableData implements Parcelable {
    public static final Parcelable.Creator<ClickAction> CREATOR = new Parcelable.Creator<ClickAction>() {
        public ClickAction createFromParcel(Parcel in) {
            return new ClickAction(in);
        }

        public ClickAction[] newArray(int size) {
            return new ClickAction[size];
        }
    };

    @InjectJson("type")
    public String mActionType;
    @InjectJson("param1")
    public String mParam1;
    @InjectJson("param2")
    public String mParam2;
    @InjectJson("param3")
    public String mParam3;

    public ClickAction() {
    }

    private ClickAction(Parcel in) {
        mActionType = in.readString();
        mParam1 = in.readString();
        mParam2 = in.readString();
        mParam3 = in.readString();
    }

    @Override
    protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mActionType);
        dest.writeString(mParam1);
        dest.writeString(mParam2);
        dest.writeString(mParam3);
    }
}
