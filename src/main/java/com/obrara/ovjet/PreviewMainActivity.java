/*
 * Runs the main camera preview screen. It overlays location-based objects, a star sky rendered
 * with OpenGL, a barcode scanner and an embedded map on the live camera image. Startup either logs
 * in and waits for NetDataManager, or goes straight to startPreview. That path chooses a preview
 * mode from the GPS and Wi-Fi location state, then requests preview data. Network results arrive
 * as state strings in update(), which fills ObjectManager, the icon layouts, the zone names and
 * the ticker. Sensor events steer the icons and stars through updateCompass. Filter buttons,
 * snapshot capture and map mode all share the visibility flags held in this class and must keep
 * them consistent.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.camera.CameraReflect;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.google.zxing.Result;
import com.obrara.ovjet.Barcode.CaptureHandler;
import com.obrara.ovjet.Barcode.ViewfinderView;
import com.obrara.ovjet.Data.ScrapData;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.EventObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.HumanObject;
import com.obrara.ovjet.Network.IndoorObject;
import com.obrara.ovjet.Network.MyStarObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StarObject;
import com.obrara.ovjet.Network.StatueObject;
import com.obrara.ovjet.Network.TickerInfo;
import com.obrara.ovjet.Network.ZoneObject;
import com.obrara.ovjet.OpenGL.GLOrbit;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.OpenGL.HerbConstellation;
import com.obrara.ovjet.OpenGL.HerbPlanet;
import com.obrara.ovjet.UIView.CameraPreviewLayout;
import com.obrara.ovjet.UIView.CompassCalibrationView;
import com.obrara.ovjet.UIView.CustomMapView;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.UIView.ObjectMapView;
import com.obrara.ovjet.Utilities.CameraUtil;
import com.obrara.ovjet.Utilities.PDEUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the camera SurfaceHolder callback and as a NetDataManager observer; camera preview
 * can only start once surfaceChanged has supplied a holder, and update() is the single entry point
 * for network state changes.
 */
public class PreviewMainActivity extends ActivityGroup implements SurfaceHolder.Callback, iObserver, CustomMapView.CustomMapViewListener{
	private static final String TAG = "PreviewMainActivity";
	
	// preview mode result activity
	private static final int MAP_ACTIVITY = 1;
	/**
	 * Each request code is also the selector passed to the private startActivity helper. MAP,
	 * LOGIN, NEW_STATUE, INDOOR_MAP, NEW_INDOOR, UNKNOWN_LOC_MAP, SAVE_SCRAP and NEW_STAR launches
	 * expect a result; the others start plainly.
	 */
	private static final int LOGIN_ACTIVITY = 2;
	private static final int NEW_STATUE_ACTIVITY = 3;
	private static final int SCRAP_ACTIVITY = 4;
	private static final int OBJECT_INFO_ACTIVITY = 5;
	private static final int SEARCH_ACTIVITY = 6;
	private static final int SETTING_ACTIVITY = 7;
	private static final int TICKER_LIST_ACTIVITY = 8;
	private static final int INDOOR_MAP_ACTIVITY = 9;
	private static final int NEW_INDOOR_ACTIVITY = 10;
	private static final int UNKNOWN_LOC_MAP_ACTIVITY = 11;
	private static final int EVENT_ACTIVITY = 12;
	private static final int SAVE_SCRAP_ACTIVITY = 14;
	private static final int MASTER_OBJECT_ACTIVITY = 13;
	private static final int BARCODE_ACTIVITY = 15;
	private static final int NEW_STAR_ACTIVITY = 100;
	
	/**
	 * Id under which MapModeActivity is hosted by the local activity manager. onResume re-creates
	 * it on every resume and onPause destroys it, so getMapActivity and getMapView can return null
	 * in between.
	 */
	private static final String MAP_MODE_ACTIVITY = "MapMode";
	
	/**
	 * Dialog ids passed to showMsgDialog; mCurrentDialog holds DIALOG_NONE whenever no dialog from
	 * this set is showing.
	 */
	private static final int DIALOG_NONE = 0;
	private static final int DIALOG_WAIT = 1;
	private static final int DIALOG_NETWORK_ERROR = 3;
	private static final int DIALOG_AUTHORIZATION = 4;
	private static final int DIALOG_AUTH_SUCCESS = 5;
	private static final int DIALOG_AUTH_FAIL = 6;
	private static final int DIALOG_REQ_LOGIN = 7;
	private static final int DIALOG_REQ_MAP_CALIBRATION = 8;
	private static final int DIALOG_SELECT_PREVIEW_MODE = 9;
	private static final int DIALOG_NO_NAME_BUILDING = 10;
	private static final int DIALOG_CONFIRM_EXIT = 11;
	private static final int DIALOG_GUEST_SCRAP = 13;
	private static final int DIALOG_MAX_SCRAP_COUNT = 14;
	private static final int DIALOG_EMAIL_IS_NOT_CONFIRMED = 15;
	private static final int DIALOG_NO_MORE_SPACE = 16;
	private static final int DIALOG_UNKNOWN_LOCATION = 17;
	private static final int DIALOG_CONFIRM_NEW_STAR = 18;
	private static final int DIALOG_CONFIRM_REFRESH = 19;
	private static final int DIALOG_LOGIN_ERROR = 20;
	private static final int DIALOG_BARCODE_RESULT = 21;
	
	private static final int ELAPSED_TIME_TO_SLEEP = 10 * 1000;
	private static final int USER_INTERACTION_TIME = 120 * 1000;
	/**
	 * startPreview waits at most this long after the GPS start time recorded in UserStatus before
	 * choosing a mode with whatever location it has.
	 */
	private static final int MAX_GPS_WAIT_TIME = 15 * 1000;
	/**
	 * Accuracy limits in metres, as reported by Location.getAccuracy: startPreview accepts a GPS
	 * fix under 10000 m or a WPS fix under 500 m without waiting.
	 */
	private static final float MAX_GPS_ACCURACY_RANGE = 10000.0f;
	private static final float MAX_WPS_ACCURACY_RANGE = 500.0f;
	/**
	 * Used in the location listener as a distance limit in metres: a new fix within 100 m of the
	 * current user location may trigger a refresh offer at once.
	 */
	private static final float MAX_GPS_ACCURACY_OUTDOOR_RANGE = 100.0f;
	/**
	 * When a new fix is farther away than the outdoor range, a refresh is offered only once this
	 * long has passed since the last preview data arrived.
	 */
	private static final int GPS_REFRESH_TIME = 30 * 1000;
	
	private CameraPreviewLayout mPreviewIconLayout;
	private RelativeLayout mMainLayout;
	private ViewGroup mUILayer;
	private ViewGroup mUIStarAddLayer;
	private ObjectMapView mObjectMapView;
	private CameraPreviewLayout mObjectPreviewView;
	
	private ViewFlipper mFlipper;
	private View mFirstFlipView;
	private View mSecondFlipView;
	private ViewFlipper mZoneFlipper;
	private ViewGroup mFilterMenu;
	private ViewGroup mUnknownLocation;
	private ImageView mCaptureImage;
	private ImageView mPreviewPauseImage;
	private CompassCalibrationView mCompassView;
	private ImageView mFocusView;
	private ImageView mViewFinderText;
	private ViewfinderView mViewFinderView;
	private TextView mNewStarHelper;
	private Button mRefreshBtn;
    private Button mPreviewModeBtn;
    private Button mMyObject;
    private Button mNewBDBtn;
    private Button mNewStarBtn;
    private Button mNewSTBtn;
    private Button mMyScrapBtn;
    private Button mBackToMap;
    
    private Timer mTickerTimer;
    private Timer mHerbWPSTimer;
    
	private TextView mFirstTickerView;
	private TextView mSecondTickerView;
	private TextView mFirstTickerNameView;
	private TextView mSecondTickerNameView;
    
    private Button mSettingsBtn;
    private Button mFindBtn;
    private Button mBuildingFilterBtn;
    private Button mHumanFilterBtn;
    private Button mStatueFilterBtn;
    private Button mStarFilterBtn;
    private Button mBarcodeFilterBtn;
    private Button mMenuPopupBtn;
    private Button mSnapshotBtn;
    private Button mSaveScrapBtn;
    private Button mNewStarOKBtn;
    private Button mCloseStar;
    private Button mTickerNameBtn;
    private Button mTickerBodyBtn;
    private Button mZoneBtn1;
    private Button mZoneBtn2;

    private ViewGroup mMapParent ;
    private View mMapActvityView;

    private ViewGroup mMainMenu;
    
    private ViewGroup mZoneView;
    
    private PowerManager.WakeLock mWakeLock;
    
    /**
     * Guards startCameraPreview and stopCameraPreview so each camera call is made only once per
     * transition.
     */
    private boolean mCameraPreviewing = false;
    
    private WifiScanner mWifiScanner;
    
	private LocationManager mLocationManger;
	private PowerManager mPM;

	/**
	 * Opened in onResume and released in onPause or surfaceDestroyed; every camera call site
	 * checks it for null first.
	 */
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private CaptureHandler mBarcodeCaptureHandler;
	
	private Animation mTickerFilpperInAni;
	private Animation mTickerFilpperOutAni;

	private int mEventID = 0;
	private GLSurfaceView mStarOverlay = null;
	
	/**
	 * Ring buffer of the last MAX_COMPASS_BUFF heading and elevation samples; updateCompass writes
	 * at _compassIndex and averages the whole buffer, so the first few outputs after startup blend
	 * in the zero fill.
	 */
	private int _compassIndex = 0;
	private static int MAX_COMPASS_BUFF = 4;
	private float[] _ra  = new float[MAX_COMPASS_BUFF];
	private float[] _dec = new float[MAX_COMPASS_BUFF];
	
	private int mBackupID;
	
	// capture image used in gallery
	private boolean mCroppingMap = false;
	/**
	 * Raw preview frame bytes captured for a scrap, with the frame size kept alongside. Null means
	 * no capture is waiting to be saved. It is cleared when snapshot mode is released or after
	 * ScrapSaveActivity returns OK.
	 */
	private byte[] mSnapshotImage = null;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	
	/**
	 * Set by startActivity so that only one child activity is launched until onResume clears the
	 * flag again; double taps are ignored in the meantime.
	 */
	private boolean mStartActivity = false;
	
	private boolean mFilterMenuAnimating;
	private boolean mMainMenuAnimating;
	
	private boolean mLoginState = false;
	
	/**
	 * Tilt trigger state. mSkipRollValue blocks the flat-tilt map shortcut until the device has
	 * been raised above 70 degrees. mRoll latches once it reaches 15 degrees. mRollUp follows the
	 * sign of the accelerometer z axis.
	 */
	private boolean mSkipRollValue = false;
	private float mRoll = 0.0f;
	private float mAngle = 0.0f;
	private boolean mRollUp = false;
	
	/**
	 * mCompassCalValue is the user's manual heading offset in degrees, clamped to [-90, 90] by
	 * horizontal drags in onTouchEvent. mCompassAccuracy is the correction derived from the map
	 * compass value. mCompassTime times the one-second settling wait before that correction is
	 * taken.
	 */
	private boolean mCompassCalibration = false;
	private float mCompassCalValue = 0.0f;
	private float mCompassAccuracy = 0.0f;
	private Date mCompassTime = null;
	
	/**
	 * Set after the map calibration activity returns in outdoor mode; the compass listener then
	 * computes mCompassAccuracy once and clears this flag.
	 */
	private boolean mApplyMapCompassValue = false;
	
	/**
	 * Id of the dialog shown through showMsgDialog, so that hideCurrentMsgDialog can remove it and
	 * the tilt shortcut can tell that no dialog is up.
	 */
	private int mCurrentDialog = DIALOG_NONE;
	
	/**
	 * 1 until startPreview has chosen a mode; selectPreviewMode and the dialogs then set 2 for
	 * outdoor camera view, 3 for indoor map view, or 4 when the location is unknown.
	 */
	private int mPreviewMode = 1;
	
	/**
	 * Id of the building last focused or tapped; the new-building button passes it to
	 * createNewObject, and 0 means no building is selected.
	 */
	private int mObjectId = 0;
	
	/**
	 * True between onPause and onResume; delayed work such as the pause image and authentication
	 * results checks it before touching the UI.
	 */
	private boolean mOnPause = false;
	private Handler mHandler = new Handler();
	
	/**
	 * Set when an indoor-space list request is sent from objectFilteringComplete, so that only
	 * that request's completion goes on to ask for tickers.
	 */
	private boolean mReqIndoorList = false;
	
	/**
	 * Building, human and statue filter states saved when the star or barcode filter takes over,
	 * and restored when that filter is turned off; both filters share this one array.
	 */
	private boolean[] mFilterBackup = new boolean[3];
	
	/**
	 * True while a ticker rebuild is scheduled; it stops resetTicker from scheduling a second
	 * rebuild and tells the ticker body button that the list is being refilled.
	 */
	private boolean mResetTicker = false;
	
	/**
	 * mMapMode means the embedded map replaces the camera view. mMapZoomMode means a cropped,
	 * enlarged patch of that map is shown in mObjectMapView.
	 */
	private boolean mMapMode = false;
	private boolean mMapZoomMode = false;
	
	private boolean mWaitingGPS = false;
	
	/**
	 * Becomes true when object filtering completes, and the map activity shows its icons only
	 * after that; resetAllData clears it.
	 */
	private boolean mPreviewDataComplete = false;
	
	private boolean mScrapComplete = false;
	/**
	 * mBackupMapCenter keeps the map centre across the destroy and re-create of the hosted map
	 * activity. mObejctMapViewCenter is the geo point at the centre of the zoomed crop, used as
	 * the position for a new statue.
	 */
	private GeoPoint mBackupMapCenter = null;
	private GeoPoint mObejctMapViewCenter = null;

	/**
	 * Set once the first preview data has arrived; onResume plays the close sound and re-registers
	 * location updates only after that.
	 */
	private boolean mInitComplete = false;
	/**
	 * Area address for the scrap being saved, filled from the address request result, or empty
	 * when that request fails.
	 */
	private String mTmpAddr = "";
	private boolean mSavingScrap = false;
	private boolean mTakingSnapshot = false;
	
	private boolean mHasMyStar = false;
	/**
	 * Set by rebuildPreview so that the next onResume re-populates mObjectPreviewView from the
	 * zoomed map's object positions.
	 */
	private boolean mRebuildObjectMapView = false;
	
	private ArrayList<TickerInfo> mTickerList = new ArrayList<TickerInfo>();
	
	/**
	 * Tracks whether mWakeLock is held, so acquire and release stay paired even when both are
	 * called repeatedly.
	 */
	private boolean mLockingWake = false;
	
	/**
	 * Latest GPS and network fixes from mLocationListener; they reach UserStatus only when the
	 * user accepts a refresh in changeUserLocation.
	 */
	private GeoPoint mGPSLocation = null;
	private float mGPSAccuracy = 0;
	
	private GeoPoint mWPSLocation = null;
	private float mWPSAccuracy = 0;
	
	private Date mLastGPSTime = null;
	private Date mLastWPSTime = null;
	
	/**
	 * mUserInteraction is set on each touch or key; the interaction timer checks it every
	 * USER_INTERACTION_TIME and stops location updates and the wake lock after a silent period.
	 */
	private Timer mUserInteractionTimer = null;
	private boolean mUserInteraction = false;
	
	/**
	 * True while mLocationListener is registered with the location manager; the listener also
	 * ignores fixes when it is false.
	 */
	private boolean mIsLocationListenerRegisted = false;
	
	/**
	 * mNeedRefresh records that a newer location deserves a refresh, so the refresh button can be
	 * shown again whenever filters or snapshot mode allow. mLastUpdateTime marks when preview data
	 * last arrived.
	 */
	private boolean mNeedRefresh = false;
	private Date mLastUpdateTime = null;
	
	private String mBarcodeResult = "";
	
	private ObjectImageDownloader mObjectImageDownloader = new ObjectImageDownloader();

	/**
	 * Builds the whole UI and its services. It then either starts automatic login, goes straight
	 * to startPreview for a guest who has accepted the EULA, or opens the login screen as a guest.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the system re-creates this activity from saved state, the process exits instead of
		// restoring, so the preview flow always starts fresh.
		if(savedInstanceState != null){
			System.exit(0);
		}
		
		// SDK level 4 and below gets the alternative layout; both layouts must define the same
		// view ids, because every lookup below relies on them.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion <= 4) {
			setContentView(R.layout.testlayout_1x);
		}
		else {
			setContentView(R.layout.testlayout);
		}
		getWindow().setBackgroundDrawable(null);
		
		mSurfaceView = (SurfaceView)findViewById(R.id.CameraView);
		final SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// draw star
		mStarOverlay = (GLSurfaceView)findViewById(R.id.StarSurface);
		// The star renderer is hidden until the star filter is selected; default geometries are
		// added before the renderer is attached.
		GLRenderer.getInstance().Show(false);
        GLRenderer.getInstance().AddDefauldGeometries();
        // Requests an 8-bit RGBA surface with a 16-bit depth buffer, and a matching RGBA_8888
        // holder format, so the star layer can be blended over the camera image.
        mStarOverlay.setEGLConfigChooser(8	, 8, 8, 8, 16, 0);
        mStarOverlay.getHolder().setFormat(PixelFormat.RGBA_8888);
        mStarOverlay.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        mStarOverlay.getHolder().setFixedSize(Global.getInstance().Width(), Global.getInstance().Height());
        mStarOverlay.setRenderer(GLRenderer.getInstance());    
        
        // Zero-fills the compass ring buffer; updateCompass averages all slots, so the first
        // outputs are pulled toward zero until the buffer has filled.
        for(int i = 0; i < MAX_COMPASS_BUFF; i++){
        	_ra[i] = 0;
        	_dec[i] = 0;
        }
        _compassIndex = 0;
                
		mUILayer = (ViewGroup)findViewById(R.id.PreviewUI);
		mUIStarAddLayer = (ViewGroup)findViewById(R.id.StarAddUI);
		mUIStarAddLayer.setVisibility(View.INVISIBLE);
		
		mMainLayout = (RelativeLayout)findViewById(R.id.PreviewMainLayout);
		mPreviewIconLayout = (CameraPreviewLayout)findViewById(R.id.PreviewIconLayout);
		mPreviewIconLayout.setDelegate(mPreviewIconDelegate);
		
		mPreviewModeBtn = (Button)findViewById(R.id.PreviewModeBtn);
		mMyObject = (Button)findViewById(R.id.MyObjectBtn);
		mNewBDBtn = (Button)findViewById(R.id.mCreateNewBDBtn);
		mNewSTBtn = (Button)findViewById(R.id.mCreateNewSTBtn);
		mNewStarBtn = (Button)findViewById(R.id.mCreateNewStarBtn);
		mMyScrapBtn = (Button)findViewById(R.id.MyScrapBtn);
		mSettingsBtn = (Button)findViewById(R.id.SettingBtn);
		mFindBtn = (Button)findViewById(R.id.FindBtn);
		mBuildingFilterBtn = (Button)findViewById(R.id.FilterBuildingBtn);
		mHumanFilterBtn = (Button)findViewById(R.id.FilterHumanBtn);
		mStatueFilterBtn = (Button)findViewById(R.id.FilterStatueBtn);
		mStarFilterBtn = (Button)findViewById(R.id.FilterStarBtn);
		mBarcodeFilterBtn = (Button)findViewById(R.id.BarcodeBtn);
		mMenuPopupBtn = (Button)findViewById(R.id.MenuPopupBtn);
		mSnapshotBtn = (Button)findViewById(R.id.SnapshotBtn);
		mSaveScrapBtn = (Button)findViewById(R.id.SaveScrapBtn);
		
		mMainMenu = (ViewGroup)findViewById(R.id.PreviewMainMenu);
		mFilterMenu = (ViewGroup)findViewById(R.id.FilterMenu);
		mFilterMenu.setVisibility(View.INVISIBLE);
		mMainMenu.setVisibility(View.INVISIBLE);

		mFocusView = (ImageView)findViewById(R.id.FocusArea);
		mNewStarOKBtn = (Button)findViewById(R.id.StarAddOK);
		mCloseStar = (Button)findViewById(R.id.CloseStar);
		mNewStarHelper = (TextView)findViewById(R.id.NewStarHelper);
		mNewStarHelper.setVisibility(View.INVISIBLE);
		
		mRefreshBtn = (Button)findViewById(R.id.RefreshBtn);
		mRefreshBtn.setOnClickListener(mButtonListener);
		mRefreshBtn.setVisibility(View.INVISIBLE);
		
		mPreviewModeBtn.setOnClickListener(mButtonListener);
		mMyObject.setOnClickListener(mButtonListener);
		mNewBDBtn.setOnClickListener(mButtonListener);
		mNewSTBtn.setOnClickListener(mButtonListener);
		mNewStarBtn.setOnClickListener(mButtonListener);
		
		// At start the new-statue button is the only create button shown; onFocusObject swaps in
		// the new-building button when a building gains focus.
		mNewBDBtn.setVisibility(View.INVISIBLE);
		mNewSTBtn.setVisibility(View.VISIBLE);
		mNewStarBtn.setVisibility(View.INVISIBLE);
		
		mMyScrapBtn.setOnClickListener(mButtonListener);
		mSettingsBtn.setOnClickListener(mButtonListener);
		mFindBtn.setOnClickListener(mButtonListener);
		mBuildingFilterBtn.setOnClickListener(mButtonListener);
		// Building and human filters start on and statue, star and barcode start off; this matches
		// the mask 3 passed to mObjectMapView.setFilter below.
		mBuildingFilterBtn.setSelected(true);
		mHumanFilterBtn.setOnClickListener(mButtonListener);
		mHumanFilterBtn.setSelected(true);
		mStatueFilterBtn.setOnClickListener(mButtonListener);
		mStatueFilterBtn.setSelected(false);
		mStarFilterBtn.setOnClickListener(mButtonListener);
		mStarFilterBtn.setSelected(false);
		mBarcodeFilterBtn.setOnClickListener(mButtonListener);
		mBarcodeFilterBtn.setSelected(false);
		mMenuPopupBtn.setOnClickListener(mButtonListener);
		mSnapshotBtn.setOnClickListener(mButtonListener);

		mSaveScrapBtn.setOnClickListener(mButtonListener);
		mSaveScrapBtn.setVisibility(View.INVISIBLE);

		mNewStarOKBtn.setOnClickListener(mButtonListener);
		mCloseStar.setOnClickListener(mButtonListener);
		
		// stop preview image
		mCaptureImage = (ImageView)findViewById(R.id.CaptureImage);
		mCaptureImage.setVisibility(View.INVISIBLE);
		
		mPreviewPauseImage = (ImageView)findViewById(R.id.PreviewPause);
		
		mFlipper = (ViewFlipper)findViewById(R.id.TickerFlowText);
		mFirstFlipView = findViewById(R.id.FirstFlipView);
		mSecondFlipView = findViewById(R.id.SecondFlipView);
		mFirstTickerView = (TextView)findViewById(R.id.FirstTickerView);
		mSecondTickerView = (TextView)findViewById(R.id.SecondTickerView);
		mFirstTickerNameView = (TextView)findViewById(R.id.FirstTickerNameView);
		mSecondTickerNameView = (TextView)findViewById(R.id.SecondTickerNameView);
		
		mTickerNameBtn = (Button)findViewById(R.id.TickerObjectNameBtn);
		mTickerNameBtn.setOnClickListener(mButtonListener);
		mTickerBodyBtn = (Button)findViewById(R.id.TickerBodyBtn);
		mTickerBodyBtn.setOnClickListener(mButtonListener);
		
		// The ticker's out animation carries mFlipperAniListener, which loads the next ticker item
		// into whichever view has just left the screen.
		mTickerFilpperOutAni = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		mTickerFilpperOutAni.setAnimationListener(mFlipperAniListener);
		mTickerFilpperInAni = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		mFlipper.setInAnimation(mTickerFilpperInAni);
		mFlipper.setOutAnimation(mTickerFilpperOutAni);
		
		mZoneView = (ViewGroup)findViewById(R.id.ZoneNameBg);
		mZoneView.setClickable(true);
		mZoneView.setOnClickListener(mButtonListener);
		
		mZoneFlipper = (ViewFlipper)findViewById(R.id.ZoneFlipper);
		mZoneBtn1 = (Button)findViewById(R.id.ZoneBtn1);
		mZoneBtn1.setClickable(false);
		mZoneBtn2 = (Button)findViewById(R.id.ZoneBtn2);
		mZoneBtn2.setClickable(false);
		
		// The zone flipper gets its own out-animation instance so its listener can rotate zone
		// names without firing for ticker flips.
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		ani.setAnimationListener(mZoneFlipperAniListener);
		mZoneFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		mZoneFlipper.setOutAnimation(ani);
		
		mZoneView.setVisibility(View.INVISIBLE);
		
		mViewFinderView = (ViewfinderView)findViewById(R.id.ViewFinder);
		mViewFinderView.setVisibility(View.INVISIBLE);
		
		mViewFinderText = (ImageView)findViewById(R.id.BarcodeText);
		mViewFinderText.setVisibility(View.INVISIBLE);

		mCompassView = (CompassCalibrationView)findViewById(R.id.CompassCalView);
		mCompassView.setVisibility(View.INVISIBLE);
		
		mUnknownLocation = (ViewGroup)findViewById(R.id.UnknownLocation);
		mUnknownLocation.setVisibility(View.INVISIBLE);
		
		// compass sensor
		mSensorManager = (SensorManager)this.getSystemService(SENSOR_SERVICE);
		
		// location manager
		mLocationManger = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
        mMapParent = (ViewGroup)findViewById(R.id.MapViewParent);
        mMapParent.setVisibility(View.INVISIBLE);
        
        mObjectMapView = (ObjectMapView) findViewById(R.id.ObjectMapView) ;
        mObjectMapView.setVisibility(View.INVISIBLE);
        
        mObjectMapView.setListner(mObjectMapViewListener);
        
        mBackToMap = (Button)findViewById(R.id.BackToMapBtn);
        mBackToMap.setOnClickListener(mButtonListener);
        mBackToMap.setVisibility(View.INVISIBLE);
        
        mObjectMapView.setFilter(3);
        
        mObjectPreviewView = (CameraPreviewLayout)findViewById(R.id.ObjectPreviewView);
        mObjectPreviewView.setIndoorMode(true);
        mObjectPreviewView.setDelegate(mPreviewIconDelegate);
        
        mWifiScanner = new WifiScanner(this);
        mWifiScanner.setListener(mWifiScanListener);
        
		mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// A screen-bright wake lock; it is taken and dropped only through acquireWakeLock and
    	// releaseWakeLock so the held state stays in mLockingWake.
    	mWakeLock = mPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PreviewMainActivity");
		
		ObjectManager.getInstance().init(this);
		ObjectManager.getInstance().setListener(mObjectManagerListener);
		
		NetDataManager.getInstance().addObserver(this);
		
		// Decoder handler for barcode frames; decoded results come back through handleDecode.
		mBarcodeCaptureHandler = new CaptureHandler(this, null, "UTF-8", false);
		
		// resetAllData clears previous data and loads the visible stars; changeFilter then applies
		// the default filter buttons to every view.
		resetAllData();
		changeFilter();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mObjectImageDownloader.init();
		mObjectImageDownloader.setListener(mObjectImageDownloaderListener);
		
		// Auto login needs a non-empty stored name and password; the wait dialog stays up until
		// update() receives NETWORK_S_AUTH_SUCCESS or NETWORK_S_AUTH_FAIL.
		if(SettingInfoActivity.getAutoLogin(this) && SettingInfoActivity.getUserName(this).length() != 0 && SettingInfoActivity.getPassword(this).length() != 0){
			   NetDataManager.getInstance().setUser(SettingInfoActivity.getUserName(this), SettingInfoActivity.getPassword(this));
			   NetDataManager.getInstance().reqUserAuthorization();
			   showMsgDialog(DIALOG_WAIT);
		} else {
			if(SettingInfoActivity.getGuestEulaState(this)){
				startPreview();
			} else {
				startActivity(LOGIN_ACTIVITY, 1, 0);
			}
		}
	} 
	
	
	/**
	 * Every touch or key press marks activity, starts the inactivity timer if it is not running,
	 * and keeps the screen on unless the map is showing.
	 */
	@Override
	public void onUserInteraction() {
		mUserInteraction = true;
		if(mUserInteractionTimer == null){
			startUserInteractionTimer();
		}
		
		if(!mMapMode){
			acquireWakeLock();
		}
		
		super.onUserInteraction();
	}
	
	/**
	 * Acquires only when not already held, so repeated calls do not stack acquisitions.
	 */
	private void acquireWakeLock(){
		if(!mLockingWake){
			mWakeLock.acquire();
			mLockingWake = true;
		}
	}
	
	/**
	 * Releases only when held, so calling it from several cleanup paths is harmless.
	 */
	private void releaseWakeLock(){
		if(mLockingWake){
			mWakeLock.release();
			mLockingWake = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Restarts sensors and the camera, rebuilds the embedded map activity, and restores map
	 * centre, filters and zoomed objects saved before the pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		onUserInteraction();
		
		SmartLog.getInstance().i(TAG, "Preview Activity is onResume");
		System.gc();

		if(mStarOverlay != null)
		{
			mStarOverlay.onResume();
		}

        if(mInitComplete){
            SoundManager.getInstance().Play(R.raw.common_close);
        }
        
        mSensorManager.registerListener(mCompassListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);  
        mSensorManager.registerListener(mCompassListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);  

		// Resetting mRoll and setting mSkipRollValue means the device must be raised above 70
		// degrees again before the flat-tilt shortcut can reopen the map screen.
		mRoll = 0.0f;
		mSkipRollValue = true;
		
		mPreviewIconLayout.updateViewLayout();
		
		// The camera is reopened on each resume. Preview restarts unless a snapshot is pending in
		// map mode. A capture interrupted by the pause re-arms its one-shot frame callback.
		createCameraDevice();
		if(mSnapshotImage == null || !mMapMode){
			startCameraPreview();
		}
		if(mTakingSnapshot && mCamera != null){
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
		
		mPreviewPauseImage.setVisibility(View.INVISIBLE);
		// The pause image bitmap is recycled and detached here, so each pause decodes a fresh one
		// in showPauseImage.
		Drawable d = mPreviewPauseImage.getDrawable();
		if(d != null && ((BitmapDrawable)d).getBitmap() != null){
			((BitmapDrawable)d).getBitmap().recycle();
			mPreviewPauseImage.setImageBitmap(null);
		}
		
		mStartActivity = false;
		mOnPause = false;
		
    	// Any surviving hosted map is torn down first, so index 0 of mMapParent always holds the
    	// one current map decor view.
    	if(getMapActivity() != null){
    		getMapActivity().removeOverlay();

    		getLocalActivityManager().destroyActivity(MAP_MODE_ACTIVITY, true);
    		mMapParent.removeViewAt(0);
    	}

		// Hosts MapModeActivity inside this ActivityGroup and inserts its window's decor view as
		// the first child of mMapParent, filling it.
		Intent i = new Intent(getApplicationContext(), MapModeActivity.class);		
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = getLocalActivityManager().startActivity(MAP_MODE_ACTIVITY, i);
		View wd = w.getDecorView();
		mMapParent.addView(wd, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		MapView map = getMapView();
		
		mObjectMapView.setMapView(map);

    	// The new map activity receives the current data-ready flag, the filter mask, the tap
    	// listener and the centre saved in onPause.
    	if(getMapActivity() != null){
    		getMapActivity().setShowIcon(mPreviewDataComplete);
    		getMapActivity().setFilter(getCurrentFilterStatus());
    		getMapActivity().setListener(mMapModeActivityListener);
    		
    		if(mBackupMapCenter != null && map != null){
    			map.getController().setCenter(mBackupMapCenter);
    		}
    	}
		
		// After a new statue or indoor object, the zoomed object view is refilled from the map's
		// current object positions, and the filters that are off are hidden again.
		if(mRebuildObjectMapView && mMapZoomMode){
			mObjectPreviewView.removeAll();
			ArrayList<ObjectMapView.ObjectPosition> list = mObjectMapView.getObjectPositionList();
			for(ObjectMapView.ObjectPosition pos : list){
				mObjectPreviewView.addObject(pos._obj, pos._pos.x, pos._pos.y);
				mObjectPreviewView.requestLayout();
			}
			
			if(!mBuildingFilterBtn.isSelected()){
				mObjectPreviewView.hideObjects(1);
			}
			if(!mHumanFilterBtn.isSelected()){
				mObjectPreviewView.hideObjects(2);
			}
			if(!mStatueFilterBtn.isSelected()){
				mObjectPreviewView.hideObjects(4);
			}
		}
		mRebuildObjectMapView = false;
		mBackupMapCenter = null;
		
		// Re-registers location updates that the inactivity timer or a refresh turned off, but
		// only once preview data exists and a mode has been chosen.
		if(!mIsLocationListenerRegisted && mPreviewMode != 1 && mInitComplete){
			registerLocationManager();
		}
	}
	
	@Override
	protected void onPostResume() {
		SmartLog.getInstance().i(TAG, "Preview Activity is onPostResume");
		super.onPostResume();
	}
	
	/**
	 * Builds the map filter bitmask from the three object filter buttons: building 1, human 2,
	 * statue 4; for example, building plus statue gives 5.
	 */
	private int getCurrentFilterStatus(){
		int mapFilter = 0;
		if(mBuildingFilterBtn.isSelected()){
			mapFilter |= 1;
		}
		if(mHumanFilterBtn.isSelected()){
			mapFilter |= 2;
		}
		if(mStatueFilterBtn.isSelected()){
			mapFilter |= 4;
		}
		return mapFilter;
	}
	
	/**
	 * Returns null when the hosted map activity does not exist, which is the case between onPause
	 * and onResume.
	 */
	private MapView getMapView(){
		MapModeActivity activity = (MapModeActivity)getLocalActivityManager().getActivity(MAP_MODE_ACTIVITY);
		MapView view = null;
		if(activity != null){
			view = activity.getMapView();
		}
		return view;
	}
	
	private MapModeActivity getMapActivity(){
		return (MapModeActivity)getLocalActivityManager().getActivity(MAP_MODE_ACTIVITY);
	}
	
	/**
	 * Stops sensors and releases the camera, schedules the pause image, and destroys the hosted
	 * map after saving its centre. It then pokes user activity, releases the wake lock and drops
	 * pending network messages.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SmartLog.getInstance().i(TAG, "Preview Activity is onPause");
		mSensorManager.unregisterListener(mCompassListener);
		
		stopCameraPreview();
		releaseCameraDevice();
		
		mOnPause = true;
		
		showPauseImage();
		
		if(mStarOverlay != null)
		{
			mStarOverlay.onPause();
		}
		
	    // The map overlays are removed and both map views are detached before the hosted activity
	    // is destroyed, so nothing keeps drawing into the dead MapView.
	    if(getMapActivity() != null)
    	{
	    	getMapActivity().removeOverlay();
	    	getMapActivity().setCroppingMap(true);
	    	
	    	mObjectMapView.removeOverlay();
	    	mObjectMapView.setMapView(null);
	    	
	    	MapView map = getMapView();
	    	mBackupMapCenter = map.getMapCenter();
	    	
    		getLocalActivityManager().destroyActivity(MAP_MODE_ACTIVITY, true);
    		mMapParent.removeViewAt(0);
    	}
	    
		if(mStartActivity){
			mPM.userActivity(SystemClock.uptimeMillis(), false);
		}
		
    	mPreviewIconLayout.removeMasterObject();
    	
		mPM.userActivity(SystemClock.uptimeMillis(), false);
		
		releaseWakeLock();
		
		NetDataManager.getInstance().clearMsgList();
	}
	
	/**
	 * After 300 ms on mTimer, and only if the activity is still paused, decodes the pause image at
	 * half size in ARGB_4444 to keep memory low, and shows it on the UI thread.
	 */
	void showPauseImage(){
		mTimer.schedule(new TimerTask(){
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
						if(mOnPause){
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inPreferredConfig=Bitmap.Config.ARGB_4444;
							opt.inJustDecodeBounds = false;
							opt.inDither=true;
							opt.inSampleSize = 2;
							mPreviewPauseImage.setVisibility(View.VISIBLE);
							Bitmap bitamp = BitmapFactory.decodeResource(getResources(), R.drawable.pauseimage, opt);
							mPreviewPauseImage.setImageBitmap(bitamp);
						}
					}
				});
			}
		}, 300);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SmartLog.getInstance().i(TAG, "Preview Activity is onStop");
		mSensorManager.unregisterListener(mCompassListener);
	}

	/**
	 * Cancels every timer so no delayed task touches the UI after destruction, detaches from the
	 * network and object singletons, stops the barcode decode thread and stops location updates.
	 */
	@Override
	protected void onDestroy() 
    {
		mTimer.cancel();
		
		if(mTickerTimer != null){
			mTickerTimer.cancel();
		}

		if(mUserInteractionTimer != null){
			mUserInteractionTimer.cancel();
		}
		
		if(mHerbWPSTimer != null){
			mHerbWPSTimer.cancel();
		}
		
		NetDataManager.getInstance().removeObserver(this);
		NetDataManager.getInstance().ResetData();
		
		ObjectManager.getInstance().removeAll();
		
		HelpPageManager.getInstance().removeHelpPage();
		
		mBarcodeCaptureHandler.quitDecodeThread();
		
		unregisterLocationManager();
		
        super.onDestroy();
    }
	
	/**
	 * Builds a one-button alert whose OK and cancel both go through hideCurrentMsgDialog, so
	 * mCurrentDialog is reset however it closes.
	 */
	private AlertDialog createAlert(int msgId){
        return new HerbAlertDialogBuilder(this)
        .setMessage(msgId)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	hideCurrentMsgDialog();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				hideCurrentMsgDialog();
			}
		}).create(); 
	}
	
	/**
	 * Creates each dialog by id. hideCurrentMsgDialog uses removeDialog, so these are rebuilt on
	 * every show, which keeps messages such as the barcode result current.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		
		switch(id) {
		case DIALOG_WAIT:{			
			// The wait dialog switches the activity theme to a transparent dialog style;
			// hideCurrentMsgDialog switches back to the fullscreen no-title theme when this dialog
			// closes.
			setTheme(R.style.transparentDialog);
			HerbProgressDialog waitDialog = new HerbProgressDialog(this);
			dialog = waitDialog;
			break;
		}
		
		case DIALOG_NETWORK_ERROR: {
			dialog = createAlert(R.string.alert_network_error);
			break;
		}
		
		case DIALOG_AUTHORIZATION: {			
			HerbProgressDialog waitDialog = new HerbProgressDialog(this);
			waitDialog.setTitle(R.string.dialog_notice);
			waitDialog.setMessage(getString(R.string.wait_authorization));
			dialog = waitDialog;
			break;
		}
		
		case DIALOG_AUTH_SUCCESS:{
			dialog = createAlert(R.string.auth_success);
			break;
		}
		
		case DIALOG_AUTH_FAIL:{
			dialog = createAlert(R.string.auth_fail);
			break;
		}
		
		case DIALOG_REQ_LOGIN:{
			 dialog = new HerbAlertDialogBuilder(this)
            .setMessage(getString(R.string.req_login))
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					hideCurrentMsgDialog();
					startActivity(LOGIN_ACTIVITY, 0, 0);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
				}
			}).create(); 
            
			break;
		}
		
		// OK and cancel both open map calibration: mode 1 intent extras from camera view, mode 3
		// (which adds JustToPreview) when already in map mode.
		case DIALOG_REQ_MAP_CALIBRATION: {
			dialog = new HerbAlertDialogBuilder(this)
            .setMessage(getString(R.string.msg_req_map_calibration))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	hideCurrentMsgDialog();
            		if(!mMapMode){
            			startActivity(MAP_ACTIVITY, 1, 0);
            		}
            		else {
            			startActivity(MAP_ACTIVITY, 3, 0);
            		}
            	}
            }).setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
		    		if(!mMapMode){
		    			startActivity(MAP_ACTIVITY, 1, 0);
		    		} else {
		    			startActivity(MAP_ACTIVITY, 3, 0);
		    		}
				}
            }).create();              
			break;
		}
		
		// Not cancellable, so the user must pick. Indoor sets mode 3, re-centres the map, reloads
		// preview data and shows the map. Outdoor sets mode 2 and opens map calibration.
		case DIALOG_SELECT_PREVIEW_MODE: {
            dialog = new HerbAlertDialogBuilder(this)
            .setMessage(R.string.select_preview_mode)
            .setNegativeButton(R.string.indoor, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                	mPreviewMode = 3;
            		changeToIndoorMode();
            		setMapCenter(UserStatus.getInstance().getUserLocation());
            		resetAllData();
            		reqPreviewData();
            		showMapView(true);
                }
            })
            .setPositiveButton(R.string.outdoor, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
            		mPreviewMode = 2;
            		setOutdoorMode();
            		if(!mMapMode){
            			startActivity(MAP_ACTIVITY, 1, 0);
            		} else {
            			startActivity(MAP_ACTIVITY, 3, 0);
            		}
                }
            })
            .setCancelable(false)
            .create();
            
            break;
		}
		
		case DIALOG_NO_NAME_BUILDING:
            dialog = createAlert(R.string.msg_no_name_building);
			break;
		
		case DIALOG_CONFIRM_EXIT:
			dialog = new HerbAlertDialogBuilder(this)
            .setMessage(R.string.msg_exit_herb)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                	finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
				}
			}).create();
			break;
			
		case DIALOG_GUEST_SCRAP:
			dialog = createAlert(R.string.msg_guest_scrap);
			break;
		// Confirming at the scrap limit continues the normal save path; ScrapSaveThread removes
		// the oldest scrap before storing the new one.
		case DIALOG_MAX_SCRAP_COUNT:
			dialog = new HerbAlertDialogBuilder(this)
            .setMessage(R.string.msg_scrap_max_count)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                	showMsgDialog(DIALOG_WAIT);
                	NetDataManager.getInstance().reqGetAreaAddress(UserStatus.getInstance().getUserLocation(), false);
                	mSavingScrap = true;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
				}
			}).create();
			break;
			
		case DIALOG_EMAIL_IS_NOT_CONFIRMED:
			dialog = createAlert(R.string.msg_req_email_confirmed);
			break;
			
		case DIALOG_NO_MORE_SPACE:
			dialog = createAlert(R.string.msg_no_more_space);
			break;
			
		case DIALOG_UNKNOWN_LOCATION:
			dialog = createAlert(R.string.view_locunknown_entry);
			break;
			
		case DIALOG_CONFIRM_NEW_STAR:
			dialog = new HerbAlertDialogBuilder(this)
            .setMessage(R.string.menu_new_star_confirm)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
            		startActivity(NEW_STAR_ACTIVITY, 1, 0);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
				}
			}).create();
			break;
			
		// Accepting a refresh discards current data, pushes the newest GPS and WPS fixes into
		// UserStatus through changeUserLocation, and re-runs mode selection, which requests fresh
		// preview data.
		case DIALOG_CONFIRM_REFRESH:
			dialog = new HerbAlertDialogBuilder(this)
            .setMessage(R.string.msg_refresh_position)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                	
                	hideObjectMapView();
                	resetAllData();
                	unregisterLocationManager();
                	changeUserLocation();
                	mRefreshBtn.setVisibility(View.INVISIBLE);
                	if(mMenuPopupBtn.isSelected()){
                		showFilterMenu(true);
                	}
                	mNeedRefresh = false;
                	selectPreviewMode();
            	}
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
				}
			}).create();
			break;
			
		case DIALOG_LOGIN_ERROR:
			dialog = new HerbAlertDialogBuilder(this).setMessage(getString(R.string.login_fail))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					hideCurrentMsgDialog();
					startActivity(LOGIN_ACTIVITY, 0, 0);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
					startActivity(LOGIN_ACTIVITY, 0, 0);
				}
			}).create();
			break;
			
		// The message is built from mBarcodeResult at creation time, so it must be set before this
		// dialog is shown.
		case DIALOG_BARCODE_RESULT: {
			String title = "Barcode Result : " + mBarcodeResult;
            dialog = new HerbAlertDialogBuilder(this)
            .setMessage(title)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	hideCurrentMsgDialog();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					hideCurrentMsgDialog();
				}
			}).create();
			break;
		}
		
		}
		
		return dialog;
    }
	
	/**
	 * Hands the latest listener fixes to UserStatus and clears the user location and the HerbWPS
	 * fix, so the next mode selection recomputes the position; the local copies are then dropped.
	 */
	private void changeUserLocation(){
		UserStatus.getInstance().setGPSLocation(mGPSLocation, mGPSAccuracy);
		UserStatus.getInstance().setWPSLocation(mWPSLocation, mWPSAccuracy);
		UserStatus.getInstance().setHerbWPSLocation(null, 0);
		UserStatus.getInstance().setUserLocation(null);
		
		mGPSLocation = null;
		mWPSLocation = null;
	}
	
	/**
	 * Opens the search screen unless the main menu is animating; returning false keeps the default
	 * search UI from opening as well.
	 */
	@Override
	public boolean onSearchRequested() {
		if(!mMainMenuAnimating){
       		startActivity(SEARCH_ACTIVITY, 0, 0);
    	}
		return false;
	}
	
	/**
	 * Back is handled in priority order: leave star edit mode, leave snapshot mode, leave map
	 * zoom, else ask to exit. It is always consumed, so back never closes the activity directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
        	if(IsStarEditMode()){
        		startActivity(NEW_STAR_ACTIVITY, 3, 0);
        		result = true;
        	} else if(mPreviewIconLayout.isCaptureMode() && !mMapMode){
        		mButtonListener.onClick(mSnapshotBtn);
        		result = true;
        	} else if(mMapMode && mMapZoomMode){
        		mButtonListener.onClick(mBackToMap);
        		result = true;
        	} else {
        		showMsgDialog(DIALOG_CONFIRM_EXIT);
        		result = true;
        	}
        	break;
        	
		// The camera key toggles snapshot capture only in outdoor camera view, and only while the
		// snapshot button is enabled, meaning no capture is in progress.
		case KeyEvent.KEYCODE_CAMERA:{
			if(mPreviewMode == 2 && !mMapMode){
				if(mPreviewIconLayout.isCaptureMode()){
					if(mSnapshotBtn.isEnabled()){
						releaseSnapshotMode();
					}
				} else {
					if(mSnapshotBtn.isEnabled()){
						takeSnapshot();
					}
				}
			}
			result = true;
        	break;
		}
        	
		case KeyEvent.KEYCODE_MENU:{
    		if(mMainMenuAnimating){
    			result = false;
    		} else {
				if(mMenuPopupBtn.isSelected()){
					showMenu(false);
					mMenuPopupBtn.setSelected(false);
				} else {
					showMenu(true);
					mMenuPopupBtn.setSelected(true);
				}
				result = true;
    		}
			break;
		}
        	
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
        return result;
	}
	
	/**
	 * Guests (user id 0) cannot save. Below 20 scraps, the area address is requested first;
	 * update() then calls saveScrap on success or failure with mSavingScrap set. At 20 or more, a
	 * confirm dialog is shown first.
	 */
	private void reqSaveScrap(){
		if(mSnapshotImage != null){
			if(UserStatus.getInstance().getUserId() == 0){
				showMsgDialog(DIALOG_GUEST_SCRAP);
			} 
			else {
				if(ScrapActivity.getScrapCount(this) < 20){
					showMsgDialog(DIALOG_WAIT);
					NetDataManager.getInstance().reqGetAreaAddress(UserStatus.getInstance().getUserLocation(), false);
					mSavingScrap = true;
				} else {
					showMsgDialog(DIALOG_MAX_SCRAP_COUNT);
				}
			}
		}
	}
	
	public ViewfinderView getViewfinderView(){
		return mViewFinderView;
	}
	
	/**
	 * Routes every button click. Login and email-confirmed checks are applied before any create
	 * action.
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == mPreviewModeBtn){
				toggleMode();
			} else if(v == mMyObject){
				if(UserStatus.getInstance().getUserId() != 0){
					startActivity(OBJECT_INFO_ACTIVITY, 4, UserStatus.getInstance().getUserId());
				} else {
					showMsgDialog(DIALOG_REQ_LOGIN);
				}
			} else if(v == mMyScrapBtn){
				if(UserStatus.getInstance().getUserId() != 0){
					startActivity(SCRAP_ACTIVITY, 0, 0);
				} else {
					showMsgDialog(DIALOG_REQ_LOGIN);
				}
			} else if(v == mNewBDBtn){
				if(UserStatus.getInstance().getUserId() != 0){
					if(UserStatus.getInstance().getUserEmailConfirmState() != 1){
						showMsgDialog(DIALOG_EMAIL_IS_NOT_CONFIRMED);
					} else {
						createNewObject(true, mObjectId);
					}
				} else {
					showMsgDialog(DIALOG_REQ_LOGIN);
				}
			} else if(v == mNewSTBtn){
				if(UserStatus.getInstance().getUserId() != 0){
					if(UserStatus.getInstance().getUserEmailConfirmState() != 1){
						showMsgDialog(DIALOG_EMAIL_IS_NOT_CONFIRMED);
					} else {
						createNewObject(false, 0);
					}
				} else {
					showMsgDialog(DIALOG_REQ_LOGIN);
				}
			} else if(v == mNewStarBtn){
				if(UserStatus.getInstance().getUserId() != 0){
					if(UserStatus.getInstance().getUserEmailConfirmState() != 1){
						showMsgDialog(DIALOG_EMAIL_IS_NOT_CONFIRMED);
					} else {
						startActivity(NEW_STAR_ACTIVITY, 1, 0);
					}
				} else {
					showMsgDialog(DIALOG_REQ_LOGIN);
				}
			} else if(v == mNewStarOKBtn){
				if(GLRenderer.getInstance().hasNewStar()){
					startActivity(NEW_STAR_ACTIVITY, 2, 0);
				} else {
					startActivity(NEW_STAR_ACTIVITY, 3, 0);
				}
			} else if(v == mCloseStar){
				startActivity(NEW_STAR_ACTIVITY, 3, 0);
			} else if(v == mSettingsBtn){
				startActivity(SETTING_ACTIVITY, 0, 0);
			} else if(v == mFindBtn){
				startActivity(SEARCH_ACTIVITY, 0, 0);
			} else if(v == mMenuPopupBtn){
				if(!mMainMenuAnimating){
					if(mMenuPopupBtn.isSelected()){
						showMenu(false);
						mMenuPopupBtn.setSelected(false);
					} else {
						showMenu(true);
						mMenuPopupBtn.setSelected(true);
					}
				}
			} else if(v == mBuildingFilterBtn){
				mBuildingFilterBtn.setSelected(!mBuildingFilterBtn.isSelected());
				turnOffStarFilter();
				turnOffBarcodeFilter();
				changeFilter();
			} else if(v == mHumanFilterBtn){
				mHumanFilterBtn.setSelected(!mHumanFilterBtn.isSelected());
				turnOffStarFilter();
				turnOffBarcodeFilter();
				changeFilter();
			} else if(v == mStatueFilterBtn){
				mStatueFilterBtn.setSelected(!mStatueFilterBtn.isSelected());
				turnOffStarFilter();
				turnOffBarcodeFilter();
				changeFilter();
			} else if(v == mStarFilterBtn){
				if(mPreviewIconLayout.isCaptureMode()){
					releaseSnapshotMode();
				}
				toggleStarFilter();
			} else if(v == mBarcodeFilterBtn){
				if(mPreviewIconLayout.isCaptureMode()){
					releaseSnapshotMode();
				}
				toggleBarcodeFilter();
			} else if(v == mSnapshotBtn){
				if(mPreviewIconLayout.isCaptureMode()){
					releaseSnapshotMode();
				} else {
					takeSnapshot();
				}
			} else if(v == mSaveScrapBtn){
				SoundManager.getInstance().Play(R.raw.common_save);
				reqSaveScrap();
			} else if(v == mTickerBodyBtn){
				// The ticker body opens the ticker list when items exist; with an empty list and
				// no rebuild pending it opens the master object screen instead.
				if(mTickerList.size() != 0){
					startActivity(TICKER_LIST_ACTIVITY, 0, 0);
				} else if(!mResetTicker){
					startActivity(MASTER_OBJECT_ACTIVITY, 0, 0);
				}
			} else if(v == mTickerNameBtn){
				// The ticker item in view is found through the list index stored as the flip
				// view's tag; only ticker type 2 items open object info.
				if(mTickerList.size() != 0){
					View current = mFlipper.getCurrentView();
					int index = (Integer)current.getTag();
					TickerInfo info = mTickerList.get(index);
					if(info.mTickerType == 2){
						startActivity(OBJECT_INFO_ACTIVITY, info.mObjectType, info.mObjectId);
					}
				}
			} else if(v == mZoneView){
				// The zone banner opens the zone currently flipped into view, looked up by the
				// index tag that initZoneView or the zone animation listener set on that button.
				if(mZoneFlipper.getCurrentView() == mZoneBtn1){
					if(NetDataManager.getInstance().getPreviewZoneCount() != 0){
						int index = (Integer)mZoneBtn1.getTag();
						ZoneObject obj = NetDataManager.getInstance().getPreviewZoneList().get(index);
						startActivity(OBJECT_INFO_ACTIVITY, 3, obj.GetID());
					}
				} else if(mZoneFlipper.getCurrentView() == mZoneBtn2 && NetDataManager.getInstance().getPreviewZoneCount() != 0){
					int index = (Integer)mZoneBtn2.getTag();
					ZoneObject obj = NetDataManager.getInstance().getPreviewZoneList().get(index);
					startActivity(OBJECT_INFO_ACTIVITY, 3, obj.GetID());
				}
			} else if(v == mZoneBtn1){
				if(NetDataManager.getInstance().getPreviewZoneCount() != 0){
					int index = (Integer)mZoneBtn1.getTag();
					ZoneObject obj = NetDataManager.getInstance().getPreviewZoneList().get(index);
					startActivity(OBJECT_INFO_ACTIVITY, 3, obj.GetID());
				}
			} else if(v == mZoneBtn2){
				if(NetDataManager.getInstance().getPreviewZoneCount() != 0){
					int index = (Integer)mZoneBtn2.getTag();
					ZoneObject obj = NetDataManager.getInstance().getPreviewZoneList().get(index);
					startActivity(OBJECT_INFO_ACTIVITY, 3, obj.GetID());
				}
			} else if(v == mBackToMap){
				mObjectId = 0;
				hideObjectMapView();
			} else if(v == mRefreshBtn){
				showMsgDialog(DIALOG_CONFIRM_REFRESH);
			}
		}
	};
	
	/**
	 * Handles taps and focus changes from both icon layouts.
	 */
	private final CameraPreviewLayout.CameraPreviewLayoutDelegate mPreviewIconDelegate = new CameraPreviewLayout.CameraPreviewLayoutDelegate(){

		@Override
		public void onClickPreviewObjecIcon(View v, int id) {
			// Clicking an icon grabs a single preview frame through mPreviewCallback, which
			// freezes the image the same way a snapshot does.
			mBackupID = id;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
		
		@Override
		public void onClickObject(View v, int kind, int id, int index) {
			// kind 10 opens object info with type 4, kind 100 opens an event, kind 300 opens the
			// master object screen, and any other kind is passed to object info as its type.
			if(kind == 10){
				startActivity(OBJECT_INFO_ACTIVITY, 4, id);
			} else if(kind == 100){
				// A guest tapping an event is sent to login; the event id is kept in mEventID, so
				// onActivityResult can open the event after a successful login.
				if(UserStatus.getInstance().getUserId() == 0){
		       		mEventID = id;
		       		startActivity(LOGIN_ACTIVITY, 0, 0);
		       		HerbToastManager.getInstance().Show(R.string.msg_event_req_login, Toast.LENGTH_LONG);
	        	} else {
		       		mPreviewIconLayout.removeEventObject(id);
		       		ObjectManager.getInstance().removeEventObject(id);
		       		startActivity(EVENT_ACTIVITY, id, 0);
	        	}
			} else if(kind == 300){
				startActivity(MASTER_OBJECT_ACTIVITY, 0, 0);
			} else {
				startActivity(OBJECT_INFO_ACTIVITY, kind, id);
			}
		}

		@Override
		public void onClickInvalidBuildingObject(View v, int id) {
			showMsgDialog(DIALOG_NO_NAME_BUILDING);		
		}

		@Override
		public void onClickSnapshotBtn(View v) {
			if(!mPreviewIconLayout.isCaptureMode()){
				takeSnapshot();
			}
		}

		@Override
		public void onClickCreateNewIndoor(View v, int id) {
			createNewObject(true, id);
		}

		// A focused object of kind 1 with a non-zero id switches the create button to new-building
		// and remembers the id; anything else shows new-statue. In barcode mode the buttons are
		// left untouched.
		@Override
		public void onFocusObject(View v, int kind, int id) {
			if(id != 0 && kind == 1){
				if(!mBarcodeFilterBtn.isSelected()){
				  mNewBDBtn.setVisibility(View.VISIBLE);
					mNewSTBtn.setVisibility(View.INVISIBLE);
					mNewStarBtn.setVisibility(View.INVISIBLE);
					mObjectId = id;
				}
			} else {
				if(!mBarcodeFilterBtn.isSelected()){
					mNewBDBtn.setVisibility(View.INVISIBLE);
					mNewSTBtn.setVisibility(View.VISIBLE);
					mNewStarBtn.setVisibility(View.INVISIBLE);
				}
			}
		}

	};
	
	/**
	 * Called when object filtering completes. It closes the wait dialog, lets the map show icons,
	 * asks for indoor spaces of the first 50 buildings, and in outdoor mode puts the icons into
	 * the camera view.
	 */
	private final ObjectManager.ObjectManagerListener mObjectManagerListener = new ObjectManager.ObjectManagerListener(){
		@Override
		public void objectFilteringComplete() {
			
			// At most 50 building ids are sent; later buildings are skipped because the array has
			// fixed size.
			int buildingList[] = new int[50];
			int size = NetDataManager.getInstance().GetBuildingSize();
			int count = 0;
			for(int i = 0; i< size; i++){
				BuildingObject obj = NetDataManager.getInstance().GetBuilding(i);
				buildingList[count] = obj.GetID();
				count++;
				if(count >= 50){
					break;
				}
			}
			
			hideCurrentMsgDialog();
			mPreviewDataComplete = true;
			
			if(getMapActivity() != null){
				getMapActivity().setShowIcon(mPreviewDataComplete);
				getMapView().invalidate();
			}

			if(count != 0){
				NetDataManager.getInstance().reqIndoorSpaceList(buildingList, count);
				mReqIndoorList = true;
			}
			
			if(mPreviewMode == 2){
				createPreviewIcon();		
			} else if(mPreviewMode == 3){
				HerbToastManager.getInstance().Show(R.string.view_map_entry, Toast.LENGTH_SHORT);
			}		
		}
	};
	
	/**
	 * Turns orientation and accelerometer events into heading and elevation for the icon and star
	 * layers, and detects the flat-tilt gesture that opens map calibration.
	 */
	private final SensorEventListener mCompassListener = new SensorEventListener() {  
		public void onSensorChanged(SensorEvent event) { 
			// Sensor input is ignored while a snapshot is frozen, the map is visible, a help page
			// is open or the barcode scanner is active, so the view stays still in those states.
			if(!mPreviewIconLayout.isCaptureMode() && mMapParent.getVisibility() != View.VISIBLE && !HelpPageManager.getInstance().isHelpPageExist() && !mBarcodeFilterBtn.isSelected()){
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
				{
					// mRoll follows the roll value only until it reaches 15 degrees, then stays
					// there; a later drop below 15 can then be recognised as tilting down.
					if(mRoll < 15.0f && !mRollUp){
						mRoll = event.values[2];
					}
					
					// Raising the device above 70 degrees re-arms the tilt shortcut, which disarms
					// itself each time it fires.
					if(event.values[2] > 70.0f){
						mSkipRollValue = false;
					}
					
					// Tilting the device down flat opens the map calibration screen
					if(!mBarcodeFilterBtn.isSelected() && !mStarFilterBtn.isSelected() && mPreviewMode == 2 && mCurrentDialog == DIALOG_NONE && 
							event.values[2] < 15.0f && !mRollUp && mRoll >= 15.0f && !mSkipRollValue){
						startActivity(MAP_ACTIVITY, 0, 0);
						mSkipRollValue = true;
						SoundManager.getInstance().Play(R.raw.calib_location);
					} else {
						// Roll gets a fixed +3 degree adjustment, capped at exactly 90 above 87;
						// for example 50 becomes 53, and 88 becomes 90.
						if(event.values[2] > 87.0f){
							event.values[2] = 90.0f;
						} else {
							event.values[2] += 3.0f;
						}
						
						// The heading is shifted by 90 degrees; it can exceed 360 at this point
						// and is wrapped only after the map correction is computed.
						float compass = event.values[0] + 90.0f;

						// Once roll passes 80 after map calibration, the listener waits one
						// second, then derives a heading correction from the map compass value;
						// without a map value in outdoor mode it gives up.
						if(event.values[2] > 80.0f && mApplyMapCompassValue){
							if(mPreviewMode == 2 && UserStatus.getInstance().getMapCompassValue() != 0.0f){
								if(mCompassTime == null){
									mCompassTime = new Date();
								} else {
									Date time = new Date();
									if(time.getTime() - mCompassTime.getTime()  > 1000){
										// Difference between the map heading and the sensor
										// heading, normalised to [-180, 180]. For example 10 - 350
										// = -340 becomes 20 and is accepted. Differences beyond
										// ±30 degrees are taken as unreliable and give 0.
										float value = UserStatus.getInstance().getMapCompassValue() - compass;
										
										if(value > 180.0f){
											value -= 360.0f;
										} else if(value < -180.0f){
											value += 360.0f;
										}
										
										if(value < -30.0f){
											value = 0.0f;
										} else if(value > 30.0f){
											value = 0.0f;
										}
										
										mCompassAccuracy = value; 
										mCompassTime = null;
										mApplyMapCompassValue = false;
									}
								}
							} else {
								mApplyMapCompassValue = false;
							}
						}
						
						// For example a raw azimuth of 300 gives 390 here, which wraps to 30.
						if(compass > 360.0f){
							compass -= 360.0f;
						}
						
						// Rolled-up devices pass roll minus 90 as elevation, others pass its
						// negation; the else branch runs in outdoor mode, or in indoor mode with
						// the star filter, because && binds tighter than ||.
						if(mRollUp){
							updateCompass(mCompassCalValue + compass + mCompassAccuracy, event.values[2] - 90.0f);
						} else if(mPreviewMode == 2 || mPreviewMode == 3 && mStarFilterBtn.isSelected()){
							updateCompass(mCompassCalValue + compass + mCompassAccuracy, -(event.values[2] - 90.0f));
						}
					}
				}
				
				if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				{
					// A positive z acceleration clears mRollUp and any other value sets it; this
					// picks the elevation sign used above.
					if(event.values[2] > 0){
						mRollUp = false;
					} else {
						mRollUp = true;
					}
				} 
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};	
	
	/**
	 * Adds the visible objects to the camera icon layer and starts downloads for event images that
	 * have URLs but no loaded images; imageDownloadComplete refreshes each icon as it arrives.
	 */
	private void createPreviewIcon(){
		mPreviewIconLayout.addObjectList(ObjectManager.getInstance().getVisibleObjectList());
		ArrayList<EventObject> events = NetDataManager.getInstance().getEventList();
		for(EventObject obj : events){
			if(obj.getImageUrlList().size() != 0 && obj.getImageList().size() == 0){
				mObjectImageDownloader.reqDownload(obj);
			}
		}
	}
	
	/**
	 * Starts the show or hide animation only on a real visibility change; mMainMenuAnimating
	 * blocks menu toggles until PreviewAnimationlistener clears it, and hide sets INVISIBLE only
	 * when the animation ends.
	 */
	private void showMainMenu(boolean show){
		if(show){
			if(mMainMenu.getVisibility() == View.INVISIBLE){
				Animation ani = AnimationUtils.loadAnimation(this, R.anim.mainmenu_popup_show_ani);
				ani.setAnimationListener(new PreviewAnimationlistener(PreviewAnimationlistener.ANI_TYPE_MAINMENU_SHOW));
				mMainMenu.setVisibility(View.VISIBLE);
				mMainMenu.startAnimation(ani);
				mMainMenuAnimating = true;
			}
		} else {
			if(mMainMenu.getVisibility() == View.VISIBLE){
				Animation ani = AnimationUtils.loadAnimation(this, R.anim.mainmenu_popup_hide_ani);
				ani.setAnimationListener(new PreviewAnimationlistener(PreviewAnimationlistener.ANI_TYPE_MAINMENU_HIDE));
				mMainMenu.startAnimation(ani);
				mMainMenuAnimating = true;
			}
		}
	}
	
	private void showFilterMenu(boolean show){
		if(show){
			if(mFilterMenu.getVisibility() == View.INVISIBLE){
				Animation ani = AnimationUtils.loadAnimation(this, R.anim.filtermenu_show_ani);
				ani.setAnimationListener(new PreviewAnimationlistener(PreviewAnimationlistener.ANI_TYPE_FILTER_MENU_SHOW));
				mFilterMenu.setVisibility(View.VISIBLE);
				mFilterMenu.startAnimation(ani);
				mFilterMenuAnimating = true;
			}
		} else {
			if(mFilterMenu.getVisibility() == View.VISIBLE){
				Animation ani = AnimationUtils.loadAnimation(this, R.anim.filtermenu_hide_ani);
				ani.setAnimationListener(new PreviewAnimationlistener(PreviewAnimationlistener.ANI_TYPE_FILTER_MENU_HIDE));
				mFilterMenu.startAnimation(ani);
				mFilterMenuAnimating = true;
			}
		}
	}
	
	/**
	 * The filter menu follows the main menu, except while the unknown-location panel is visible.
	 */
	private void showMenu(boolean show){
		showMainMenu(show);
		if(mUnknownLocation.getVisibility() == View.INVISIBLE){
			showFilterMenu(show);
		}
	}
	
	private void showCompassCalibratinoView(boolean show){
		if(show){
			if(mCompassView.getVisibility() == View.INVISIBLE){
				mCompassView.setVisibility(View.VISIBLE);
				Animation ani = AnimationUtils.loadAnimation(this, R.anim.filtermenu_show_ani);
				mCompassView.startAnimation(ani);
			}
		} else {
			mCompassView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * In barcode mode touches go to the default handler, and in star edit mode to the GL renderer.
	 * Otherwise a horizontal drag in outdoor mode adjusts the manual compass calibration.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		
		if(mBarcodeFilterBtn.isSelected()){
			result = super.onTouchEvent(event);
		} else if(IsStarEditMode()){
			result = GLRenderer.getInstance().onTouch(event);
		} else if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(mPreviewMode == 2){
				mCompassCalibration = true;
			}
			result = true;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(mStarFilterBtn.isSelected()){
				result = true;
			} else if(!mCompassCalibration){
				result = true;
			} else {
	        	// Uses only the last historical sample of this move batch; a batch without history
	        	// is consumed without change.
	        	int count = event.getHistorySize(); 
	        	if(count == 0){
	        		result = true;
	        	} else {
	        		float preX = event.getHistoricalX(count - 1);
	        		float x = event.getX();
	        		float offset = Math.abs(preX - x);
	        		// Movement under 0.5 px is ignored. The change is half the distance, capped at
	        		// 5 degrees per event, and dragging left raises the calibration. For example a
	        		// 30 px move to the left adds 5, and a 4 px move to the right subtracts 2.
	        		if(offset >= 0.5){
	        			offset /= 2.0f;
	        			if(offset > 5.0f){
	        				offset = 5.0f;
	        			}
	        			if(x < preX){
	        				if(mCompassCalValue < 90.0f){
	        					mCompassCalValue += offset;
	        					if(mCompassCalValue > 90.0f){
	        						mCompassCalValue = 90.0f;
	        					}
	        					
    		        			showCompassCalibratinoView(true);
    		        			mCompassView.setValue(mCompassCalValue);
    		        			UserStatus.getInstance().setCalibrationCompass(mCompassCalValue);
	        				}
	        			} else if(x > preX) {
	        				if(mCompassCalValue > -90.0f){
	    	        			mCompassCalValue -= offset;
	    	        			
	    	        			if(mCompassCalValue < -90.0f){
	    	        				mCompassCalValue = -90.0f;
	    	        			}
	    	        			
		        				showCompassCalibratinoView(true);
		        				mCompassView.setValue(mCompassCalValue);
		        				UserStatus.getInstance().setCalibrationCompass(mCompassCalValue);
	        				}
	        			}
	        		}
	        		result = true;
	        	}
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			mCompassCalibration = false;
			showCompassCalibratinoView(false);
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}
		return result; 
	}

	/**
	 * Opens the default camera only when none is held, so repeated resumes do not reopen it.
	 */
	private void createCameraDevice(){
		if(mCamera == null){
			mCamera = Camera.open();
			SmartLog.getInstance().i(TAG, "Open Camera Device");
		}
	}
	
	/**
	 * Removes any pending one-shot callback before stopping and releasing, so no frame is
	 * delivered to a released camera.
	 */
	private void releaseCameraDevice(){
		if(mCamera != null){
			mCamera.setOneShotPreviewCallback(null);
			stopCameraPreview();
			mCamera.release();
			mCamera = null;
			SmartLog.getInstance().i(TAG, "Release Camera Device");
		}
	}
	
	/**
	 * Needs an open camera and a holder from surfaceChanged. The frame rate is set to 5 before
	 * device-specific parameters are applied. If preview cannot start, a message is shown and the
	 * activity finishes.
	 */
	private void startCameraPreview(){
		if(mCamera != null && !mCameraPreviewing && mHolder != null){
			mCameraPreviewing = true;
			Camera.Parameters previewParams = mCamera.getParameters();
			previewParams.setPreviewFrameRate(5);
			mCamera.setParameters(previewParams);
			CameraUtil.setCameraParameter(this, mCamera);
			try{
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				// Barcode scanning resumes with the preview when that filter is active, because
				// stopping the preview also stops scanning.
				if(mBarcodeFilterBtn.isSelected()){
					startBarcodeAutoFocus();
					startBarcodePreviewCallback();
				}
			} catch(Exception e){
				HerbToastManager.getInstance().Show(R.string.msg_failure_to_start_preview, Toast.LENGTH_LONG);
				finish();
			}
			SmartLog.getInstance().i(TAG, "Start Camera preview");
		}
	}
	
	/**
	 * Scanning is stopped before the preview, so no autofocus or decode callback runs on a stopped
	 * camera.
	 */
	private void stopCameraPreview(){
		if(mCamera != null && mCameraPreviewing){
			mCameraPreviewing = false;
			stopScanning();
			mCamera.stopPreview();
			SmartLog.getInstance().i(TAG, "Stop camera preview");
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * The holder is cleared, so startCameraPreview does nothing until the next surfaceChanged.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCameraPreview();
		releaseCameraDevice();
		mHolder = null;
	}

	/**
	 * The camera preview cannot start before this first call provides a holder.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mHolder = holder;
		startCameraPreview();
		mViewFinderView.invalidate();
	}
	
	/**
	 * Shows up to two zone names: two or more zones fill both buttons and start flipping, one zone
	 * fills only the first button, and none hides the banner. The tags hold list indices for click
	 * handling and rotation.
	 */
	private void initZoneView(){
		int zoneCnt = NetDataManager.getInstance().getPreviewZoneCount();
		ArrayList<ZoneObject> list = NetDataManager.getInstance().getPreviewZoneList();
		
		mZoneView.setVisibility(View.VISIBLE);
		
		if(zoneCnt >= 2){
			mZoneBtn1.setText(list.get(0).GetName());
			mZoneBtn1.setTag(new Integer(0));
			mZoneBtn2.setText(list.get(1).GetName());
			mZoneBtn2.setTag(new Integer(1));
			
			mZoneFlipper.startFlipping();
		} else if(zoneCnt == 1){
			mZoneBtn1.setText(list.get(0).GetName());
			mZoneBtn1.setTag(new Integer(0));
		} else {
			mZoneView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs a 120-second cycle on its own Timer. If there was no interaction during a cycle,
	 * location updates stop and the wake lock is released; otherwise the flag is cleared and a new
	 * cycle starts.
	 */
	private void startUserInteractionTimer(){
		if(mUserInteractionTimer != null){
			mUserInteractionTimer.cancel();
		}
		
		mUserInteractionTimer = new Timer();
		mUserInteractionTimer.schedule(new TimerTask(){
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
						if(!mUserInteraction){
							unregisterLocationManager();
							releaseWakeLock();
							mUserInteractionTimer.cancel();
							mUserInteractionTimer = null;
						} else {
							mUserInteraction = false;
							startUserInteractionTimer();
						}
					}
				});
			}
		}, USER_INTERACTION_TIME);
	}
	
	private void startRefreshTimer(){
		
	}
	
	/**
	 * Receives NetDataManager state changes. The matching branch reacts to each completed or
	 * failed request.
	 */
	@Override
	public void update(iSubject s){
		String state = s.getState();
		
		if(state == "BDSTATE_PREIVEW") // preview complete
		{
			SoundManager.getInstance().Play(R.raw.preview_enter);
			
			mInitComplete = true;
			Log.i(TAG, "Preview data complete. " + new Date().toString());
			
			// Preview data arrived: buildings, humans, statues and events are registered with
			// ObjectManager and filtered; zones and location tracking start, and mLastUpdateTime
			// becomes the reference for refresh timing.
			ArrayList<BuildingObject> blist = NetDataManager.getInstance().getPreviewBuildingList();
			for(BuildingObject obj : blist){
				ObjectManager.getInstance().addObject(obj);
			}
			
			ArrayList<HumanObject> hlist = NetDataManager.getInstance().getPreviewHumanList();
			for(HumanObject obj : hlist){
				ObjectManager.getInstance().addObject(obj);
			}
			
			ArrayList<StatueObject> slist = NetDataManager.getInstance().getPreviewStatueList();
			for(StatueObject obj : slist){
				ObjectManager.getInstance().addObject(obj);
			}
			
			ArrayList<EventObject> elist = NetDataManager.getInstance().getEventList();
			for(EventObject obj : elist){
				ObjectManager.getInstance().addObject(obj);
			}
			
			ObjectManager.getInstance().filteringObject();
			
			initZoneView();
			registerLocationManager();
			mLastUpdateTime = new Date();
		}else if(state == "BDSTATE_PREIVEW_ERROR"){
			Integer err = NetDataManager.getInstance().getError();
			
			if(err == 1) {
				Log.e(TAG, "NERR_PREVIEW_REQUEST_FAIL");
			}
			else if (err == 3) {
				Log.e(TAG, "NERR_PREVIEW_PARSE_FAIL");
			}
			else if(err == 4){
				Log.e(TAG, "NERR_PREVIEW_DATA_FAIL");
			}
			
			hideCurrentMsgDialog();
			showMsgDialog(DIALOG_NETWORK_ERROR);
		}
		else if(state == "BDSTATE_BUILDING_INFO") // indoor info complete
		{
			int bdId = NetDataManager.getInstance().getParam();
			BuildingObject bo = NetDataManager.getInstance().GetBuildingByID(bdId);
			Log.v(TAG, "Building info for " + bdId + " complete");
			
			ArrayList<String> tagList = bo.GetTag();
			for(int i = 0; i < tagList.size(); i++){
				Log.v(TAG, "tag(" + i + "):" + tagList.get(i));
			}
			
			hideCurrentMsgDialog();
		} 
		else if(state == "BDSTATE_BUILDING_INFO_ERROR") {
			Integer err = NetDataManager.getInstance().getError();
			if(err != 3){
				err.intValue();
			}
			hideCurrentMsgDialog();
			
			showMsgDialog(DIALOG_NETWORK_ERROR);
		}
		else if(state == "BDSTATE_SHAPE_INFO")
		{
		}
		else if(state == "BDSTATE_SHAPE_INFO_ERROR") {
		} 
		else if(state == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE")
		{
		}
		else if (state == "NETWORK_S_INDOOR_LIST_COMPLETE"){
			// Builds the ticker request from visible objects, at most 120 entries. Types 4 and 8
			// add themselves; a type 1 building adds up to five of its indoor objects. For example
			// a building with eight indoor objects contributes five.
			if(mReqIndoorList){
				mReqIndoorList = false;
				if(mPreviewMode == 2 || mPreviewMode == 3){
					HerbObject list[] = ObjectManager.getInstance().getVisibleObjectList();
					int count = list.length;
					
					int idList[] = new int[120];
					int typeList[] = new int[120];
					int idCount = 0;
					for(int i = 0; i < count && idCount < 120; i++){
						if(list[i].GetType() == 4){
							idList[idCount] = list[i].GetID();
							typeList[idCount] = list[i].GetType();
							idCount++;
						} else if(list[i].GetType() == 1){
							ArrayList<IndoorObject> indoorList = ((BuildingObject)list[i]).getIndoorList();
							int maxCnt = 0;
							
							int indoorCnt = indoorList.size();
							for(int j = 0; j < indoorCnt && idCount < 120; j++){
								HerbObject obj = indoorList.get(j);
								
								maxCnt++;
								idList[idCount] = obj.GetID();
								typeList[idCount] = obj.GetType();
								idCount++;
								
								// The check runs after adding, so the loop stops once the fifth
								// indoor object has been added.
								if(maxCnt > 4){
									break;
								}
							}
						} else if(list[i].GetType() == 8){
							idList[idCount] = list[i].GetID();
							typeList[idCount] = list[i].GetType();
							idCount++;
						}
					}
					NetDataManager.getInstance().reqTickerList(idList, typeList, idCount);
				}
			}
		} else if (state == "NETWORK_S_INDOOR_LIST_FAIL"){
			hideCurrentMsgDialog();
		} else if(state == "NETWORK_S_TICKER_INFO_COMPLETE"){
			Log.i(TAG, "Ticker list complete");
			
			resetTicker();
		} else if(state == "NETWORK_S_TICKER_INFO_FAIL"){

		} else if(state == "NETWORK_S_STAR_LIST_COMPLETE"){
			// Marks the user's own star in the renderer when its id matches the user id, and adds
			// every star the renderer reports as visible; addObject returning true is what puts it
			// into the icon layer.
			Log.i(TAG, "Star List Success!!!");
			mHasMyStar = false;
			int cnt = NetDataManager.getInstance().GetMyStarSize();
			for(Integer i = 0; i < cnt; ++i){
				MyStarObject obj = NetDataManager.getInstance().getMyStarByIndex(i);
				
				if(obj.GetID() == UserStatus.getInstance().getUserId()){
					GLRenderer.getInstance().SetMyStar(obj.Ra(), obj.Dec());
					mHasMyStar = true;
					UserStatus.getInstance().SetHasMyStar(true);
				}
				
				if(GLRenderer.getInstance().IsVisable(obj.Ra(), obj.Dec()))
				{
					if(ObjectManager.getInstance().addObject(obj)){
						mPreviewIconLayout.addObject(obj);
					}
				}
			}
			changeFilter();
		} else if(state == "NETWORK_S_NEW_STAR_LIST_FAIL"){
			Log.e(TAG, "Star List Fail!!!");
		} else if(state == "NETWORK_S_INDOOR_PREVIEW_COMPLETE"){
			// For indoor or unknown-location mode with a selected building, shows that building,
			// then requests tickers for up to 30 of its indoor ids, all sent with type 2.
			if((mPreviewMode == 3 || mPreviewMode == 4) && mObjectId != 0){
				BuildingObject obj = NetDataManager.getInstance().GetBuildingByID(mObjectId);
				mPreviewIconLayout.addObject(obj);
				
				mPreviewIconLayout.rebuildObjectViews();
				
				initZoneView();
				int idList[] = new int[30];
				int typeList[] = new int[30];
				int idCount = 0;
				
				for(int i = 0; i < obj.GetIndoorCount() && idCount < 30; i++){
					int id = obj.GetIndoorID(i);
					idList[idCount] = id;
					typeList[idCount] = 2;
					idCount++;
				}
				
				NetDataManager.getInstance().reqTickerList(idList, typeList, idCount);
			}
			hideCurrentMsgDialog();
		} else if(state == "NETWORK_S_INDOOR_PREVIEW_FAIL"){
			hideCurrentMsgDialog();
		} else if(state == "NETWORK_S_GET_AREA_COMPELTE"){
			// Continues the scrap save only when this request came from reqSaveScrap or the
			// max-count dialog; the failure branch saves with an empty address.
			if(mSavingScrap){
				hideCurrentMsgDialog();
				mTmpAddr = (String)NetDataManager.getInstance().getResultData();
				saveScrap();
				mSavingScrap = false;
			}
		}  else if(state == "NETWORK_S_GET_AREA_FAIL"){
			if(mSavingScrap){
				hideCurrentMsgDialog();
				mTmpAddr = "";
				saveScrap();
				mSavingScrap = false;
			}
		} else if(state == "NETWORK_S_GET_LOCATION_COMPLETE"){
			SmartLog.getInstance().i(TAG, "STATE_GET_LOCATION_COMPLETE");
			hideCurrentMsgDialog();
			
			HerbToastManager.getInstance().Show(R.string.msg_cali_location, Toast.LENGTH_LONG);
			selectPreviewMode();
		} else if(state == "NETWORK_S_GET_LOCATION_FAIL"){
			SmartLog.getInstance().i(TAG, "STATE_GET_LOCATION_FAIL");
			hideCurrentMsgDialog();
			selectPreviewMode();
		} else if(state == "NETWORK_S_AUTH_SUCCESS"){
			if(!mOnPause){
				UserStatus.getInstance().setUserIdString(SettingInfoActivity.getUserName(this));
				hideCurrentMsgDialog();
				startPreview();
			}
		} else if(state == "NETWORK_S_AUTH_FAIL"){
			if(!mOnPause){
				hideCurrentMsgDialog();
				showMsgDialog(DIALOG_LOGIN_ERROR);
			}
		}
		
	}
	
	/**
	 * Brings the create buttons, the snapshot button, the refresh button and the map visibility
	 * into line with the selected filters. It then pushes the filter masks to every view and
	 * reschedules the ticker.
	 */
	private void changeFilter(){
		int filter = 0;

		// In a frozen camera snapshot, save is offered only for a non-star capture that has not
		// been saved yet, and all create buttons are hidden.
		if(mPreviewIconLayout.isCaptureMode() && !mMapMode){
			if(mStarFilterBtn.isSelected()){
				mSaveScrapBtn.setVisibility(View.INVISIBLE);
			}else if(mScrapComplete){
				mSaveScrapBtn.setVisibility(View.INVISIBLE);
			} else {
				mSaveScrapBtn.setVisibility(View.VISIBLE);
			}
			
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.INVISIBLE);
			mNewStarBtn.setVisibility(View.INVISIBLE);
		}

        // The barcode and star filters both hide the map, since they work on the camera image; the
        // refresh button stays hidden in either of them.
        if(mBarcodeFilterBtn.isSelected()){
        	if(mNeedRefresh){
            	mRefreshBtn.setVisibility(View.INVISIBLE);
            }
			if(mMapMode){
				showMapView(false);
			}
			
			mSnapshotBtn.setVisibility(View.INVISIBLE);
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.INVISIBLE);
			mNewStarBtn.setVisibility(View.INVISIBLE);
        } else if(mStarFilterBtn.isSelected()){
        	// never show refresh button in star filter, show new star button instead
        	if(mNeedRefresh){
            	mRefreshBtn.setVisibility(View.INVISIBLE);
            }
        	
			if(mMapMode){
				showMapView(false);
			}
			
			mSnapshotBtn.setVisibility(View.VISIBLE);
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.INVISIBLE);
			mNewStarBtn.setVisibility(View.VISIBLE);
        } else {
        	if(mNeedRefresh){
            	mRefreshBtn.setVisibility(View.VISIBLE);
            }
			if(mMapMode){
				showMapView(true);
				mSnapshotBtn.setVisibility(View.INVISIBLE);
				
				if(mMapZoomMode){
					mNewBDBtn.setVisibility(View.INVISIBLE);
					mNewSTBtn.setVisibility(View.VISIBLE);
					mNewStarBtn.setVisibility(View.INVISIBLE);
				} else {
					mNewBDBtn.setVisibility(View.INVISIBLE);
					mNewSTBtn.setVisibility(View.INVISIBLE);
					mNewStarBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				mSnapshotBtn.setVisibility(View.VISIBLE);
				mNewBDBtn.setVisibility(View.INVISIBLE);
				mNewSTBtn.setVisibility(mPreviewIconLayout.isCaptureMode() ? View.INVISIBLE : View.VISIBLE);
				mNewStarBtn.setVisibility(View.INVISIBLE);
			}
        }
        
		// The icon filter uses bits 1, 2, 4 and 8 for building, human, statue and star; the map
		// filter omits the star bit. For example building plus star gives an icon mask of 9 and a
		// map mask of 1.
		int mapFilter = 0;

		if(mBuildingFilterBtn.isSelected()){
			filter |= 1;
			mapFilter |= 1;
			mObjectPreviewView.showObjects(1);
		}
		
		if(mHumanFilterBtn.isSelected()){
			filter |= 2;
			mapFilter |= 2;
			mObjectPreviewView.showObjects(2);
		}
		
		if(mStatueFilterBtn.isSelected()){
			filter |= 4;
			mapFilter |= 4;
			mObjectPreviewView.showObjects(4);
		}
		
		if(mStarFilterBtn.isSelected()){
			filter |= 8;
		}
		
		mPreviewIconLayout.setFilter(filter);
		mObjectMapView.setFilter(mapFilter);
		
    	if(getMapActivity() != null){
    		getMapActivity().setFilter(mapFilter);
    	}
    	
		resetTicker();
	}
	
	/**
	 * Runs the JPEG encoding and scrap building on ScrapSaveThread, with the wait dialog up until
	 * it posts back.
	 */
	private void saveScrap(){
		if(mSnapshotImage != null){
			showMsgDialog(DIALOG_WAIT);
			new ScrapSaveThread(this).start();
		}
	}
	
	/**
	 * Closes the wait dialog and opens the save screen, which returns to onActivityResult with
	 * SAVE_SCRAP_ACTIVITY.
	 */
	private void scrapSaveComplete(boolean success){
		hideCurrentMsgDialog();
		startActivity(SAVE_SCRAP_ACTIVITY, 0, 0);
	}
	
	/**
	 * Only outdoor mode switches between camera and map. Entering the map drops any snapshot,
	 * zoom, barcode and star state. Returning to the camera offers save again for an unsaved
	 * capture.
	 */
	private void toggleMode(){
		if(mPreviewMode == 2){
			if(!mMapMode){
				HerbToastManager.getInstance().Show(R.string.view_map_entry, Toast.LENGTH_LONG);
				showMapView(true);
				mSaveScrapBtn.setVisibility(View.INVISIBLE);
				mSnapshotBtn.setVisibility(View.INVISIBLE);
				mPreviewModeBtn.setBackgroundResource(R.drawable.btn_drawable_preview_camera);
				mMapMode = true;
				hideObjectMapView();
				
				mObjectPreviewView.removeAll();
				
				releaseSnapshotMode();
				
				if(mBarcodeFilterBtn.isSelected()){
					toggleBarcodeFilter();
				}
				
				if(mStarFilterBtn.isSelected()){
					toggleStarFilter();
				}
				
			} else {
				showMapView(false);
				if(mPreviewIconLayout.isCaptureMode() && !mScrapComplete){
		    		mSaveScrapBtn.setVisibility(View.VISIBLE);
		    	}
				mMapMode = false;
				mPreviewModeBtn.setBackgroundResource(R.drawable.btn_drawable_preview_map);
				mSnapshotBtn.setVisibility(View.VISIBLE);
				
				mObjectPreviewView.removeAll();
			}
		}
	}
	
	/**
	 * Showing the map stops the camera preview and lets the screen sleep; hiding it restarts the
	 * preview and holds the wake lock. Nothing changes when visibility is already as requested.
	 */
	private void showMapView(boolean show){
		if(show){
			if(mMapParent.getVisibility() == View.INVISIBLE){
				mMapParent.setVisibility(View.VISIBLE);
				
				if(mCamera != null){
					stopCameraPreview();
					releaseWakeLock();
				}
			}
			
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.INVISIBLE);
			mNewStarBtn.setVisibility(View.INVISIBLE);
		} else {
			if(mMapParent.getVisibility() == View.VISIBLE){
				mMapParent.setVisibility(View.INVISIBLE);
				
				if(mCamera != null){
					startCameraPreview();
					acquireWakeLock();
				}
			}
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.VISIBLE);
			mNewStarBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	// with crop image
	private void showObjectMapView(int x, int y, int objX, int objY){
		// Crops a patch of a quarter of the map size around the tapped point from the map's
		// drawing cache, shows it enlarged in mObjectMapView, and places the objects at their
		// scaled positions in mObjectPreviewView.
		if(!mMapZoomMode){
			mMapZoomMode = true;
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.VISIBLE);
			mNewStarBtn.setVisibility(View.INVISIBLE);
			
			if(mMapParent.getVisibility() == View.VISIBLE){
				MapModeActivity activity = getMapActivity();
				View wrapper = activity.getMapWrapperView();
				if(wrapper != null){
					// The map is put in cropping mode only while its drawing cache is built, so
					// the snapshot reflects that mode.
					activity.setCroppingMap(true);
					wrapper.buildDrawingCache();
					Bitmap image = wrapper.getDrawingCache();
					activity.setCroppingMap(false);
					
					int width = mMapParent.getWidth(); 
					int height = mMapParent.getHeight();
					
					// The patch is clamped to stay inside the view. For example, with a width of
					// 480 the patch is 120 wide: a tap at x 30 gives left 0, and a tap at x 450
					// gives left 360.
					int imageWidth = width / 4;
					int imageHeight = height / 4;

					int left;
					if(x - imageWidth / 2 < 0){
						left = 0;
					} else if(x + imageWidth / 2 > width - 1){
						left = width - imageWidth;
					} else {
						left = x - imageWidth / 2;
					}
					
					int top;
					if(y - imageHeight / 2 < 0){
						top = 0;
					} else if(y + imageHeight / 2 > height - 1){
						top = height - imageHeight;
					} else {
						top = y - imageHeight / 2;
					}
					
					MapView map = getMapView();
					Projection projection = map.getProjection();
					// The map can be larger than its parent, so half the size difference is added
					// before converting the patch centre to a geo point.
					int offsetX = (map.getWidth() - mMapParent.getWidth()) / 2; 
					int offsetY = (map.getHeight() - mMapParent.getHeight()) / 2;
					mObejctMapViewCenter = projection.fromPixels(offsetX + left + imageWidth / 2, offsetY + top + imageHeight / 2);

					BitmapDrawable drawable = new BitmapDrawable(Bitmap.createBitmap(image, left, top, imageWidth, imageHeight));
					wrapper.destroyDrawingCache();
					
					mObjectMapView.setBackgroundDrawable(drawable);
					// The factor of 4 matches the quarter-size crop when passing the patch origin
					// to the enlarged view.
					mObjectMapView.setPoint((left + offsetX)*4, (offsetY + top)*4);
					mObjectMapView.setVisibility(View.VISIBLE);
					
					ArrayList<ObjectMapView.ObjectPosition> list = mObjectMapView.getObjectPositionList();
					for(ObjectMapView.ObjectPosition pos : list){
						mObjectPreviewView.addObject(pos._obj, pos._pos.x, pos._pos.y);
						mObjectPreviewView.requestLayout();
					}

					if(!mBuildingFilterBtn.isSelected()){
						mObjectPreviewView.hideObjects(1);
					}
					if(!mHumanFilterBtn.isSelected()){
						mObjectPreviewView.hideObjects(2);
					}
					if(!mStatueFilterBtn.isSelected()){
						mObjectPreviewView.hideObjects(4);
					}
					
					mBackToMap.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Undoes showObjectMapView: clears the objects, recycles the cropped bitmap and clears the
	 * zoom centre, so new statues fall back to the user location.
	 */
	private void hideObjectMapView(){
		if(mMapZoomMode){
			mMapZoomMode = false;
			mObjectPreviewView.removeAll();
			
			BitmapDrawable d = (BitmapDrawable)mObjectMapView.getBackground();
			if(d != null){
				d.getBitmap().recycle();
			}
			
			mObjectMapView.setBackgroundDrawable(null);
			mObjectMapView.setVisibility(View.INVISIBLE);
			mObjectMapView.removeOverlay();
			
			mBackToMap.setVisibility(View.INVISIBLE);
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.INVISIBLE);
			mNewStarBtn.setVisibility(View.INVISIBLE);
			
			mObejctMapViewCenter = null;
		}
	}
	
	/**
	 * All touches are swallowed while a snapshot frame is being captured, so no button can change
	 * state before mPreviewCallback finishes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if( mTakingSnapshot ) {
	    	return true;
	    } else {
	    	return super.dispatchTouchEvent(ev);
	    }
	} 
	
	/**
	 * Leaves star mode without restoring the backed-up filters, because the caller has just chosen
	 * an object filter itself.
	 */
	private void turnOffStarFilter(){
		if(mStarFilterBtn.isSelected()){
			if(mPreviewIconLayout.isCaptureMode()){
				releaseSnapshotMode();
			}
			GLRenderer.getInstance().Show(false);
			mStarFilterBtn.setSelected(false);
		}
	}
	
	private void turnOffBarcodeFilter(){
		if(mBarcodeFilterBtn.isSelected()){
			stopScanning();
			mSnapshotBtn.setVisibility(View.VISIBLE);
			mViewFinderView.setVisibility(View.INVISIBLE);
			mViewFinderText.setVisibility(View.INVISIBLE);
			mFocusView.setVisibility(View.VISIBLE);
			mBarcodeFilterBtn.setSelected(false);
		}
	}
	
	/**
	 * Enters capture mode. A camera capture requests one preview frame and disables the button
	 * until mPreviewCallback runs. A star capture freezes the GL view at once and counts as
	 * already saved, so no save button appears.
	 */
	private void takeSnapshot(){
		mSnapshotBtn.setEnabled(false);
		SoundManager.getInstance().Play(R.raw.scrap_enter);
		mPreviewIconLayout.setCaptureMode(true);
		
		if(!mStarFilterBtn.isSelected()){
			mSaveScrapBtn.setVisibility(View.VISIBLE);
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
			mScrapComplete = false;
			mTakingSnapshot = true;
		} else {
			GLRenderer.getInstance().SetCaptureMode(true);
			mSnapshotBtn.setEnabled(true);
			mScrapComplete = true;
			mTakingSnapshot = false;
			resetTicker();
			mNewStarBtn.setVisibility(View.INVISIBLE);
		}
		
		mSnapshotBtn.setBackgroundResource(R.drawable.freeview_scrap_button_tou);
		
		mRefreshBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Leaves capture mode, recycles the frozen bitmap, cancels a pending frame request, drops the
	 * raw frame and restarts the camera preview.
	 */
	private void releaseSnapshotMode(){
		if(mPreviewIconLayout.isCaptureMode()){
	        mPreviewIconLayout.setCaptureMode(false);
			
	        if(mStarFilterBtn.isSelected()){
	        	GLRenderer.getInstance().SetCaptureMode(false);
	        	mNewStarBtn.setVisibility(View.VISIBLE);
	        } else {
	        	Drawable capture = mCaptureImage.getDrawable();
	        	if(capture != null && ((BitmapDrawable)capture).getBitmap() != null){
	        		((BitmapDrawable)capture).getBitmap().recycle();
	        	}
	        	if(mTakingSnapshot && mCamera != null){
	        		mCamera.setOneShotPreviewCallback(null);
	        	}
	        	mTakingSnapshot = false;
	        	mSnapshotBtn.setEnabled(true);
	        }
	        
			mCaptureImage.setImageBitmap(null);
			mSnapshotImage = null;
			mCaptureImage.setVisibility(View.INVISIBLE);
			mSaveScrapBtn.setVisibility(View.INVISIBLE);
			
	    	mScrapComplete = false;
	    	
			startCameraPreview();
			mSnapshotBtn.setBackgroundResource(R.drawable.freeview_scrap_button_nor);
			
			if(mNeedRefresh){
				mRefreshBtn.setVisibility(View.VISIBLE);
			}
	    }
	}
	
	/**
	 * Receives the single requested frame. It shows a greyscale copy as the frozen image, keeps
	 * the raw bytes and size for JPEG encoding at save time, stops the preview and re-enables
	 * snapshot.
	 */
	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback(){

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters params = camera.getParameters();
			Camera.Size size = params.getPreviewSize();
			
			int pixels[] = new int[size.width * size.height];
			Bitmap image = renderToBitmap(data, pixels, size.width, size.height);
			
			// Frames 800 px wide or wider are halved for display; for example 800x480 is shown as
			// 400x240, while the stored raw data keeps full size.
			if(size.width >= 800){
				Bitmap resize = Bitmap.createScaledBitmap(image, size.width / 2, size.height / 2, true);
				image.recycle();
				image = resize;
			}
			
			mSnapshotImage = data;
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;

			pixels = null;
			System.gc();
			
			mCaptureImage.setImageBitmap(image);
			mCaptureImage.setVisibility(View.VISIBLE);
			
			stopCameraPreview();
			
			mSnapshotBtn.setEnabled(true);
			
			HerbToastManager.getInstance().Show(R.string.msg_scrap_entry_help, Toast.LENGTH_SHORT);
			
			mTakingSnapshot = false;
			resetTicker();
		}
		
	};
	
	private boolean IsStarEditMode(){
		return (mStarFilterBtn.isSelected() && GLRenderer.getInstance().IsEditMode() == true);
	}
	
	/**
	 * Only one dialog is tracked: any current one is removed before the new id is shown and
	 * recorded.
	 */
	private void showMsgDialog(int id){
		if(mCurrentDialog != DIALOG_NONE){
			hideCurrentMsgDialog();
		}
		showDialog(id);
		mCurrentDialog = id;
	}
	
	/**
	 * removeDialog discards the dialog instance, so the next showDialog calls onCreateDialog
	 * again.
	 */
	private void hideCurrentMsgDialog(){
		if(mCurrentDialog != DIALOG_NONE){
			if(mCurrentDialog == DIALOG_WAIT){
				setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			}
			removeDialog(mCurrentDialog);
			mCurrentDialog = DIALOG_NONE;
		}
	}
	
	/**
	 * Stores the sample in the ring buffer and averages all slots. Headings on both sides of north
	 * are unwrapped first. For example 350, 355, 5 and 10 sum to 720; minus 2 x 360 that gives 0,
	 * and 0 / 4 = 0, not 180.
	 */
	private void updateCompass(float compass, float roll){
		_ra[_compassIndex] = compass;
		_dec[_compassIndex] = roll;
		_compassIndex++;
		if(_compassIndex >= MAX_COMPASS_BUFF){
			_compassIndex = 0;
		}
		
		float ra = 0.0f;
		float dec = 0.0f;
		
		int count1 = 0;
		int count4 = 0;
		for(int i = 0; i < MAX_COMPASS_BUFF; i++){
			if(_ra[i] < 90.0f){
				count1++;
			}
			
			if(_ra[i] > 270.0f){
				count4++;
			}
			
			ra += _ra[i];
			dec += _dec[i];
		}
		
		// The correction applies only when some samples are below 90 and some above 270; for
		// example 358, 2, 4, 6 sum to 370, minus 360 gives 10, so the average is 2.5.
		if(count1 > 0 && count4 > 0){
			ra -= count4 * 360;
		}
		
		ra /= MAX_COMPASS_BUFF;
		if(ra < 0.0f){
			ra += 360.0f;
		}
		
		dec /= (float)MAX_COMPASS_BUFF;

		UserStatus.getInstance().setCompass(ra, dec);
		
		GLRenderer.getInstance().updateCompass(ra, dec);
		mPreviewIconLayout.updateViewLayout();
	}
	
	/**
	 * Turning stars on is refused while a capture is frozen. It saves and clears the object
	 * filters, turns barcode off, shows the GL sky and requests the star list. Turning stars off
	 * restores the saved filters.
	 */
	private void toggleStarFilter(){
		if(!mStarFilterBtn.isSelected()){
			if(mPreviewIconLayout.isCaptureMode()){
				return;
			}
			
			turnOffBarcodeFilter();
			
			mStarFilterBtn.setSelected(true);

			mFilterBackup[0] = mBuildingFilterBtn.isSelected(); 
			mFilterBackup[1] = mHumanFilterBtn.isSelected();
			mFilterBackup[2] = mStatueFilterBtn.isSelected();
			
			mBuildingFilterBtn.setSelected(false);
			mHumanFilterBtn.setSelected(false);
			mStatueFilterBtn.setSelected(false);
			mBarcodeFilterBtn.setSelected(false);
			GLRenderer.getInstance().Show(true);
			NetDataManager.getInstance().reqStarList();
            SoundManager.getInstance().Play(R.raw.star_enter);
		}else{
			mStarFilterBtn.setSelected(false);
			
			mBuildingFilterBtn.setSelected(mFilterBackup[0]);
			mHumanFilterBtn.setSelected(mFilterBackup[1]);
			mStatueFilterBtn.setSelected(mFilterBackup[2]);
			
			GLRenderer.getInstance().Show(false);
		}
		changeFilter();
	}
	
	/**
	 * Turning barcode on is refused while a capture is frozen; it saves and clears the object
	 * filters and turns stars off. Autofocus and frame decoding start only after changeFilter has
	 * hidden the map.
	 */
	private void toggleBarcodeFilter(){
		if(!mBarcodeFilterBtn.isSelected()){
			if(mPreviewIconLayout.isCaptureMode()){
				return;
			}
			
			mBarcodeFilterBtn.setSelected(true);
			mFilterBackup[0] = mBuildingFilterBtn.isSelected();
			mFilterBackup[1] = mHumanFilterBtn.isSelected();
			mFilterBackup[2] = mStatueFilterBtn.isSelected();
			
			mBuildingFilterBtn.setSelected(false);
			mHumanFilterBtn.setSelected(false);
			mStatueFilterBtn.setSelected(false);
			
			if(mStarFilterBtn.isSelected()){
				mStarFilterBtn.setSelected(false);
				GLRenderer.getInstance().Show(false);
			}
			
			mViewFinderView.setVisibility(View.VISIBLE);
			mViewFinderText.setVisibility(View.VISIBLE);
			mFocusView.setVisibility(View.INVISIBLE);
			mSnapshotBtn.setVisibility(View.INVISIBLE);
		} else {
			stopScanning();
			
			mBarcodeFilterBtn.setSelected(false);
			mBuildingFilterBtn.setSelected(mFilterBackup[0]);
			mHumanFilterBtn.setSelected(mFilterBackup[1]);
			mStatueFilterBtn.setSelected(mFilterBackup[2]);
			
			mSnapshotBtn.setVisibility(View.VISIBLE);
			mViewFinderView.setVisibility(View.INVISIBLE);
			mViewFinderText.setVisibility(View.INVISIBLE);
			mFocusView.setVisibility(View.VISIBLE);
		}
		
		changeFilter();
		
		if(mBarcodeFilterBtn.isSelected()){
			startBarcodeAutoFocus();
			startBarcodePreviewCallback();
		}
	}
	
	/**
	 * Cancels autofocus and the pending refocus task, and stops the decoder synchronously;
	 * mAutoFocus is cleared even without a camera, so no later focus callback re-arms the loop.
	 */
	private void stopScanning() {
		if(mCamera!=null) {
			CameraReflect.cancelAutoFocus(mCamera);
			if(mAutofocusTimerTask != null){
				mAutofocusTimerTask.cancel();
				mAutofocusTimerTask = null;
			}
			mBarcodeCaptureHandler.quitSynchronously();
		}
		mAutoFocus = false;
	}
	
	/**
	 * Launches the child activity for a request code. param1 and param2 carry mode flags or object
	 * ids, depending on the code. The mStartActivity latch drops further launches until onResume,
	 * except for barcode results and unknown codes, which clear it at once.
	 */
	private void startActivity(int activity, int param1, int param2){
		
		if(!mStartActivity){
			mStartActivity = true;
			
			Intent i;
			switch(activity){
			// param1 picks the map screen's mode: 1 gives MapMode 4, 2 gives 5, 3 gives 4 plus
			// JustToPreview, and any other value gives no extra.
			case MAP_ACTIVITY:
	        	i = null;
				if(param1 == 1){
					i = new Intent(getApplicationContext(), NormalMapViewModeActivity.class);
					i.putExtra("MapMode", 4);
				} else if(param1 == 2){
					i = new Intent(getApplicationContext(), NormalMapViewModeActivity.class);
					i.putExtra("MapMode", 5);
				} else if(param1 == 3){
					i = new Intent(getApplicationContext(), NormalMapViewModeActivity.class);
					i.putExtra("MapMode", 4);
					i.putExtra("JustToPreview", true);
				} else {
        			i = new Intent(getApplicationContext(), NormalMapViewModeActivity.class);
				}
				startActivityForResult(i, MAP_ACTIVITY);
				break;
				
			case LOGIN_ACTIVITY:
	        	i = new Intent(getApplicationContext(), LogInActivity.class);
        		if(param1 == 1){
        			i.putExtra("LoginGuest", true);
        		}
	        	startActivityForResult(i, LOGIN_ACTIVITY);
				break;
				
			case NEW_STATUE_ACTIVITY:
	        	i = new Intent(getApplicationContext(), NewStatueActivity.class);
	        	// A new statue goes at the centre of the zoomed map patch when there is one,
	        	// otherwise at the user location.
	        	if(mObejctMapViewCenter != null){
	        		i.putExtra("Latitude", mObejctMapViewCenter.getLatitudeE6());
	        		i.putExtra("Longitude", mObejctMapViewCenter.getLongitudeE6());
	        	} else {
	        		GeoPoint loc = UserStatus.getInstance().getUserLocation();
	        		i.putExtra("Latitude", loc.getLatitudeE6());
	        		i.putExtra("Longitude", loc.getLongitudeE6());
	        	}
	        	startActivityForResult(i, NEW_STATUE_ACTIVITY);
				break;
			case SCRAP_ACTIVITY:
				i = new Intent(getApplicationContext(), ScrapActivity.class);
				startActivity(i);
				break;
			case OBJECT_INFO_ACTIVITY:
				i = new Intent(getApplicationContext(), ObjectInfoActivity.class);
		        i.putExtra("ObjectType", param1);
		        i.putExtra("ObjectID", param2);
	         
		        startActivity(i);
				break;
			case SEARCH_ACTIVITY:{
				i = new Intent(getApplicationContext(), SearchBaseActivity.class);
				startActivity(i);
				break;
			}
			case SETTING_ACTIVITY:{
				i = new Intent(getApplicationContext(), SettingInfoActivity.class);
				startActivity(i);
				break;
			}
			case TICKER_LIST_ACTIVITY:{
				i = new Intent(getApplicationContext(), TickerListActivity.class);
				i.putExtra("TickerList", mTickerList);
				startActivity(i);
				break;
			}
			case INDOOR_MAP_ACTIVITY:
	        	i = new Intent(getApplicationContext(), NewStatueMapActivity.class);
        		i.putExtra("MapMode", 2);
				startActivityForResult(i, INDOOR_MAP_ACTIVITY);
				break;
      case NEW_INDOOR_ACTIVITY: {
        i = new Intent(getApplicationContext(), NewIndoorActivity.class);
        i.putExtra("ObjectID", param1);
        startActivityForResult(i, NEW_INDOOR_ACTIVITY);
        break;
      }
			case UNKNOWN_LOC_MAP_ACTIVITY:{
				i = new Intent(getApplicationContext(), NewStatueMapActivity.class);
        		i.putExtra("MapMode", 3);
				startActivityForResult(i, INDOOR_MAP_ACTIVITY);
				break;
			}
      case EVENT_ACTIVITY:{
		    i = new Intent(getApplicationContext(), EventActivity.class);
		    i.putExtra("ObjectID", param1);
		    startActivity(i);
		    break;
      }
			case MASTER_OBJECT_ACTIVITY:{
				i = new Intent(getApplicationContext(), MasterObjectActivity.class);
				startActivity(i);
				break;
			}
			
			case SAVE_SCRAP_ACTIVITY:
				i = new Intent(getApplicationContext(), ScrapSaveActivity.class);
				startActivityForResult(i, SAVE_SCRAP_ACTIVITY);
				break;
			case BARCODE_ACTIVITY:{
				i = new Intent(getApplicationContext(), BarcodeResultActivity.class);
				startActivity(i);
				mStartActivity = false;
				break;
			}
			case NEW_STAR_ACTIVITY: {
				i = new Intent(getApplicationContext(), NewStarModeActivity.class);
				i.putExtra("StarNewMode", param1);
				startActivityForResult(i, NEW_STAR_ACTIVITY);
				break;
			}
			default:
				mStartActivity = false;
				break;
			}
		}
	}
	
	// Builds a greyscale bitmap from the luminance plane of the preview frame
	private Bitmap renderToBitmap(byte[] data, int[] out, int width, int height)
    {
        // Walks the luminance plane row by row and copies each byte into the red, green and blue
        // channels with full alpha; for example a byte of 0x80 becomes 0xFF808080.
        int inputOffset = 0;

        for(int y = 0; y < height; y++) {
                int outputOffset = y * width;
                for(int x = 0; x < width; x++) {
                        int grey = data[inputOffset + x] & 0xff;
                        out[outputOffset + x] = 0xff000000 | (grey << 16) | (grey << 8) | grey;
                }
                inputOffset += width;
        }
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        
        return bitmap;
    }
	
	/**
	 * Converts a full preview frame to colour pixels and returns it JPEG-encoded at quality 70, or
	 * null if closing the stream fails. Chroma is read from the bytes after the width x height
	 * luminance plane.
	 */
	public byte[] decodeYUV(byte[] data, int[] out, int width, int height) {
        int sz;
        int i;
        int j;
        int Y;
        int Cr = 0;
        int Cb = 0;
        int pixPtr = 0;
        int jDiv2 = 0;
        int R = 0;
        int G = 0;
        int B = 0;
        int cOff;
        sz = width * height;

        for(j = 0; j < height; j++) {
                pixPtr = j * width;
                jDiv2 = j >> 1;
                for(i = 0; i < width; i++) {
                        Y = data[pixPtr];
                        if(Y < 0) Y += 255;
                        if((i & 0x1) != 1) {
                                // One chroma pair is read for every two pixels across and every
                                // two rows down, so each pair covers a 2x2 block.
                                cOff = sz + jDiv2 * width + (i >> 1) * 2;
                                Cb = data[cOff];
                                if(Cb < 0) Cb += 127; else Cb -= 128;
                                Cr = data[cOff + 1];
                                if(Cr < 0) Cr += 127; else Cr -= 128;
                        }

                        //ITU R 601 conversion
                        R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
                        if(R < 0) R = 0; else if(R > 255) R = 255;
                        G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
                        if(G < 0) G = 0; else if(G > 255) G = 255;
                        B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
                        if(B < 0) B = 0; else if(B > 255) B = 255;
                        out[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;
                }
        }
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        
        try {
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
        	byte _bitmap[] = os.toByteArray();
        	os.close();
        	bitmap.recycle();
        	
        	return _bitmap;
        } catch (IOException e) {
		}
        
		return null;
	}
	
	/**
	 * Clears the ticker text at once and fills it again 3 seconds later through resetTickerImpl on
	 * the UI thread; calls made while a rebuild is pending are ignored.
	 */
	private void resetTicker(){
		if(!mResetTicker){
			if(mTickerTimer != null){
				mTickerTimer.cancel();
			}
			mTickerTimer = new Timer();
			mFlipper.stopFlipping();
			
			mTickerTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					mHandler.post(new Runnable(){
						public void run(){
							if(mTickerTimer != null){
								mTickerTimer.cancel();
								mTickerTimer = null;
							}
							resetTickerImpl();
						}
					});
				}
				
			}, 3000);
			
			mTickerList.clear();
			mFirstTickerView.setText("");
			mSecondTickerView.setText("");
			mFirstTickerNameView.setText("");
			mSecondTickerNameView.setText("");
			mFlipper.stopFlipping();
			
			mResetTicker = true;
		}
	}
	
	/**
	 * Fills mTickerList from NetDataManager. Notices (ticker type 1) are always kept, and other
	 * items only when their object type's filter is on: 2 with building, 8 with statue, 4 with
	 * human, 5 with star. Type 3 is never kept.
	 */
	private void resetTickerImpl(){
		int tickerCnt = NetDataManager.getInstance().getTickerCount();
		
		for(int i = 0; i < tickerCnt; i++){
			TickerInfo info = NetDataManager.getInstance().getTicker(i);
			
			if(info.mTickerType == 1){
				mTickerList.add(info);
			} else if(info.mObjectType == 2){ 
				if(mBuildingFilterBtn.isSelected() && !mStarFilterBtn.isSelected()){
					mTickerList.add(info);
				}
			} else if(info.mObjectType == 8){
				if(mStatueFilterBtn.isSelected() && !mStarFilterBtn.isSelected()){
					mTickerList.add(info);
				}
			} else if(info.mObjectType == 4){
				if(mHumanFilterBtn.isSelected() && !mStarFilterBtn.isSelected()){
					mTickerList.add(info);
				}
			} else if(info.mObjectType == 3){

			} else if(info.mObjectType == 5){
				if(mStarFilterBtn.isSelected()){
					mTickerList.add(info);
				}
			}
		}

		tickerCnt = mTickerList.size();
		
		// Two or more items flip, and mFlipperAniListener then rotates the later ones through the
		// hidden view. One item is shown without flipping, and an empty list shows the no-news
		// text. In both of those cases the first view is brought to the front.
		if(tickerCnt >= 2){
			TickerInfo info1 = mTickerList.get(0);
			TickerInfo info2 = mTickerList.get(1);
			mFirstTickerView.setText(info1.mMsg);
			mFirstFlipView.setTag(new Integer(0));
			mSecondTickerView.setText(info2.mMsg);
			mSecondFlipView.setTag(new Integer(1));
			
			if(info1.mTickerType == 1){
				mFirstTickerNameView.setText(getResources().getString(R.string.notice));
			} else {
				mFirstTickerNameView.setText(info1.mObjectName);
			}
			
			if(info2.mTickerType == 1){
				mSecondTickerNameView.setText(getResources().getString(R.string.notice));
			} else {
				mSecondTickerNameView.setText(info2.mObjectName);
			}
			
			mFlipper.startFlipping();
		} else if(tickerCnt == 1){
			TickerInfo info1 = mTickerList.get(0);
			
			mFirstTickerView.setText(info1.mMsg);
			
			if(info1.mTickerType == 1){
				mFirstTickerNameView.setText(getResources().getString(R.string.notice));
			} else {
				mFirstTickerNameView.setText(mTickerList.get(0).mObjectName);
			}
			mFirstFlipView.setTag(new Integer(0));
			
			if(mFlipper.getCurrentView() != mFirstFlipView){
				mFlipper.showPrevious();
			}
			
		} else {
			mFirstTickerView.setText(R.string.msg_no_new);
			if(mFlipper.getCurrentView() != mFirstFlipView){
				mFlipper.showPrevious();
			}
		}
		
		mResetTicker = false;
	}
	
	/**
	 * Clears network, object and icon data and the ticker. It then re-adds the constellations and
	 * planets that are visible from the current location, converting E6 coordinates to degrees,
	 * for example 12345678 becomes 12.345678.
	 */
	private void resetAllData(){
		NetDataManager.getInstance().ResetData();
		ObjectManager.getInstance().removeAll();
		mPreviewIconLayout.removeAll();
		mFlipper.stopFlipping();
		mZoneFlipper.stopFlipping();
		mTickerList.clear();
		
		GeoPoint location = UserStatus.getInstance().getUserLocation();
		if(location != null){
			GLRenderer.getInstance().UpdatePos(((double)location.getLatitudeE6())*0.000001, 
					((double)location.getLongitudeE6())*0.000001);
		}
		
		int cnt = HerbConstellation.getInstance().GetCount();
		HerbConstellation.ConstelElem[] list = HerbConstellation.getInstance().GetList();
		StarObject obj;
		
		// Each visible sky object becomes a StarObject registered in NetDataManager, ObjectManager
		// and the icon layer; planets differ only in sub type 2.
		for(Integer i = 0; i < cnt; ++i){
			if(GLRenderer.getInstance().IsVisable(list[i].ra(), list[i].dec()))
			{
				obj = new StarObject(list[i].ID(), list[i].Name());
				obj.SetPos(list[i].ra(), list[i].dec());
				obj.SetGeo(list[i]);
				// Preview 에서 사용되는 Star Info 를 지정한다.
				obj.setPreviewInfo(true);
				NetDataManager.getInstance().addStar(obj);	
				ObjectManager.getInstance().addObject(obj);
				mPreviewIconLayout.addObject(obj);
			}
		}
		
		cnt = HerbPlanet.getInstance().getCount();
		GLOrbit[] list1 = HerbPlanet.getInstance().GetList();
		for(Integer i = 0; i < cnt; ++i){
			if(GLRenderer.getInstance().IsVisable(list1[i].ra(), list1[i].dec()))
			{
				obj = new StarObject(list1[i].ID(), list1[i].Name());
				obj.SetSubType(2);
				obj.SetPos(list1[i].ra(), list1[i].dec());
				obj.SetGeo(list1[i]);
				// Preview 에서 사용되는 Star Info 를 지정한다.
				obj.setPreviewInfo(true);
				NetDataManager.getInstance().addStar(obj);
				ObjectManager.getInstance().addObject(obj);
				mPreviewIconLayout.addObject(obj);
			}
		}
		
		mPreviewDataComplete = false;
		
		if(getMapActivity() != null){
			getMapActivity().setShowIcon(false);
		}
		
		hideObjectMapView();
	}
	
	/**
	 * After a new statue or indoor object, outdoor camera mode refilters the icons at once. Map
	 * and indoor views are flagged so onResume rebuilds their object layer.
	 */
	private void rebuildPreview(){
		boolean rebuildMapObject = false;
		
		if(mPreviewMode == 2){
			mPreviewIconLayout.removeAll();
			ObjectManager.getInstance().filteringObject();
			mFlipper.stopFlipping();
			mTickerList.clear();
			if(mMapMode){
				rebuildMapObject = true;
			}
		} else if(mPreviewMode == 3){
			rebuildMapObject = true;
		}
		
		if(rebuildMapObject){
			mRebuildObjectMapView = true;
		}
	}
	
	/**
	 * Requests preview data around the user location, converted from E6 to degrees, and shows the
	 * wait dialog until update() handles the result.
	 */
	private void reqPreviewData(){
		GeoPoint location = UserStatus.getInstance().getUserLocation();
		NetDataManager.getInstance().ReqPreviewInfo(location.getLatitudeE6()*0.000001, location.getLongitudeE6()*0.000001, 0.5, 50);
		showMsgDialog(DIALOG_WAIT);
	}

	/**
	 * Saves the user location as the map centre for the next resume and centres the hosted map on
	 * it when that activity exists.
	 */
	private void setMapCenter(GeoPoint loc){
		mBackupMapCenter = UserStatus.getInstance().getUserLocation();
		
		if(getMapActivity() != null){
			getMapActivity().setCenter(mBackupMapCenter);
		}
	}
	
	private void checkOutdoorMode(){
		resetPreview();
	}
	
	/**
	 * Chooses the mode from UserStatus. A GPS or Wi-Fi fix gives outdoor mode 2 and loads preview
	 * data, uploading scanned Wi-Fi data when NetDataManager asks for it. Without any fix the mode
	 * becomes 4 and location updates are started.
	 */
	private void selectPreviewMode(){
		mLocationManger.removeUpdates(UserStatus.getInstance().getLocationListener());
		
		mCompassAccuracy = 0.0f;
		mCompassCalValue = 0.0f;
		
		if(UserStatus.getInstance().isGPSAvailable()){
			mPreviewMode = 2;
			checkOutdoorMode();
			
			if(NetDataManager.getInstance().needUploadWifiList()){
				mWifiScanner.scanAndSendWifiInfo();
			}
			setOutdoorMode();
		} else if(UserStatus.getInstance().isWPSAvailable() || UserStatus.getInstance().isHerbWPSAvailable()){ // outdoor mode
			mPreviewMode = 2;
     		checkOutdoorMode();
     		setOutdoorMode();
     		
     		if(NetDataManager.getInstance().needUploadWifiList()){
     			mWifiScanner.sendWifiData();
			}
		} else {
			setPreviewModeUnknownLocation();
			
			registerLocationManager();
		}
	}
	
	/**
	 * Sets up outdoor mode. In camera view the snapshot and new-statue buttons are shown; in map
	 * view only the mode button changes its icon.
	 */
	private void setOutdoorMode(){
		showMenu(true);
		mMenuPopupBtn.setSelected(true);
		
		mPreviewIconLayout.setIndoorMode(false);
		mUnknownLocation.setVisibility(View.INVISIBLE);
		mUnknownLocation.setBackgroundDrawable(null);
		
		if(!mMapMode){
			mSnapshotBtn.setVisibility(View.VISIBLE);
			mPreviewModeBtn.setBackgroundResource(R.drawable.btn_drawable_preview_map);
		} else {
			mPreviewModeBtn.setBackgroundResource(R.drawable.btn_drawable_preview_camera);
		}
		
		mPreviewModeBtn.setEnabled(true);
		mFocusView.setVisibility(View.VISIBLE);
		mZoneView.setVisibility(View.VISIBLE);
		
		mNewBDBtn.setVisibility(View.INVISIBLE);
		
		if(!mMapMode){
			mNewSTBtn.setVisibility(View.VISIBLE);
		} else {
			mNewSTBtn.setVisibility(View.INVISIBLE);
		}
		
		mNewStarBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Indoor mode is always map mode, with the camera toggle disabled and every create button
	 * hidden.
	 */
	private void changeToIndoorMode(){
		mPreviewIconLayout.setIndoorMode(true);
		showMenu(true);
		setMapCenter(UserStatus.getInstance().getUserLocation());
		mMenuPopupBtn.setSelected(true);
		mPreviewModeBtn.setBackgroundResource(R.drawable.btn_drawable_preview_camera);
		mPreviewModeBtn.setEnabled(false);
		mMapMode = true;
		mUnknownLocation.setVisibility(View.INVISIBLE);
		mUnknownLocation.setBackgroundDrawable(null);
		mSnapshotBtn.setVisibility(View.INVISIBLE);
		
		mNewBDBtn.setVisibility(View.INVISIBLE);
		mNewSTBtn.setVisibility(View.INVISIBLE);
		mNewStarBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Mode 4 shows the unknown-location panel, hides the camera-only controls and disables the
	 * mode toggle; a later location fix offers refresh at once in this mode.
	 */
	private void setPreviewModeUnknownLocation(){
		mPreviewMode = 4;
		mUnknownLocation.setVisibility(View.VISIBLE);
		mUnknownLocation.setBackgroundResource(R.drawable.unknown_location);
		mPreviewIconLayout.setIndoorMode(true);
		showMenu(true);
		mMenuPopupBtn.setSelected(true);
		mSnapshotBtn.setVisibility(View.INVISIBLE);
		
		mNewBDBtn.setVisibility(View.INVISIBLE);
		mNewSTBtn.setVisibility(View.INVISIBLE);
		mNewStarBtn.setVisibility(View.INVISIBLE);
		
		mFocusView.setVisibility(View.INVISIBLE);
		mZoneView.setVisibility(View.INVISIBLE);
		mPreviewModeBtn.setEnabled(false);
		showFilterMenu(false);
		
		SoundManager.getInstance().Play(R.raw.loc_unknown_enter);
	}
	
	/**
	 * Starts a Wi-Fi scan for a location. A 5-second watchdog falls back to selectPreviewMode when
	 * no result arrives; mWifiScanListener cancels it when the scanner reports back.
	 */
	private void reqHerbWpsLocation(){
		mWifiScanner.scanAndReqLocation();

		if(mHerbWPSTimer == null){			
			mHerbWPSTimer = new Timer();
			mHerbWPSTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					mHandler.post(new Runnable(){
						public void run(){
							if(mHerbWPSTimer != null){
								SmartLog.getInstance().i(TAG, "Failure to scan wifi.");
								mWifiScanner.release();
								hideCurrentMsgDialog();
								selectPreviewMode();
								mHerbWPSTimer.cancel();
								mHerbWPSTimer = null;
							}
						}
					});
				}
			}, 5000);
		}
	}
	
	/**
	 * Re-centres the map, clears all data and requests preview data at the current user location.
	 */
	private void resetPreview(){
    	setMapCenter(UserStatus.getInstance().getUserLocation());
    	resetAllData();
    	reqPreviewData();
	}
	
	/**
	 * Runs only in the initial mode 1. A good fix selects the mode at once. Otherwise, if GPS
	 * started less than 15 s ago and a provider setting is 2, it waits out the rest of the time;
	 * without a fix it tries the Wi-Fi lookup, else it proceeds.
	 */
	private void startPreview(){
		if(mPreviewMode == 1){
			if((UserStatus.getInstance().isGPSAvailable() && UserStatus.getInstance().getGPSAccuracy() < MAX_GPS_ACCURACY_RANGE) || (UserStatus.getInstance().isWPSAvailable() && UserStatus.getInstance().getWPSAccuracy() < MAX_WPS_ACCURACY_RANGE)){
				HerbToastManager.getInstance().Show(R.string.msg_cali_location, Toast.LENGTH_LONG);
				SmartLog.getInstance().i(TAG, "----------------------------");
				selectPreviewMode();
			} else {
				Date currentTime = new Date();
				
				// Time since GPS was started; for example 4 s elapsed means the timer below fires
				// after the remaining 11 s.
				long period = currentTime.getTime() - UserStatus.getInstance().getGPSStartTime().getTime();
				
				boolean locationEnabled = false;
				if(UserStatus.getInstance().getSettingGPSProvider() == 2 || UserStatus.getInstance().getSettingWPSProvider() == 2){
					locationEnabled = true;
				}
				
				if((period < MAX_GPS_WAIT_TIME) && locationEnabled){
					showMsgDialog(DIALOG_WAIT);
					
					SmartLog.getInstance().i(TAG, "Wait time : " + (MAX_GPS_WAIT_TIME - period));
					
					mTimer.schedule(new TimerTask(){
						public void run(){
							mHandler.post(new Runnable(){
								public void run(){									
									// After the wait, the Wi-Fi lookup is tried when there is no
									// fix at all or the WPS fix is worse than 500 m; otherwise the
									// mode is chosen with the current fix.
									if(!UserStatus.getInstance().isGPSAvailable() && !UserStatus.getInstance().isWPSAvailable() && NetDataManager.getInstance().isHerbWPSAvailable()){
										reqHerbWpsLocation();
									} else if(UserStatus.getInstance().isWPSAvailable() && UserStatus.getInstance().getWPSAccuracy() > MAX_WPS_ACCURACY_RANGE && NetDataManager.getInstance().isHerbWPSAvailable()){
										reqHerbWpsLocation();
									} else {
										hideCurrentMsgDialog();
										
										HerbToastManager.getInstance().Show(R.string.msg_cali_location, Toast.LENGTH_LONG);
										SmartLog.getInstance().i(TAG, "----------------------------");
							    		selectPreviewMode();	
									}
								}
							});
						}
					}, MAX_GPS_WAIT_TIME - period);
				} else if(!UserStatus.getInstance().isGPSAvailable() && !UserStatus.getInstance().isWPSAvailable() && NetDataManager.getInstance().isHerbWPSAvailable()){
					showMsgDialog(DIALOG_WAIT);
					reqHerbWpsLocation();
				} else {
					HerbToastManager.getInstance().Show(R.string.msg_cali_location, Toast.LENGTH_LONG);
					SmartLog.getInstance().i(TAG, "----------------------------");
		    		selectPreviewMode();	
				}
			}
		}
	}
	
	/**
	 * Handles results from the screens launched for a result. Only the calls not handled as map or
	 * login results reach super.onActivityResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == MAP_ACTIVITY){
			// Result code 1 from the map screen means the user reported an unknown location.
			if(resultCode == 1){ // unknown
				setPreviewModeUnknownLocation();
			} else if(resultCode == RESULT_OK){
				if(intent != null){
					// A changed position restarts tracking and reloads preview data. The manual
					// compass offset is taken from UserStatus, and outdoor mode re-derives the
					// map-based correction.
					boolean positionChanged = intent.getBooleanExtra("PositionChanged", false);
					if(positionChanged){
						unregisterLocationManager();
						mRefreshBtn.setVisibility(View.INVISIBLE);
						mNeedRefresh = false;
						resetPreview();
					}
					mCompassCalValue = UserStatus.getInstance().getCalibrationCompass();
					if(mPreviewMode == 2){
						mApplyMapCompassValue = true;
					}
					if(mPreviewMode == 3){
						showMapView(true);
					}
				}
			} else if(resultCode == RESULT_CANCELED){
				if(mPreviewMode == 2){
					mApplyMapCompassValue = true;
				}
			}
		} else if(requestCode == LOGIN_ACTIVITY){
			// Result code 1 from login closes the app. Otherwise a pending event opens 200 ms
			// after login succeeds, and mode 1 continues with startPreview.
			if(resultCode == 1){
				finish();
			} else {
				if(resultCode == RESULT_OK && mEventID != 0) {
					mPreviewIconLayout.removeEventObject(mEventID);
		       		ObjectManager.getInstance().removeEventObject(mEventID);
		       		
		    		final int id = mEventID;
		    		mMainLayout.postDelayed(new Runnable(){

						@Override
						public void run() {
							startActivity(EVENT_ACTIVITY, id, 0);	
						}
		    		}, 200);
				}
				mEventID = 0;
				if(mPreviewMode == 1){
					startPreview();
				}
			}
		} else {
			if(requestCode == NEW_STATUE_ACTIVITY){
				if(resultCode == RESULT_OK){
					rebuildPreview();
				}
			} else if(requestCode == NEW_INDOOR_ACTIVITY){
	      if(resultCode == RESULT_OK){
	        rebuildPreview();
	      }
	    } else if(requestCode == NEW_STAR_ACTIVITY){
				if(resultCode == RESULT_OK){
					if(intent != null)
					{
						// StarNewResult 1 enters star edit mode, 2 leaves it and reloads the star
						// list, and any other value or a missing intent just leaves it.
						int res = intent.getIntExtra("StarNewResult", 0);
						if(res == 1)
						{	
							SetStarEditMode(true);
						}
						else if(res == 2)
						{
							SetStarEditMode(false);
							
							NetDataManager.getInstance().reqStarList();
						} else 
						{
							SetStarEditMode(false);
						}
					}
					else
					{
						SetStarEditMode(false);
					}
				}else {
					SetStarEditMode(false);
				}
			} else if(requestCode == INDOOR_MAP_ACTIVITY){

			} else if(requestCode == SAVE_SCRAP_ACTIVITY){
				if(resultCode == RESULT_OK){
					mScrapComplete = true;
					mSaveScrapBtn.setVisibility(View.INVISIBLE);
					mSnapshotImage = null;
				}
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}	
	
	/**
	 * Star edit mode puts the renderer in edit mode and swaps the normal UI layer for the
	 * star-placement layer; leaving it swaps them back.
	 */
	private void SetStarEditMode(boolean fset)
	{
		if(fset)
		{
			GLRenderer.getInstance().SetEditMode(true, null);
        	
			mUILayer.setVisibility(View.INVISIBLE);
        	mUIStarAddLayer.setVisibility(View.VISIBLE);
		}
		else
		{
			GLRenderer.getInstance().SetEditMode(false, null);
			
			mUILayer.setVisibility(View.VISIBLE);
        	mUIStarAddLayer.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Applies the same login and email checks as the buttons. The star filter creates a star, a
	 * non-indoor request creates a statue, and an indoor request for a building creates an indoor
	 * object unless the building reports getNewAvailable true.
	 */
	private void createNewObject(boolean indoor, int bid){
		if(UserStatus.getInstance().getUserId() != 0){
			if(UserStatus.getInstance().getUserEmailConfirmState() != 1){
				showMsgDialog(DIALOG_EMAIL_IS_NOT_CONFIRMED);
			}
      	else if(mStarFilterBtn.isSelected()){
				startActivity(NEW_STAR_ACTIVITY, 1, 0);
			} 
			else if(!indoor){
        startActivity(NEW_STATUE_ACTIVITY, 0, 0);
			} 
			else if(indoor && bid != 0){
        BuildingObject obj = NetDataManager.getInstance().GetBuildingByID(bid);
        if (obj != null && obj.getNewAvailable()){
          showMsgDialog(DIALOG_NO_MORE_SPACE);
        } else {
          startActivity(NEW_INDOOR_ACTIVITY, bid, 0);
        }
      }
		} else {
			showMsgDialog(DIALOG_REQ_LOGIN);
		}
	}
	
	/**
	 * Requests one frame; the decode path must call this again for each following frame.
	 */
	public void startBarcodePreviewCallback(){
		if(mCamera != null){
			mCamera.setOneShotPreviewCallback(mBarcodePreviewCallback);
		}
	}
	
	/**
	 * Passes each requested frame and its size to the decoder while barcode mode is on; frames
	 * arriving after barcode mode is turned off are dropped.
	 */
	private Camera.PreviewCallback mBarcodePreviewCallback = new Camera.PreviewCallback(){

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if(mBarcodeFilterBtn.isSelected()){
				Camera.Parameters params = camera.getParameters();
				Camera.Size size = params.getPreviewSize();
				mBarcodeCaptureHandler.decodePreviewData(data, size.width, size.height);
			}
		}
		
	};
	
	/**
	 * Each autofocus completion schedules the next attempt 2 seconds later on mTimer, giving a
	 * refocus loop that runs until stopScanning clears mAutoFocus.
	 */
	public void startBarcodeAutoFocus() {
		if(mCamera!=null){
			mAutoFocus = true;
			mCamera.autoFocus(mBarcodeAutoFocusCallback);
		}
	}
	
	private boolean mAutoFocus = false;
	private TimerTask mAutofocusTimerTask;
	/**
	 * The refocus task is kept in mAutofocusTimerTask so stopScanning can cancel it; the restart
	 * is posted to the UI thread because TimerTask runs on the timer thread.
	 */
	private Camera.AutoFocusCallback mBarcodeAutoFocusCallback = new Camera.AutoFocusCallback(){

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if(mAutoFocus){
				mAutofocusTimerTask = new TimerTask() {					
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								startBarcodeAutoFocus();
							}
						});												
					}
				};
				mTimer.schedule(mAutofocusTimerTask, 2000L);
			}
		}		
	}; 
	
	/**
	 * Called with a decoded barcode. Scanning stops, the result is handed to BarcodeResultActivity
	 * through its static setter, and that screen opens.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
	    SmartLog.getInstance().i(TAG, "Handle decode");
	    
	    stopScanning();
	    
	    SoundManager.getInstance().Play(R.raw.objinfo_enter);
	    BarcodeResultActivity.setScanResult(rawResult);
	    startActivity(BARCODE_ACTIVITY, 0, 0);
	}
	
	/**
	 * Shared timer for the pause image, the GPS wait and barcode refocus; onDestroy cancels it, so
	 * no task runs afterwards.
	 */
	private Timer mTimer = new Timer();

	private ObjectImageDownloader.ObjectImageDownloaderListener mObjectImageDownloaderListener = new ObjectImageDownloader.ObjectImageDownloaderListener(){

		@Override
		public void imageDownloadComplete(HerbObject obj) {
			mPreviewIconLayout.updateObjectImage(obj.GetType(), obj.GetID());
		}
	};

    private SensorManager mSensorManager;
    
	/**
	 * Ends the menu animations: clears the matching animating flag and, for hide animations, makes
	 * the menu invisible only once it has slid away.
	 */
	private final class PreviewAnimationlistener implements Animation.AnimationListener
	{
		protected static final int ANI_TYPE_MAINMENU_SHOW = 0;
		protected static final int ANI_TYPE_MAINMENU_HIDE = 1;
		protected static final int ANI_TYPE_FILTER_MENU_SHOW = 2;
		protected static final int ANI_TYPE_FILTER_MENU_HIDE = 3;
		
		private int mType;

		private PreviewAnimationlistener(int type)
		{
			mType = type;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(mType == ANI_TYPE_MAINMENU_SHOW){
				mMainMenuAnimating = false;
			} else if(mType == ANI_TYPE_MAINMENU_HIDE){
				mMainMenu.setVisibility(View.INVISIBLE);
			
				mMainMenuAnimating = false;
			} else if(mType == ANI_TYPE_FILTER_MENU_SHOW){
				mFilterMenuAnimating = false;
			} else if(mType == ANI_TYPE_FILTER_MENU_HIDE){
				mFilterMenu.setVisibility(View.INVISIBLE);
				mFilterMenuAnimating = false;
			}
		}
	}
	
	// directly location changed
	private final LocationListener mLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		// Ignores fixes after unregistering. Fixes outside latitude 32 to 39 or longitude 124 to
		// 132 are dropped. A kept fix is stored, and the refresh button is offered when the fix
		// looks like real movement.
		@Override
		public void onLocationChanged(Location location) {  
			if(mIsLocationListenerRegisted){
				boolean refresh = false;
	        	if(location.getProvider().equals("gps")){
	        		HerbToastManager.getInstance().ShowAdminToast("GPS Location is Changed. Accuracy : " + location.getAccuracy(), Toast.LENGTH_LONG);
	        		if(location.getLatitude() > 32 && location.getLatitude() < 39 && location.getLongitude() > 124 && location.getLongitude() < 132){
	        			mGPSLocation = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
	        			mGPSAccuracy = location.getAccuracy();
	        			mLastGPSTime = new Date();
	        			if(mPreviewMode == 2 || mPreviewMode == 3){
	        				double dis = GeoUtils.distanceKm(mGPSLocation, UserStatus.getInstance().getUserLocation());
	        				Date date = new Date();
		        			// GPS refresh needs the accuracy to be smaller than the distance
		        			// moved, plus one of: no GPS location yet, a move of at most 100 m, or
		        			// 30 s since the last data. For example a 50 m move at 20 m accuracy
		        			// qualifies at once.
		        			if(mGPSAccuracy < (float)(1000*dis) && (UserStatus.getInstance().getGPSLocation() == null || 1000*dis <= MAX_GPS_ACCURACY_OUTDOOR_RANGE || date.getTime() - mLastUpdateTime.getTime() >= GPS_REFRESH_TIME)){
		        				refresh = true;
		        			}
	        			} else if(mPreviewMode == 4){
	        				refresh = true;
	        			}
	        		}
	        	} else if(location.getProvider().equals("network")){
	        		HerbToastManager.getInstance().ShowAdminToast("WPS Location is Changed. Accuracy : " + location.getAccuracy(), Toast.LENGTH_LONG);
	        		if(location.getLatitude() > 32 && location.getLatitude() < 39 && location.getLongitude() > 124 && location.getLongitude() < 132){
	        			mWPSLocation = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
	        			mWPSAccuracy = location.getAccuracy();
	        			mLastWPSTime = new Date();
	        			if(mPreviewMode == 2 || mPreviewMode == 3){
	        				double dis = GeoUtils.distanceKm(mWPSLocation, UserStatus.getInstance().getUserLocation());
	        				Date date = new Date();
		        			// Network fixes use the same rule without the no-previous-location
		        			// case; for example a 300 m move at 40 m accuracy qualifies only after
		        			// 30 s since the last update.
		        			if(mWPSAccuracy < (float)(1000*dis) && (1000*dis <= MAX_GPS_ACCURACY_OUTDOOR_RANGE || date.getTime() - mLastUpdateTime.getTime() >= GPS_REFRESH_TIME)){
		        				refresh = true;
		        			}
	        			} else if(mPreviewMode == 4){
	        				refresh = true;
	        			}
	        		} 
	        	}
	        	
	        	// The refresh button is not shown during a capture or in star or barcode mode;
	        	// mNeedRefresh lets changeFilter and releaseSnapshotMode show it later.
	        	if(refresh){
	        		if(mRefreshBtn.getVisibility() != View.VISIBLE){
	        			mNeedRefresh = true;
	        			
	        			if(!mPreviewIconLayout.isCaptureMode() && !mStarFilterBtn.isSelected() && !mBarcodeFilterBtn.isSelected()){
	        				mRefreshBtn.setVisibility(View.VISIBLE);
	        			}
	        		}
	        	}
			}
        }
    }; 
    
    /**
     * Turns on the platform helper, then asks both GPS and network for updates at most every
     * second and 10 m; the flag prevents registering twice.
     */
    private void registerLocationManager(){
    	if(!mIsLocationListenerRegisted){
    		PDEUtil.turnOnMsBased(this);
    		mLocationManger.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
    		mLocationManger.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mLocationListener);
    	}
        mIsLocationListenerRegisted = true;
    }
    
    /**
     * Reverses registerLocationManager only when registered, so calling it repeatedly is harmless.
     */
    private void unregisterLocationManager(){
    	if(mIsLocationListenerRegisted){
			PDEUtil.turnOffMsBased(this);
			mLocationManger.removeUpdates(mLocationListener);
    	}
		mIsLocationListenerRegisted = false;
    }
    
    // Animation
    private final Animation.AnimationListener mZoneFlipperAniListener = new Animation.AnimationListener() {
		// With more than two zones, the button just flipped out of view is loaded with the next
		// zone after the visible one. For example with 5 zones and index 4 showing, the hidden
		// button gets (4+1)%5 = 0.
		public void onAnimationEnd(Animation animation) { 
			int zoneCnt = NetDataManager.getInstance().getPreviewZoneCount();
			
			if(zoneCnt > 2){
				ArrayList<ZoneObject> list = NetDataManager.getInstance().getPreviewZoneList();
				if(mZoneFlipper.getCurrentView() == mZoneBtn1){
					int index = (Integer)mZoneBtn1.getTag();
					index = (index + 1) % zoneCnt;
					mZoneBtn2.setText(list.get(index).GetName());
					mZoneBtn2.setTag(new Integer(index));
				} else {
					int index = (Integer)mZoneBtn2.getTag();
					index = (index + 1) % zoneCnt;
					mZoneBtn1.setText(list.get(index).GetName());
					mZoneBtn1.setTag(new Integer(index));
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {}

		public void onAnimationStart(Animation animation) {}
	};
	
	private final Animation.AnimationListener mFlipperAniListener = new Animation.AnimationListener() {
		// With more than two ticker items, the view that has just left the screen is given the
		// item after the one now showing. For example with 4 items and index 3 showing, the hidden
		// view gets (3+1)%4 = 0.
		public void onAnimationEnd(Animation animation) {
			int tickerCnt = mTickerList.size();
			if(tickerCnt > 2){
				if(mFlipper.getCurrentView() == mFirstFlipView){
					int index = (Integer)mFirstFlipView.getTag();
					index = (index + 1) % tickerCnt;
					TickerInfo info = mTickerList.get(index);
					mSecondTickerView.setText(info.mMsg);
					
					mSecondFlipView.setTag(new Integer(index));
					
					if(info.mTickerType == 1){
						mSecondTickerNameView.setText(getResources().getString(R.string.notice));
					} else {
						mSecondTickerNameView.setText(info.mObjectName);
					}
				} else {
					int index = (Integer)mSecondFlipView.getTag();
					index = (index + 1) % tickerCnt;
					TickerInfo info = mTickerList.get(index);
					mFirstTickerView.setText(info.mMsg);
					mFirstFlipView.setTag(new Integer(index));
					
					if(info.mTickerType == 1){
						mFirstTickerNameView.setText(getResources().getString(R.string.notice));
					} else {
						mFirstTickerNameView.setText(info.mObjectName);
					}
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {}

		public void onAnimationStart(Animation animation) {}
	};
	
	// for handling map mode
	private ObjectMapView.ObjectMapViewListener mObjectMapViewListener = new ObjectMapView.ObjectMapViewListener(){

		// Handles taps on the zoomed map. A building (kind 1) selects it for indoor creation,
		// humans (4) and statues (8) hide the create buttons, other kinds show new-statue, and a
		// found object is highlighted in the preview layer.
		@Override
		public void onTapObject(int kind, int id, int x, int y) {
			HerbObject obj = null;
			mObjectId = 0;
			if(kind == 1){
				obj = NetDataManager.getInstance().GetBuildingByID(id);
				mObjectId = id;
				mNewBDBtn.setVisibility(View.VISIBLE);
				mNewSTBtn.setVisibility(View.INVISIBLE);
				mNewStarBtn.setVisibility(View.INVISIBLE);
			} else if(kind == 4){
				obj = NetDataManager.getInstance().getHumanByID(id);
				mNewBDBtn.setVisibility(View.INVISIBLE);
				mNewSTBtn.setVisibility(View.INVISIBLE);
				mNewStarBtn.setVisibility(View.INVISIBLE);
			} else if(kind == 8){
				obj = NetDataManager.getInstance().getStatue(id);
				mNewBDBtn.setVisibility(View.INVISIBLE);
				mNewSTBtn.setVisibility(View.INVISIBLE);
				mNewStarBtn.setVisibility(View.INVISIBLE);
			} else {
				mNewBDBtn.setVisibility(View.INVISIBLE);
				mNewSTBtn.setVisibility(View.VISIBLE);
				mNewStarBtn.setVisibility(View.INVISIBLE);
			}
			
			if(obj != null){
				mObjectPreviewView.showObject(obj.GetType(), obj.GetID());
			}
		}

		@Override
		public void onTapBlank() {
			// Tapping empty space clears the building selection and offers a new statue at the
			// zoom centre.
			mObjectId = 0;
			mNewBDBtn.setVisibility(View.INVISIBLE);
			mNewSTBtn.setVisibility(View.VISIBLE);
			mNewStarBtn.setVisibility(View.INVISIBLE);
			
			mObjectPreviewView.clearFocus();
		}
	};
	
	// for handling map mode
	private MapModeActivity.MapModeActivityListener mMapModeActivityListener = new MapModeActivity.MapModeActivityListener(){
		// Map taps open the cropped zoom view around the tapped pixel.
		@Override
		public void onTapMap(int x, int y, int objectCenterX, int objectCenterY) {
			showObjectMapView(x, y, objectCenterX, objectCenterY);
		}
	};
	
	private final HelpPageManager.HelpPageListener mHelpListener = new HelpPageManager.HelpPageListener(){

		@Override
		public void onHelpPageEnd() {
			if(mPreviewMode == 2){
				checkOutdoorMode();
			}
		}
		
	};
	
	private final BatteryChargeLevelReceiver.BatterChargeLevelListener mBatterChargeLevelListener = new BatteryChargeLevelReceiver.BatterChargeLevelListener(){
		
		@Override
		public void onBatterLevelChanged(int value) {
		}
		
	};
	
	/**
	 * Type 2 results answer the Wi-Fi location request: the 5-second watchdog is cancelled, and a
	 * failed lookup falls back to mode selection.
	 */
	private final WifiScanner.WifiScannerListener mWifiScanListener = new WifiScanner.WifiScannerListener(){
		public void onScannerResult(int type, boolean result){
			if(type == 2){
				mHerbWPSTimer.cancel();
				mHerbWPSTimer = null;
				
				if(!result){
					hideCurrentMsgDialog();
					selectPreviewMode();
				}
			}
		}
	};

    /**
     * Builds the scrap off the UI thread: compass, roll, location, area address, the visible
     * objects and zones, and the JPEG of the captured frame. The result goes into ScrapActivity's
     * static fields for the save screen.
     */
    private class ScrapSaveThread extends Thread {

    	Context mContext;

		public ScrapSaveThread(Context context){
    		mContext = context;
    	}

    	public void run(){
    		saveScrap();
    	}

    	private void saveScrap(){
    		boolean success = false;

    		if(mSnapshotImage != null){
    			// At 20 scraps the oldest one is removed first, which keeps the stored count at
    			// the limit confirmed by DIALOG_MAX_SCRAP_COUNT.
    			if(ScrapActivity.getScrapCount(mContext) >= 20){
    				ScrapActivity.removeFirstScrap(mContext);
    			}

    			ScrapData data = new ScrapData();
    			data.compass = UserStatus.getInstance().getCompass();
    			data.roll = UserStatus.getInstance().getRoll();
    			data.setLocation(getApplicationContext(), UserStatus.getInstance().getUserLocation().getLatitudeE6(), UserStatus.getInstance().getUserLocation().getLongitudeE6());
    			data.address = mTmpAddr;
    			data.objectList = mPreviewIconLayout.getVisibleObjectList();
    			
    			ArrayList<ZoneObject> zoneList = NetDataManager.getInstance().getPreviewZoneList();
    			for(ZoneObject zone : zoneList){
    				data.objectList.add(new ScrapData.ObjectInfo(zone.GetType(), zone.GetID()));
    			}
    			
    			data.date = new Date();

    			// The encoding works on the full-size raw frame saved by mPreviewCallback, not on
    			// the halved display bitmap.
    			int pixels[] = new int[mPreviewWidth * mPreviewHeight];
    			byte jpg[] = decodeYUV(mSnapshotImage, pixels, mPreviewWidth, mPreviewHeight);

    			ScrapActivity.mScrapData = data;
    			ScrapActivity.mScrapImage = jpg;
    		}
    		
    		final boolean result = success;
    		// Completion is posted to the UI thread, because scrapSaveComplete changes dialogs and
    		// starts an activity.
    		mHandler.post(new Runnable(){
    			public void run(){
    				scrapSaveComplete(result);
    			}
    		});
    	}
    }

	@Override
	public void onTouchDownEvent() {
	}

	@Override
	public void onTouchUpEvent() {
	}

	@Override
	public void onTap(int x, int y) {
	}
}
