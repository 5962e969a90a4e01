/*
 * Plain serializable record whose public fields (id, image string, description, icon index, name
 * and type) are read and written directly, with no behaviour of its own.
 */
package com.obrara.ovjet.Data;

import java.io.Serializable;

public class ObjectHistoryInfo implements Serializable {

    private static final String TAG = ScrapData.class.getSimpleName();
    // / Member variables ///////////////////////////////////////////////////////////////
    public int mID = 0;

    public String mImage = null;
    public String mDesc = "";
    public int mIconIndex;

    public String mName;
    public int mType;

}
