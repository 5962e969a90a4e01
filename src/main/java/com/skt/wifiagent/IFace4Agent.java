/*
 * Base class whose three methods are empty defaults; requestLocationResult returns false unless a
 * subclass overrides it.
 */
package com.skt.wifiagent;

import android.location.Location;

abstract class IFace4Agent {
    
    public boolean requestLocationResult(Location location, int error, WifiLocationListener listener) {
        return false;
    }
    
    public void closeWifiAgent() {
    }
    
    public void enableAutoWifiControl(boolean enable) {
    }
    
}
