// Stand-in for Overlay of the Google Maps v1 add-on (com.google.android.maps), an outside library
// that no package registry serves. Only the members this app calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/** Something drawn over a MapView that may answer taps and touches. */
public abstract class Overlay {

    /** Called twice per frame: first with shadow true, then false. Draws nothing by default. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap at the point; true when this overlay handled it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    /** Every touch on the map; true when this overlay consumed it. */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }

    /**
     * Draws the drawable with its bounds taken relative to (x, y). The shadow pass draws nothing:
     * this stand-in casts no shadows.
     */
    protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
        if (shadow || drawable == null) {
            return;
        }
        canvas.save();
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.restore();
    }
}
