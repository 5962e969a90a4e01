// Stand-in for EasyTracker of Google Analytics v2 (com.google.analytics.tracking.android), an
// outside library that no package registry serves. It sends nothing; only the members this app
// calls.
package com.google.analytics.tracking.android;

import android.app.Activity;

/** Screen tracking, called in each activity's onStart and onStop. */
public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
