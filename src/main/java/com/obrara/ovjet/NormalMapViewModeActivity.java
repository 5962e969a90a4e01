package com.obrara.ovjet;

import com.obrara.ovjet.util.geo.GeoUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obrara.ovjet.UIView.CustomMapView;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.UIView.NewObjectPickingView;
import com.obrara.ovjet.UIView.RotateView;

import java.util.Timer;
import java.util.TimerTask;

public class NormalMapViewModeActivity extends MapActivity implements CustomMapView.CustomMapViewListener {

    public static final int MIN_ACCURACY = 100;
    public static final int MAX_ACCURACY = 1000;

    private static final int DIALOG_BOX_NONE = 0;
    private static final int DIALOG_BOX_INVALID_POINT = 1;
    private static final int DIALOG_GO_UNKNOWN = 2;

    public static final int MAP_MODE_LOCATION_CALIBRATION = 1;
    public static final int MAP_MODE_SELECT_LOCATION = 2;
    public static final int MAP_MODE_RESELECT_LOCATION = 3;
    public static final int MAP_MODE_LOCATION_INIT = 4;
    public static final int MAP_MODE_INDOOR_LOCATION_INIT = 5;
    public static final int ROTATE_LEFT = 1;
    public static final int ROTATE_RIGHT = 2;

    public static final String MAP_RESULT_POSITION_CHANGED = "PositionChanged";
    public static final String MAP_RESULT_COMPASS_CAL_VALUE = "CompassCalValue";

    /**
     * One rotate step is 2.5 degrees; with the ±90 limit that gives 36 steps each way.
     */
    private static final float COMPASS_CAL_UNIT_VALUE = 2.5f;

    private static final String TAG = "NormalMapViewMode";

    private CustomMapView mMapView;
    private Button mZoominBtn;
    private Button mZoomoutBtn;
    private Button mCompleteBtn;
    private Button mLeftRotateBtn;
    private Button mRightRotateBtn;
    private TextView mDesc;
    private ImageView mTitle;
    private NewObjectPickingView mNewObjectPickingView;
    private GeoPoint mCurLocation;
    private GeoPoint mOriginalLocation;
    private GeoPoint mCorrectedLocation;
    private GeoPoint mBackupLocation;
    private boolean bShowSatellite = false;
    private int mMaxZoomLevel;
    private int mCurrentZoomLevel;
    private boolean mPositionChanged = false; // Check for Position Changed
    private boolean mCompassChanged = false; // Check for Compass Changed
    private boolean mMapMoved = false;
    private RelativeLayout mMainLayout;
    private int mMapMode = MAP_MODE_LOCATION_CALIBRATION;
    private SensorManager mSensorManager;
    private int mCurrentMsg = DIALOG_BOX_NONE;
    private GeoPoint mTmpPoint;
    private float mAccuracy;
    private boolean mJustToPreview = false;
    private float mCompassValue = 0.0f;
    private boolean mMapMoving = false;
    private RotateView mRotateView;
    private Handler mHandler = new Handler();
    private TimerTask mRotateMapTask;
    private Timer mRotateTimer = new Timer();
    private int mRotateDirection = ROTATE_LEFT;
    /**
     * Static, so the value outlives a single instance until onCreate reloads it.
     */
    private static float mCompassCalValue = 0.0f;
    private boolean mCompassToast = false;

    private final SensorEventListener mCompassListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                if(mMapMoving == false) {
                    // While a map drag is in progress the heading is frozen. The view is turned by
                    // the sensor azimuth plus 90 plus the user calibration, which is clamped to
                    // the range -90..90.
                    mRotateView.setRotate(event.values[0] + 90.0f + mCompassCalValue);
                    mMapView.setRotate(event.values[0] + 90.0f + mCompassCalValue);
                    // mCompassValue leaves out the calibration and wraps only values above 360,
                    // e.g. an azimuth of 300 gives 390, stored as 30.
                    mCompassValue = event.values[0] + 90.0f;
                    if(mCompassValue > 360.0f)
                        mCompassValue -= 360.0f;
                    // The heading is stored for other screens only while values[2] is below 20.
                    if(event.values[2] < 20) {
                        UserStatus.getInstance().setMapCompassValue(mCompassValue);
                    }
                        
                }
                // Device raised upright: leave the map
                if(event.values[2] > 70) {
                    if(mPositionChanged == true || mCompassChanged == true) {
                        finishMap();
                    } else {
                        if(mMapMode == MAP_MODE_LOCATION_INIT) {
                            if(mPositionChanged == false) {
                                return;
                            }
                        }
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v == mZoominBtn) {
                if(mCurrentZoomLevel != mMaxZoomLevel) {
                    mCurrentZoomLevel++;
                    mMapView.getController().setZoom(mCurrentZoomLevel);
                }
            } else if(v == mZoomoutBtn) {
                // Zoom-out from the maximum always steps down. Below the maximum it stops at 0.
                if(mCurrentZoomLevel == mMaxZoomLevel) {
                    mCurrentZoomLevel--;
                    mMapView.getController().setZoom(mCurrentZoomLevel);
                } else if(mCurrentZoomLevel > 0){
                    mCurrentZoomLevel--;
                    mMapView.getController().setZoom(mCurrentZoomLevel);
                }
            } else if(v == mCompleteBtn) {
                // 지도보정, 위치변경, 위치초기화
                if(mMapMode == MAP_MODE_LOCATION_CALIBRATION || mMapMode == MAP_MODE_LOCATION_INIT || mMapMode == MAP_MODE_INDOOR_LOCATION_INIT) {
                    GeoUtils.distanceKm(mCorrectedLocation, mOriginalLocation);
                    if(mMapMode == MAP_MODE_LOCATION_CALIBRATION) {
                        // In calibration mode the position counts as changed only if the map was
                        // touched. The init modes always report a change.
                        if(mMapMoved == true)
                            mPositionChanged = true;
                    } else {
                        mPositionChanged = true;
                    }
                    // Any nonzero calibration, including one loaded from UserStatus, marks the
                    // compass as changed.
                    if(mCompassCalValue != 0.0f) {
                        mCompassChanged = true;
                    }
                    if(mPositionChanged == true) {
                        UserStatus.getInstance().setUserLocation(mCorrectedLocation);
                        mCurLocation = mCorrectedLocation;
                        mMapView.invalidate();
                    }
                    if(mMapMode == MAP_MODE_LOCATION_INIT || mMapMode == MAP_MODE_LOCATION_CALIBRATION) {
                        // In preview mode the map closes at once. Otherwise the user is told to
                        // stand the device, and the sensor listener then closes the map.
                        if(mJustToPreview == true) {
                            finishMap();
                        } else {
                            HerbToastManager.getInstance().Queuing(R.string.msg_stand_device_for_preview, Toast.LENGTH_SHORT);
                            HerbToastManager.getInstance().Queuing(R.string.msg_stand_device_for_preview2, Toast.LENGTH_SHORT);
                        }
                    } else if(mMapMode == MAP_MODE_INDOOR_LOCATION_INIT) {
                        finishMap();
                    }
                } else if((mMapMode == MAP_MODE_SELECT_LOCATION) || mMapMode == MAP_MODE_RESELECT_LOCATION ) {
                    Intent intent = new Intent();
                    // Coordinates are returned as E6 integers (degrees times 1,000,000).
                    intent.putExtra("Latitude", mCorrectedLocation.getLatitudeE6());
                    intent.putExtra("Longitude", mCorrectedLocation.getLongitudeE6());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if(v == mLeftRotateBtn) {
                mCompassCalValue += COMPASS_CAL_UNIT_VALUE;
                if(mCompassCalValue > 90.0f) {
                    mCompassCalValue = 90.0f;
                    HerbToastManager.getInstance().Show(R.string.msg_compass_cal_limit, Toast.LENGTH_SHORT);
                }
            } else if(v == mRightRotateBtn) {
                mCompassCalValue -= COMPASS_CAL_UNIT_VALUE;
                if(mCompassCalValue < -90.0f) {
                    mCompassCalValue = -90.0f;
                    HerbToastManager.getInstance().Show(R.string.msg_compass_cal_limit, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance ends the whole process instead of rebuilding this screen.
        if(savedInstanceState != null) {
            // Restored instances are not supported; terminate the process
            System.exit(0);
        }
        
        Intent intent = getIntent();
        mMapMode =  intent.getIntExtra("MapMode", MAP_MODE_LOCATION_CALIBRATION);
        mJustToPreview = intent.getBooleanExtra("JustToPreview", false);
        if(mMapMode  == MAP_MODE_RESELECT_LOCATION) {
            // 999 marks a missing extra. Reselect mode needs both coordinates and closes without a
            // result if either is missing.
            int lat = intent.getIntExtra("Latitude", 999);
            int lon = intent.getIntExtra("Longitude", 999);
            if((lat == 999) || (lon == 999))
            {
                finish();
                return;
            } else {
                mCurLocation = new GeoPoint(lat, lon);
            }
        } else if(mMapMode  == MAP_MODE_SELECT_LOCATION) {
            mCurLocation = UserStatus.getInstance().getUserLocation();
            // Select mode falls back to a fixed point when no user location is known. The other
            // modes close instead, because they need a current fix.
            if(mCurLocation == null) {
                mCurLocation = new GeoPoint(37566470, 126977963);
            }
        } else {
            mCurLocation = UserStatus.getInstance().getUserLocation();
            if(mCurLocation == null) {
                finish();
                return;
            }
        }
        mOriginalLocation =  UserStatus.getInstance().getOriginalLocation();
        if(mOriginalLocation != null) {
            mAccuracy = UserStatus.getInstance().getOriginalAccuracy();
            // Helper point east of the original fix, offset by accuracy * 10 microdegrees of
            // longitude; e.g. an accuracy of 50 gives +500 E6, which is 0.0005 degrees. Its
            // projected x distance becomes the circle radius in draw().
            mTmpPoint = new GeoPoint(mOriginalLocation.getLatitudeE6(),  mOriginalLocation.getLongitudeE6() + (int)(mAccuracy * 10));
        }
        if((mMapMode == MAP_MODE_SELECT_LOCATION) || (mMapMode == MAP_MODE_RESELECT_LOCATION)) {
            setContentView(R.layout.normal_map_view_layout2);
        } else {
            setContentView(R.layout.normal_map_view_layout);
        }
        // Copy of the start point, so the selected point starts equal to the current location and
        // can be replaced later without touching mCurLocation.
        mCorrectedLocation = new GeoPoint(mCurLocation.getLatitudeE6(), mCurLocation.getLongitudeE6());

        mRotateView = (RotateView)findViewById(R.id.RotateView);
        mMapView = (CustomMapView)findViewById(R.id.MapView);

        mZoominBtn = (Button)findViewById(R.id.ZoomInBtn);
        mZoominBtn.setOnClickListener(mButtonListener);

        mZoomoutBtn = (Button)findViewById(R.id.ZoomOutBtn);
        mZoomoutBtn.setOnClickListener(mButtonListener);

        mCompleteBtn = (Button)findViewById(R.id.MapCompleteBtn);
        mCompleteBtn.setOnClickListener(mButtonListener);
        
        mDesc = (TextView)findViewById(R.id.Desc);
        mTitle = (ImageView)findViewById(R.id.Title);
        
    
        mLeftRotateBtn = (Button)findViewById(R.id.RotateLeftBtn);
        mLeftRotateBtn.setOnTouchListener(mRotateBtnTouchListener);
        mRightRotateBtn = (Button)findViewById(R.id.RotateRightBtn);
        mRightRotateBtn.setOnTouchListener(mRotateBtnTouchListener);

        if((mMapMode == MAP_MODE_SELECT_LOCATION) || (mMapMode == MAP_MODE_RESELECT_LOCATION)) {
            mTitle.setImageResource(R.drawable.title_setting01);
            mDesc.setText(R.string.msg_home_location_desc);
            HerbToastManager.getInstance().Show(R.string.view_signup3_map_entry, Toast.LENGTH_LONG);
            mLeftRotateBtn.setVisibility(View.INVISIBLE);
            mRightRotateBtn.setVisibility(View.INVISIBLE);
        } else {
            if(mMapMode == MAP_MODE_LOCATION_INIT) {
                mTitle.setImageResource(R.drawable.title_prewiew_gps02);
                mCompleteBtn.setText(R.string.cali_complete);
            } else if(mMapMode == MAP_MODE_LOCATION_CALIBRATION) {
                mTitle.setImageResource(R.drawable.title_prewiew_gps02);
                mCompleteBtn.setText(R.string.cali_complete);
            } else if(mMapMode == MAP_MODE_INDOOR_LOCATION_INIT) {
                mTitle.setImageResource(R.drawable.title_prewiew_indoor01);
                HerbToastManager.getInstance().Show(R.string.view_locsel_indoor_entry, Toast.LENGTH_LONG);
                mLeftRotateBtn.setVisibility(View.INVISIBLE);
                mRightRotateBtn.setVisibility(View.INVISIBLE);
                ImageView dir = (ImageView)findViewById(R.id.Direction);
                dir.setVisibility(View.INVISIBLE);
            }
        }
        
        mMapView.setListener(this);
        mMapView.setClickable(true);
        mMapView.setEnabled(true);

        // The map opens at the maximum zoom, centered on the current location.
        mMaxZoomLevel = mMapView.getMaxZoomLevel();
        mCurrentZoomLevel = mMaxZoomLevel;
        mMapView.getController().setZoom(mCurrentZoomLevel);
        mMapView.setBuiltInZoomControls(false);
        mMapView.displayZoomControls(false);
        mMapView.getController().setCenter(mCurLocation);
        mMapView.getOverlays().add(new MapMyPosition());

        if(bShowSatellite == true) {
            mMapView.setSatellite(true);
        } else {
            mMapView.setSatellite(false);
        }
        // The sensor manager is fetched only in these two modes. onResume, onPause and onStop must
        // test the same modes, or they would use a null mSensorManager.
        if((mMapMode == MAP_MODE_LOCATION_CALIBRATION) || (mMapMode == MAP_MODE_LOCATION_INIT) ) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mDesc.setText(R.string.msg_map_calibration);
        } else if(mMapMode == MAP_MODE_INDOOR_LOCATION_INIT) {
            mDesc.setText(R.string.msg_map_indoor_calibration);
            mMapView.setMapMode(2);
        } else {
        	mDesc.setText(R.string.msg_select_location);
        }
        // The calibration is reloaded from UserStatus on every create, overwriting the static
        // value left by an earlier instance.
        mCompassCalValue = UserStatus.getInstance().getCalibrationCompass();
        mPositionChanged = false;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    @Override
    protected void onResume() {
        super.onResume();

        if((mMapMode == MAP_MODE_LOCATION_CALIBRATION) || (mMapMode == MAP_MODE_LOCATION_INIT)) {
            mSensorManager.registerListener(mCompassListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {

        if((mMapMode == MAP_MODE_LOCATION_CALIBRATION) || (mMapMode == MAP_MODE_LOCATION_INIT)) {
            mSensorManager.unregisterListener(mCompassListener);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if((mMapMode == MAP_MODE_LOCATION_CALIBRATION) || (mMapMode == MAP_MODE_LOCATION_INIT)) {
            mSensorManager.unregisterListener(mCompassListener);
        }
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_BOX_INVALID_POINT:
            mCurrentMsg = DIALOG_BOX_INVALID_POINT;

            dialog = new HerbAlertDialogBuilder(NormalMapViewModeActivity.this)
                .setMessage(R.string.msg_location_cal_in_accuracy)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeCurrentDialog();
                    }
                }).create();

            break;

        case DIALOG_GO_UNKNOWN:
            dialog = new HerbAlertDialogBuilder(NormalMapViewModeActivity.this)
            .setMessage(R.string.msg_go_unknwon)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeCurrentDialog();
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // RESULT_FIRST_USER tells the caller the user confirmed leaving with the
                    // location unknown.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    removeCurrentDialog();
                }
            })
            .create();

            break;

        default:
            dialog = null;
        }
        return dialog;
    }

    /**
     * removeDialog discards the dialog so that onCreateDialog builds it again the next time it is
     * shown.
     */
    private void removeCurrentDialog() {
        if (mCurrentMsg != DIALOG_BOX_NONE) {
            removeDialog(mCurrentMsg);

            mCurrentMsg = DIALOG_BOX_NONE;
        }
    }

    private void showToastMsg(int strMsg) {
        HerbToastManager.getInstance().Show(strMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back in calibration mode returns a result only for a position change; a compass-only
            // change is returned as cancelled. The init modes ask for confirmation first.
            if(mMapMode == MAP_MODE_LOCATION_CALIBRATION) {
                if(mPositionChanged == true) {
                    finishMap();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                bRet = true;
            } else if(mMapMode  == MAP_MODE_LOCATION_INIT) {
                showDialog(DIALOG_GO_UNKNOWN);
                bRet = true;
            } else if(mMapMode  == MAP_MODE_INDOOR_LOCATION_INIT) {
                showDialog(DIALOG_GO_UNKNOWN);
                bRet = true;
            } else {
                setResult(RESULT_CANCELED);
                finish();
                bRet = true;
            }
            break;
        }
        return bRet;
    }

    @Override
    public boolean onSearchRequested () {
        boolean pressed = false;
        
        return pressed;
    } 

    /**
     * The result is always RESULT_OK, with the position flag set. The calibration is saved only
     * when it changed. The flags are reset so a second finish does not repeat the save.
     */
    private void finishMap() {
        Intent intent = new Intent();
        if(mPositionChanged == true) {
            intent.putExtra(MAP_RESULT_POSITION_CHANGED, true);
        } else {
            intent.putExtra(MAP_RESULT_POSITION_CHANGED, false);
        }
        if(mCompassChanged) {
            UserStatus.getInstance().setCalibrationCompass(mCompassCalValue);
        }
        setResult(RESULT_OK, intent);
        mPositionChanged = false;
        mCompassChanged = false;
        finish();
    }

    /**
     * Map overlay that draws the accuracy circle around the original fix, the marker at the
     * current location, and the pin at the map center turned by the compass heading.
     */
    public class MapMyPosition extends  Overlay {
        private Drawable centerMarker;
        private Drawable arrowMarker;
        private int centerMarkerXOffset;
        private int centerMarkerYOffset;
        private int arrowMarkerXOffset;
        private int arrowMarkerYOffset;
        private int arrowMarkerHeight;
        private Point curPoint;;
        private Point correctedPoint;
        private boolean drag =false;
        private Point circleCenterPoint;
        private Point tmpPoint;
        private Paint circlePaint;

        public MapMyPosition() {
            centerMarker = getResources().getDrawable(R.drawable.center_green);
            int w = centerMarker.getIntrinsicWidth();
            int h = centerMarker.getIntrinsicHeight();
            centerMarker.setBounds(0, 0, w, h);
            centerMarkerXOffset = -(w/2);
            centerMarkerYOffset = -(h/2);
            arrowMarker = getResources().getDrawable(R.drawable.map_pin);
            w = arrowMarker.getIntrinsicWidth();
            h = arrowMarker.getIntrinsicHeight();
            arrowMarker.setBounds(0, 0, w, h);
            // The pin's anchor is a point w/9 from its left edge on its bottom edge, so that spot
            // sits on the map center.
            arrowMarkerXOffset = -(w/9);
            arrowMarkerYOffset = -h;
            curPoint = new Point();
            correctedPoint = new Point();
            circleCenterPoint = new Point();
            tmpPoint =  new Point();
            circlePaint = new Paint();
            circlePaint.setColor(getResources().getColor(R.color.blue));
            circlePaint.setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {

            if (!shadow) {
                Projection projection = mapView.getProjection();

                if((mMapMode  == MAP_MODE_LOCATION_CALIBRATION) || (mMapMode  == MAP_MODE_LOCATION_INIT) || (mMapMode  == MAP_MODE_INDOOR_LOCATION_INIT) ) {
                    if(mOriginalLocation != null) {
                        projection.toPixels(mOriginalLocation, circleCenterPoint);
                        projection.toPixels(mTmpPoint, tmpPoint);
                        // The radius in pixels is only the horizontal gap between the two
                        // projected points, so it follows the zoom level.
                        float radius = (float)(tmpPoint.x - circleCenterPoint.x);
                        circlePaint.setAlpha(50);
                        circlePaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(circleCenterPoint.x, circleCenterPoint.y, radius, circlePaint);
                        circlePaint.setAlpha(255);
                        circlePaint.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle(circleCenterPoint.x, circleCenterPoint.y, radius, circlePaint);
                    }
                }
                projection.toPixels(mCurLocation, curPoint);
                drawAt(canvas, centerMarker, curPoint.x + centerMarkerXOffset, curPoint.y + centerMarkerYOffset, false);
                // Save and restore keep the compass rotation on the pin only; the circle and the
                // center marker are drawn unrotated.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.rotate(mCompassValue, mapView.getWidth() * 0.5f, mapView.getHeight() * 0.5f);
                // The selected point is re-read from the map center on every draw, so dragging the
                // map is what moves mCorrectedLocation; the complete button and the result extras
                // use whatever was last drawn.
                mCorrectedLocation = mapView.getMapCenter();
                projection.toPixels(mCorrectedLocation, correctedPoint);
                drawAt(canvas, arrowMarker, correctedPoint.x + arrowMarkerXOffset, correctedPoint.y + arrowMarkerYOffset, false);
                canvas.restore();
            }

            super.draw(canvas, mapView, shadow);
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView)   {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: 
                // Keeps a copy of the selected point as it was when the touch began.
                mBackupLocation = new GeoPoint(mCorrectedLocation.getLatitudeE6(), mCorrectedLocation.getLongitudeE6());
                break;
            default:
                break;
            }
            return false;
        }
    }

    @Override
    public void onTouchUpEvent() {
        if((mMapMode  == MAP_MODE_LOCATION_CALIBRATION) || (mMapMode  == MAP_MODE_LOCATION_INIT)  || (mMapMode  == MAP_MODE_INDOOR_LOCATION_INIT) ) {
            GeoPoint curLocation =  mMapView.getMapCenter();
            GeoUtils.distanceKm(curLocation, mOriginalLocation);
            mMapMoving = false;
        }
    }

    @Override
    public void onTap(int x, int y) {
    }

    @Override
    public void onTouchDownEvent() {
        if((mMapMode  == MAP_MODE_LOCATION_CALIBRATION) || (mMapMode  == MAP_MODE_LOCATION_INIT)|| (mMapMode  == MAP_MODE_INDOOR_LOCATION_INIT) ) {
            // A touch on the map freezes the compass rotation until onTouchUpEvent clears
            // mMapMoving. It also records that the map was moved at least once.
            mMapMoving = true;
            mMapMoved = true;
        }
    }

    private View.OnTouchListener mRotateBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(view == mLeftRotateBtn) {
                    mRotateDirection = ROTATE_LEFT;
                    rotateLeft();
                } else if(view == mRightRotateBtn) {
                    mRotateDirection = ROTATE_RIGHT;
                    rotateRight();
                }
                // Any earlier repeat task is cancelled and purged before a new one is scheduled,
                // so only one task steps the calibration at a time.
                if(mRotateMapTask != null) {
                    mRotateMapTask.cancel();
                    mRotateTimer.purge();
                }
                mRotateMapTask = createTimerTask();
                // The button steps once at touch-down, then again after 500 ms and every 200 ms
                // after that. Holding for 1.5 s gives 7 steps of 2.5, which is 17.5 degrees.
                mRotateTimer.schedule(mRotateMapTask, 500, 200);
                return true;
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if(mRotateMapTask != null) {
                    mRotateMapTask.cancel();
                    mRotateTimer.purge();
                    mRotateMapTask = null;
                    // Clearing the flag lets the limit toast show again, once per press.
                    mCompassToast = false;
                }
            }

            return true;
        }
    };

    private void rotateLeft() {
        mCompassCalValue += COMPASS_CAL_UNIT_VALUE;
        if(mCompassCalValue > 90.0f) {
            mCompassCalValue = 90.0f;
            if(mCompassToast == false) {
                HerbToastManager.getInstance().Show(R.string.msg_compass_cal_limit, Toast.LENGTH_SHORT);
                mCompassToast = true;
            }
        }
    }

    private void rotateRight() {
        mCompassCalValue -= COMPASS_CAL_UNIT_VALUE;
        if(mCompassCalValue < -90.0f) {
            mCompassCalValue = -90.0f;
            if(mCompassToast == false) {
                HerbToastManager.getInstance().Show(R.string.msg_compass_cal_limit, Toast.LENGTH_SHORT);
                mCompassToast = true;
            }
        }
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread. Posting to the handler makes the calibration
                // change and any toast happen on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mRotateDirection == ROTATE_LEFT) {
                            rotateLeft();
                        } else {
                            rotateRight();
                        }
                    }
                });
            }
        };
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancelling the timer ends its thread and any pending repeat once the screen is gone.
        mRotateTimer.cancel();
    	super.onDestroy();
    }
}
