/*
 * Shows a live camera preview overlaid with search-result markers that are placed by compass
 * heading and device tilt, and lets the user freeze a frame, open a marker's details or go back to
 * a list. onCreate loads up to MAX_OVJET_COUNT results into the preview layout. onResume registers
 * the orientation and accelerometer listeners and opens the camera, but the preview only starts
 * once surfaceChanged has supplied a holder. Sensor events drive updateCompass until capture mode
 * freezes the overlay. A 10-second timer chain keeps a screen-bright wake lock held only while the
 * user keeps interacting.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.geo.GeoUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.SearchResultObjectInfo;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.UIView.SearchCameraPreviewLayout;
import com.obrara.ovjet.Utilities.CameraUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchPreviewActivity extends Activity implements SearchCameraPreviewLayout.SearchCameraPreviewLayoutDelegate,
        SurfaceHolder.Callback {

    private static final String TAG = SearchPreviewActivity.class.getSimpleName();

    private SearchCameraPreviewLayout mPreviewLayout;
    private ImageView mCaptureImage;
    private ImageView mCategoryImage;
    private SurfaceView         mCameraSurfaceView;
    private Camera mCamera;
    /**
     * Guards start and stop so each runs once per cycle; only startCameraPreview sets it and only
     * stopCameraPreview clears it.
     */
    private boolean mCameraPreviewing = false;
    private SurfaceHolder mHolder;
    private Button mClose;
    private Button mSnapshot;
    private Button mLoadingText;
    private Button mViewListBtn;
    
    private PowerManager mPM = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Mirrors whether mWakeLock is held, so acquire and release stay paired however often they are
     * called.
     */
    private boolean mLockingWake = false;
    /**
     * Set by every user interaction and cleared by every timer tick; a tick that finds it false
     * releases the wake lock.
     */
    private boolean mUserInteraction = false;
    private Timer mUserInteractionTimer = null;
    private Handler mHandler = new Handler();
    /**
     * Set from the sign of the accelerometer's z value and used to choose the sign of the tilt
     * passed to updateCompass.
     */
    private boolean mRollUp = false;
    /**
     * True from takeSnapshot until the one-shot frame arrives or the preview stops; while true,
     * dispatchTouchEvent swallows all touches.
     */
    private boolean mTakingSnapshot = false;
    /**
     * Zero means no object has focus, and a click on mLoadingText is then ignored.
     */
    private int mFocusID = 0;
    private int mFocusType = 0;

    // Dialog IDs
    private static final int DIALOG_NONE = 0;
    private static final int DIALOG_WAIT = 1;
    private static final int MAX_OVJET_COUNT = 40;

    /**
     * Height angles run from this value for the nearest object up to its negation for the
     * farthest, so with -20 they span -20 to +20.
     */
    private static final int BASE_LINE_HEIGHT_ANGLE = -20;

    private final SensorEventListener mCompassListener = new SensorEventListener()
    {
        public void onSensorChanged(SensorEvent event)
        {
            // Capture 모드일 경우 센서에 의한 업데이트는 하지 않는다.
            if (mPreviewLayout.isCaptureMode() == true)
            {
                return;
            }

            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
            {
                // Adds a 3-degree offset to the roll and caps it at 90, so 80 becomes 83 and 88
                // becomes 90; tilt is then roll minus 90, e.g. 60 gives 63-90 = -27, negated to 27
                // unless mRollUp.
                if (event.values[2] > 87)
                {
                    event.values[2] = 90;
                }
                else
                {
                    event.values[2] += 3;
                }

                // Shifts azimuth by 90 and wraps values past 360, so 300 becomes 390 and then 30;
                // exactly 360 is left as is.
                float azimuth = event.values[0] + 90;
                if (azimuth > 360)
                    azimuth = azimuth - 360;

                if (mRollUp)
                    updateCompass(azimuth, event.values[2]-90);
                else
                    updateCompass(azimuth, -(event.values[2]-90));
            }
            else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                // Only the sign of the z value is used; it flips mRollUp, which in turn flips the
                // tilt sign of later orientation events.
                if (event.values[2] > 0)
                    mRollUp = false;
                else
                    mRollUp = true;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }
    };

    /**
     * Registered once per takeSnapshot; turns the frame into a grey bitmap, halves frames 800 or
     * more pixels wide (800x480 becomes 400x240), shows it in mCaptureImage and re-enables the
     * snapshot button.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] yuvFrame, Camera camera) {
            Camera.Parameters cameraParameters=camera.getParameters();
            Camera.Size size = cameraParameters.getPreviewSize();

            int[] rgb = new int[size.width * size.height];

            Bitmap bmp = renderToBitmap(yuvFrame, rgb, size.width, size.height);

            Bitmap scaledBitmap = null;

            if (size.width >= 800) {
                scaledBitmap = Bitmap.createScaledBitmap(bmp, size.width / 2, size.height / 2, true);
                // The full-size bitmap is recycled because only the scaled copy is shown;
                // releaseSnapshotMode later recycles whichever bitmap is displayed.
                bmp.recycle();

                bmp = scaledBitmap;
            }

            rgb = null;
            System.gc();

            mCaptureImage.setImageBitmap(bmp);
            mCaptureImage.setVisibility(View.VISIBLE);
            mSnapshot.setEnabled(true);	
            mTakingSnapshot = false;
        }
    };

    // Grey-scale bitmap from the Y (luminance) plane
    private Bitmap renderToBitmap(byte[] yuvFrame, int[] rgb, int width, int height) {
        // Reads only the first width*height bytes of the frame and copies each luminance byte into
        // R, G and B of an opaque pixel; rgb must hold at least width*height ints.
        Bitmap bmp = null;

        int R, G, B, Y;
        int pixPtr = 0;
        int w = width;
        int h = height;

        for (int j = 0; j < h; j++) {
            pixPtr = j * w;
            for (int i = 0; i < w; i++) {
                // Masking turns the signed byte into 0..255; without it, bytes of 128 or more
                // would be negative and spill into the other channels.
                Y = yuvFrame[pixPtr] & 0xff;

                R = Y;
                G = Y;
                B = Y;

                // For Y = 0x80 this yields 0xff808080, a mid grey.
                rgb[pixPtr] = 0xff000000 + (R << 16) + (G << 8) + B;
                pixPtr++;
            }
        }

        // RGB_565 stores the grey at 5 or 6 bits per channel, so the preview loses some tonal
        // detail.
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmp.setPixels(rgb, 0, width, 0, 0, width, height);

        return bmp;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returning null means any showDialog call on this activity produces no dialog.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Auto restore 되면 종료 시킨다.
        if (savedInstanceState != null)
            System.exit(0);
        setContentView(R.layout.search_preview_layout);

        int searchCategoryIndex = -1;
        Intent it = getIntent();
        if(null != it) {
            // Stays -1 when the extra is absent; any other value is used directly as an index into
            // Global.SERVICE_SEARCH_CATEGORY_IMAGE_ARRAY, so it must be in range.
            searchCategoryIndex = it.getIntExtra("SearchCategory", -1);
        }

        mPreviewLayout = (SearchCameraPreviewLayout) findViewById(R.id.PreviewIconLayout);
        mPreviewLayout.setDelegate(this);	

        mCameraSurfaceView = (SurfaceView) findViewById(R.id.CameraView);
        mCaptureImage = (ImageView) findViewById(R.id.CaptureImage);

        mLoadingText = (Button) findViewById(R.id.LoadingText);		
        mLoadingText.setOnClickListener(mButtonListener);

        mClose = (Button) findViewById(R.id.CloseBtn);
        mClose.setOnClickListener(mButtonListener);	

        mSnapshot = (Button) findViewById(R.id.SnapshotBtn);
        mSnapshot.setOnClickListener(mButtonListener);		

        mCategoryImage = (ImageView) findViewById(R.id.CategoryImage);

        mViewListBtn = (Button) findViewById(R.id.ListViewBtn);
        mViewListBtn.setOnClickListener(mButtonListener);
        
        if(searchCategoryIndex != -1) {
            mCategoryImage.setImageResource(Global.SERVICE_SEARCH_CATEGORY_IMAGE_ARRAY[searchCategoryIndex]);
        } else {
            mCategoryImage.setImageResource(R.drawable.icon04_on_031);
        }

        SurfaceHolder holder = mCameraSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	

        mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; it is acquired in onUserInteraction and released by the
        // timer, onPause or onStop.
        mWakeLock = mPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);

        createViews();
    }

    @Override
    public boolean onSearchRequested()
    {
        // 검색 부분으로 넘어갈 수 없다.
        return false;
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops a pending tick from posting work to a destroyed activity.
        if (mUserInteractionTimer != null)
        {
            mUserInteractionTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Release camera
        stopCameraPreview();
        releaseCameraDevice();
        // Compass Listener
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Unregistering stops compass updates while paused; onResume registers both sensors again.
        sm.unregisterListener(mCompassListener);

        releaseWakeLock();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Treats resuming as an interaction, so the wake lock is taken and the idle timer started
        // before the user touches anything.
        onUserInteraction();

        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(mCompassListener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        sm.registerListener(mCompassListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

        // On first launch mHolder is still null here, so the preview actually starts later from
        // surfaceChanged.
        createCameraDevice();
        startCameraPreview();

        super.onResume();
    }

    @Override
    protected void onStop()
    {
        releaseWakeLock();

        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the search and camera keys so the system does nothing with them.
        boolean res = true;

        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case KeyEvent.KEYCODE_SEARCH:
            // 검색부분으로 넘어가지 않는다.
            break;
        case KeyEvent.KEYCODE_CAMERA:
            break;
        default:
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    /**
     * Replaces any running timer and schedules one tick 10 s later. The tick posts through
     * mHandler so the fields and wake lock are touched on the main thread. With no interaction
     * since the last tick, it releases the lock and nulls the timer; otherwise it clears the flag
     * and restarts. The lock is thus released 10-20 s after the last interaction.
     */
    private void startUserInteractionTimer()
    {
        if (mUserInteractionTimer != null)
        {
            mUserInteractionTimer.cancel();
        }

        mUserInteractionTimer = new Timer();

        TimerTask timer_task = new TimerTask()
        {
            @Override
            public void run()
            {
                SearchPreviewActivity.this.mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        if (mUserInteraction == false)
                        {
                            releaseWakeLock();
                            mUserInteractionTimer.cancel();
                            mUserInteractionTimer = null;
                        }
                        else
                        {
                            mUserInteraction = false;
                            startUserInteractionTimer();
                        }
                    }
                });
            }
        };

        // A one-shot schedule; repetition comes only from the tick calling
        // startUserInteractionTimer again.
        mUserInteractionTimer.schedule(timer_task, 10000);		// 10초 후에 취소한다.
    }

    @Override
    public void onUserInteraction()
    {
        mUserInteraction = true;
        // Touches do not restart a running countdown; they only set the flag that the next tick
        // checks.
        if (mUserInteractionTimer == null)
        {
            startUserInteractionTimer();
        }
        acquireWakeLock();
        super.onUserInteraction();
    }

    private void acquireWakeLock()
    {
        if (mLockingWake == false)
        {
            mWakeLock.acquire();
            mLockingWake = true;
        }
    }

    private void releaseWakeLock()
    {
        if (mLockingWake == true)
        {
            mWakeLock.release();
            mLockingWake = false;
        }
    }

    private final View.OnClickListener mButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (v == mClose)
            {
                setResult(RESULT_CANCELED);
                SearchPreviewActivity.this.finish();
            }
            else if (v == mSnapshot)
            {
                // The snapshot button toggles: in capture mode it returns to the live view,
                // otherwise it grabs a frame.
                if (mPreviewLayout.isCaptureMode() == true)
                {
                    releaseSnapshotMode();
                }
                else
                {
                    takeSnapshot();
                }
            }
            else if (v == mViewListBtn)
            {
                Intent intent = new Intent();
                // The caller gets RESULT_OK with SearchViewList set to true, while close and back
                // return RESULT_CANCELED.
                intent.putExtra("SearchViewList", true);
                setResult(RESULT_OK, intent);
                SearchPreviewActivity.this.finish();
            }
            else if (v == mLoadingText)
            {
            	if (mFocusID == 0) return;
            	// Check and start details
            	Intent it = new Intent(getApplicationContext(), ObjectInfoActivity.class);
                it.putExtra("ObjectType", mFocusType);
                it.putExtra("ObjectID", mFocusID);
                startActivity(it);
            }
        }
    };

    private void takeSnapshot()
    {
        // Capture mode is set before the frame is requested so compass events stop moving the
        // overlay, and the button stays disabled until the callback re-enables it; mCamera must be
        // open here.
        mSnapshot.setEnabled(false);
        SoundManager.getInstance().Play(R.raw.scrap_enter);
        
        mPreviewLayout.setCaptureMode(true);
        mTakingSnapshot = true;
        mCamera.setOneShotPreviewCallback(mPreviewCallback);
        mSnapshot.setBackgroundResource(R.drawable.freeview_scrap_button_tou);
    }

    public void onClickObject(View v, int type, int id)
    {
        // 상세화면으로 이동한다.
    	Intent it = new Intent(getApplicationContext(), ObjectInfoActivity.class);
        it.putExtra("ObjectType", type);
        it.putExtra("ObjectID", id);
        startActivity(it);
    }

    /**
     * A null view means nothing has focus, and info is only read when the view is non-null.
     */
    public void onFocusChanged(View v, SearchResultObjectInfo info) {
    	// 만일 못찾았다면, ID를 0으로 수정한다. 그리고 Title을 클리어한다.
    	if (v == null) {
    		mFocusID = 0;
    		mFocusType = 0;
    		mLoadingText.setText("");
    	} else {
	    	mFocusID = info.mId;
	    	mFocusType = info.mType;
	    	mLoadingText.setText(info.mName + " - " + info.mDesc);
    	}
    }
    
    private void releaseSnapshotMode()
    {
        // Does nothing outside capture mode; inside it, frees the bitmap that the preview callback
        // placed in mCaptureImage.
        if (mPreviewLayout.isCaptureMode() == true)
        {
            mPreviewLayout.setCaptureMode(false);
            ((BitmapDrawable)mCaptureImage.getDrawable()).getBitmap().recycle();
            mCaptureImage.setImageBitmap(null);
            mCaptureImage.setVisibility(View.INVISIBLE);
            mSnapshot.setBackgroundResource(R.drawable.freeview_scrap_button_nor);
        }
    }

    private void createViews()
    {
        // Works in two passes over at most the first MAX_OVJET_COUNT results: the first finds the
        // farthest distance, and the second scales each object's height angle against it.
        ArrayList<SearchResultObjectInfo> objects = NetDataManager.getInstance().getSearchResult();
        // heightAngle을 위해서 가장 먼 거리를 구한다.

        int i = 0;
        float max_dist = 0;
        float cur_dist = 0;
        
        for (SearchResultObjectInfo info : objects)
        {
            i++;

            // distanceKm is converted to metres; only the ratio to max_dist matters later.
            cur_dist = (float) (GeoUtils.distanceKm(UserStatus.getInstance().getUserLocation(), info.getLocation()) * 1000);
            if (max_dist < cur_dist) {
                max_dist = cur_dist;
            }

            if (i >= MAX_OVJET_COUNT)
                break;
        }
        
        i = 0;
        for (SearchResultObjectInfo info : objects)
        {
            i++;
            
            cur_dist = (float) (GeoUtils.distanceKm(UserStatus.getInstance().getUserLocation(), info.getLocation()) * 1000);
    		// With max_dist 1000 m and cur_dist 250 m, the angle is -20 + 40 * 0.25 = -10; the
    		// farthest object gets +20.
    		info.mHeightAngle = BASE_LINE_HEIGHT_ANGLE + (2 * -BASE_LINE_HEIGHT_ANGLE * (cur_dist / max_dist));
    		
    		mPreviewLayout.addObject(info);

            if (i >= MAX_OVJET_COUNT)
                break;
        }

        // Views are rebuilt once, after every object has been added.
        mPreviewLayout.rebuildObjectViews();
    }

    private void updateCompass(float angle, float headAngle)
    {
        mPreviewLayout.updateViewLayout(angle, headAngle);
    }

    private void createCameraDevice()
    {
        if (mCamera == null)
        {
            // Opens the default camera only when none is held, so repeated resumes do not open it
            // twice.
            mCamera = Camera.open();

            SmartLog.getInstance().i(TAG, "Open Camera Device");
        }	
    }

    private void releaseCameraDevice()
    {
        if (mCamera != null)
        {
            stopCameraPreview();
            mCamera.release();
            mCamera = null;

            SmartLog.getInstance().i(TAG, "Release Camera Device");
        }
    }

    private void startCameraPreview()
    {	
        // Needs an open camera, a surface holder and no running preview; whichever of onResume and
        // surfaceChanged runs last starts it.
        if (mCamera != null && !mCameraPreviewing && mHolder != null)
        {
            mCameraPreviewing = true;
            Camera.Parameters cameraParameters=mCamera.getParameters();
            // 5 fps is requested first, then CameraUtil applies its own settings on top.
            cameraParameters.setPreviewFrameRate(5);
            mCamera.setParameters(cameraParameters);
            CameraUtil.setCameraParameter(this, mCamera);

            try
            {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            }
            catch (Exception e)
            {
            	// On failure the user sees a toast and the activity finishes; the log line below
            	// still runs.
            	HerbToastManager.getInstance().Show(R.string.msg_failure_to_start_preview, Toast.LENGTH_LONG);
                finish();
            }

            SmartLog.getInstance().i(TAG, "Start Camera preview");
        }	
    }

    private void stopCameraPreview()
    {
        if (mCamera != null && mCameraPreviewing)
        {
            mCameraPreviewing = false;
            // Clearing mTakingSnapshot keeps touches from staying blocked if the preview stops
            // before the one-shot frame arrives.
            mTakingSnapshot = false;
            mCamera.stopPreview();

            SmartLog.getInstance().i(TAG, "Stop camera preview");
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released with the surface and mHolder is cleared, so startCameraPreview
        // waits for a new surfaceChanged.
        stopCameraPreview();
        releaseCameraDevice();
        mHolder = null;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Storing the holder first lets startCameraPreview pass its null check.
        mHolder = holder;
        startCameraPreview();
    }

    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While a snapshot is pending, every touch is consumed here and never reaches any view.
        return mTakingSnapshot ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Releases the camera as soon as finish is called instead of waiting for onPause; both
        // calls do nothing if the camera is already gone.
        stopCameraPreview();
        releaseCameraDevice();
        super.finish();
    }
}
