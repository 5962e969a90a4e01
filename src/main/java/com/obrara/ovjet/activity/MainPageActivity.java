/*
 * Runs the app's main screen as an activity group. It starts three content activities and four
 * slide-menu activities once through the local activity manager, then swaps their decor views into
 * the content and menu frames whenever tabs, the two-way select button, the header or broadcasts
 * change mCurrentTabType and mCurrentMenuType. One broadcast receiver, built and registered in
 * onCreate and unregistered in onDestroy, turns app-wide actions into tab switches, dialogs,
 * location updates, notification-count refreshes and camera or star-overlay toggles. The pause and
 * resume callbacks keep the camera device and the GL star overlay in step with the discovery tabs.
 * onCreate must build the widgets before creating activities and calling changeTab, and it reads
 * the contract version before the agreement checks that compare against it.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.camera.CameraManager;
import com.obrara.ovjet.camera.CameraReflect;
import com.obrara.ovjet.data.IntroBanner;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.parser.NotiCountParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.slideout.MenuSlideoutHelper;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.widget.CameraSurfaceView;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.ExtendSelectBtnView;
import com.obrara.ovjet.widget.HeaderView;

import java.lang.reflect.Method;

/**
 * 메인 페이지 Activity
 */
public class MainPageActivity extends BaseActivityGroup{

	public static final String TAG = MainPageActivity.class.getSimpleName();

	// 상수 정의

	/** 슬라이드 메뉴 준비 시 사용하는 폭 (dp) */
	private static final int MX_SLIDE_WIDTH = 50;

	//탭 액티비티 매니저 필수 정의 상수 ID 목록 : keyWord
	private static final String TAB_ACTIVITY_FEED = "FeedFragmentActivity";
	/**
	 * Keys under which the local activity manager holds the content activities; changeTab fetches
	 * the running activity by the same key used in createActivities, so the two must stay
	 * identical.
	 */
	private static final String TAB_ACTIVITY_GLOBAL_SEARCH = "TabGlobalPlaceActivity";
	private static final String TAB_ACTIVITY_ME = "TabMeActivity";


	/**
	 * Keys for the slide-menu activities; the show*SlideMenu methods fetch the activity with these
	 * keys, and both discovery menu types share MENU_ACTIVITY_GLOBAL_SEARCH.
	 */
	private static final String MENU_ACTIVITY_PLACE_FEED = "MenuFeedPlaceActivity";
	private static final String MENU_ACTIVITY_STAR_FEED = "MenuFeedStarActivity";
	private static final String MENU_ACTIVITY_GLOBAL_SEARCH = "MenuGlobalCommonActivity";
	private static final String MENU_ACTIVITY_ME = "MenuMeActivity";

	/**
	 * Codes shared by mCurrentTabType and mCurrentMenuType. TYPE_FEED_PLACE (1) and TYPE_FEED_STAR
	 * (2) equal the mLastFeedState values, which lets the feed tab copy mLastFeedState straight
	 * into mCurrentMenuType.
	 */
	public static final int TYPE_FEED = 0;
	public static final int TYPE_FEED_PLACE = 1;
	public static final int TYPE_FEED_STAR = 2;
	public static final int TYPE_ME = 3;
	public static final int TYPE_GLOBAL_PLACE = 4;
	public static final int TYPE_GLOBAL_STAR = 5;

	/**
	 * Intent extra keys read from the launching intent by checkAppVersion and loadBannerValue;
	 * EXTRA_INTRO_BANNER is also passed on to BannerPopupActivity.
	 */
	public static final String EXTRA_CONTRACT_VERSION = "ExtraContractVersion";
	public static final String EXTRA_INTRO_BANNER = "ExtraIntroBanner";
	// 다이얼로그 상태값
	private static final int DIALOG_EXIT						= 1;
	/**
	 * Dialog ids for showDialog and onCreateDialog. Each dialog calls removeDialog on its buttons,
	 * so the next showDialog builds it afresh and picks its texts from the current preferences.
	 */
	private static final int DIALOG_EULA_CHECK					= 2;
	private static final int DIALOG_GPS_ON						= 3;
	private static final int DIALOG_UPDATE_OS					= 4;
	private static final int DIALOG_LOGIN						= 5;
	private static final int DIALOG_PROFILE_EDIT				= 6;
	private static final int DIALOG_NOT_CONNECTED_NETWORK		= 7;
	private static final int DIALOG_UNKNOWN_LOC					= 8;
	private static final int DIALOG_LOCATION_CHECK				= 9;

	// Request Code 목록
	private static final int REQ_CODE_SETTING_LOCATION	= 10;
	/**
	 * onActivityResult acts only on REQ_CODE_ACTIVITY_BANNER with RESULT_OK; results for the two
	 * settings request codes arrive and are not acted on.
	 */
	private static final int REQ_CODE_ACTIVITY_SETTING = 11;
	private static final int REQ_CODE_ACTIVITY_BANNER = 12;
	//메뉴 전환 위한 메뉴별 변수들
	private int mCurrentMenuType = TYPE_FEED_PLACE;		//현재 보이고 있는 메뉴 타입
	// 현재 선택 된 탭 정의
	private int mCurrentTabType = TYPE_FEED;

	/**
	 * Bottom tab buttons; changeTab clears both selected states and then selects the one matching
	 * the new tab.
	 */
	private ViewGroup mTabFeedBtn;
	private ViewGroup mTabMeBtn;

	/**
	 * Last chosen feed variant, 1 for place and 2 for star. changeTab uses it to pick the header
	 * title image, the feed tab restores mCurrentMenuType from it, and startNotiMsgActivity passes
	 * it on.
	 */
	private int mLastFeedState = 1;
	private HeaderView mHeaderView;

	/**
	 * The content frame holds one content activity view at a time and the menu frame holds one
	 * menu activity view; both are cleared with removeAllViews before a new view is attached.
	 */
	private FrameLayout mContentView;
	private FrameLayout mMenuView;

	/**
	 * Two-way select button whose left and right sub buttons switch to the global place and global
	 * star tabs through mSelBtnListener.
	 */
	private ExtendSelectBtnView mGlobalSelBtn;

	/**
	 * Backdrop shown while the select button's sub buttons are open; tapping it hides them again.
	 */
	private View mVitalizationBg;

	// 메뉴영역 내 포함된 각종 액티비티 뷰
	private ViewGroup mMenuPlaceActivityView;
	/**
	 * Decor views of the running menu activities, built once in createActivities and reattached to
	 * mMenuView each time a slide menu opens.
	 */
	private ViewGroup mMenuStarActivityView;
	private ViewGroup mMenuGlobalSearchActivityView;
	private ViewGroup mMenuMeActivityView;

	//컨텐츠 영역에 포함된 각종 액티비티 뷰
	private ViewGroup mFeedActivityView;
	/**
	 * Decor views of the running content activities. mGlobalSearchActivityView serves both the
	 * global place and the global star tab.
	 */
	private ViewGroup mMeActivityView;
	private ViewGroup mGlobalSearchActivityView;

	/**
	 * Null until the first changeTab. It receives onActivated and onDeactivated on tab changes and
	 * on resume and pause.
	 */
	private BaseActivityInterface mCalledActivity;		//현재 컨텐츠 영역에 포함된 Activity 그룹
	/**
	 * Set by every show*SlideMenu method; closeSlideMenu deactivates whatever activity is held
	 * here.
	 */
	private BaseActivityInterface mCalledMenuActivity;		//현재 메뉴 영역에 포함된 Activity 그룹

	/**
	 * Replaced by a new helper on every openSlideMenu; closeSlideMenu closes only the latest one.
	 */
	private MenuSlideoutHelper mSlideoutHelper;

	// 피드 버튼 텍스트 애니메이션
	private View mTabFeedBtnText;
	/**
	 * Frame animation currently set as the feed button text background; the first runnable in
	 * startFeedBtnAni assigns it and stopFeedBtnAni stops it.
	 */
	private AnimationDrawable mFrameAni;
	/**
	 * Created while the activity is constructed on the main thread, so the runnables it posts run
	 * on that thread and may touch views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Agreement version this launch requires. It stays 0 until checkAppVersion reads it, and then
	 * falls back to the stored version, so a missing extra never counts as a change.
	 */
	private int mContractVersion = 0;

	/**
	 * Reused for every notification-count request; the network layer fills it and
	 * mNotiNetworkListener copies its counts into Global.
	 */
	private NotiCountParser mNotiParser = new NotiCountParser();

	/**
	 * Kept only when the banner popup is actually started, so onActivityResult can run the
	 * banner's action once the popup returns OK.
	 */
	private IntroBanner mBanner;
	/**
	 * Set by openSlideMenu and cleared only by the afterslidemenuclose broadcast, not by
	 * closeSlideMenu; backKeyPressed decides between closing the menu and asking to exit from it.
	 */
	private boolean mIsSlideOpen = false;

	// 이벤트 리스너 모음

	ExtendSelectBtnView.onSelectedListener mSelBtnListener = new ExtendSelectBtnView.onSelectedListener() {

		// Switches tab and menu to global place, records place as the feed state, and broadcasts
		// feedstatechange with changestate1 = 1 before swapping the content. The feed button
		// animation plays only when IsUseForTab is false.
		@Override
		public void onLeftSubSelected(boolean IsUseForTab) {
			mCurrentTabType = MainPageActivity.TYPE_GLOBAL_PLACE;	//글로벌 장소
			mCurrentMenuType = MainPageActivity.TYPE_GLOBAL_PLACE;
			mLastFeedState = 1;
			Intent i = new Intent("com.obrara.ovjet.action.feedstatechange");
			i.putExtra("com.obrara.ovjet.extra.changestate1", 1);
			sendBroadcast(i);
			changeTab(mCurrentTabType);
			if(!IsUseForTab)
				startFeedBtnAni(mCurrentTabType);
		}

		// Mirror of the left handler for global star: feed state 2 and changestate1 = 0 in the
		// feedstatechange broadcast.
		@Override
		public void onRightSubSelected(boolean IsUseForTab) {
			mCurrentTabType = MainPageActivity.TYPE_GLOBAL_STAR;	//글로벌 별자리
			mCurrentMenuType = MainPageActivity.TYPE_GLOBAL_STAR;
			mLastFeedState = 2;
			Intent i = new Intent("com.obrara.ovjet.action.feedstatechange");
			i.putExtra("com.obrara.ovjet.extra.changestate1", 0);
			sendBroadcast(i);
			changeTab(mCurrentTabType);
			if(!IsUseForTab)
				startFeedBtnAni(mCurrentTabType);
		}

		// The backdrop is shown only while the sub buttons are open, so a tap outside them reaches
		// mEtcBtnClickListener and closes them.
		@Override
		public void onSubBtnOpened() {
			if(mVitalizationBg != null) {
				mVitalizationBg.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onSubBtnClosed() {
			if(mVitalizationBg != null) {
				mVitalizationBg.setVisibility(View.GONE);
			}
		}
	};

	private HeaderView.OnHeaderViewListener mHeaderBtnListener = new HeaderView.OnHeaderViewListener() {

		// Goes through startTaginSelActivity, which shows the login dialog instead when the user
		// is signed out.
		@Override
		public void onRightButtonClick(HeaderView headerView) {
			startTaginSelActivity();
		}

		// Picks the slide menu for the current menu type; each show method attaches the menu view,
		// activates its activity and ends in openSlideMenu.
		@Override
		public void onLeftButtonClick(HeaderView headerView) {
			if (mCurrentMenuType == TYPE_FEED_PLACE) {

				showFeedPlaceSlideMenu();
			} else if (mCurrentMenuType == TYPE_FEED_STAR) {

				showFeedStarSlideMenu();
			} else if (mCurrentMenuType == TYPE_ME) {

				showMeSlideMenu();
			} else if (mCurrentMenuType == TYPE_GLOBAL_PLACE) {

				showGlobalPlaceSlideMenu();
			} else if (mCurrentMenuType == TYPE_GLOBAL_STAR) {

				showGlobalStarSlideMenu();
			}

			// 슬라이드 메뉴 오픈 시 이벤트
			ToastManager.getInstance().showAdminToast("call Menu : " + mCurrentMenuType, Toast.LENGTH_SHORT);
		}
	};


	private HeaderView.OnTitleClickListener mHeaderTitleListener = new HeaderView.OnTitleClickListener() {

		@Override
		public void onTitleLongClick(HeaderView headerView) {
		}

		@Override
		public void onTitleClick(HeaderView headerView) {
			startNotiMsgActivity();
		}
	};


	View.OnClickListener mTabBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if(id == R.id.TabFeedBtn) {		// 피드 탭 버튼 선택 시

				mCurrentTabType = TYPE_FEED;
				// 글로벌 장소였을 경우 장소 피드로 전환
				if(mCurrentMenuType == TYPE_GLOBAL_PLACE) {

					mCurrentMenuType = TYPE_FEED_PLACE;
					mLastFeedState = 1;
				}
				// 별자리 소트일 경우
				else if(mCurrentMenuType == TYPE_GLOBAL_STAR) {

					mCurrentMenuType = TYPE_FEED_STAR;
					mLastFeedState = 2;
				}

				// 변경 없을 경우 탭 재설정
				else {
					mCurrentMenuType = mLastFeedState;
				}
			}
			else if(id == R.id.TabMeBtn) {	// Me 탭 선택 시

				// The Me tab sets menu and tab type alike and leaves mLastFeedState untouched, so
				// coming back to feed restores the earlier variant.
				mCurrentMenuType = TYPE_ME;
				mCurrentTabType = TYPE_ME;
			}

			// 탭을 바꿈
			changeTab(mCurrentTabType);
		}
	};

	boolean mTest = false;
	View.OnClickListener mEtcBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// The backdrop closes the sub buttons. The test button, hidden in initWidget, toasts
			// the stored registration id.
			if(id == R.id.VitalizationBg) {

				if(mGlobalSelBtn != null)
					mGlobalSelBtn.hideSubBtn();
			} else if(id == R.id.TestBtn) {

				ToastManager.getInstance().show(SharedPreferenceManager.getInstance().getRegistrationId()+ "", Toast.LENGTH_LONG);
			}
		}
	};

	private NetworkEventListener mNotiNetworkListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int progress) {

		}

		@Override
		public void onNetworkEvent(String action, int error, DataParser parser) {

			if(action == "GetNotiCountSuccess") {

				Global.mNotiCount = mNotiParser.mNotiCount;
				Global.mTalkCount = mNotiParser.mTalkCount;
				Global.mNewNotice = mNotiParser.mNewNotice;

				SmartLog.getInstance().i(TAG, String.format("Noti : %d, Talk : %d", Global.mNotiCount, Global.mTalkCount));

				sendNotiUpdateIntent();
			}
		}
	};

	/**
	 * Camera state flags. The error callback sets mHasCameraError, and the start and stop helpers
	 * set the preview and device flags.
	 */
	private boolean mHasCameraError = false;		// 카메라 에러난 경우 비활성
	private boolean mUsingCameraPreview = false;		// 현재 카메라 프리뷰 사용여부
	private boolean mIsCreateCamera = false;

	/**
	 * GL view that draws the star overlay above the camera preview; it renders only on request,
	 * see initStarView.
	 */
	private GLSurfaceView mStarOverlay;

	/**
	 * Created in initCameraModule. The frame hosts the CameraSurfaceView that startCameraPreview
	 * attaches.
	 */
	private CameraManager mCameraManager;
	private ViewGroup mCameraSurfaceFrame;

	// 카메라 모드가 켜진 상태 구분값
	private boolean mCameraModeOn = false;

	/** 카메라 에러 가 났을 경우의 액션을 정의할 리스너 */
	private CameraManager.CameraManagerErrorCallbackListener mCameraManagerErrorCallbackListener =
			new CameraManager.CameraManagerErrorCallbackListener() {
		// Records only that an error happened; the error code itself is not kept.
		@Override
		public void onError(int error) {
			mHasCameraError = true;
		}
	};

	/** 리퀘스트 렌더 전송을 위한 */
	private DiscoveryActivity.StarSurfaceViewListener mStarSurfaceViewListener = new DiscoveryActivity.StarSurfaceViewListener() {

		// Because the overlay uses RENDERMODE_WHEN_DIRTY, a frame is drawn only when asked.
		// changeTab hands this listener to the discovery activity, which calls it to redraw.
		@Override
		public void onRequestRender() {
			if(mStarOverlay != null) {

				mStarOverlay.requestRender();
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Global.getApplicationContext() == null) {
			finish();
		}

		if (!isFinishing()) {

			// initWidget must come first, because createActivities, changeTab and the camera and
			// GL setup all use the views and buttons it finds.
			softInputAdjustPan();
			initWidget();
			checkLoginState();
			// The tabs read the user's position, which its first fix sets
			UserLocationManager.getInstance().start(toString(), true);
			createActivities();

			initMainPageReceiver();
			registerMainPageReceiver();
			// Builds the initial feed tab once the content views exist and the receiver is
			// registered.
			changeTab(mCurrentTabType);

			// The camera and GL setup look up views in the layout that initWidget set.
			initCameraModule();
			initStarGLsurfaceViewModule();

			// mContractVersion has to be read before checkEula and checkLocation compare the
			// stored version against it.
			checkAppVersion();
			loadBannerValue();

			// Fetches the header badge counts, but only for a signed-in user.
			reqNotiCount();

			// 사용자 약관 동의 여부 확인
			checkEula();
			// 위치 정보 이용 동의 여부 확인
			checkLocation();
		} else {
			// Relaunches the app's entry activity when the application context was missing.
			Intent i = getPackageManager().getLaunchIntentForPackage("com.obrara.ovjet");
			if(i != null) {
				startActivity(i);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session start and stop are paired with onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Shows the agreement dialog when it was never accepted or the stored contract version differs
	 * from this launch's, and returns whether it did. For example, stored 3 and intent extra 4
	 * give the updated-terms dialog.
	 */
	private boolean checkEula() {
		boolean isEulaNeed = false;

		if (!SharedPreferenceManager.getInstance().isEulaAgreed()
				|| (SharedPreferenceManager.getInstance().getContractVersion() != mContractVersion)) {

			showDialog(DIALOG_EULA_CHECK);
			isEulaNeed = true;
		}

		return isEulaNeed;
	}

	/**
	 * Same test for location consent, against the same stored contract version. Both dialogs can
	 * be queued in one onCreate, and each reads the preferences when it is built.
	 */
	private boolean checkLocation() {
		boolean isLocationNeed = false;

		if(!SharedPreferenceManager.getInstance().isLocationAgreed()
				|| SharedPreferenceManager.getInstance().getContractVersion() != mContractVersion) {

			showDialog(DIALOG_LOCATION_CHECK);
			isLocationNeed = true;
		}

		return isLocationNeed;
	}

	/**
	 * Checks login state.
	 * We set default value setting menu
	 */
	private void checkLoginState() {
		// Signed-out users get the default feed menu settings on every launch.
		if(!UserInfo.getInstance().isSignin()) {

			setDefaultFeedMenuValue();
		}
	}


	/***
	 * Feed의 Menu 설정값 초기화
	 */
	private void setDefaultFeedMenuValue() {

		// Resets the place feed type to 1 and the star feed to the all-stars index.
		SharedPreferenceManager.getInstance().setFeedPlaceType(1);
		SharedPreferenceManager.getInstance().setFeedStarGetType(MenuFeedStarActivity.INDEX_ALL_STAR);
	}

	/**
	 * 앱 약관 업데이트 버전 확인
	 */
	private void checkAppVersion() {
		// The stored version is the default, so a launch without the extra keeps the versions
		// equal and triggers no re-agreement.
		Intent intent = getIntent();
		mContractVersion = intent.getIntExtra(EXTRA_CONTRACT_VERSION, SharedPreferenceManager.getInstance().getContractVersion());
	}

	private void loadBannerValue() {
		// The banner extra may be absent; showBannerPopup returns early on null.
		Intent intent = getIntent();
		IntroBanner banner = intent.getParcelableExtra(EXTRA_INTRO_BANNER);

		showBannerPopup(banner);
	}

	/**
	 * A stored value of 0 means the hide-for-a-day option was never set. Otherwise the banner
	 * stays hidden while DateUtil.getDiffDayCount(last, now) returns 0 or less, for example when
	 * the option was set earlier the same day.
	 */
	private boolean isVisibleBanner() {
		boolean isVisible = true;
		long last = SharedPreferenceManager.getInstance().getDontVisiblePopupOneDay();
		if(last != 0) {
			long today = System.currentTimeMillis();
			int dif = DateUtil.getDiffDayCount(last, today);
			if(dif <= 0) {
				isVisible = false;
			}
		}

		return isVisible;
	}

	private void showBannerPopup(IntroBanner banner) {
		// A banner without an image is never shown.
		if(banner == null || banner.mImage == null) {
			return;
		}

		if(isVisibleBanner()) {
			mBanner = banner;
			Intent intent = new Intent(this, BannerPopupActivity.class);
			intent.putExtra(EXTRA_INTRO_BANNER, banner);
			// The popup's result comes back to onActivityResult under REQ_CODE_ACTIVITY_BANNER.
			startActivityForResult(intent, REQ_CODE_ACTIVITY_BANNER);
			overridePendingTransition(R.anim.view_popup_ani, R.anim.dummy_ani);
		}
	}

	/**
	 * 로그아웃 상태로 전환
	 */
	@Override
	protected void onUserLogout() {

		// On logout the feed menu settings go back to the same defaults a signed-out launch gets.
		setDefaultFeedMenuValue();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mCurrentTabType == TYPE_GLOBAL_PLACE ||
				mCurrentTabType == TYPE_GLOBAL_STAR) {

			if (mCameraModeOn) {
				releaseCameraDevice();
			}

			if(mCalledActivity != null) {
				mCalledActivity.onDeactivated();
			}
		}

		if (mStarOverlay != null) {
			mStarOverlay.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mCurrentTabType == TYPE_GLOBAL_PLACE || mCurrentTabType == TYPE_GLOBAL_STAR) {

			if (mCameraModeOn) {
				createCameraDevice();
				startCameraPreview();
			}
		}

		if(mStarOverlay != null) {
			mStarOverlay.onResume();
		}

		if(mCalledActivity != null) {
			mCalledActivity.onActivated();
		}
	}


	@Override
	protected void onDestroy() {
		unreisterLocationRecevier();

		super.onDestroy();
	}

	/***
	 * Initializes all widget.
	 */
	private void initWidget() {

		setContentView(R.layout.main_page_activity_layout);
		mContentView = (FrameLayout) findViewById(R.id.ContentParentView);
		mMenuView = (FrameLayout) findViewById(R.id.MenuParentView);

		mTabFeedBtn = (ViewGroup)findViewById(R.id.TabFeedBtn);
		mTabMeBtn = (ViewGroup)findViewById(R.id.TabMeBtn);
		mTabFeedBtnText = findViewById(R.id.TabFeedBtnText);

		mTabFeedBtn.setOnClickListener(mTabBtnClickListener);
		mTabMeBtn.setOnClickListener(mTabBtnClickListener);

		mGlobalSelBtn = (ExtendSelectBtnView)findViewById(R.id.FeedSelectBtn);
		mGlobalSelBtn.setOnSubBtnSelectListener(mSelBtnListener);
		// The select button starts out usable; changeTab later switches its tab mode per tab.
		mGlobalSelBtn.setUseAble(true);

		mHeaderView = (HeaderView) findViewById(R.id.HeaderView);
		mHeaderView.setOnButtonListener(mHeaderBtnListener);
		mHeaderView.setOnTitleClickListener(mHeaderTitleListener);

		mBottomTabMenu = (ViewGroup) findViewById(R.id.BottomTabMenu);

		mVitalizationBg = findViewById(R.id.VitalizationBg);
		mVitalizationBg.setOnClickListener(mEtcBtnClickListener);

		// The test button gets its listener but is hidden, so it cannot be pressed.
		findViewById(R.id.TestBtn).setOnClickListener(mEtcBtnClickListener);
		findViewById(R.id.TestBtn).setVisibility(View.GONE);

		// Stores the screen width in pixels in Global for other screens to read.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.mScreenWidth = dm.widthPixels;
	}

	/**
	 * Start to TaginSelActivity
	 * you can startActivity only error free status
	 */
	private void startTaginSelActivity() {
		// A signed-out user gets the login dialog and any open slide menu closes. Otherwise
		// ExtraType 1 marks a star menu type, and ExtraLocOpionOn is added when
		// UserLocationManager reports a new location.
		if(!UserInfo.getInstance().isSignin()){
			showDialog(DIALOG_LOGIN);
			closeSlideMenu();
		} else {

			Intent intent = new Intent(getApplicationContext(), TaginSelectObjectActivity.class);
			if(TYPE_FEED_STAR == mCurrentMenuType || TYPE_GLOBAL_STAR == mCurrentMenuType) {

				intent.putExtra("ExtraType", 1);
			}

			if (UserLocationManager.getInstance().hasNewLoc()) {
				intent.putExtra("ExtraLocOpionOn", true);
			}

			startActivity(intent);
			overridePendingTransition(R.anim.ani_login_push_from_top, R.anim.fade_out_ani);
		}
	}

	private void startNotiMsgActivity() {
		// Passes the current feed state on, so the notification screen can report results for it.
		Intent intent = new Intent(getApplicationContext(), NotiMessageActivity.class);
		// 현재 Feed 상태의 따른 노티 반환 값 처리
		intent.putExtra("ExtraMainFeedState", mLastFeedState);

		startActivity(intent);
		overridePendingTransition(R.anim.ani_login_push_from_bottom, R.anim.fade_out_ani);
	}

	/**
	 * Creates activities.
	 * (Content's activities and slideMenu's activities)
	 */
	private void createActivities() {

		//Menu
		Intent i1 = new Intent(getApplicationContext(),MenuFeedPlaceActivity.class);
		// Each child activity starts once under a fixed key. Its decor view is kept with
		// fill-parent layout params, so it can be detached and reattached to a frame without
		// starting the activity again.
		i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w1 = getLocalActivityManager().startActivity(MENU_ACTIVITY_PLACE_FEED, i1);
		mMenuPlaceActivityView = (ViewGroup) w1.getDecorView();
		mMenuPlaceActivityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		Intent i2 = new Intent(getApplicationContext(), MenuFeedStarActivity.class);
		i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w2 = getLocalActivityManager().startActivity(MENU_ACTIVITY_STAR_FEED, i2);
		mMenuStarActivityView = (ViewGroup) w2.getDecorView();
		mMenuStarActivityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		Intent i3 = new Intent(getApplicationContext(), MenuGlobalCommonActivity.class);
		i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w3 = getLocalActivityManager().startActivity(MENU_ACTIVITY_GLOBAL_SEARCH, i3);
		mMenuGlobalSearchActivityView = (ViewGroup) w3.getDecorView();
		mMenuGlobalSearchActivityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		Intent i4 = new Intent(getApplicationContext(), MenuMeActivity.class);
		i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w4 = getLocalActivityManager().startActivity(MENU_ACTIVITY_ME, i4);
		mMenuMeActivityView = (ViewGroup) w4.getDecorView();
		mMenuMeActivityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));


		//Content
		Intent intent = new Intent(getApplicationContext(), TabFeedFragmentActivity.class);
		// Content activities follow the same pattern. changeTab later looks them up by these keys.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = getLocalActivityManager().startActivity(TAB_ACTIVITY_FEED,	intent);
		mFeedActivityView = (ViewGroup) window.getDecorView();
		mFeedActivityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));


		Intent i = new Intent(getApplicationContext(), TabMeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = getLocalActivityManager().startActivity(TAB_ACTIVITY_ME, i);
		mMeActivityView = (ViewGroup) w.getDecorView();
		mMeActivityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));


		// One DiscoveryActivity instance serves both global tabs; changeTab tells it which view to
		// show through mNewViewType.
		Intent iGSearch = new Intent(getApplicationContext(), DiscoveryActivity.class);
		iGSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window wGSearch = getLocalActivityManager().startActivity(TAB_ACTIVITY_GLOBAL_SEARCH, iGSearch);
		mGlobalSearchActivityView = (ViewGroup) wGSearch.getDecorView();
		mGlobalSearchActivityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Found in initWidget.
	 */
	private ViewGroup mBottomTabMenu;

	/**
	 * Two delayed posts. At 500 ms the button text gets the place or star frame animation and
	 * starts it; at 1600 ms stopFeedBtnAni restores the plain background, so the animation runs
	 * for about 1100 ms. Callers pass only the two global tab types.
	 */
	private void startFeedBtnAni(final int tabId) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if(mTabFeedBtnText != null) {

					if(TYPE_GLOBAL_PLACE == tabId) {

						//장소 피드 버튼 text 애니메이션 적용
						mTabFeedBtnText.setBackgroundResource(R.anim.a_feed_btn_place_animation);
						// The background resource is inflated as an AnimationDrawable, so
						// getBackground can be cast and started.
						mFrameAni = (AnimationDrawable) mTabFeedBtnText.getBackground();
						if (mFrameAni != null) {

							mFrameAni.start();
						}
					} else if (TYPE_GLOBAL_STAR == tabId) {

						//별자리 피드 버튼 text 애니메이션 적용
						mTabFeedBtnText.setBackgroundResource(R.anim.a_feed_btn_star_animation);
						mFrameAni = (AnimationDrawable) mTabFeedBtnText.getBackground();
						if (mFrameAni != null) {

							mFrameAni.start();
						}
					}
				}
			}
		}, 500);

		// 일정 시간 후 애니메이션 종료
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				stopFeedBtnAni();
			}
		}, 1600);
	}

	/**
	 * Stops the running frame animation, then restores the static feed button background.
	 */
	private void stopFeedBtnAni() {
		if(mFrameAni.isRunning()) {

			mFrameAni.stop();
		}

		if(mTabFeedBtnText != null) {

			mTabFeedBtnText.setBackgroundResource(R.drawable.d_btn_feed);
		}
	}
	/**
	 * Draws proper layout due to tabId(feed, me and global search)
	 * Drawed layout contain proper activity.
	 *
	 * @param tabId
	 */
	private void changeTab(int tabId){
		// Detaches the current content view and clears both tab selections. It then deactivates
		// the previous content activity, attaches the view for tabId, fetches its activity by key,
		// sets the select button mode and the header title, and activates the new activity.
		mContentView.removeAllViews();

		// 탭이 바뀔 때 이전 Activity의 onDeactivated 호출
		mTabFeedBtn.setSelected(false);
		mTabMeBtn.setSelected(false);

		if(mCalledActivity!= null){

			if(mCalledActivity.getActivityName()!= null){

				if ((mCalledActivity.getActivityName().equalsIgnoreCase(DiscoveryActivity.class.getSimpleName())) &&
						(tabId == TYPE_GLOBAL_PLACE || tabId == TYPE_GLOBAL_STAR)) {
					// When moving from DiscoveryActivity to a global tab, the activity is not
					// deactivated; only mNewViewType is set, 0 for place and 1 for star. It is
					// still reactivated at the end, for example on a switch from global place to
					// global star.
					if(tabId == TYPE_GLOBAL_PLACE) {
						((DiscoveryActivity) mCalledActivity).mNewViewType = 0;
					} else if (tabId == TYPE_GLOBAL_STAR) {
						((DiscoveryActivity) mCalledActivity).mNewViewType = 1;
					} else {
						mCalledActivity.onDeactivated();
					}
				} else {
					mCalledActivity.onDeactivated();
				}
			}
			else{

				mCalledActivity.onDeactivated();
			}
		}

		// Cleared so that an unknown tabId leaves the content empty and activates nothing.
		mCalledActivity = null;

		 switch (tabId){
		 case TYPE_FEED:
			 // The feed tab takes the header title from mLastFeedState; a value other than 1 or 2
			 // leaves the title unchanged.
			 mCalledActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(TAB_ACTIVITY_FEED);
			 mContentView.addView(mFeedActivityView);
			 mGlobalSelBtn.setUseAble(true);
			 mGlobalSelBtn.setUseForTab(true);
			 mTabFeedBtn.setSelected(true);
			 if (mHeaderView != null) {

				 // FeedState에 따른 헤더 타이틀 설정
				 if (mLastFeedState == 2) {
					 mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_star);
				 } else if (mLastFeedState == 1) {
					 mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_place);
				 }
			 }

			 break;
		 case TYPE_ME:
			 // The Me tab also shows the feed-state title, so the header keeps the last feed
			 // variant.
			 mCalledActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(TAB_ACTIVITY_ME);
			 mContentView.addView(mMeActivityView);
			 mGlobalSelBtn.setUseAble(true);
			 mGlobalSelBtn.setUseForTab(true);
			 mTabMeBtn.setSelected(true);

			 if (mHeaderView != null) {

				 // FeedState에 따른 헤더 타이틀 설정
				 if (mLastFeedState == 2) {
					 mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_star);
				 } else if (mLastFeedState == 1) {
					 mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_place);
				 }
			 }
			 break;
		 case TYPE_GLOBAL_PLACE:
			 // Both global tabs attach the same discovery view, turn off the select button's tab
			 // mode, and hand over the render listener so the star overlay can be redrawn.
			 mCalledActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(TAB_ACTIVITY_GLOBAL_SEARCH);
			 mContentView.addView(mGlobalSearchActivityView);
			 mGlobalSelBtn.setUseAble(true);
			 mGlobalSelBtn.setUseForTab(false);
			 if (mHeaderView != null) {

				 mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_place);
			 }
			 mCalledActivity.setStarSurfaceViewListener(mStarSurfaceViewListener);
			 break;

		 case TYPE_GLOBAL_STAR:
			 mCalledActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(TAB_ACTIVITY_GLOBAL_SEARCH);
			 mContentView.addView(mGlobalSearchActivityView);
			 mGlobalSelBtn.setUseAble(true);
			 mGlobalSelBtn.setUseForTab(false);

			 if (mHeaderView != null) {

				 mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_star);
			 }

			 mCalledActivity.setStarSurfaceViewListener(mStarSurfaceViewListener);
			 break;
		 default:
			 break;
		 }

		// The new activity is activated only after its view is attached.
		if(mCalledActivity != null) {
			mCalledActivity.onActivated();
		}
	}

	/**
	 * Shows feed place slide menu.
	 */
	private void showFeedPlaceSlideMenu(){

		// Swaps the menu frame to the place menu, activates it, then slides the menu open.
		mMenuView.removeAllViews();
		mMenuView.addView(mMenuPlaceActivityView);
		mCalledMenuActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(MENU_ACTIVITY_PLACE_FEED);
		mCalledMenuActivity.onActivated();
		openSlideMenu();
	}

	/**
	 * Shows feed star slide menu.
	 */
	private void showFeedStarSlideMenu(){

		mMenuView.removeAllViews();
		mMenuView.addView(mMenuStarActivityView);
		mCalledMenuActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(MENU_ACTIVITY_STAR_FEED);
		mCalledMenuActivity.onActivated();
		openSlideMenu();
	}


	/**
	 * Shows me slide menu.
	 */
	private void showMeSlideMenu(){

		mMenuView.removeAllViews();
		mMenuView.addView(mMenuMeActivityView);
		mCalledMenuActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(MENU_ACTIVITY_ME);
		mCalledMenuActivity.onActivated();
		openSlideMenu();
	}

		/**
		 * Shows global place slide menu.
		 */
		private void showGlobalPlaceSlideMenu() {

			((BaseActivityInterface) getLocalActivityManager().getActivity(MENU_ACTIVITY_GLOBAL_SEARCH)).setType(0);
			// setType(0) has already told the shared global menu activity to show place content.
			// Only this place variant sets the black background on the shared view, and the star
			// variant does not reset it.
			mMenuView.removeAllViews();
			mMenuView.addView(mMenuGlobalSearchActivityView);
			mMenuGlobalSearchActivityView.setBackgroundResource(R.color.black);
			mCalledMenuActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(MENU_ACTIVITY_GLOBAL_SEARCH);
			mCalledMenuActivity.onActivated();
			openSlideMenu();
		}


	/**
	 * Shows global star slide menu.
	 */
	private void showGlobalStarSlideMenu(){

		((BaseActivityInterface) getLocalActivityManager().getActivity(MENU_ACTIVITY_GLOBAL_SEARCH)).setType(1);
		// setType(1) has already switched the shared global menu activity to star content before
		// it is attached and activated.
		mMenuView.removeAllViews();
		mMenuView.addView(mMenuGlobalSearchActivityView);
		mCalledMenuActivity = (BaseActivityInterface) getLocalActivityManager().getActivity(MENU_ACTIVITY_GLOBAL_SEARCH);
		mCalledMenuActivity.onActivated();
		openSlideMenu();
	}


	/**
	 * open SlideMenu
	 */
	private void openSlideMenu() {
		// 50 dp is converted to pixels for the current density (100 px at density 2.0) and passed
		// to MenuSlideoutHelper.prepare. A new helper is then built, activated and opened each
		// time.
		int realWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MX_SLIDE_WIDTH,
			getResources().getDisplayMetrics());
		MenuSlideoutHelper.prepare(this, realWidth);
		mSlideoutHelper = new MenuSlideoutHelper(this);

		mSlideoutHelper.activate();

		mSlideoutHelper.open();

		mIsSlideOpen = true;
	}

	/**
	 * close SlideMenu
	 */
	private void closeSlideMenu() {
        // Only the latest helper is closed. mIsSlideOpen stays true until the afterslidemenuclose
        // broadcast arrives.
        if(mSlideoutHelper!= null){

        	mSlideoutHelper.close();
        }

		if(mCalledMenuActivity != null) {
			mCalledMenuActivity.onDeactivated();
		}
	}

	private BroadcastReceiver mMainPageReceiver;
	/**
	 * Inits the main page receiver.
	 */
	private void initMainPageReceiver() {
		// Only built here; registerMainPageReceiver supplies the action filter. Each branch
		// matches one action string from that filter.
		mMainPageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A back-key broadcast takes the same path as onBackPressed.
				if ("com.obrara.ovjet.action.backkeypressed".equals(intent.getAction()) ){
					backKeyPressed();
				} else if("com.obrara.ovjet.action.afterslidemenuclose".equals(intent.getAction())){
					mIsSlideOpen = false;
				} else if (intent.getAction().equals("com.obrara.ovjet.newloc") ) {

					Intent i = new Intent("com.obrara.ovjet.action.startnotilocbtn");
					sendBroadcast(i);
				} else if (intent.getAction().equals("com.obrara.ovjet.checklocchanged") ) {

					// Makes the new location current and stops updates under toString(), the same
					// key onCreate started them with. It then broadcasts locationupdated and saves
					// the location to the server for a signed-in user.
					UserLocationManager.getInstance().updateNewLocToCurrent();
					UserLocationManager.getInstance().stop(toString());
					Intent i = new Intent("com.obrara.ovjet.action.locationupdated");
					sendBroadcast(i);
					if (UserInfo.getInstance().isSignin()) {
						NetworkManager.getInstance().reqSaveLocation(null, UserLocationManager.getInstance().getLatitude(), UserLocationManager.getInstance().getLongitude(), null);
					}
				} else if (intent.getAction().equals("com.obrara.ovjet.unknownlocation") ) {

					// Broadcasts locationunknown and saves 0,0 coordinates, with no sign-in check.
					Intent i = new Intent("com.obrara.ovjet.action.locationunknown");
					sendBroadcast(i);
					NetworkManager.getInstance().reqSaveLocation(null, 0.0F, 0.0F, null);
				}
				else if (intent.getAction().equals("com.obrara.ovjet.action.reqlocation") ) {
					// checkGPS shows the GPS dialog and returns true when the provider is off, so
					// updates start only with the provider on and none already running.
					if (!checkGPS() && !UserLocationManager.getInstance().isRunning()) {
						UserLocationManager.getInstance().start("MainPageActivity : com.obrara.ovjet.action.reqlocation", false);
					}
				} else if (intent.getAction().equals("com.obrara.ovjet.action.checklocation") ) {
					// Asks the location manager to compare locations, but only when the GPS
					// provider is on.
					if (!checkGPS())
						UserLocationManager.getInstance().checkChangedLocation();
				} else if (intent.getAction().equals("com.obrara.ovjet.action.notificationpushed") ) {

					// Broadcasts forceclose first and then opens the screen that the notification
					// type names.
					Intent forceClose = new Intent("com.obrara.ovjet.action.forceclose");
					sendBroadcast(forceClose);

					handleNotification(intent);
				} else if(intent.getAction().equals("com.obrara.ovjet.aciton.showhelp")) {

					// The help index defaults to 0 when the extra is missing.
					int index = intent.getIntExtra("ExtraHelpIndex", 0);
					showHelpView(index);
				} else if(intent.getAction().equals("com.obrara.ovjet.action.updatenoti")) {

					updateNotiCount();
				} else if(intent.getAction().equals("com.obrara.ovjet.action.reqnoticount")) {

					reqNotiCount();
				} else if(intent.getAction().equals("com.obrara.ovjet.action.closeslidemenu")) {

					closeSlideMenu();
				} else if(intent.getAction().equals("com.obrara.ovjet.action.mainacticameraon")) {

					// The flag is stored so that onPause and onResume know whether to release or
					// recreate the camera.
					mCameraModeOn = true;
					startCameraPreview();
				} else if(intent.getAction().equals("com.obrara.ovjet.action.mainacticameraoff")) {

					mCameraModeOn = false;
					stopCameraPreview();
				} else if(intent.getAction().equals("com.obrara.ovjet.action.starglsurfaceshow")) {

					startGlSurface();
				} else if(intent.getAction().equals("com.obrara.ovjet.action.starglsurfacehide")) {

					stopGlSurface();
				} else if ("com.obrara.ovjet.action.movetofeedpage".equals(intent.getAction())){

					// Jumps back to the place feed and resets the feed state to match.
					mCurrentMenuType = TYPE_FEED_PLACE;
					mLastFeedState = 1;
					mCurrentTabType = MainPageActivity.TYPE_FEED;
					changeTab(TYPE_FEED);
				} else if("com.obrara.ovjet.action.movetomepage".equals(intent.getAction())) {

					mCurrentMenuType = TYPE_ME;
					mCurrentTabType = TYPE_ME;
					changeTab(TYPE_ME);
				} else if("com.obrara.ovjet.action.showmovemepopup".equals(intent.getAction())) {

					showMoveMePageDialog(false);
				} else if("com.obrara.ovjet.action.showloginpopup".equals(intent.getAction())) {

					showDialog(DIALOG_LOGIN);
					closeSlideMenu();
				} else if("com.obrara.ovjet.action.movetosigninpage".equals(intent.getAction())) {

					goSignInActivity();
				} else if("com.obrara.ovjet.action.profileeditpopup".equals(intent.getAction())) {

					showDialog(DIALOG_PROFILE_EDIT);
				} else if("com.obrara.ovjet.locdifference".equals(intent.getAction())) {

					sendBroadcast(new Intent("com.obrara.ovjet.action.startnotilocbtn"));
				} else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

					// Fires on every connectivity change; checkNetworkState shows a dialog only
					// when nothing is connected.
					checkNetworkState();
				} else if("com.obrara.ovjet.action.gpsonpopup".equals(intent.getAction())) {

					showDialog(DIALOG_GPS_ON);
				} else if("com.obrara.ovjet.action.unknownlocpopup".equals(intent.getAction())) {

					showDialog(DIALOG_UNKNOWN_LOC);
				}
			}
		};
	}

	/**
	 * The dialog appears only when both Wi-Fi and mobile report no connection; a missing network
	 * type counts as not connected.
	 */
	private void checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null) {
			boolean isWifiConn = false;
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(ni != null) {
				isWifiConn = ni.isConnected();
			}
			boolean isMobileConn = false;
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(ni != null) {
				isMobileConn = ni.isConnected();
			}

			if(!isWifiConn && !isMobileConn) {

				showDialog(DIALOG_NOT_CONNECTED_NETWORK);
			}
		}
	}

	/**
	 * Signed-in users only. The editor gets the user's brief info and ExtraFrom 1.
	 */
	private void goProfileEditActivity() {
		if(UserInfo.getInstance().isSignin()) {
			ObjectBriefInfo info = UserInfo.getInstance().getBriefInfo();

			Intent intent = new Intent(MainPageActivity.this, ObjectEditorActivity.class);
			intent.putExtra("ExtraObject", info);
			intent.putExtra("ExtraFrom", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.ani_login_push_from_bottom, R.anim.fade_out_ani);
		}
	}

	// 노티 카운트를 헤더에 반영
	private void updateNotiCount() {

		// The badge shows notifications and talk messages together, for example 3 + 2 gives 5.
		int count = Global.mNotiCount + Global.mTalkCount;
		mHeaderView.setMsgCount(count);
	}

	private void sendNotiUpdateIntent() {
		Intent intent = new Intent("com.obrara.ovjet.action.updatenoti");
		sendBroadcast(intent);
	}

	/**
	 * Cancels any request still tied to mNotiNetworkListener before a new one fills the shared
	 * parser.
	 */
	private void reqNotiCount() {
		if(UserInfo.getInstance().isSignin()) {
			NetworkManager.getInstance().cancelRequest(mNotiNetworkListener);
			NetworkManager.getInstance().reqGetNotificationCount(mNotiNetworkListener, mNotiParser);
		}
	}

	/**
	 * Checks GPS setting and if not setting then show dialog.
	 */
	private boolean checkGPS() {
		// Returns true only when it showed the GPS dialog; nothing is shown while the activity is
		// finishing.
		boolean isGpsOff = false;
		if(!isFinishing() && !UserLocationManager.getInstance().isProviderEnabled()) {

			showDialog(DIALOG_GPS_ON);
			isGpsOff = true;
		}

		return isGpsOff;
	}

	/***
	 * Handle notification.
	 *
	 * @param intent working intent
	 * @return whether the notification was handled
	 */
	private boolean handleNotification(Intent intent) {

		// Dispatches on the notification type. A talk notification passes its room id, which may
		// be null, and a null or unknown type returns false.
		String type = intent.getStringExtra("ExtraNotiType");
		String tid = intent.getStringExtra("ExtraTalkRoom");

		boolean isHandled = false;
		if(type == null) {

			SmartLog.getInstance().i(TAG, "There is no push noti.");
		}
		else if(type.equals("alert")) {

			Intent mIntent = new Intent(getApplicationContext(), NotiMessageActivity.class);
			mIntent.putExtra("ExtraTab", "push");
			startActivity(mIntent);
			isHandled = true;
		}
		else if(type.equals("noti")) {

			Intent mIntent = new Intent(getApplicationContext(), NotiMessageActivity.class);
			startActivity(mIntent);
			isHandled = true;
		}
		else if(type.equals("talk")) {

			Intent mIntent = new Intent(getApplicationContext(), TalkActivity.class);
			mIntent.putExtra("RoomId", tid);
			startActivity(mIntent);
			isHandled = true;
		}

		return isHandled;
	}
	/**
	 * Unreister location recevier.
	 */
	private void unreisterLocationRecevier() {

		// Skipped when the receiver was never built, as happens when onCreate finished early.
		if(mMainPageReceiver != null) {

			unregisterReceiver(mMainPageReceiver);
		}
	}

	/**
	 * Registers main page receiver.
	 */
	private void registerMainPageReceiver() {

		// The filter must list every action that onReceive handles; an action missing here never
		// reaches the receiver.
		SmartLog.getInstance().d(TAG, "registerLocationReceiver() - ACTION_NEW_LOCATION_RECEIVED");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.newloc");
		intentFilter.addAction("com.obrara.ovjet.locdifference");
		intentFilter.addAction("com.obrara.ovjet.checklocchanged");
		intentFilter.addAction("com.obrara.ovjet.unknownlocation");
		intentFilter.addAction("com.obrara.ovjet.action.reqlocation");
		intentFilter.addAction("com.obrara.ovjet.action.checklocation");
		intentFilter.addAction("com.obrara.ovjet.action.notificationpushed");
		intentFilter.addAction("com.obrara.ovjet.aciton.showhelp");
		intentFilter.addAction("com.obrara.ovjet.action.updatenoti");
		intentFilter.addAction("com.obrara.ovjet.action.reqnoticount");
		intentFilter.addAction("com.obrara.ovjet.action.closeslidemenu");
		intentFilter.addAction("com.obrara.ovjet.action.mainacticameraon");
		intentFilter.addAction("com.obrara.ovjet.action.mainacticameraoff");
		intentFilter.addAction("com.obrara.ovjet.action.starglsurfaceshow");
		intentFilter.addAction("com.obrara.ovjet.action.starglsurfacehide");
		intentFilter.addAction("com.obrara.ovjet.action.showloginpopup");
		intentFilter.addAction("com.obrara.ovjet.action.movetosigninpage");
		intentFilter.addAction("com.obrara.ovjet.action.movetofeedpage");
		intentFilter.addAction("com.obrara.ovjet.action.movetomepage");
		intentFilter.addAction("com.obrara.ovjet.action.showmovemepopup");
		intentFilter.addAction("com.obrara.ovjet.action.profileeditpopup");
		intentFilter.addAction("com.obrara.ovjet.action.backkeypressed");
		intentFilter.addAction("com.obrara.ovjet.action.afterslidemenuclose");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("com.obrara.ovjet.action.gpsonpopup");
		intentFilter.addAction("com.obrara.ovjet.action.unknownlocpopup");

		if(mMainPageReceiver != null) {
			registerAppReceiver(mMainPageReceiver, intentFilter);
		}
	}

	/**
	 * 슬라이드 메뉴가 열려 있으면 닫고, 아니면 종료 확인 다이얼로그 표시
	 */
	private void backKeyPressed() {

		// The first back press closes an open slide menu; a back press with no menu open asks to
		// exit.
		if(mIsSlideOpen) {

			closeSlideMenu();
		} else {

			showDialog(DIALOG_EXIT);
		}
	}

	@Override
	public void onBackPressed() {

		backKeyPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case DIALOG_EXIT:
			return new CustomAlertDialogBuilder(this, id)
				.setTitle(R.string.common_notice)
				.setMessage(R.string.main_activity_exit)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_EXIT);

						if(LogManager.getInstance().getLogCount() != 0) {
							StringBuffer sb = new StringBuffer();
							sb.append("Log count : ").append(LogManager.getInstance().getLogCount());
							SmartLog.getInstance().i(TAG, sb.toString());

							showIndicator();

							ToastManager.getInstance().show(R.string.main_activity_finishing, Toast.LENGTH_SHORT);
							mContentView.postDelayed(new Runnable() {

								@Override
								public void run() {
									Global.setApplicationContext(null);
									finish();
								}
							}, 1000L);
						} else {
							Global.setApplicationContext(null);
							finish();
						}
					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_EXIT);
					}
				})
				.create();
		case DIALOG_EULA_CHECK:
		{
			// The text depends on state. Never agreed gives the first-time text, agreed with a
			// different version gives the updated-terms text, and equal versions break out to the
			// base class.
			int stringId;
			if(!SharedPreferenceManager.getInstance().isEulaAgreed()) {
				stringId = R.string.main_activity_eula_desc;
			} else if(SharedPreferenceManager.getInstance().getContractVersion() == mContractVersion) {
				break;
			} else {
				stringId = R.string.main_activity_eula_desc_2;
			}

			View v = LayoutInflater.from(this).inflate(R.layout.eula_popup_content_view, null);
			((TextView) v.findViewById(R.id.EulaDesc)).setText(stringId);
			((TextView) v.findViewById(R.id.EulaLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
			if(SharedPreferenceManager.getInstance().isDev()) {
				((TextView) v.findViewById(R.id.EulaLinkText)).setText(R.string.main_activity_agree_eula_dev);
			} else {
				((TextView) v.findViewById(R.id.EulaLinkText)).setText(R.string.main_activity_agree_eula);
			}
			final CheckBox check = (CheckBox) v.findViewById(R.id.EulaCheckBox);

			// Not cancelable. The positive button, labelled no, finishes the app; the negative
			// button, labelled yes, accepts only when the checkbox is ticked.
			return new CustomAlertDialogBuilder(this, id)
				.setCancelable(false)
				.setTitle(R.string.main_activity_eula_title)
				.setView(v)
				.setPositiveButton(R.string.main_activity_eula_no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Global.setApplicationContext(null);
						finish();
					}
				})
				.setNegativeButton(R.string.main_activity_eula_yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Acceptance stores the agreement and the current contract version, then
						// checks GPS; with the box unticked only a toast appears.
						if(check.isChecked()) {
							removeDialog(DIALOG_EULA_CHECK);
							SharedPreferenceManager.getInstance().setEulaAgreed(true);
							SharedPreferenceManager.getInstance().setContractVersion(mContractVersion);
							checkGPS();
						} else {
							ToastManager.getInstance().show(R.string.main_activity_check_eula, Toast.LENGTH_SHORT);
						}
					}
				})
				.create();
		}
		case DIALOG_GPS_ON:
			return new CustomAlertDialogBuilder(this, id)
			.setTitle(R.string.common_notice)
			.setMessage(R.string.etc_msg_gps_setting)
			.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_GPS_ON);
				}
			})
			.setNegativeButton(R.string.etc_msg_gps_setting_yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_GPS_ON);
					moveAndroidLocSettingPage();
				}
			})
			.create();
		case DIALOG_UPDATE_OS:
			return new CustomAlertDialogBuilder(this, id)
				.setTitle(R.string.common_notice)
				.setMessage(R.string.main_activity_not_support_device)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_UPDATE_OS);
					}
				})
			.create();
		case DIALOG_LOCATION_CHECK:
		{
			// Same logic as the agreement dialog, but it stores location consent and reuses the
			// updated-terms text when only the version changed.
			int stringId;
			if(!SharedPreferenceManager.getInstance().isLocationAgreed()) {
				stringId = R.string.main_activity_location_desc;
			} else if(SharedPreferenceManager.getInstance().getContractVersion() == mContractVersion) {
				break;
			} else {
				stringId = R.string.main_activity_eula_desc_2;
			}

			View v = LayoutInflater.from(this).inflate(R.layout.eula_popup_content_view, null);
			((TextView) v.findViewById(R.id.EulaDesc)).setText(stringId);
			((TextView) v.findViewById(R.id.EulaLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
			if(SharedPreferenceManager.getInstance().isDev()) {
				((TextView) v.findViewById(R.id.EulaLinkText)).setText(R.string.main_activity_agree_location_dev);
			} else {
				((TextView) v.findViewById(R.id.EulaLinkText)).setText(R.string.main_activity_agree_location);
			}
			final CheckBox check = (CheckBox) v.findViewById(R.id.EulaCheckBox);

			return new CustomAlertDialogBuilder(this, id)
				.setCancelable(false)
				.setTitle(R.string.common_notice)
				.setView(v)
				.setPositiveButton(R.string.main_activity_eula_no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Global.setApplicationContext(null);
						finish();
					}
				})
				.setNegativeButton(R.string.main_activity_eula_yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if(check.isChecked()) {
							removeDialog(DIALOG_LOCATION_CHECK);
							SharedPreferenceManager.getInstance().setLocationAgreed(true);
							SharedPreferenceManager.getInstance().setContractVersion(mContractVersion);
							checkGPS();
						} else {
							ToastManager.getInstance().show(R.string.signup_confirm_location_check, Toast.LENGTH_SHORT);
						}
					}
				})
				.create();
		}
		case DIALOG_LOGIN:
				return new CustomAlertDialogBuilder(this, id)
					.setTitle(R.string.common_notice)
					.setMessage(R.string.dlg_popup_mgs_login)
					.setPositiveButton(R.string.etc_msg_move_to_me, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Broadcasts movetomepage, which the receiver turns into a switch to
							// the Me tab.
							sendBroadcastMoveToMePage();
							removeDialog(DIALOG_LOGIN);
						}
					})
					.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_LOGIN);
						}
					})
					.create();
		case DIALOG_PROFILE_EDIT:
			return new CustomAlertDialogBuilder(this, id)
				.setTitle(R.string.common_notice)
				.setMessage(R.string.dlg_popup_mgs_profile_edit)
				.setPositiveButton(R.string.dlg_msg_move_to_profile_edit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goProfileEditActivity();
						removeDialog(DIALOG_PROFILE_EDIT);
					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_PROFILE_EDIT);
					}
				})
				.create();
		case DIALOG_NOT_CONNECTED_NETWORK:
			// Settings opens the system settings screen, exit finishes the app, and a cancel just
			// drops the dialog.
			return new CustomAlertDialogBuilder(this, id)
				.setTitle(R.string.common_notice)
				.setMessage(R.string.init_check_network_is_not_connected)
				.setPositiveButton(R.string.common_setting, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_NOT_CONNECTED_NETWORK);
						moveAndroidSettingPage();
					}
				})
				.setNegativeButton(R.string.common_exit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_NOT_CONNECTED_NETWORK);
						ToastManager.getInstance().show(R.string.main_activity_finishing);
						Global.setApplicationContext(null);
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_NOT_CONNECTED_NETWORK);
					}
				})
				.create();
		case DIALOG_UNKNOWN_LOC:
			return new CustomAlertDialogBuilder(this, id)
				.setTitle(R.string.common_notice)
				.setMessage(R.string.etc_msg_unknown_location)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_UNKNOWN_LOC);
					}
				})
				.create();
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	private void moveAndroidLocSettingPage() {
		// Opens the system location settings; checkGPS queries the provider again the next time it
		// is called.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, REQ_CODE_SETTING_LOCATION);
	}

	private void moveAndroidSettingPage() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivityForResult(intent, REQ_CODE_ACTIVITY_SETTING);
	}


	/**
	 * CameraReflect supplies the orientation flag. The manager works in full-screen mode and
	 * reports errors to mCameraManagerErrorCallbackListener.
	 */
	private void initCameraModule() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		boolean isVertical = CameraReflect.supportDisplayOrientation();
		mCameraManager = new CameraManager(dm, isVertical);
		mCameraManager.setFullScreen(true);
		mCameraManager.setErrorListener(mCameraManagerErrorCallbackListener);

		mCameraSurfaceFrame = (ViewGroup) findViewById(R.id.CameraSurfaceFrame);
	}

	private void createCameraDevice() {

		// The flag follows the device's creation and release.
		mIsCreateCamera =true;
		mCameraManager.createDevice();
	}

	private void releaseCameraDevice() {

		mIsCreateCamera = false;
		mCameraManager.releaseDevice();
	}

	/**
       카메라 프리뷰를 시작하고 프리뷰용 SurfaceView를 붙임
     */
	private void startCameraPreview() {

		// Starts the preview and replaces any old surface view with a new one, so repeated calls
		// from onResume and from the camera-on broadcast leave one child in the frame.
		mUsingCameraPreview = true;
		mCameraManager.startPreview();
		if(mCameraSurfaceFrame.getChildCount() > 0) {
			mCameraSurfaceFrame.removeAllViews();
		}
		mCameraSurfaceFrame.addView(new CameraSurfaceView(getApplicationContext(), mCameraManager));
	}

	private void stopCameraPreview(){

		// Stopping removes the surface view, and the next start adds a fresh one.
		mUsingCameraPreview = false;
		mCameraManager.stopPreview();
		mCameraSurfaceFrame.removeAllViews();
	}

	// Initializes GLSurface
	private void initStarGLsurfaceViewModule() {

		// The Z-order is set before the renderer is configured in initStarView.
		mStarOverlay = (GLSurfaceView) findViewById(R.id.StarSurfaceView);
		setOverlayZOrder();
		initStarView();
	}

	/***
	 * 리플렉션으로 setZOrderMediaOverlay 적용
	 */
	private void setOverlayZOrder() {

		// Calls GLSurfaceView.setZOrderMediaOverlay(true) through reflection, which puts the GL
		// surface above the camera preview surface. getMethod throws rather than returning null,
		// so a missing method ends in the catch with a stack trace.
		try {
			Method overlayZ = GLSurfaceView.class.getMethod("setZOrderMediaOverlay",new Class[] {boolean.class });

			if (overlayZ != null) {

				SmartLog.getInstance().i(TAG, "setZOrderMediaOverlay is called");
				overlayZ.invoke(mStarOverlay, true);

			} else {

				SmartLog.getInstance().i(TAG, "setZOrderMediaOverlay is not exist");
			}
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * GLSurfaceView를 사용하기위한 초기화 할당 부분
	 */
	private void initStarView() {
		//Create Render and att View to Surface View
		GLRenderer.getInstance().Show(false);

		// The renderer starts hidden. The config is 8-bit RGBA with a 16-bit depth buffer and no
		// stencil, and the RGBA_8888 holder format gives the surface an alpha channel over the
		// camera.
		mStarOverlay.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mStarOverlay.getHolder().setFormat(PixelFormat.RGBA_8888);
		mStarOverlay.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

		mStarOverlay.getHolder().setSizeFromLayout();
		mStarOverlay.setRenderer(GLRenderer.getInstance());
		// Frames are drawn only on requestRender, from startGlSurface or from the discovery
		// activity's render listener.
		mStarOverlay.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Gives the renderer the full display size as its starting view size.
		GLRenderer.getInstance().resetViewSize(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Asks for a redraw and turns the renderer's drawing on; stopGlSurface only turns drawing off.
	 */
	private void startGlSurface() {

		if (mStarOverlay != null) {

			mStarOverlay.requestRender();
			GLRenderer.getInstance().Show(true);
		}
	}

	private void stopGlSurface() {

		if (mStarOverlay != null) {

			GLRenderer.getInstance().Show(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result from the banner popup runs the stored banner's action through
		// ActionHandler; other results are ignored.
		if(REQ_CODE_ACTIVITY_BANNER == requestCode &&
			Activity.RESULT_OK == resultCode) {

			if(mBanner != null) {
				ActionHandler.handleAction(this, mBanner.mAction, null, false);
			}
		}
	}
}
