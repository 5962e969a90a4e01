/*
 * Drives the app's startup screen: it builds the loading layout, plays a logo animation and asks
 * NetDataManager for an init check, whose answer arrives later through update(iSubject). From the
 * upgrade code and notice in that answer it shows one of the numbered dialogs built in
 * onCreateDialog, and the non-exiting paths lead to launchEntry. launchEntry checks Wi-Fi and the
 * location providers, and startLoading then requests location updates for 30 seconds and starts
 * LoadingThread. LoadingThread initializes the rendering and data singletons in a fixed order and
 * posts progress to the UI thread through mHandler, then opens PreviewMainActivity on success or
 * failure. An event image downloaded by ImageManager is decoded by ImageDecoder and shown in
 * mEventImage.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.ImageManager.ImageInfo;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.OpenGL.GLTextureManager;
import com.obrara.ovjet.OpenGL.HerbConstellation;
import com.obrara.ovjet.OpenGL.HerbMilkyway;
import com.obrara.ovjet.OpenGL.HerbMyStar;
import com.obrara.ovjet.OpenGL.HerbPlanet;
import com.obrara.ovjet.OpenGL.HerbStarData;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.Utilities.ImageDecoder;
import com.obrara.ovjet.Utilities.ImageDecoder.ImageDecodingInfo;
import com.obrara.ovjet.Utilities.PDEUtil;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainEntryActivity extends Activity implements iObserver, ImageManager.iImageManagerObserver, ImageDecoder.ImageDecoderListener{   
	/**
	 * Dialog ids passed to showDialog and dispatched by the switch in onCreateDialog; every id
	 * except DIALOG_NONE has a case there, and an id without a case makes onCreateDialog return
	 * null.
	 */
	private static final int DIALOG_NONE = 0;
	private static final int DIALOG_GPSDISABLED = 1;
	private static final int DIALOG_BOX_UPGRADE_FORCE1 = 2;
	private static final int DIALOG_BOX_INITCHECK_ERROR = 3;
	private static final int DIALOG_BOX_NOTICE = 4;
	private static final int DIALOG_BOX_NOTICE_FORCEEXIT = 5;
	private static final int DIALOG_BOX_UPGRADE_FAILURE = 6;
	private static final int DIALOG_BOX_NETWORK_CONNECTION_ERROR = 7;
	private static final int DIALOG_BOX_WIFI_ENABLE = 8;
	private static final int DIALOG_BOX_DATA_PACKET_NOTI = 9;
	private static final int DIALOG_BOX_UPGRADE1 = 10;
	private static final int DIALOG_BOX_UPGRADE_FORCE2 = 11;
	private static final int DIALOG_BOX_UPGRADE2 = 12;
	private static final int DIALOG_BOX_UNKNOWN_SOURCE_SETTING = 13;
	private static final int DIALOG_BOX_NOT_SUPPORT_VERSION = 14;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts on the first two, and a
	 * result coming back with PREVIEW_ACTIVITY matches neither branch.
	 */
	private static final int LOCATIONSETTINGS_ACTIVITY = 1;
	private static final int APPLICATIONSETTINGS_ACTIVITY = 2;
	private static final int PREVIEW_ACTIVITY = 3;
	
	/**
	 * Compared with NetDataManager.getInitCheckUpgrade() in update(iSubject); any other value,
	 * including 5 or 6, which have no constant, goes on to checkServerNotice.
	 */
	private static final int UPGRADE_TYPE_FORCE_MARKET = 1;
	private static final int UPGRADE_TYPE_FORCE_USER = 2;
	private static final int UPGRADE_TYPE_MARKET = 3;
	private static final int UPGRADE_TYPE_USER = 4;
	private static final int UPGRADE_TYPE_UNKNOWN_ERROR = 7;
	
	private static final String TSTORE_PACKAGE_NAME = "com.skt.skaf.A000Z00040";
	
	private static final String TAG = MainEntryActivity.class.getSimpleName();
	/**
	 * Read by onResume: the first resume only sets started, and every later resume finishes the
	 * activity unless launchedSetting was set before a settings screen was opened.
	 */
	private boolean started = false; 
	/**
	 * Set just before a settings screen is opened; it keeps onResume from finishing and onStop
	 * from tearing down views while that screen is in front.
	 */
	private boolean launchedSetting = false;
	/**
	 * Created with the activity on the main thread, so runnables posted from LoadingThread and
	 * from the GPS timer thread run on the UI thread in the order they were posted.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Becomes true only when loadingSuccess runs after every init step has succeeded.
	 */
	private boolean mLoadingComplete = false;
	
	private ViewGroup mMainView = null;
	private ViewGroup mLoadingBg = null;
	private ImageView mLogoImage = null;
	private TextView mTip = null;
	private ImageView mEventImage = null;
	private ProgressBar mProgressBar = null;
	private TextView mLoadingText = null;
	
	/**
	 * Timer that stops location updates 30 seconds after startLoading; its task sets this field
	 * back to null once it has fired.
	 */
	private Timer mGPSTimer = null;
	
	/**
	 * Starts true and is changed only by the Wi-Fi dialog; checkLocationProvider treats a disabled
	 * network provider as a reason to prompt only while this is true.
	 */
	private boolean mWifiEnabled = true;
	
	/**
	 * Background loader started by startLoading; it runs the slow singleton initialization off the
	 * UI thread and reports back through mHandler.
	 */
	private class LoadingThread extends Thread {
		public LoadingThread() {
		}
		@Override
		public void run() {
			// Init calls run in this order, each followed by a progress step of 10 up to 80; any
			// exception skips the remaining steps and goes to the catch block, so no later step
			// runs on partial state.
			try {
				GLRenderer.getInstance().Init(getApplicationContext());
				updateProgress(10);
				
				GLTextureManager.getInstance().Init(getApplicationContext());
				updateProgress(20);
				
				HerbConstellation.getInstance().Init(getApplicationContext());
				updateProgress(30);
				HerbStarData.getInstance().Init(getApplicationContext());
				updateProgress(40);
				HerbPlanet.getInstance().Init(getApplicationContext());
				updateProgress(50);
				HerbMilkyway.getInstance().Init(getApplicationContext());
				updateProgress(60);
				HerbMyStar.getInstance().Init(getApplicationContext());
				updateProgress(70);
				
				SoundManager.getInstance().Init(getApplicationContext());
				updateProgress(80);
				
				// The 100% update and loadingSuccess are posted together, and the handler runs
				// posts in order, so they run after every earlier progress post has been applied.
				mHandler.post(new Runnable() {
					public void run() {
						updateProgress(100);
						loadingSuccess();
					}
				});
			}
			catch (Exception e) {
				// 로딩 에러 발생
				SmartLog.getInstance().e("LoadingThread", "Loading Fail:" + e.toString());
				// On failure only loadingFail is posted, so the progress bar stays at the last
				// step reached, for example 30 if HerbStarData threw.
				mHandler.post(new Runnable() {
					public void run() {
						loadingFail();
					}
				});
			}
		}
		/**
		 * Progress is posted rather than set directly because the ProgressBar belongs to the UI
		 * thread; the null check covers onStop having cleared mProgressBar while loading was still
		 * running.
		 */
		private void updateProgress(final int percent) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mProgressBar != null)
					{
						mProgressBar.setProgress(percent);
					}
				}
			});
		}
	}
	
	
	/**
	 * Opens the preview for a result; when that activity returns, onResume sees started true and
	 * launchedSetting false and finishes this one, so going back from the preview leaves the app.
	 */
	private synchronized void loadingSuccess() {	
		mLoadingComplete = true;

		Intent intent = new Intent(getApplicationContext(), PreviewMainActivity.class);
		startActivityForResult(intent, PREVIEW_ACTIVITY);
	}	
	/**
	 * Failure opens the same preview with plain startActivity, so the preview is shown even when
	 * initialization did not complete and no result code comes back.
	 */
	private synchronized void loadingFail()
	{
		Intent intent = new Intent(getApplicationContext(), PreviewMainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Starts location tracking and then the loader; reached from launchEntry, from the GPS and
	 * Wi-Fi dialogs, and when the location settings screen returns.
	 */
	private void startLoading()
	{
		// 지피에스 사용을 시작한다.
		LocationManager locMgr =(LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Only logs the network provider state; both providers are requested below whatever it is.
		if(locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false)
		{
			SmartLog.getInstance().i(TAG, "WPS is not available");
		}
		else
		{
			SmartLog.getInstance().i(TAG, "WPS is available");
		}

		// Paired with turnOffMsBased in onDestroy.
		PDEUtil.turnOnMsBased(this);

		// Both providers use a 1000 ms minimum interval and a 10 m minimum distance and share the
		// single UserStatus listener, so one removeUpdates call stops both.
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000,
				10,
				UserStatus.getInstance().getLocationListener());
		
		locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				1000,
				10,
				UserStatus.getInstance().getLocationListener());
		
		// 30초 후 위치 업데이트를 중지하는 타이머 설정
		UserStatus.getInstance().setGPSStartTime(new Date());
		// The start time is stored just before the timer is scheduled. The task fires after 30000
		// ms on the Timer's own thread, so it posts the removal to mHandler to run on the UI
		// thread and then cancels and drops the timer.
		mGPSTimer = new Timer();
		mGPSTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						LocationManager lmgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						lmgr.removeUpdates(UserStatus.getInstance().getLocationListener());
						mGPSTimer.cancel();
						mGPSTimer = null;
					}
					
				});
			}
		}, 30000);
		
		// The loader starts after the location requests, so fixes can arrive while the data is
		// still being loaded.
		LoadingThread thread = new LoadingThread();
		thread.start();
	}
	
	/**
	 * Global receives the context and window size before the layout is inflated, and every manager
	 * is initialized and observed before the init-check request below is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Global.getInstance().SetContext(getApplicationContext());
		
		WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();      
        int width = d.getWidth();
        int height = d.getHeight();
        Global.getInstance().SetWindowSize(width, height);
        
        // Either dimension above 480 sets screen type 3; for example 800x480 sets it because 800 >
        // 480, while 480x320 leaves the screen type as it was.
        if ( width > 480 || height > 480 )
        {
        	Global.setScreenType( 3 );
        }
        
		setContentView(R.layout.main);
		
		mMainView = (ViewGroup) findViewById(R.id.MainView);
		mLoadingBg = (ViewGroup) findViewById(R.id.LoadingBg);
		mLogoImage = (ImageView) findViewById(R.id.LogoImage);
		mTip = (TextView) findViewById(R.id.Tip);
		mEventImage = (ImageView) findViewById(R.id.EventImage);
		mProgressBar = (ProgressBar) findViewById(R.id.Progress);
		mLoadingText = (TextView) findViewById(R.id.ProgressText);
		
		// The range 0 to 100 matches the percentages posted by LoadingThread.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);

		// Both start hidden; showLogoImage reveals the logo, and the end of its animation swaps it
		// for the loading background.
		mLoadingBg.setVisibility(View.INVISIBLE);
		mLogoImage.setVisibility(View.INVISIBLE);
		
		// The observers and listener registered here must be in place before startInitCheck runs,
		// so the init-check answer reaches update(iSubject) and image callbacks reach this
		// activity.
		ImageDecoder.getInstance().init();
		ImageManager.getInstance().Init(getApplicationContext());
		NetDataManager.getInstance().addObserver(this);
		
		// 히스토리 매니저 초기화
		ObjectVisitHistoryManager.getInstance().init(getApplicationContext());
		
		ImageManager.getInstance().addObserver(this);
		ImageDecoder.getInstance().addListener(this);
		
		
		// 환경설정의 어드민 메뉴가 활성화 되어 있는 경우 디버그 로그 레벨을 변경한다.
		if (SettingInfoActivity.getAdminMode(this))
			SmartLog.getInstance().SetLogLevel("D");
		else
			SmartLog.getInstance().SetLogLevel("N");

		// The log level was chosen just above from the admin-mode setting: "D" when it is on, "N"
		// otherwise.
		SmartLog.getInstance().i(TAG, "MainActivity created");
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Runs on every start, before any upgrade path can write to that file again.
		deleteUpdateFile();
		
		// SDK 버전이 4 미만인 경우 미지원 메세지를 띄운다.
		int sdk_version = Integer.parseInt(Build.VERSION.SDK);
		
		// Build.VERSION.SDK is a string and is parsed to an int; below 4 only the
		// unsupported-version dialog is shown, whose buttons finish, so neither the init check nor
		// the logo runs.
		if (sdk_version < 4)
		{
			showDialog(DIALOG_BOX_NOT_SUPPORT_VERSION);
		}
		else
		{
			// 환경세팅에서 "Data Packet Notification을 확인한다."
			if (!SettingInfoActivity.getDataPacketNoti(this))
			{
				// On the first run the setting is false, so the data notice is shown; both of its
				// exits save true and then call startInitCheck, so later starts skip straight to
				// the init check.
				showDialog(DIALOG_BOX_DATA_PACKET_NOTI);
			}
			else
			{
				startInitCheck();
			}
			
			// The logo animation starts in both branches and runs while the network request is in
			// flight.
			showLogoImage();
		}

	}
	
	// init 체크를 호출한다. (환경설정에서 Data Packet noti Y/N에따라 처리)
	private void startInitCheck()
	{
		// Asynchronous; the answer comes back through update(iSubject) with an INITCHECK_COMPLETE
		// or INITCHECK_FAIL state.
		NetDataManager.getInstance().reqInitCheck();
	}
	
	private void showLogoImage()
	{
		// mLogoAniListner handles the animation's end and makes the loading background visible.
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.logo_animation);
		mLogoImage.setVisibility(View.VISIBLE);
		ani.setAnimationListener(mLogoAniListner);
		mLogoImage.startAnimation(ani);
	}
	
	/**
	 * Reached after the upgrade and notice checks. With Wi-Fi off it defers to
	 * DIALOG_BOX_WIFI_ENABLE, whose buttons rerun the provider check; when checkLocationProvider
	 * returns false, the GPS dialog it showed decides when loading starts.
	 */
	private void launchEntry()
	{
		// wifi를 확인한 뒤 위치 제공자 상태를 보고 로딩을 시작한다.
		
		// wifi enable 확인
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
		{
			showDialog(DIALOG_BOX_WIFI_ENABLE);
		}
		// gps enable 확인
		else if (checkLocationProvider())
		{
			startLoading();
		}
	}
	
    private void deleteUpdateFile()
    {
    	// Fixed path; the file is deleted only when it exists as a regular file, and the result of
    	// delete is ignored.
    	File f = new File("/sdcard/ovjet/ovjet.apk");
    	if (f.exists() && f.isFile())
    		f.delete();
    }
	
    // 제공자 상태: 0 = 없음, 1 = 꺼짐, 2 = 켜짐
    private boolean checkLocationProvider()
    {
		// Stores each provider's state in UserStatus as 0 (not provided), 1 (off) or 2 (on), then
		// decides whether loading may start now or must wait for DIALOG_GPSDISABLED.
		LocationManager locMgr =(LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// GPS 사용 설정 
		if (locMgr.getProvider(LocationManager.GPS_PROVIDER) == null)
		{			
			// 디바이스가 GPS를 제공하지 않는다.
			UserStatus.getInstance().setSettingGPSProvider(0);
		}
		else {
			if(locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				UserStatus.getInstance().setSettingGPSProvider(2);
			} else {
				UserStatus.getInstance().setSettingGPSProvider(1);
			}
		}
		
		// WPS 사용 설정
		if(locMgr.getProvider(LocationManager.NETWORK_PROVIDER) == null)
		{
			// 디바이스가 WPS를 제공하지 안는다.
			UserStatus.getInstance().setSettingWPSProvider(0);
		}
		else {
			if(locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				UserStatus.getInstance().setSettingWPSProvider(2);
			} else {
				UserStatus.getInstance().setSettingWPSProvider(1);
			}
		}
		
		// True means the caller may start loading right away; false means the GPS dialog was shown
		// and its buttons will start loading instead.
		boolean networkConn = true;
		// Example: GPS on (2), network off (1) and the user declined Wi-Fi (mWifiEnabled false)
		// gives true with no prompt; GPS off (1) always prompts; a device without GPS (0) is never
		// prompted on the GPS side.
		if ( UserStatus.getInstance().getSettingGPSProvider() == 1 ||   
				(UserStatus.getInstance().getSettingWPSProvider() == 1 && mWifiEnabled == true)) 
		{			       
			showDialog(DIALOG_GPSDISABLED);
			networkConn = false;
		}	
		return networkConn;
    }
	
	@Override
	protected void onDestroy() {	
		// Releases the singletons filled by LoadingThread and stops location updates again, which
		// matters when the 30-second timer has not fired yet.
		HerbStarData.getInstance().RemoveAll();
		HerbConstellation.getInstance().RemoveAll();
		GLRenderer.getInstance().RemoveAll();
		GLTextureManager.getInstance().removeAll();
		HerbPlanet.getInstance().RemoveAll();
		HerbMilkyway.getInstance().RemoveAll();
		HerbMyStar.getInstance().RemoveAll();
		
		LocationManager locMgr =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		locMgr.removeUpdates(UserStatus.getInstance().getLocationListener());
		PDEUtil.turnOffMsBased(this);
		UserStatus.getInstance().reset();
		
		super.onDestroy();
		
		// Ends the process after super.onDestroy, so none of the singleton state survives to the
		// next launch.
		System.exit(0);
	}	
	
	@Override
	protected void onResume(){
		super.onResume();

		// Example: the resume right after onCreate sets started; a return from location settings
		// finds launchedSetting true, clears it and stays; a return from PreviewMainActivity finds
		// it false and finishes.
		if (started == false) {
			started = true;
		}
		else {
			if(launchedSetting) {
				launchedSetting = false;
			}
			else {
				finish();
			}
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
		// When leaving for anything other than a settings screen, the views are removed and their
		// references nulled, and the image callbacks unregistered; the null checks in
		// updateProgress, update(iSubject) and onDecoderState depend on this.
		if(launchedSetting == false) {
			mMainView.removeAllViews();
			
			mLoadingBg = null;
			mLogoImage = null;
			mTip = null;
			mEventImage = null;
			mProgressBar = null;
			mLoadingText = null;
			
			ImageManager.getInstance().removeObserver(this);
			ImageDecoder.getInstance().removeListener(this);
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // The switch has only a default branch and the method returns true, so every touch is
        // consumed here.
        int action = event.getAction();
        switch (action) 
        {
			default: 
				break;
        }       
        return true;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// resultCode is ignored; returning from location settings starts loading whatever the
			// user changed there.
			if (requestCode == LOCATIONSETTINGS_ACTIVITY) {
				startLoading();
			}
			
			// 업데이트 파일 다운로드시 Download Page로 넘어 갈 필요 없이 바로 다운로드 필요
			else if (requestCode == APPLICATIONSETTINGS_ACTIVITY)
			{
				String strUrl = NetDataManager.getInstance().getUpgradeUrl();
				
				strUrl = strUrl.replace("herb://", "http://");
				
				final Intent intent = new Intent(MainEntryActivity.this, UpdateActivity.class);
				intent.putExtra("UpdateUrl", strUrl);            	
				startActivity(intent);
			}
	}
	
	private boolean isInstallingUnknownAppsAllowed() {
		// INSTALL_NON_MARKET_APPS defaults to 0 when unset, so an unset value counts as not
		// allowed.
		int sec = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		return sec > 0;
	}
	
	// return 0 = fail
	// return 1 = gmarket install
	// return 2 = tstore install
	// return 3 = direct download
	private int launchStore() {
		int retval = 0;
		Intent intent = null; 
		try { 
			String strUrl = NetDataManager.getInstance().getUpgradeUrl();
			
			if (strUrl.contains("tstore://")) 
			{ 
				intent = getPackageManager().getLaunchIntentForPackage(TSTORE_PACKAGE_NAME);
				// A null launch intent means the store package is not installed, which returns 0
				// and leads the caller to the failure dialog.
				if(intent != null){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					retval = 2;
				} else {
					retval = 0;
				}
			}	
			else if (strUrl.contains("herb://"))
			{
				// 알 수 없는 출처 설치가 허용되지 않았으면 앱설정 다이얼로그 호출
				if (isInstallingUnknownAppsAllowed())
				{
					// 업데이트 다운로드	
					strUrl = strUrl.replace("herb://", "http://");
					
					final Intent updateIntent = new Intent(MainEntryActivity.this, UpdateActivity.class);
					updateIntent.putExtra("UpdateUrl", strUrl);            	
					startActivity(updateIntent);
				}
				else
				{
					// 3 is still returned on this path, so callers stay on this screen while the
					// settings dialog takes over.
					showDialog(DIALOG_BOX_UNKNOWN_SOURCE_SETTING);
				}
				
				retval = 3;
			}
			else 
			{
				// Any other URL is handed to whatever app handles ACTION_VIEW for it, returning 1
				// so the caller finishes.
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(strUrl));
				startActivity(intent);
				retval = 1;
			}
		} 
		catch (ActivityNotFoundException e) 
		{ 				
		}
		
		return retval;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Called by showDialog the first time an id is shown; every listener except the
		// unsupported-version one calls removeDialog, so the next showDialog rebuilds the dialog
		// and rereads the current NetDataManager messages.
		Dialog dialog = null;
		
		switch (id)
		{
		// Cancel and back both start loading with the providers as they are; OK sets
		// launchedSetting before opening location settings, so onResume keeps the activity and
		// onActivityResult then starts loading.
		case DIALOG_GPSDISABLED:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.view_init_gpscheck)
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeDialog(DIALOG_GPSDISABLED);    
                        
                        // 로딩해준다.
                        startLoading();
                    }}
	            )
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_GPSDISABLED);
                        launchedSetting = true;

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, LOCATIONSETTINGS_ACTIVITY);
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_GPSDISABLED);
	                    // 로딩해준다.
                        startLoading();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		case DIALOG_BOX_UPGRADE_FORCE1:
		{
			// Forced upgrade through a store: cancel and back both finish, so the app cannot
			// continue without upgrading.
			String strMsg = NetDataManager.getInstance().getUpgradeMsg();
			
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(strMsg)
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                	
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeDialog(DIALOG_BOX_UPGRADE_FORCE1);                                            
                        finish();
                    }}
	            )
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_UPGRADE_FORCE1);  
                        
                        // 1 or 2 means a store app was opened, so this screen finishes; 3 means
                        // UpdateActivity or the unknown-sources dialog is handling it, so it
                        // stays; 0 shows the failure dialog, which finishes.
                        int result = launchStore();
                        if(result == 1 || result == 2){
                        	finish();
                        } else if(result != 3){
                        	showDialog(DIALOG_BOX_UPGRADE_FAILURE);
                        }
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_UPGRADE_FORCE1);
		    			finish();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// Shown for upgrade code 7; every exit finishes.
		case DIALOG_BOX_INITCHECK_ERROR:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.view_init_check_error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_INITCHECK_ERROR);                        
                        finish();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_INITCHECK_ERROR);
		    			finish();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		case DIALOG_BOX_NOTICE:
		{
			// Html.fromHtml renders markup such as line breaks in the notice; both exits continue
			// to launchEntry.
			String strMsg = NetDataManager.getInstance().getInitCheckMessage();
						
			// 공지 메시지에 pre tag나 br tag가 포함된 경우 html format으로 처리 필요
			Spanned mSpannedMsg = Html.fromHtml( strMsg );
			
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(mSpannedMsg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_NOTICE);    
                        
                        launchEntry();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_NOTICE);     
		    			
		    			launchEntry();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		case DIALOG_BOX_NOTICE_FORCEEXIT:
		{
			// Unlike the ordinary notice, this message is set as plain text, and every exit
			// finishes.
			String strMsg = NetDataManager.getInstance().getInitCheckMessage();
			
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(strMsg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_NOTICE_FORCEEXIT);                        
                        finish();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_NOTICE_FORCEEXIT);
		    			finish();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		case DIALOG_BOX_UPGRADE_FAILURE:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.view_init_upgrade_failure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_UPGRADE_FAILURE);                        
                        finish();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_UPGRADE_FAILURE);
		    			finish();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// Shown when the init check reports failure; every exit finishes.
		case DIALOG_BOX_NETWORK_CONNECTION_ERROR:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.msg_network_err)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_NETWORK_CONNECTION_ERROR);                        
                        finish();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_NETWORK_CONNECTION_ERROR);
		    			finish();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// OK turns Wi-Fi on and sets mWifiEnabled true; cancel and back set it false, so
		// checkLocationProvider will not prompt about a disabled network provider. Each path then
		// runs the provider check and starts loading if it passes.
		case DIALOG_BOX_WIFI_ENABLE:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.msg_turn_on_wifi)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_WIFI_ENABLE);    
                        
                        WifiManager wifiManager = (WifiManager) (MainEntryActivity.this.getSystemService(Context.WIFI_SERVICE));
	    				wifiManager.setWifiEnabled(true);
	    				
	    				mWifiEnabled = true;
                        
                        if (checkLocationProvider())
                        {
                        	startLoading();
                        }
                    }} 
                ) 
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_WIFI_ENABLE);    
                        
                        mWifiEnabled = false;
                        
                        if (checkLocationProvider())
                        {
                        	startLoading();
                        }
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_WIFI_ENABLE);    
		    			mWifiEnabled = false;
                        
                        if (checkLocationProvider())
                        {
                        	startLoading();
                        }
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// Both exits save the setting as true before requesting the init check, so this dialog
		// appears only until it has been answered once.
		case DIALOG_BOX_DATA_PACKET_NOTI:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.msg_notify_data_packet)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_DATA_PACKET_NOTI);      
                        
        				SettingInfoActivity.setDataPacketNoti(MainEntryActivity.this, true);
                        startInitCheck();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_DATA_PACKET_NOTI);  
        				SettingInfoActivity.setDataPacketNoti(MainEntryActivity.this, true);
		    			startInitCheck();
		    		}})
	            .create();
	        
	        dialog = alert;
					
			break;
		}
		// Optional store upgrade: OK follows the same result handling as the forced case, while
		// cancel and back skip it and go on to the notice check.
		case DIALOG_BOX_UPGRADE1:
		{
			String strMsg = NetDataManager.getInstance().getUpgradeMsg();
			
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(strMsg)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_UPGRADE1);  
                        int result = launchStore();
                    	if(result == 1 || result == 2){
                    		finish();
                    	} else if(result != 3){
                    		showDialog(DIALOG_BOX_UPGRADE_FAILURE);	
                    	}
                    }} 
                ) 
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_UPGRADE1);
                        
                        // 오류 메시지 확인
                        checkServerNotice();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_UPGRADE1);
		    			// 오류 메시지 확인
                        checkServerNotice();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// Forced upgrade of the user type: no store is opened, and every exit finishes.
		case DIALOG_BOX_UPGRADE_FORCE2:
		{
			String strMsg = NetDataManager.getInstance().getUpgradeMsg();
			
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(strMsg)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_UPGRADE_FORCE2);                        
                        finish();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_UPGRADE_FORCE2);
		    			finish();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// Optional upgrade of the user type: both exits go on to the notice check without opening
		// anything.
		case DIALOG_BOX_UPGRADE2:
		{
			String strMsg = NetDataManager.getInstance().getUpgradeMsg();
			
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(strMsg)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_UPGRADE2);    
                        
                        // 오류 메시지 확인
                        checkServerNotice();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_UPGRADE2);
		    			
		    			// 오류 메시지 확인
                        checkServerNotice();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// OK and back both open application settings; launchedSetting is set in the same callback,
		// before this activity resumes, and on return onActivityResult opens UpdateActivity.
		case DIALOG_BOX_UNKNOWN_SOURCE_SETTING:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.msg_unknown_source)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        removeDialog(DIALOG_BOX_UNKNOWN_SOURCE_SETTING);    
                        
                        Intent launchSettingsIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
 		        		startActivityForResult(launchSettingsIntent, APPLICATIONSETTINGS_ACTIVITY);
 		        		launchedSetting = true;
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			removeDialog(DIALOG_BOX_UNKNOWN_SOURCE_SETTING);  
		    			Intent launchSettingsIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
		 		        startActivityForResult(launchSettingsIntent, APPLICATIONSETTINGS_ACTIVITY);
		 		        launchedSetting = true;
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		// No removeDialog here, since both exits finish the activity.
		case DIALOG_BOX_NOT_SUPPORT_VERSION:
		{
			// build the message for the dialog
	        AlertDialog alert = new HerbAlertDialogBuilder(this)
	            .setMessage(R.string.msg_not_support_version)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){                
                    public void onClick(DialogInterface dialog,int whichButton) {                  
                        finish();
                    }} 
                ) 
	            .setOnCancelListener(new OnCancelListener()
	            {			
		    		public void onCancel(DialogInterface dialog) 
		    		{
		    			finish();
		    		}})
	            .create();
	        
	        dialog = alert;
			
			break;
		}
		}	
		
		return dialog;
	}
	
	/**
	 * Returning false means the search key does not open a search UI on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	/**
	 * An empty or null notice goes straight to launchEntry; otherwise a force-exit value of 0
	 * shows the continuing notice and any other value shows the notice that finishes.
	 */
	private void checkServerNotice()
	{
		// 공지사항을 보여준다.
        if (NetDataManager.getInstance().getInitCheckMessage() == null ||
        		NetDataManager.getInstance().getInitCheckMessage().length() == 0)
        {
        	// 공지사항이 없으면 바로 시작한다.
        	launchEntry();
        }
        else
        {
        	if (NetDataManager.getInstance().getInitCheckForceExit() == 0)
        	{
        		showDialog(DIALOG_BOX_NOTICE);
        	}
        	else
        	{
        		showDialog(DIALOG_BOX_NOTICE_FORCEEXIT);
        	}
        }
	}

	/**
	 * Receives the init-check answer from NetDataManager. The upgrade code picks the dialog, and
	 * the event image and tip are handled after that whichever dialog was chosen.
	 */
	public void update(iSubject subject) {
		if ( subject.getState() == "NETWORK_S_INITCHECK_COMPLETE" )
		{
			int upgrade = NetDataManager.getInstance().getInitCheckUpgrade();
			if ( upgrade == UPGRADE_TYPE_FORCE_MARKET )
			{
				showDialog(DIALOG_BOX_UPGRADE_FORCE1);
			}
			else if ( upgrade == UPGRADE_TYPE_FORCE_USER )
			{
				showDialog(DIALOG_BOX_UPGRADE_FORCE2);
			}
			else if( upgrade == UPGRADE_TYPE_MARKET)
			{
				showDialog(DIALOG_BOX_UPGRADE1);
			}
			else if ( upgrade == UPGRADE_TYPE_USER )
			{
				showDialog(DIALOG_BOX_UPGRADE2);
			}
			else if ( upgrade == UPGRADE_TYPE_UNKNOWN_ERROR )
			{
				showDialog(DIALOG_BOX_INITCHECK_ERROR);
			}
			else
			{
				checkServerNotice();
			}
			
			// The event image is requested only when the URL is non-null and non-empty; its
			// completion arrives in update(String, ImageInfo).
			if ( NetDataManager.getInstance().getImageUrl() != null )
			{
				if (NetDataManager.getInstance().getImageUrl().length() != 0)
				{
					ImageManager.ImageInfo imageInfo = new ImageManager.ImageInfo();
					imageInfo._imageType = 4;
					imageInfo._thumbnail = false;
					imageInfo._imageName = NetDataManager.getInstance().getImageUrl();
					imageInfo._class = getClass();
					ImageManager.getInstance().ReqDownload( imageInfo );
				}
			}

			// mTip is null once onStop has torn down the views.
			if ( mTip != null)
			{
				mTip.setText("Tip : " + NetDataManager.getInstance().getTip());
			}
		}
		else if ( subject.getState() == "NETWORK_S_INITCHECK_FAIL")
		{
			showDialog(DIALOG_BOX_NETWORK_CONNECTION_ERROR);
		}
		
		// Unregistered for any state, including ones neither branch matches, so each init-check
		// answer is handled once.
		NetDataManager.getInstance().removeObserver(this);
	}

	// Image downlaod observer
	public void update(String state, ImageInfo info) {
		// On download completion the local file is queued for decoding, bounded to 1000 by 1000
		// and kept on disk afterwards; the result arrives in onDecoderState.
		if ( state == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE")
		{
			ImageDecoder.ImageDecodingInfo mImageDecodingInfo = new ImageDecoder.ImageDecodingInfo();
			
			mImageDecodingInfo.mClassName = getClass();
			mImageDecodingInfo.mFilePath = info._localPath;
			mImageDecodingInfo.mMaxWidth = 1000;
			mImageDecodingInfo.mMaxHeight = 1000;
			mImageDecodingInfo.mDeleteImageAfterDecoding = false;
			
			ImageDecoder.getInstance().reqImageDeconding(mImageDecodingInfo);
		}
	}

	// image decoding observer
	public void onDecoderState(String state,
			ImageDecodingInfo info) {
		// The bitmap is applied only while the view still exists, since onStop clears mEventImage.
		if ( state == "IMAGE_DECODING_COMPLETE" )
		{
			if ( mEventImage != null )		
			{
				mEventImage.setImageBitmap(info.mResult);
			}	
		}
	}
	
	/**
	 * At the end of the logo animation the logo is hidden and the loading background with tip,
	 * event image and progress bar is shown.
	 */
	private final AnimationListener mLogoAniListner = new AnimationListener() 
	{
		public void onAnimationStart(Animation animation) 
		{
			
		}
	
		public void onAnimationEnd(Animation animation) 
		{
			mLogoImage.setVisibility(View.INVISIBLE);
			mLoadingBg.setVisibility(View.VISIBLE);
		}
	
		public void onAnimationRepeat(Animation animation) {}
	
	};
}
