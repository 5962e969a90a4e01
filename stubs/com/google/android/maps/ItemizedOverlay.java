// Stand-in for ItemizedOverlay of the Google Maps v1 add-on (com.google.android.maps), an outside
// library that no package registry serves. Only the members this app calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of items, each drawn with its marker at its point. A tap on a marker gives that item
 * the focus; a tap beside every marker takes the focus away.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }

    private final Drawable mDefaultMarker;
    private final ArrayList<Item> mItems = new ArrayList<Item>();
    private Item mFocus;
    private OnFocusChangeListener mOnFocusChangeListener;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items: size(), then createItem(i) for each index. */
    protected final void populate() {
        mItems.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            mItems.add(createItem(i));
        }
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    /** Gives the item (null for none) the focus; the listener hears of each change. */
    public void setFocus(Item item) {
        if (item == mFocus) {
            return;
        }
        mFocus = item;
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChanged(this, item);
        }
    }

    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker(item == mFocus ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0);
        return marker != null ? marker : mDefaultMarker;
    }

    /** Draws the items in order, the focused one last so that it lies on top. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Projection projection = mapView.getProjection();
        Point p = new Point();
        for (Item item : mItems) {
            if (item != null && item != mFocus) {
                projection.toPixels(item.getPoint(), p);
                drawAt(canvas, markerOf(item), p.x, p.y, shadow);
            }
        }
        if (mFocus != null && mItems.contains(mFocus)) {
            projection.toPixels(mFocus.getPoint(), p);
            drawAt(canvas, markerOf(mFocus), p.x, p.y, shadow);
        }
    }

    /** Hits the topmost item whose marker bounds, taken around its point, hold the tap. */
    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(tapped, null);
        Point p = new Point();
        if (mFocus != null && mItems.contains(mFocus) && hit(mFocus, projection, tap, p)) {
            return true;
        }
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Item item = mItems.get(i);
            if (item != null && hit(item, projection, tap, p)) {
                setFocus(item);
                return true;
            }
        }
        setFocus(null);
        return false;
    }

    private boolean hit(Item item, Projection projection, Point tap, Point p) {
        Drawable marker = markerOf(item);
        if (marker == null) {
            return false;
        }
        projection.toPixels(item.getPoint(), p);
        return marker.getBounds().contains(tap.x - p.x, tap.y - p.y);
    }
}
