// Stand-in for MapView of the Google Maps v1 add-on (com.google.android.maps), an outside library
// that no package registry serves. The real view draws map tiles fetched from a server; this one
// fetches nothing and draws a plain background under its overlays. Its projection does the real
// Mercator arithmetic (256-pixel tiles) for the view's centre, zoom and size. Only the members
// this app calls, and the framework hooks that make them work.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/** A map that pans by dragging, hands taps to its overlays and lays children out at GeoPoints. */
public class MapView extends ViewGroup {
    // The statue screen opens at the maximum zoom and lays a grid of 50-microdegree cells over the
    // map's centre quarter; at 19 that quarter holds several cells, at 21 not even one.
    private static final int MAX_ZOOM = 19;
    private static final int TILE_SIZE = 256;
    private static final double EQUATOR_METERS = 40075016.686;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = 1;
    private boolean mSatellite;
    private ZoomControls mZoomControls;
    private int[] mPendingSpan;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    private final Projection mProjection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double world = worldSize(mZoom);
            double dx = mercatorX(in.getLongitudeE6(), world) - mercatorX(mCenter.getLongitudeE6(), world);
            // The shorter way round the world, so points across the date line stay near.
            if (dx > world / 2) {
                dx -= world;
            } else if (dx < -world / 2) {
                dx += world;
            }
            double dy = mercatorY(in.getLatitudeE6(), world) - mercatorY(mCenter.getLatitudeE6(), world);
            out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double world = worldSize(mZoom);
            double mx = mercatorX(mCenter.getLongitudeE6(), world) + x - getWidth() / 2.0;
            double my = mercatorY(mCenter.getLatitudeE6(), world) + y - getHeight() / 2.0;
            double lon = mx / world * 360.0 - 180.0;
            lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * my / world))));
            return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters * worldSize(mZoom) / EQUATOR_METERS);
        }
    };

    /**
     * The API key is ignored in this stub; the real view needs a valid key before it will fetch
     * any tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static double worldSize(int zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private static double mercatorX(int lonE6, double world) {
        return (lonE6 / 1E6 + 180.0) / 360.0 * world;
    }

    private static double mercatorY(int latE6, double world) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latE6 / 1E6)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * world;
    }

    public MapController getController() {
        return mController;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    /**
     * A fixed maximum in this stub, where the real view reports the highest zoom that has tiles at
     * the current centre, which varies from place to place.
     */
    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    /**
     * Only the background colour changes in this stub; the real view switches to satellite
     * imagery.
     */
    public void setSatellite(boolean on) {
        mSatellite = on;
        invalidate();
    }

    /** Built-in zoom controls draw with the map's tiles; this stand-in draws none. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** Tiles are loaded ahead by the real map; there are none to load here. */
    public void preLoad() {
    }

    /** The zoom buttons, for the caller to place; they stay hidden until displayZoomControls. */
    public View getZoomControls() {
        if (mZoomControls == null) {
            mZoomControls = new ZoomControls(getContext());
            mZoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.setZoom(mZoom + 1);
                }
            });
            mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.setZoom(mZoom - 1);
                }
            });
            mZoomControls.setVisibility(View.GONE);
        }
        return mZoomControls;
    }

    public void displayZoomControls(boolean takeFocus) {
        View controls = getZoomControls();
        controls.setVisibility(View.VISIBLE);
        if (takeFocus) {
            controls.requestFocus();
        }
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        requestLayout();
        invalidate();
    }

    int setZoom(int zoom) {
        mZoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
        return mZoom;
    }

    /** Zooms to the span now, or once the view has a size. */
    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            mPendingSpan = new int[] { latSpanE6, lonSpanE6 };
            return;
        }
        int zoom = getMaxZoomLevel();
        while (zoom > 1 && !spanFits(zoom, latSpanE6, lonSpanE6)) {
            zoom--;
        }
        setZoom(zoom);
    }

    private boolean spanFits(int zoom, int latSpanE6, int lonSpanE6) {
        double world = worldSize(zoom);
        double w = Math.abs(lonSpanE6) / 360E6 * world;
        int lat = mCenter.getLatitudeE6();
        double h = mercatorY(lat - Math.abs(latSpanE6) / 2, world) - mercatorY(lat + Math.abs(latSpanE6) / 2, world);
        return w <= getWidth() && h <= getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingSpan != null && w > 0 && h > 0) {
            int[] span = mPendingSpan;
            mPendingSpan = null;
            zoomToSpan(span[0], span[1]);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(mSatellite ? Color.rgb(60, 90, 60) : Color.rgb(236, 232, 220));
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    /** Overlays see each touch first; else a drag pans the map and a still press taps it. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(e, this)) {
                return true;
            }
        }
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = x;
            mDownY = mLastY = y;
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.hypot(x - mDownX, y - mDownY) > slop) {
                mDragging = true;
            }
            if (mDragging) {
                setCenter(mProjection.fromPixels(Math.round(getWidth() / 2f - (x - mLastX)),
                        Math.round(getHeight() / 2f - (y - mLastY))));
                mLastX = x;
                mLastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!mDragging) {
                GeoPoint p = mProjection.fromPixels(Math.round(x), Math.round(y));
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) {
                        break;
                    }
                }
                invalidate();
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Each child sits at its point (or pixel) plus its offset, aligned there by its gravity. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point anchor = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.point != null) {
                mProjection.toPixels(lp.point, anchor);
                anchor.offset(lp.x, lp.y);
            } else {
                anchor.set(lp.x, lp.y);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = anchor.x;
            int top = anchor.y;
            switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                left -= w / 2;
                break;
            case Gravity.RIGHT:
                left -= w;
                break;
            default:
                break;
            }
            switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                top -= h / 2;
                break;
            case Gravity.BOTTOM:
                top -= h;
                break;
            default:
                break;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
    }

    /** Places a child at a GeoPoint, or at a pixel when point is null, plus an offset. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
        public static final int BOTTOM = Gravity.BOTTOM;
        public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }

        public LayoutParams(int width, int height, int x, int y, int alignment) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
