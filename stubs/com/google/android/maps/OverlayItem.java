// Stand-in for OverlayItem of the Google Maps v1 add-on (com.google.android.maps), an outside
// library that no package registry serves. Only the members this app calls.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** One marked point of an ItemizedOverlay. */
public class OverlayItem {
    /** State bit passed to getMarker while the item has the focus. */
    public static final int ITEM_STATE_FOCUSED_MASK = 4;

    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** The item's own marker for the state; null means the overlay's default marker. */
    public Drawable getMarker(int stateBitset) {
        return null;
    }
}
