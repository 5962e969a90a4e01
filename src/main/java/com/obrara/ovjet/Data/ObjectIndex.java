/*
 * Serializable key pairing a type with an id, with value-based equals and hashCode so two
 * instances built from the same numbers match as hash map or set keys.
 */
package com.obrara.ovjet.Data;

import java.io.Serializable;

public class ObjectIndex implements Serializable {
    public Integer mType;
    public Integer mID;

    public ObjectIndex(int type, int id) {
        mType = type;
        mID = id;
    }

    @Override
    public int hashCode() {
        // Integer hashes equal their values, so the hash is type plus id: (1, 2) and (2, 1) both
        // give 3, and equals then tells them apart.
        return mType.hashCode() + mID.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;
        
        if ( o instanceof ObjectIndex == false ) {
            isEqual = false;
        } else {
            ObjectIndex param = (ObjectIndex) o;
            isEqual = mType.equals(param.mType) && mID.equals(param.mID);
        }

        return isEqual;
    }
}
