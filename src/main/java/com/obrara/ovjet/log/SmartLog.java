package com.obrara.ovjet.log;

import android.util.Log;

/**
 * The app's logger: writes to logcat while the level is "D" (debug); "N" (none) silences it.
 */
public class SmartLog {

    private static final SmartLog sInstance = new SmartLog();

    private volatile boolean mEnabled = true;

    public static SmartLog getInstance() {
        return sInstance;
    }

    /**
     * "D" turns logging on, "N" turns it off.
     */
    public void SetLogLevel(String level) {
        mEnabled = !"N".equals(level);
    }

    public void v(String tag, String msg) {
        if (mEnabled) Log.v(tag, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        if (mEnabled) Log.d(tag, String.valueOf(msg));
    }

    public void i(String tag, String msg) {
        if (mEnabled) Log.i(tag, String.valueOf(msg));
    }

    public void w(String tag, String msg) {
        if (mEnabled) Log.w(tag, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        if (mEnabled) Log.e(tag, String.valueOf(msg));
    }
}
