/*
 * Draws a single marker at a fixed GeoPoint on a MapView, with the icon chosen at construction by
 * the boolean flag. The marker's bounds are set once so that its bottom-center sits on the point,
 * and each non-shadow draw pass places it at the point's current pixel position.
 */
package com.obrara.ovjet.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obrara.ovjet.R;

public class UserPositionOverlay extends Overlay {
    
    private Drawable mItemLocMarker;
    private GeoPoint mUserLocation;
    private Context mContext;
    private boolean mIsUser = true;
    
    public UserPositionOverlay(Context context, GeoPoint sLocation, boolean is) {
        mContext = context;
        mUserLocation = sLocation;
        mIsUser = is;
        createMarker();
    }
    
    private void createMarker() {
        if (mIsUser)
            mItemLocMarker = mContext.getResources().getDrawable(R.drawable.local_icon_here);
        else
            mItemLocMarker = mContext.getResources().getDrawable(R.drawable.local_icon_here2);
        setDrawableBound();
    }
    
    private void setDrawableBound() {
        int centerIntrinsicWidth = mItemLocMarker.getIntrinsicWidth();
        int centerIntrinsicHeight = mItemLocMarker.getIntrinsicHeight();
        // Anchors the marker at its bottom-center; a 30 by 40 pixel icon gets bounds (-15, -40,
        // 15, 0).
        mItemLocMarker.setBounds(-(centerIntrinsicWidth / 2), -centerIntrinsicHeight, centerIntrinsicWidth / 2, 0);
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Skipping the shadow pass means the marker is drawn once per frame, with no shadow.
        if (shadow)
            return;
        // A null location draws nothing; the point is projected again on each draw, so the marker
        // follows pans and zooms.
        if (mUserLocation != null) {
            Projection projection = mapView.getProjection();
            Point point = new Point();
            projection.toPixels(mUserLocation, point);
            drawAt(canvas, mItemLocMarker, point.x, point.y, false);
        }
    }
}
