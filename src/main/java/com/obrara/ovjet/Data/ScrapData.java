/*
 * Serializable snapshot of a captured scene: date, title, address, integer latitude and longitude,
 * compass and roll readings, and a list of (type, id) object pairs. Callers fill the public fields
 * and call setLocation, then getJsonString renders the whole record as one JSON string.
 */
package com.obrara.ovjet.Data;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ScrapData implements Serializable {

    static final long serialVersionUID = 1L;
    private static final String TAG = ScrapData.class.getSimpleName();
    // / Member variables ///////////////////////////////////////////////////////////////
    public String dateString;
    public Date date = null;
    public String title;
    public String address;
    public int latitude;
    public int longitude;
    public float compass;
    public float roll;
    public ArrayList<ObjectInfo> objectList = new ArrayList<ObjectInfo>();

    // / Inner Classes //////////////////////////////////////////////////////////////////
    public static class ObjectInfo implements Serializable {

        /**
         * One (type, id) pair; getJsonString writes each pair as "type id," in list order.
         */
        public ObjectInfo(int objectType, int objectId) {
            type = objectType;
            id = objectId;
        }

        static final long serialVersionUID = 1L;

        public int type;
        public int id;
    }

    // / Methods ////////////////////////////////////////////////////////////////////////
    public void setLocation(Context context, int _latitude, int _longitude) {
        latitude = _latitude;
        longitude = _longitude;
    }

    /**
     * Builds a JSONObject with the keys Compass, Roll, Address, Date, Title and OvjetList, and
     * returns null if any step throws; for example, a null date makes the format call throw.
     */
    public String getJsonString() {
        JSONObject mainObject = new JSONObject();

        try {
            mainObject.put("Compass", compass);
            mainObject.put("Roll", roll);
            mainObject.put("Address", address);
            // Uses the default locale's date-time style, so the text depends on the device
            // settings.
            mainObject.put("Date", DateFormat.getDateTimeInstance().format(date));
            // A null title is written as an empty string so the Title key is always present,
            // because put with a null value would drop the key.
            if (null == this.title) {
                mainObject.put("Title", "");
            } else {

                mainObject.put("Title", title);
            }

            // Each object adds "type id,", so the pairs (3, 17) and (5, 2) give "3 17,5 2," with a
            // trailing comma; an empty list gives an empty string.
            StringBuilder ovjetList = new StringBuilder();
            for (ObjectInfo info : objectList) {
                ovjetList.append(info.type);
                ovjetList.append(" ");
                ovjetList.append(info.id);
                ovjetList.append(",");
            }

            mainObject.put("OvjetList", ovjetList);
            return mainObject.toString();
        } catch (Exception ex) {
        }

        return null;
    }

}
