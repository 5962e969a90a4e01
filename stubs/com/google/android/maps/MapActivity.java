// Stand-in for MapActivity of the Google Maps v1 add-on (com.google.android.maps), an outside
// library that no package registry serves. A plain Activity; only the members this app calls.
package com.google.android.maps;

import android.app.Activity;

/** The base of every screen that shows a MapView. */
public abstract class MapActivity extends Activity {
    /** Whether the screen shows a route, which the map's terms ask each map screen to state. */
    protected abstract boolean isRouteDisplayed();
}
