/*
 * Shows one location on a map, centred on coordinates passed in the launching intent, either on
 * its own or tied to a network object found by type code and ID. onCreate reads the extras, checks
 * them, resolves the object, writes the distance from the user's known location into the
 * description, then sets up the map and adds the MapMyPosition overlay. The overlay reads
 * mCurLocation, mObject and mJustViewLoc, so all three must be set before it is built. One shared
 * button listener handles close, zoom and opening directions from the user to the shown point.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.util.geo.GeoUtils;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.CustomMapView;
import com.obrara.ovjet.UIView.NewObjectPickingView;

public class ServiceMapActivity extends MapActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ServiceMapActivity.class.getSimpleName();

    private CustomMapView mMapView;

    private Button mCloseBtn;
    private ImageView mTitle;
    private TextView mDesc;
    private Button mRouteBtn, mZoomInBtn, mZoomOutBtn;

    private GeoPoint mCurLocation;

    private HerbObject mObject;

    private int mMaxZoomLevel;

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            // Activity가 저장된 상태에서 다시 생성된 경우 종료
            System.exit(0);
        }

        Intent intent = getIntent();
        // When this flag is true, only the coordinates and the title extra matter; the object type
        // and ID stay zero and no object is looked up.
        mJustViewLoc = intent.getBooleanExtra("JustShowPosition", false);

        int ObjectType = 0;
        int ObjectIndex = 0;
        // 999 is the default returned when an extra is absent, so it marks a missing coordinate in
        // the check below.
        int Latitude = 999;
        int Longitude = 999;
        String fromService = null;

        if (!mJustViewLoc) {
            ObjectType = intent.getIntExtra("ObjectType", 0);
            ObjectIndex = intent.getIntExtra("ObjectID", 0);
            Latitude = intent.getIntExtra("Latitude", 999);
            Longitude = intent.getIntExtra("Longitude", 999);

            fromService = intent.getStringExtra("MapServiceTitleName");
        }
        else {
            Latitude = intent.getIntExtra("Latitude", 999);
            Longitude = intent.getIntExtra("Longitude", 999);

            fromService = intent.getStringExtra("MapServiceTitleName");
        }

        // In object mode, a zero ID or either missing coordinate ends the activity before the
        // layout is inflated; position-only mode skips this check.
        if (!mJustViewLoc && (ObjectIndex == 0 || Latitude == 999 || Longitude == 999)) {
            finish();
        }
        else {
            setContentView(R.layout.show_object_pos);

            mMapView = (CustomMapView) findViewById(R.id.MapView);

            // close button
            mCloseBtn = (Button) findViewById(R.id.Close);
            mCloseBtn.setOnClickListener(mButtonListener);

            // title image
            mTitle = (ImageView) findViewById(R.id.Title);

            // desc
            mDesc = (TextView) findViewById(R.id.Desc);

            mTitle.setImageResource(R.drawable.title_list05);

            // route btn 
            mRouteBtn = (Button) findViewById(R.id.RouteBtn);
            mRouteBtn.setOnClickListener(mButtonListener);

            mZoomInBtn = (Button) findViewById(R.id.ZoomInBtn);
            mZoomInBtn.setOnClickListener(mButtonListener);

            mZoomOutBtn = (Button) findViewById(R.id.ZoomOutBtn);
            mZoomOutBtn.setOnClickListener(mButtonListener);

            // The type code picks which NetDataManager lookup resolves the ID; any other code
            // leaves mObject null, which ends the activity just like a failed lookup.
            if (!mJustViewLoc) {
                if (ObjectType == 4) {
                    mObject = NetDataManager.getInstance().getHumanByID(ObjectIndex);
                }
                else if (ObjectType == 2) {
                    mObject = NetDataManager.getInstance().GetIndoorObject(ObjectIndex);
                }
                else if (ObjectType == 8) {
                    mObject = NetDataManager.getInstance().getStatue(ObjectIndex);
                }
                else if (ObjectType == 3) {
                    mObject = NetDataManager.getInstance().getZone(ObjectIndex);
                }

                if (mObject == null) {
                    finish();
                    return;
                }
            }

            // GeoPoint takes microdegrees, so the latitude and longitude extras are read as
            // degrees times one million.
            mCurLocation = new GeoPoint(Latitude, Longitude);
            // get user location
            if (UserStatus.getInstance().getUserLocation() == null) {
                if (fromService == null) {
                    mDesc.setText(R.string.msg_service_check_location);
                }
                else {
                    mDesc.setText(fromService);
                }
                mRouteBtn.setVisibility(View.INVISIBLE);
            }
            else {
                // The distance shows in whole kilometres above 5 km and in whole metres otherwise,
                // truncated rather than rounded: 7.8 km prints as 7 km, and 3.2 km prints as 3200
                // m.
                double dis = GeoUtils.distanceKm(mCurLocation, UserStatus.getInstance().getUserLocation());
                // Without a service title the object name fills the format, or an empty string in
                // position-only mode, where mObject is null.
                if (fromService == null) {
                    String str;
                    if (dis > 5.0)
                        str = String.format(getString(R.string.msg_location_service_desc), (int) dis, "km", mObject != null ? mObject.GetName() : "");
                    else {
                        str = String.format(getString(R.string.msg_location_service_desc), (int) (dis * 1000), "m", mObject != null ? mObject.GetName() : "");
                    }
                    mDesc.setText(str);
                }
                else {
                    String str;
                    if (dis > 5.0)
                        str = String.format(getString(R.string.msg_location_service_user), fromService, (int) dis, "km");
                    else {
                        str = String.format(getString(R.string.msg_location_service_user), fromService, (int) (dis * 1000), "m");
                    }
                    mDesc.setText(str);
                }
            }

            mMapView.setClickable(true);
            mMapView.setEnabled(true);

            mMapView.setBuiltInZoomControls(false);
            mMapView.displayZoomControls(false);        // map 삥 둘러쌓여 있는 zoom 컨드롤 버튼

            mMapView.getController().setCenter(mCurLocation);

            // The map opens at its maximum zoom, the same ceiling the zoom-in button checks
            // against.
            mMaxZoomLevel = mMapView.getMaxZoomLevel();
            mMapView.getController().setZoom(mMaxZoomLevel);

            mMapView.setMapMode(2);
            mMapView.getOverlays().add(new MapMyPosition());

            ((NewObjectPickingView) findViewById(R.id.PickingView)).setVisibility(View.INVISIBLE);

            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Overlay that draws the target marker at mCurLocation and, when the user's location is known,
     * a line from the user to the target with the user's marker at its end. The marker drawables
     * and their offsets are fixed in the constructor.
     */
    public class MapMyPosition extends Overlay {
        private Drawable userMarker = getResources().getDrawable(R.drawable.map_icon_me);
        private Drawable centerMarker;

        private int userMarkerXOffset;
        private int userMarkerYOffset;
        private int centerMarkerXOffset;
        private int centerMarkerYOffset;

        public MapMyPosition() {
            // In object mode the marker follows the object's own type code, with the building icon
            // as the fallback for unknown codes; position-only mode always uses the pin. mObject
            // is non-null here because onCreate returns before adding the overlay otherwise.
            if (!mJustViewLoc) {
                if (mObject.GetType() == 4) {
                    centerMarker = getResources().getDrawable(R.drawable.service_map_pin);
                }
                else if (mObject.GetType() == 2) {
                    centerMarker = getResources().getDrawable(R.drawable.map_icon_building_tou);
                }
                else if (mObject.GetType() == 8) {
                    centerMarker = getResources().getDrawable(R.drawable.map_icon_statue_tou);
                }
                else if (mObject.GetType() == 3) {
                    centerMarker = getResources().getDrawable(R.drawable.map_icon_zone);
                }
                else {
                    centerMarker = getResources().getDrawable(R.drawable.map_icon_building_tou);
                }
            }
            else {
                centerMarker = getResources().getDrawable(R.drawable.service_map_pin);
            }

            int width = userMarker.getIntrinsicWidth();
            int height = userMarker.getIntrinsicHeight();
            userMarker.setBounds(0, 0, width, height);
            // These offsets put each marker's bottom centre on its point: a 40 by 50 pixel icon is
            // drawn 20 pixels left of and 50 pixels above the projected position.
            userMarkerXOffset = -(width / 2);
            userMarkerYOffset = -(height);

            width = centerMarker.getIntrinsicWidth();
            height = centerMarker.getIntrinsicHeight();
            centerMarker.setBounds(0, 0, width, height);
            centerMarkerXOffset = -(width / 2);
            centerMarkerYOffset = -(height);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Only the non-shadow pass draws. The user location is read again on every draw, so
            // the line follows location updates.
            if (shadow == false) {
                Point MyPoint = new Point();
                Point centerPoint = new Point();
                Paint paint = new Paint();
                // The projection maps geo points to screen pixels for the current zoom and pan, so
                // it is fetched on each draw.
                Projection projection = mapView.getProjection();

                GeoPoint locGeoPoint = UserStatus.getInstance().getUserLocation();

                projection.toPixels(mCurLocation, centerPoint);
                if (locGeoPoint != null) {
                    projection.toPixels(locGeoPoint, MyPoint);

                    // A semi-transparent black line with round caps is drawn before the markers so
                    // that they sit on top of it.
                    paint.setColor(0x66000000);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(8);
                    paint.setStrokeCap(Paint.Cap.ROUND);

                    canvas.drawLine(MyPoint.x, MyPoint.y, centerPoint.x, centerPoint.y, paint);
                    drawAt(canvas, userMarker, MyPoint.x + userMarkerXOffset, MyPoint.y + userMarkerYOffset, false);
                }

                // The target marker is drawn last, above both the line and the user marker.
                drawAt(canvas, centerMarker, centerPoint.x + centerMarkerXOffset, centerPoint.y + centerMarkerYOffset, false);
            }
            super.draw(canvas, mapView, shadow);
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // Returning false leaves taps unhandled by this overlay.
            return false;
        }
    }

    /**
     * One listener serves all four buttons and acts on which view was clicked.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mCloseBtn) {
                finish();
            }
            else if (view == mRouteBtn) {
                String _url = "http://maps.google.co.kr/maps?f=d&source=s_d&saddr=%f,%f&dirflg=r&daddr=%f,%f&btnG=Get+Directions";
                // E6 values times 0.000001 give degrees, so 37566500 becomes 37.566500; Locale.US
                // keeps a dot as the decimal separator whatever the device locale.
                String url = String.format(java.util.Locale.US, _url, (UserStatus.getInstance().getUserLocation().getLatitudeE6() * 0.000001),
                        (UserStatus.getInstance().getUserLocation().getLongitudeE6() * 0.000001),
                        mCurLocation.getLatitudeE6() * 0.000001, mCurLocation.getLongitudeE6() * 0.000001);

                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                myIntent.setPackage("com.google.android.apps.maps");
                startActivity(myIntent);
            }
            else if (view == mZoomInBtn) {
                // Each press moves the zoom by one level, kept between zero and the map's maximum.
                if (mMapView.getZoomLevel() < mMapView.getMaxZoomLevel()) {
                    mMapView.getController().setZoom(mMapView.getZoomLevel() + 1);
                }
            }
            else if (view == mZoomOutBtn) {
                if (mMapView.getZoomLevel() > 0) {
                    mMapView.getController().setZoom(mMapView.getZoomLevel() - 1);
                }
            }
        }
    };

    /**
     * Set from the intent in onCreate and read by the overlay constructor to choose the marker.
     */
    private boolean mJustViewLoc = false;
}
