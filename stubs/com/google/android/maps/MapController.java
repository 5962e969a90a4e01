// Stand-in for MapController of the Google Maps v1 add-on (com.google.android.maps), an outside
// library that no package registry serves. Moves at once instead of animating; only the members
// this app calls.
package com.google.android.maps;

/** Moves and zooms a MapView. */
public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /** Centres on the point, then posts the callback to the view, as the end of an animation would. */
    public void animateTo(GeoPoint point, Runnable whenDone) {
        setCenter(point);
        if (whenDone != null) {
            mMapView.post(whenDone);
        }
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /** Sets the zoom, kept within 1 and the map's maximum, and returns the zoom now in force. */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    /** Zooms to the closest level whose view still shows both spans (microdegrees). */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mMapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
