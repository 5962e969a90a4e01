// Stand-in for Projection of the Google Maps v1 add-on (com.google.android.maps), an outside
// library that no package registry serves. Only the members this app calls.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between GeoPoints and the map view's pixels. */
public interface Projection {
    /** Puts the view pixel of the point into out (a new Point when out is null) and returns it. */
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    /** The pixels that the given metres take at the equator at the current zoom. */
    float metersToEquatorPixels(float meters);
}
