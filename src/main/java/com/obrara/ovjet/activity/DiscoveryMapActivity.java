/*
 * Shows a list of objects as tappable markers on a map, along with the user's position, a balloon
 * over the focused marker and an optional banner for one object. The caller fills it through
 * setObjectList and setUserLocation, then moves the view with setCenter, the zoom methods or
 * setFocus. Choices come back through DiscoveryMapActivityListener, from banner clicks and from
 * marker focus changes. mObjectList feeds the overlay's size and createItem, and createItem also
 * fills mItemList, the id lookup that setFocus uses. mPassFocus lets a focus set in code pass by
 * without a click being reported.
 */
package com.obrara.ovjet.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ARItem;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.map.ObjectOverlayItem;
import com.obrara.ovjet.map.UserPositionOverlay;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.widget.ARIconView;
import com.obrara.ovjet.widget.CustomMapView;
import com.obrara.ovjet.widget.FTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class DiscoveryMapActivity extends BaseMapActivity {
    private static final String TAG = DiscoveryMapActivity.class.getSimpleName();

    private MapView mMapView;
    /**
     * Holds the objects the overlay reads; setObjectList replaces the contents before a new
     * overlay is built.
     */
    private ArrayList<BaseObject> mObjectList = new ArrayList<BaseObject>();
    /**
     * Filled by createItem and keyed by getStringId. With duplicate ids, the last item created
     * wins.
     */
    private HashMap<String, ObjectOverlayItem> mItemList = new HashMap<String, ObjectOverlayItem>();

    private LinearLayout mBalloon;
    private TextView mName;
    private TextView mTag;

    private GeoPoint mUserLocation;

    private Drawable mObjectDef;
    private Drawable mMaleDef;
    private Drawable mFemaleDef;
    private ObjectItemizedOverlay mOverlay;
    private DiscoveryMapActivityListener mListener;

    private ARIconView mBannerView;
    private BaseObject mBanner;
    /**
     * Set by setFocus on a known id and cleared by the focus listener on its next focus, so that
     * focus change is not reported as a click.
     */
    private boolean mPassFocus = false;

    public interface DiscoveryMapActivityListener {
        public void onObjectClick(BaseObject object);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignoreBanInfo(true);
        ignoreNotification(true);
        ignoreForceClose(true);
        setContentView(R.layout.discovery_map_activity_layout);
        mMapView = new CustomMapView(this, getString(R.string.map_key));
        mMapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        mMapView.setClickable(true);
        ((FrameLayout) findViewById(R.id.MapViewFrame)).addView(mMapView);
        mMapView.preLoad();

        // This overlay is never added to the map, and mObjectList is still empty here, so it
        // builds no items; recreateOverlay removes and replaces it.
        mOverlay = new ObjectItemizedOverlay(null);
        // Must run after mMapView exists, because the balloon is added to the map view as a child.
        createBalloon();
        mObjectDef = createDefImage(DEF_TYPE_OBJECT);
        mMaleDef = createDefImage(DEF_TYPE_MALE);
        mFemaleDef = createDefImage(DEF_TYPE_FEMALE);

        mBannerView = (ARIconView) findViewById(R.id.Banner);
        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBanner != null && mListener != null) {
                    mListener.onObjectClick(mBanner);
                }
            }
        });
    }

    /**
     * Releases the item bitmaps and the three marker bitmaps. Each field is set to null before its
     * bitmap is recycled. The BitmapDrawable casts hold because createDefImage returns either a
     * BitmapDrawable or null.
     */
    @Override
    protected void onDestroy() {
        ((FrameLayout) findViewById(R.id.MapViewFrame)).removeView(mMapView);
        releaseAllItem();
        mObjectList.clear();
        mListener = null;
        if (mObjectDef != null) {
            final Bitmap bmp = ((BitmapDrawable) mObjectDef).getBitmap();
            mObjectDef = null;
            bmp.recycle();
        }
        if (mMaleDef != null) {
            final Bitmap bmp = ((BitmapDrawable) mMaleDef).getBitmap();
            mMaleDef = null;
            bmp.recycle();
        }
        if (mFemaleDef != null) {
            final Bitmap bmp = ((BitmapDrawable) mFemaleDef).getBitmap();
            mFemaleDef = null;
            bmp.recycle();
        }

        mMapView.getOverlays().clear();
        mMapView.removeAllViews();
        mBalloon = null;
        mName = null;
        mTag = null;
        mOverlay = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Appends a new user position overlay on each call. The object overlay sits at index 0, so
     * this overlay is drawn above the markers. zoomToSpan dereferences mUserLocation.
     */
    public void setUserLocation(GeoPoint loc) {
        mUserLocation = loc;
        final UserPositionOverlay userPositionOverlay = new UserPositionOverlay(getApplicationContext(), mUserLocation,
                true);
        mMapView.getOverlays().add(userPositionOverlay);
    }

    /**
     * Releases each item's bitmap before the lookup is emptied, and then asks for a collection so
     * that memory is freed before new items are built.
     */
    private void releaseAllItem() {
        final Collection<ObjectOverlayItem> col = mItemList.values();
        for (final ObjectOverlayItem item : col) {
            item.releaseBitmap();
        }
        mItemList.clear();
        System.gc();
    }

    /**
     * Old items are released and the balloon is hidden before the new list is loaded, because any
     * earlier focus refers to items that are being dropped. The banner object is wrapped in an
     * ARItem for ARIconView, and a null banner hides the banner view. recreateOverlay comes last
     * because the overlay's constructor reads mObjectList.
     */
    public void setObjectList(ArrayList<BaseObject> list, BaseObject banner) {
        mObjectList.clear();
        releaseAllItem();
        mObjectList.addAll(list);
        mBalloon.setVisibility(View.GONE);

        mBanner = banner;
        if (mBanner != null) {
            mBannerView.setVisibility(View.VISIBLE);
            final ARItem item = new ARItem(null);
            item.setObject(banner);
            mBannerView.setARItem(item);
        } else {
            mBannerView.setVisibility(View.GONE);
        }
        recreateOverlay();
    }

    private void recreateOverlay() {
        if (mOverlay != null) {
            mMapView.getOverlays().remove(mOverlay);
        }
        mOverlay = new ObjectItemizedOverlay(null);
        // Index 0 places the markers first in the overlay list, so they are drawn beneath any user
        // position overlays added later.
        mMapView.getOverlays().add(0, mOverlay);
    }

    private static final int DEF_TYPE_OBJECT = 1;
    private static final int DEF_TYPE_MALE = 2;
    private static final int DEF_TYPE_FEMALE = 3;

    /**
     * Builds a marker by drawing the frame resource at its intrinsic size and scaling the chosen
     * default image into a 45.3 dp square, offset 4 dp right and 3.3 dp down. Any type other than
     * the object or male type gets the pd_02 image. If any step throws, the result is null.
     */
    private Drawable createDefImage(int type) {
        Drawable drawable;

        final int width = DensityUtil.densityToPixel(getResources(), 53.3f);
        final int height = DensityUtil.densityToPixel(getResources(), 61.0f);
        Bitmap def;
        if (type == DEF_TYPE_OBJECT) {
            def = BitmapFactory.decodeResource(getResources(), R.drawable.pd_01);
        } else if (type == DEF_TYPE_MALE) {
            def = BitmapFactory.decodeResource(getResources(), R.drawable.pd_03);
        } else {
            def = BitmapFactory.decodeResource(getResources(), R.drawable.pd_02);
        }
        try {
            final Bitmap cavasImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(cavasImage);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            Drawable d = getResources().getDrawable(R.drawable.ar_image_frame02);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);
            final int left = DensityUtil.densityToPixel(getResources(), 4.0f);
            final int top = DensityUtil.densityToPixel(getResources(), 3.3f);
            final int right = left + DensityUtil.densityToPixel(getResources(), 45.3f);
            final int bottom = top + DensityUtil.densityToPixel(getResources(), 45.3f);
            canvas.drawBitmap(def, new Rect(0, 0, def.getWidth(), def.getHeight()),
                    new Rect(left, top, right, bottom), paint);
            drawable = new BitmapDrawable(cavasImage);
            // Anchors the bottom center of the image on the geo point. For example, a 106 by 122
            // pixel image gets the bounds (-53, -122, 53, 0), so the marker stands above its
            // location.
            drawable.setBounds(-(width / 2), -height, width / 2, 0);
        } catch (Exception e) {
            drawable = null;
        }
        return drawable;
    }

    /**
     * Builds a vertical balloon with the tag line above the name line. Each line is a single line
     * capped at 113 dp and cut with an ellipsis. The balloon starts hidden at GeoPoint(0,0), and
     * the focus listener moves it to the focused object.
     */
    private void createBalloon() {
        mBalloon = new LinearLayout(this);

        final MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, new GeoPoint(0, 0),
                MapView.LayoutParams.CENTER_HORIZONTAL | MapView.LayoutParams.BOTTOM);
        // With bottom-center alignment, a negative y lifts the balloon 62 dp, which clears the 61
        // dp tall marker.
        params.y = -DensityUtil.densityToPixel(getResources(), 62.0f);
        mBalloon.setLayoutParams(params);
        mBalloon.setGravity(Gravity.CENTER);
        mBalloon.setOrientation(LinearLayout.VERTICAL);
        mBalloon.setBackgroundResource(R.drawable.balloon02);

        mTag = new FTextView(this);
        mTag.setTextColor(0xFFFFFFFF);
        mTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.7f);
        mTag.setMaxWidth(DensityUtil.densityToPixel(getResources(), 113.0f));
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mTag.setLayoutParams(params2);
        mTag.setEllipsize(TextUtils.TruncateAt.END);
        mTag.setSingleLine();
        mTag.setGravity(Gravity.CENTER);
        mBalloon.addView(mTag);

        mName = new FTextView(this);
        mName.setTextColor(0xFFFFFFFF);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
        mName.setMaxWidth(DensityUtil.densityToPixel(getResources(), 113.0f));
        final LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mName.setLayoutParams(params21);
        mName.setEllipsize(TextUtils.TruncateAt.END);
        mName.setSingleLine();
        mName.setGravity(Gravity.CENTER);
        mBalloon.addView(mName);

        mBalloon.setVisibility(View.GONE);
        mMapView.addView(mBalloon);
    }

    public GeoPoint getCenter() {
        return mMapView.getMapCenter();
    }

    public void setCenter(GeoPoint center) {
        mMapView.getController().setCenter(center);
    }

    public int getMapZoomLevel() {
        return mMapView.getZoomLevel();
    }

    public int getMapMaxZoomLevel() {
        return mMapView.getMaxZoomLevel();
    }

    /**
     * Negative levels are clamped to 0. No upper limit is applied here.
     */
    public void setMapZoomLevel(int level) {
        if (level < 0) {
            mMapView.getController().setZoom(0);
        } else {
            mMapView.getController().setZoom(level);
        }
    }

    public void zoomMaxLevel() {
        mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
    }

    /**
     * Finds the object farthest from the user, by distance in km. The zoom span is twice the
     * latitude and longitude gaps in E6 units. For example, a user at latitude 37,500,000 and a
     * farthest object at 37,510,000 give a latitude span of 20,000. If the list is empty, or every
     * object lies at the user's location, p stays null and nothing changes.
     */
    public void zoomToSpan() {
        GeoPoint p = null;
        if (mObjectList.size() == 0) {
            return;
        }

        final GeoPoint loc = mUserLocation;
        double dis = 0;
        for (final BaseObject obj : mObjectList) {
            final double d = GeoUtils.distanceKm(loc, obj.getLocation());
            if (dis < d) {
                dis = d;
                p = obj.getLocation();
            }
        }
        if (p != null) {
            mMapView.getController().zoomToSpan(Math.abs(loc.getLatitudeE6() - p.getLatitudeE6()) * 2,
                    Math.abs(loc.getLongitudeE6() - p.getLongitudeE6()) * 2);
            // After 100 ms, any zoom that zoomToSpan pushed above the map's maximum is pulled back
            // to the maximum.
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMapView.getZoomLevel() > mMapView.getMaxZoomLevel()) {
                        mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
                    }
                }
            }, 100);
        }
    }

    /**
     * A known id focuses its item without a click being reported. An unknown id clears the focus,
     * and the focus listener still reports null to the listener in that case.
     */
    public void setFocus(String id) {
        final ObjectOverlayItem item = mItemList.get(id);
        if (item != null) {
            mPassFocus = true;
            mOverlay.setFocus(item);
        } else {
            mPassFocus = false;
            mOverlay.setFocus(null);
        }
    }

    /**
     * Posts the redraw 10 ms later through the banner view's message queue, and also shows an
     * admin toast.
     */
    public void drawMap() {
        mBannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMapView.invalidate();
                ToastManager.getInstance().showAdminToast("mMapView.invalidate()", Toast.LENGTH_SHORT);
            }
        }, 10);
    }

    public void drawMap(int delay) {
        mBannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMapView.invalidate();
            }
        }, delay);
    }

    /**
     * Draws one marker for each object in mObjectList and moves the shared balloon when the focus
     * changes.
     */
    private class ObjectItemizedOverlay extends ItemizedOverlay<ObjectOverlayItem> {
        private boolean mTabOnBlank = true;

        /**
         * Markers come from the items themselves, because the default marker passed in is null.
         * populate() builds every item at once through size and createItem. The listener field is
         * already set at this point, because field initializers run right after super().
         */
        public ObjectItemizedOverlay(Drawable defaultMarker) {

            super(defaultMarker);
            populate();

            setOnFocusChangeListener(mFocusListener);
        }

        private OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
                SmartLog.getInstance().i(TAG, "Item Focus changed.");
                mTabOnBlank = false;
                if (newFocus != null) {
                    final ObjectOverlayItem item = (ObjectOverlayItem) newFocus;
                    // Moves the balloon's anchor to the object's location and fills in the texts.
                    // The tag line is hidden when the tag is null or empty. requestLayout makes
                    // the map view reposition its child.
                    mBalloon.setVisibility(View.VISIBLE);
                    ((MapView.LayoutParams) mBalloon.getLayoutParams()).point = item.getObject().getLocation();
                    mName.setText(item.getObject().getVisualName());

                    if (item.getObject().getTagName() == null || item.getObject().getTagName().length() == 0) {
                        mTag.setVisibility(View.GONE);
                    } else {
                        mTag.setText(item.getObject().getTagName());
                        mTag.setVisibility(View.VISIBLE);
                    }

                    mBalloon.requestLayout();
                    // A focus set in code uses up the flag once. Only a focus from a tap is
                    // reported as a click.
                    if (mPassFocus) {
                        mPassFocus = false;
                    } else if (mListener != null) {
                        mListener.onObjectClick(item.getObject());
                    }
                } else {
                    if (mListener != null) {
                        mListener.onObjectClick(null);
                    }
                    mBalloon.setVisibility(View.GONE);
                }
            }
        };

        @Override
        protected ObjectOverlayItem createItem(int i) {
            ObjectOverlayItem item = null;
            if (i < mObjectList.size()) {
                final BaseObject info = mObjectList.get(i);
                item = new ObjectOverlayItem(info.getLocation(), info.getVisualName(), "", info,
                        getApplicationContext(), mObjectDef, mMaleDef, mFemaleDef);
                item.setObjectOverlayItemListener(mMapInvalidateLister);
                mItemList.put(info.getStringId(), item);
            } else {
                // 빈 엘리먼트 방지
                item = null;
            }
            return item;
        }

        @Override
        public int size() {
            return mObjectList.size();
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Skips the shadow pass, so markers are drawn without shadows.
            if (!shadow) {
                super.draw(canvas, mapView, shadow);
            }
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // The superclass resolves which item was hit and changes the focus, which triggers
            // mFocusListener.
            final boolean tapped = super.onTap(p, mapView);
            return tapped;
        }
    }

    /**
     * Lets an item ask for the map to be redrawn. The check skips the redraw when there is no map
     * view.
     */
    ObjectOverlayItem.ObjectOverlayItemListener mMapInvalidateLister = new ObjectOverlayItem.ObjectOverlayItemListener() {
        @Override
        public void onInvalidateMap() {
            if (mMapView != null)
                mMapView.invalidate();
        }
    };;

    /**
     * Receives both banner clicks and marker focus changes. onDestroy clears it.
     */
    public void setListener(DiscoveryMapActivityListener listener) {
        mListener = listener;
    }
}
