/*
 * Hosts a discovery screen that shows nearby places or visible stars in one of three view modes: a
 * list, a live AR overlay, or a map. Search and star requests go out through NetworkManager, and
 * their results come back through one listener that fills the shared result lists. Refresh methods
 * then push those lists into the list adapter, the slider widgets, the ARView and an embedded map
 * activity. Lifecycle work is gated by the activated, paused and resumed flags. Broadcast intents
 * carry mode switches in from the host and send camera, GL-surface and back-key signals out to it.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshNaviListView;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.InfiniteSliderAdapter;
import com.obrara.ovjet.adapter.RecommendListAdapter;
import com.obrara.ovjet.camera.CameraManager;
import com.obrara.ovjet.camera.CameraReflect;
import com.obrara.ovjet.data.ARItem;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.data.DiscoveryItem;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.ObjectHelper;
import com.obrara.ovjet.data.StarObject;
import com.obrara.ovjet.data.TaginObject;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.OpenGL.GLOrbit;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.OpenGL.HerbConstellation;
import com.obrara.ovjet.OpenGL.HerbPlanet;
import com.obrara.ovjet.parser.AddressParser;
import com.obrara.ovjet.parser.DiscoverySearchResultParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.sensor.DeviceSensorManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.DebugUtil;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.widget.ARIconView;
import com.obrara.ovjet.widget.ARView;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.NaviListView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.SearchSliderWidget;
import com.obrara.ovjet.widget.SlideAddrBar;
import com.obrara.ovjet.widget.SliderView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DiscoveryActivity extends BaseActivityGroup {
    /**
     * Log tag, and also the name returned by getActivityName.
     */
    private static final String TAG = DiscoveryActivity.class.getSimpleName();

    /**
     * True once place results are being shown in AR or map mode. backToListMode clears it, and
     * startStarARView clears it when star AR takes over.
     */
    private boolean mPlaceArRunning = false;
    /**
     * True while star AR is shown. It decides whether sensor updates drive GLRenderer and whether
     * showSliderView groups stars by dot product instead of by bearing or distance.
     */
    private boolean mStarArMode = false;
    /**
     * Alternates on each drag move in star map mode, so the ARView is updated on every other move
     * event while the GL renderer is updated on all of them.
     */
    private boolean mARRender = false;
    /**
     * True while the map is in front (place map or star map). It stops sensor updates from
     * overwriting mCompass and mRoll, so touch drags own the star-map orientation.
     */
    private boolean mMapMode = false;

    /**
     * Inner ListView of mListView; header and footer views are attached to this one.
     */
    private NaviListView mActualListView;
    private PullToRefreshNaviListView mListView;
    private View mMainView;

    private LinearLayout mListTitleSet;
    private TextView mListTitleTextView;
    private TextView mListTitleRightTextView;

    private SearchSliderWidget mSliderWidgetInList;
    private SearchSliderWidget mSliderWidgetOutList;

    private ARView mARView;
    private FrameLayout mMapFrame;
    private ProgressBar mProgress;
    private SliderView mSlider;
    private SliderAdapter mSliderAdapter;
    private SlideAddrBar mAddrBar;

    private RecommendListAdapter mRcmdListAdapter;
    private InfiniteSliderAdapter mRcmdSliderAdapter;

    /**
     * Place objects handed to the ARView and map. For search_near_poi it holds at most one object
     * per 20-degree bearing sector; for other actions it holds every result.
     */
    private ArrayList<BaseObject> mPlaceSearchResultList = new ArrayList<BaseObject>();
    /**
     * Star objects for the ARView. It is reloaded from mStarListInAr both before a star request
     * and after a star response.
     */
    private ArrayList<BaseObject> mStarSearchResultList = new ArrayList<BaseObject>();
    /**
     * Full place result list shown in the list mode. changeType reuses it instead of sending a new
     * request while it is non-empty.
     */
    private ArrayList<BaseObject> mOriginalList = new ArrayList<BaseObject>();
    /**
     * Promoted place items for the slider widgets. A suggest response replaces it only when the
     * parser supplies a list; a search response always empties it.
     */
    private ArrayList<BaseObject> mBizList = new ArrayList<BaseObject>();
    /**
     * Every star the server returned, used by the list mode. mStarListInAr keeps only those with a
     * direction.
     */
    private ArrayList<BaseObject> mStarListInList = new ArrayList<BaseObject>();
    /**
     * Stars placed in the AR sky. createStarList seeds it locally from the renderer's visible
     * constellations and planets, and refreshStarList later rebuilds it from server objects.
     */
    private ArrayList<BaseObject> mStarListInAr = new ArrayList<BaseObject>();
    private ArrayList<BaseObject> mStarRcmdList = new ArrayList<BaseObject>();
    /**
     * Objects shown in the bottom slider. The first entry is always the tapped object, followed by
     * its neighbours chosen in showSliderView; SliderAdapter reads this list directly.
     */
    private ArrayList<BaseObject> mSelSliderList = new ArrayList<BaseObject>();

    /**
     * Parser shared by every place request. handleAction clears it before each request, and the
     * network callback reads its lists afterwards.
     */
    private DiscoverySearchResultParser mResultParser = new DiscoverySearchResultParser();
    /**
     * Star parser. handleAction replaces it with a new instance before each star request, so
     * results from an earlier request are not mixed in.
     */
    private DiscoverySearchResultParser mStarParser = new DiscoverySearchResultParser();
    private AddressParser mAddressParser = new AddressParser();

    private DeviceSensorManager mSensorManger;

    /**
     * Three fixed actions set up by initDefaultItems: index 0 nearby POIs, index 1 stars, index 2
     * nearby users.
     */
    private DiscoveryItem[] mDefaultItems = new DiscoveryItem[3];
    /**
     * Last action sent through handleAction or picked by changeType. Pull-to-refresh and mode
     * switches repeat it, and its action type chooses the POI sector filtering.
     */
    private DiscoveryItem mCurrentItem;

    /**
     * Map centre and zoom saved by destoryMapModeActivity, so the next createMapModeActivity
     * restores the previous view instead of recentering on the user.
     */
    private GeoPoint mMapCenter = null;
    private int mZoomLevel = 0;

    /**
     * The pause/resume pair keeps setPauseState and setResumeState from running twice in a row.
     * For example, onPause followed by onDeactivated tears down only once.
     */
    private boolean mIsPause = false;
    private boolean mIsResume = false;
    private boolean mIsActivated = false;

    private String mItemTitleName;
    private String mItemTitleRightName;

    public static final int TYPE_NONE = -1;
    public static final int TYPE_PLACE = 0;
    public static final int TYPE_STAR = 1;

    private static final int DIALOG_UNKNOWN_LOC = 1;
    private static final int DIALOG_SAVE_LOC = 2;
    private static final int DIALOG_USING_CAMERA = 3;

    private static final String MAP_ACTIVITY = "OvjetMapMode";

    // 0: list, 1: live AR, 2: map
    private int mCurrentViewMode = 0;
    /**
     * Starts at TYPE_NONE so that the first changeType call never takes the early return for an
     * unchanged type.
     */
    private int mCurrentViewType = TYPE_NONE;

    /**
     * Type requested by the host, applied by onActivated through changeType and
     * changeAddrBarState.
     */
    public int mNewViewType = TYPE_PLACE;

    public static final String EXTRA_IMAGE = "ExtraImage";
    public static final int REQUEST_CODE_SEARCH = 100;

    /**
     * Set when the endnotilocbtn broadcast arrives. The next changeType then runs even for an
     * unchanged type and empties mOriginalList, forcing a fresh request; onActivated resets the
     * flag.
     */
    private boolean mLocChangedRefresh = false;

    /**
     * Screen density, used to scale touch drags into degrees so the same finger movement turns the
     * sky equally on every screen.
     */
    private float mDensity;
    /**
     * Current star-view heading and roll. Sensors update them outside map mode; touch drags update
     * them in star map mode.
     */
    private float mCompass;
    private float mRoll;
    private float mPreX;
    private float mPreY;

    private StarSurfaceViewListener mStarSurfaceListener;

    /**
     * Pull-down repeats the current action, and its network callback ends the refresh. Pull-up is
     * never enabled (the mode is PULL_DOWN_TO_REFRESH), so it only stops the spinner.
     */
    private PullToRefreshBase.OnRefreshListener2 mRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh() {
            handleAction(mCurrentItem);
        }

        @Override
        public void onPullUpToRefresh() {
            mListView.onRefreshComplete();
        }
    };

    /**
     * Single callback for every request this screen sends. apiId picks the branch, each branch
     * hides the progress indicator, and the code after the chain always ends any pull-to-refresh
     * spinner.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onNetworkEvent(String apiId, int nResult, DataParser parser) {
            // Suggestion results mark both slider widgets with result kind 0; the search branch
            // below uses 1.
            if ("SugestItemsSuccess".equals(apiId)) {
                if (mSliderWidgetInList != null) {
                    mSliderWidgetInList.setLastSearchResult(0);
                }
                if (mSliderWidgetOutList != null) {
                    mSliderWidgetOutList.setLastSearchResult(0);
                }
                hideIndicator();

                if (mResultParser.mBizList != null) {
                    mBizList.clear();
                    mBizList.addAll(mResultParser.mBizList);
                }

                // An empty result leaves the previous lists on screen and only shows a toast. A
                // non-empty one replaces mOriginalList, redraws the list, and in AR or map mode
                // starts place AR the first time or refreshes its data afterwards.
                if (mResultParser.mList.size() != 0) {
                    mOriginalList.clear();
                    mOriginalList.addAll(mResultParser.mList);
                    refreshListViewInPlace();
                    if (mCurrentViewMode != 0) {
                        if (!mPlaceArRunning) {
                            mPlaceArRunning = true;
                            startARView();
                        } else {
                            refreshPlaceARData();
                        }
                    }
                } else {
                    ToastManager.getInstance().show(R.string.discovery_no_result, Toast.LENGTH_SHORT);
                }

                // The parser may supply a placeholder text for the search input; both widgets take
                // it only when it is non-empty.
                if (mResultParser.mPlaceHolder != null && mResultParser.mPlaceHolder.length() > 0) {
                    if (mSliderWidgetInList != null) {
                        mSliderWidgetInList.setSerchInputHint(mResultParser.mPlaceHolder);
                    }
                    if (mSliderWidgetOutList != null) {
                        mSliderWidgetOutList.setSerchInputHint(mResultParser.mPlaceHolder);
                    }
                }
            } else if ("SearchItemsSuccess".equals(apiId)) {
                hideIndicator();

                if (mSliderWidgetInList != null) {
                    mSliderWidgetInList.setLastSearchResult(1);
                }
                if (mSliderWidgetOutList != null) {
                    mSliderWidgetOutList.setLastSearchResult(1);
                }

                // Unlike the suggestion branch, a search always drops the promoted items, so the
                // slider widgets show no sub view after a search.
                mBizList.clear();
                if (mResultParser.mList.size() != 0) {
                    mOriginalList.clear();
                    mOriginalList.addAll(mResultParser.mList);
                    refreshListViewInPlace();
                    if (mCurrentViewMode != 0) {
                        if (!mPlaceArRunning) {
                            mPlaceArRunning = true;
                            startARView();
                        } else {
                            refreshPlaceARData();
                        }
                    }
                } else {
                    ToastManager.getInstance().show(R.string.discovery_no_result, Toast.LENGTH_SHORT);
                }
            } else if ("SearchItemsFail".equals(apiId) || "SugestItemsFail".equals(apiId)) {
                hideIndicator();
                ToastManager.getInstance().show(R.string.discovery_search_fail, Toast.LENGTH_SHORT);
            } else if ("GetStarListSuccess".equals(apiId)) {
                hideIndicator();

                SmartLog.getInstance().i(TAG, "Server star count : " + mStarParser.mList.size());

                // refreshStarList must run before refreshListViewInStar, because it fills
                // mStarListInList and mStarRcmdList that the list refresh reads.
                refreshStarList();
                refreshListViewInStar();

                if (mCurrentViewMode != 0) {
                    startStarARView();
                }
            } else if ("GetStarListFail".equals(apiId)) {
                hideIndicator();
            } else if ("SaveSettingSuccess".equals(apiId)) {
                hideIndicator();

                // Once saving succeeds, the nearby-user search (default item 2) is run and the
                // rest of the app is told, through the updatesetting broadcast, that the setting
                // changed.
                DiscoveryItem item = mDefaultItems[2];
                handleAction(item);

                UserInfo.getInstance().setSaveLocFlag(true);
                Intent intent = new Intent("com.obrara.ovjet.action.updatesetting");
                sendBroadcast(intent);
            } else if ("SaveSettingFail".equals(apiId)) {
                hideIndicator();
                ToastManager.getInstance().show(R.string.discovery_save_loc_fail, Toast.LENGTH_SHORT);
            }
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
        }

        @Override
        public void onProgress(DataParser parser, int progress) {
        }
    };

    /**
     * In map mode, selecting a slider page moves the map focus to the matching entry of
     * mSelSliderList, which SliderAdapter shows page for page.
     */
    private AdapterView.OnItemSelectedListener mSliderListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {

            if (mMapMode) {
                BaseObject obj = mSelSliderList.get(position);
                if (obj != null) {
                    getMapActivity().setFocus(obj.getStringId());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sensor readings go to the ARView outside map mode. In star AR they also drive the GL
     * renderer; otherwise at most ten renders are requested, counted by mDummyRenderCount, which
     * startARView sets back to 0.
     */
    private DeviceSensorManager.DeviceSensorManagerListener mSensorListener = new DeviceSensorManager.DeviceSensorManagerListener() {
        @Override
        public void updateCompass(float compass, float roll) {
            if (!mMapMode) {
                mARView.update(compass, roll);

                mCompass = compass;
                mRoll = roll;
            }
            if (mStarArMode) {
                if (!mMapMode) {
                    GLRenderer.getInstance().updateCompass(compass, roll, false);
                    requestStarSurfaceRender();
                }
            } else {
                if (mDummyRenderCount < 10) {
                    requestStarSurfaceRender();
                    mDummyRenderCount++;
                }
            }
        }

        @Override
        public void changeToMapMode() {
        }

        @Override
        public void changeToLiveMode() {
        }
    };

    private int mDummyRenderCount;

    int mTest = 0;

    /**
     * Handler for a test button that initWidgets hides. Each click shows the renderer's isShow
     * state in an admin toast, and mTest toggles between 0 and 1.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.TestBtn) {
                if (mTest == 0) {
                    ToastManager.getInstance().showAdminToast("isShow() " + GLRenderer.getInstance().isShow(), Toast.LENGTH_SHORT);
                    mTest++;
                } else if (mTest == 1) {
                    ToastManager.getInstance().showAdminToast("isShow() " + GLRenderer.getInstance().isShow(), Toast.LENGTH_SHORT);
                    mTest = 0;
                } else if (mTest == 2) {
                    mTest++;
                }
            }
        }
    };

    /**
     * Tapping an AR icon: action types original and move_to_thread open the neighbour slider, and
     * any other type goes to ActionHandler. Items without an action are ignored.
     */
    private ARView.ARViewListener mARViewListener = new ARView.ARViewListener() {
        @Override
        public void onClickItems(ARIconView view, ARItem items) {
            if (items.getObject().mAction != null) {
                if (!items.getObject().mAction.mActionType.equalsIgnoreCase("original") &&
                    !items.getObject().mAction.mActionType.equalsIgnoreCase("move_to_thread")) {
                    ActionHandler.handleAction(DiscoveryActivity.this, items.getObject().mAction, items.getName(), true);
                } else {
                    showSliderView(items.getObject());
                }
            }
        }
    };

    /**
     * Map taps follow the same split as AR taps. A null object means the map was tapped away from
     * any marker, which closes the slider.
     */
    private DiscoveryMapActivity.DiscoveryMapActivityListener mListener = new DiscoveryMapActivity.DiscoveryMapActivityListener() {
        @Override
        public void onObjectClick(BaseObject obj) {
            if (obj != null) {
                if (!obj.mAction.mActionType.equalsIgnoreCase("original") &&
                    !obj.mAction.mActionType.equalsIgnoreCase("move_to_thread")) {
                    ActionHandler.handleAction(DiscoveryActivity.this, obj.mAction, obj.getVisualName(), true);
                } else {
                    showSliderView(obj);
                }
            } else {
                hideSelSliderView();
            }
        }
    };

    private boolean mIsUsingCamera;
    /**
     * A camera error sets mIsUsingCamera, after which every search in handleAction shows
     * DIALOG_USING_CAMERA instead of sending a request. setResumeState clears it again.
     */
    private CameraManager.CameraManagerErrorCallbackListener mCameraManagerErrorCallbackListener = new CameraManager.CameraManagerErrorCallbackListener() {
        @Override
        public void onError(int error) {
            mIsUsingCamera = true;
        }
    };

    /**
     * When the renderer singleton has not been initialized, the activity finishes without
     * inflating its layout. In that case no widgets, sensors or receivers exist, which is why
     * onDestroy null-checks the sensor manager and the receiver flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartLog.getInstance().d(TAG, "DActi onCreate()");

        if (!GLRenderer.getInstance().isInit()) {
            SmartLog.getInstance().i("Ovjet disco", "Kill Ovjet because restarted by system");
            finish();
        } else {
            setContentView(R.layout.discovery_activity_layout);

            mDensity = getResources().getDisplayMetrics().density;

            // initDefaultItems must run before anything reads mCurrentItem, and createStarList
            // needs the renderer, which the check above has already confirmed is initialized.
            initWidgets();
            initDefaultItems();
            if (mSensorManger == null) {
                mSensorManger = new DeviceSensorManager();
            }
            mSensorManger.setListener(mSensorListener);

            createStarList();
            setModeDefaultState();
            registerDefaultReceiver();
        }
    }

    /**
     * Writes mode 0 (list) into the shared preferences at creation and on every return to list
     * mode, so the stored mode follows the screen.
     */
    private void setModeDefaultState() {
        SharedPreferenceManager.getInstance().setRecommendViewMode(0);
    }

    /**
     * Looks up the views, wires the listeners and builds the list's header stack. Both slider
     * widgets share one InfiniteSliderAdapter, so whichever refresh ran last decides its data.
     */
    private void initWidgets() {
        mMainView = findViewById(R.id.MainView);

        mListView = (PullToRefreshNaviListView) findViewById(R.id.ListView);
        mListView.setDisableScrollingWhileRefreshing(false);
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListView.setOnRefreshListener(mRefreshListener);

        mActualListView = mListView.getRefreshableView();
        mARView = (ARView) findViewById(R.id.ARView);
        mSlider = (SliderView) findViewById(R.id.Slider);
        mMapFrame = (FrameLayout) findViewById(R.id.MapFrame);
        mProgress = (ProgressBar) findViewById(R.id.Progress);

        findViewById(R.id.TestBtn).setOnClickListener(mButtonListener);
        findViewById(R.id.TestBtn).setVisibility(View.GONE);

        mSliderWidgetOutList = (SearchSliderWidget) findViewById(R.id.SliderWidgetOutList);
        mAddrBar = (SlideAddrBar) findViewById(R.id.AddrBar);
        mSliderAdapter = new SliderAdapter();
        mSlider.setAdapter(mSliderAdapter);
        mSlider.setOnItemSelectedListener(mSliderListener);

        mRcmdSliderAdapter = new InfiniteSliderAdapter(this, true);

        mSliderWidgetInList = (SearchSliderWidget) ViewUtil.createListSliderWidget(getApplicationContext());
        mSliderWidgetInList.setAdapter(mRcmdSliderAdapter);
        mSliderWidgetOutList.setAdapter(mRcmdSliderAdapter);
        mSliderWidgetInList.setWidgetClickListener(mWidgetClickListener);
        mSliderWidgetOutList.setWidgetClickListener(mWidgetClickListener);

        // On older Android versions, ListView headers and footers must be added before setAdapter,
        // so this order is needed. The first spacer has the address bar's height so that the first
        // row is not hidden under that bar.
        mActualListView.addHeaderView(ViewUtil.createListDummyView(
            getApplicationContext(),
            getResources().getDimensionPixelSize(R.dimen.common_slide_addr_bar_height),
            true));
        mActualListView.addHeaderView(mSliderWidgetInList);
        mActualListView.addHeaderView(ViewUtil.createListHeaderLineView(getApplicationContext()));
        createListTitleView();
        mActualListView.addHeaderView(mListTitleSet);
        mActualListView.addHeaderView(ViewUtil.createListHeaderLineView(getApplicationContext()));
        // A footer spacer 60 pixels high, so the last row can scroll clear of the bottom of the
        // screen.
        mActualListView.addFooterView(ViewUtil.createListDummyView(getApplicationContext(), 60, false));

        mRcmdListAdapter = new RecommendListAdapter(getApplicationContext());
        mActualListView.setAdapter(mRcmdListAdapter);
        mListView.setBackgroundColor(0xfff0f0e9);
        mActualListView.setOnItemClickListener(mListItemClickLisner);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        CameraReflect.supportDisplayOrientation();

        mARView.setListener(mARViewListener);

        mMapFrame.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Inflates the title row with the list as parent for layout params, without attaching it. The
     * list adds it as a header in initWidgets.
     */
    private void createListTitleView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.discovery_list_title_layout, mActualListView, false);
        mListTitleSet = (LinearLayout) view.findViewById(R.id.TitleSet);

        mListTitleTextView = (TextView) view.findViewById(R.id.LeftTitle);
        mListTitleRightTextView = (TextView) view.findViewById(R.id.RightTitle);
    }

    /**
     * Builds the three fixed actions that changeType, onReturnMain and the save-setting callback
     * fall back on. Only the action type is set, so handleAction uses its defaults of 2000 and 50
     * for the ones that read parameters.
     */
    private void initDefaultItems() {
        DiscoveryItem item = new DiscoveryItem();
        item.mAction = new ClickAction();
        item.mAction.mActionType = "search_near_poi";
        mDefaultItems[0] = item;

        item = new DiscoveryItem();
        item.mAction = new ClickAction();
        item.mAction.mActionType = "search_star";
        mDefaultItems[1] = item;

        item = new DiscoveryItem();
        item.mAction = new ClickAction();
        item.mAction.mActionType = "search_near_user";
        mDefaultItems[2] = item;

        mCurrentItem = mDefaultItems[0];
    }

    /**
     * In list mode it fills the title, the list adapter and the in-list slider; in AR or map modes
     * it updates only the overlay slider. The custom title is used only when both title parts are
     * non-empty.
     */
    private void refreshListViewInPlace() {
        if (mCurrentViewMode == 0) {
            if (mItemTitleName != null && mItemTitleName.length() > 0 && mItemTitleRightName != null && mItemTitleRightName.length() > 0) {
                mListTitleTextView.setText(mItemTitleName);
                mListTitleRightTextView.setText(mItemTitleRightName);
            } else {
                mListTitleTextView.setText(getString(R.string.place_list_mode_title));
                mListTitleRightTextView.setText("");
            }

            mRcmdListAdapter.setData(mOriginalList, 0);

            // With promoted items, the dot count matches the item count; for example 4 items give
            // 4 page dots and the slider sub view is shown. With none, only the search bar stays.
            if (mBizList.size() > 0) {
                mSliderWidgetInList.setPageDotCount(mBizList.size());
                mSliderWidgetInList.showSearchBar();
                mSliderWidgetInList.showSubView();
                mRcmdSliderAdapter.setBaseData(mBizList, 0, true);
            } else {
                mSliderWidgetInList.showSearchBar();
                mSliderWidgetInList.hideSubView();
            }
        } else {
            if (mBizList.size() > 0) {
                mSliderWidgetOutList.setUseSliderShowBtn(true);
                mSliderWidgetOutList.setVisibility(View.VISIBLE);
                mSliderWidgetOutList.setPageDotCount(mBizList.size());
                mSliderWidgetOutList.showSearchBar();
                mSliderWidgetOutList.showSubView();
                mSliderWidgetOutList.hideSlider();
                mRcmdSliderAdapter.setBaseData(mBizList, 0, false);
            } else {
                mSliderWidgetOutList.setUseSliderShowBtn(false);
                mSliderWidgetOutList.showSearchBar();
                mSliderWidgetOutList.hideSubView();
            }
        }

        // Passing false sets the hide-button text for place mode; refreshListViewInStar passes
        // true for star mode.
        if (mSliderWidgetOutList != null) {
            mSliderWidgetOutList.changeHideBtnText(false);
        }
    }

    /**
     * Star counterpart of refreshListViewInPlace. Stars have no search bar, and in AR or map modes
     * the overlay widget is hidden completely when there are no recommended stars.
     */
    private void refreshListViewInStar() {
        if (mCurrentViewMode == 0) {
            mListTitleTextView.setText(getString(R.string.star_list_mode_title));
            mListTitleRightTextView.setText("");

            mRcmdListAdapter.setData(mStarListInList, 1);

            if (mStarRcmdList.size() > 0) {
                mSliderWidgetInList.setPageDotCount(mStarRcmdList.size());
                mSliderWidgetInList.hideSearchBar();
                mSliderWidgetInList.showSubView();
                mRcmdSliderAdapter.setBaseData(mStarRcmdList, 1, true);
            } else {
                mSliderWidgetInList.hideSearchBar();
                mSliderWidgetInList.hideSubView();
            }
        } else {
            if (mStarRcmdList.size() > 0) {
                mSliderWidgetOutList.setUseSliderShowBtn(true);
                mSliderWidgetOutList.setPageDotCount(mStarRcmdList.size());
                mSliderWidgetOutList.hideSearchBar();
                mSliderWidgetOutList.setVisibility(View.VISIBLE);
                mRcmdSliderAdapter.setBaseData(mStarRcmdList, 1, false);
            } else {
                mSliderWidgetOutList.setUseSliderShowBtn(false);
                mSliderWidgetOutList.setVisibility(View.GONE);
            }
        }

        if (mSliderWidgetOutList != null) {
            mSliderWidgetOutList.changeHideBtnText(true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_UNKNOWN_LOC:
                dialog =
                    new CustomAlertDialogBuilder(this, DIALOG_UNKNOWN_LOC)
                        .setTitle(R.string.common_notice)
                        .setMessage(R.string.discovery_unknown_location)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_UNKNOWN_LOC);
                                finish();
                            }
                        })
                        .setCancelable(false).create();
                break;
            case DIALOG_SAVE_LOC:
                dialog =
                    new CustomAlertDialogBuilder(this, DIALOG_SAVE_LOC)
                        .setTitle(R.string.common_notice)
                        .setMessage(R.string.discovery_save_loc)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_SAVE_LOC);

                                // Confirming the save shows the indicator and sends the
                                // save-setting request; the SaveSetting branches of
                                // mNetworkListener handle the answer.
                                showIndicator();
                                NetworkManager.getInstance().reqSaveSetting(
                                    mNetworkListener,
                                    1,
                                    true,
                                    null);
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_SAVE_LOC);
                            }
                        })
                        .create();
                break;
            case DIALOG_USING_CAMERA:
                dialog =
                    new CustomAlertDialogBuilder(this, DIALOG_USING_CAMERA)
                        .setTitle(R.string.common_notice)
                        .setMessage(R.string.camera_load_fail_using_camera)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_USING_CAMERA);
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        SmartLog.getInstance().d(TAG, "DActi onDestroy()");
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        unRegisterDefaultReceiver();
        if (mSensorManger != null) {
            mSensorManger.stopSensor(this);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        SmartLog.getInstance().d(TAG, "DActi finish()");
        super.finish();
        // Replaces the default exit transition with a fade-out; this has to follow super.finish()
        // to take effect.
        overridePendingTransition(R.anim.dummy_ani, R.anim.fade_out_ani);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SmartLog.getInstance().d(TAG, "DActi onStart()");
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmartLog.getInstance().d(TAG, "DActi onResume()");
    }

    /**
     * Resumes only while activated and not already resumed. Without a known user location it sets
     * the flags but keeps the AR view hidden and builds no map. In AR or map modes it restarts
     * sensors and reloads the map with the place objects.
     */
    private void setResumeState() {
        if (mIsActivated && !mIsResume) {
            SmartLog.getInstance().d(TAG, "DActi setResumeState()");
            mIsResume = true;
            mIsPause = false;

            mIsUsingCamera = false;

            if (UserLocationManager.getInstance().getLocation() != null) {
                DebugUtil.printNativeHeap(TAG);
                mARView.setVisibility(View.VISIBLE);
                createMapModeActivity();

                if (mCurrentViewMode != 0) {
                    if (!mMapMode) {
                        startCameraPreview();
                    }
                    startSensor();

                    if (mCurrentViewType == TYPE_PLACE) {
                        // For nearby POIs the map gets a copy of the full parser list instead of
                        // the sector-filtered AR list, matching what refreshPlaceARData gives the
                        // map.
                        if (mCurrentItem.mAction.mActionType.equalsIgnoreCase("search_near_poi")) {
                            ArrayList<BaseObject> list = new ArrayList<BaseObject>();
                            list.addAll(mResultParser.mList);
                            getMapActivity().setObjectList(list, null);
                        } else {
                            getMapActivity().setObjectList(mPlaceSearchResultList, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmartLog.getInstance().e(TAG, "DActi onPause()");
        setPauseState();
    }

    /**
     * Counterpart of setResumeState, guarded the same way. It hides the AR view, stops sensors and
     * tears down the embedded map activity after saving its centre and zoom.
     */
    private void setPauseState() {
        if (mIsActivated && !mIsPause) {
            SmartLog.getInstance().e(TAG, "DActi setPauseState()");
            mIsPause = true;
            mIsResume = false;

            mARView.setVisibility(View.INVISIBLE);

            releaseCameraDevice();
            stopSensor();
            destoryMapModeActivity();
        }
    }

    /**
     * Leaves AR and map modes completely: clears the AR icons, hides the map, takes GL out of map
     * mode, hides the star surface if it was shown, stops sensors and drops pending requests
     * before showing the list again.
     */
    private void backToListMode() {
        mPlaceArRunning = false;
        mMapMode = false;
        mARView.removeAll();
        mARView.setIgnoreSmooth(false);
        mMapFrame.setVisibility(View.GONE);

        GLRenderer.getInstance().SetMapMode(false);

        if (mStarArMode) {
            mStarArMode = false;
            GLRenderer.getInstance().Show(false);
        }

        hideSelSliderView();
        stopSensor();
        NetworkManager.getInstance().cancelRequest(mNetworkListener);

        mMainView.setVisibility(View.VISIBLE);
        setModeDefaultState();
    }

    @Override
    protected void onStop() {
        SmartLog.getInstance().e(TAG, "DActi onStop()");
        NetworkManager.getInstance().cancelRequest(mNetworkListener);

        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * mIsActivated must be set before setResumeState, whose guard needs it. Both saved locations
     * are set to the current location, and the type requested in mNewViewType is applied.
     */
    @Override
    public void onActivated() {
        SmartLog.getInstance().e(TAG, "DActi onActivated()");
        mFirstLoc = UserLocationManager.getInstance().getLocation();
        mNewLoc = mFirstLoc;
        mIsActivated = true;
        setResumeState();
        registerLocationListener();
        changeType(mNewViewType);
        changeAddrBarState(mNewViewType);

        if (mLocChangedRefresh) {
            mLocChangedRefresh = false;
        }
    }

    @Override
    public void onDeactivated() {
        SmartLog.getInstance().e(TAG, "DActi onDeactivated()");
        setPauseState();
        mIsActivated = false;
        unRegisterLocationListener();
    }

    @Override
    public String getActivityName() {
        return TAG;
    }

    private void registerLocationListener() {
    }

    private void unRegisterLocationListener() {
    }

    /**
     * Starts the map activity inside this group under the MAP_ACTIVITY id and puts its window's
     * view at index 0 of mMapFrame. destoryMapModeActivity relies on that index when it removes
     * the view.
     */
    private void createMapModeActivity() {
        Intent i = new Intent(this.getApplicationContext(), DiscoveryMapActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window w = getLocalActivityManager().startActivity(MAP_ACTIVITY, i);
        View wd = w.getDecorView();
        mMapFrame.addView(wd, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        getMapActivity().setListener(mListener);

        // A saved centre means the map existed before, so its view and zoom come back; otherwise
        // initMap centres on the user.
        if (mMapCenter != null) {
            getMapActivity().setCenter(mMapCenter);
            getMapActivity().setMapZoomLevel(mZoomLevel);

            getMapActivity().setUserLocation(mNewLoc);
        } else {
            initMap();
        }
    }

    /**
     * Centres on the newest location, falling back to the first one; with neither known, the map
     * is left alone. With no place results it zooms in fully, otherwise it zooms to fit the
     * results.
     */
    private void initMap() {
        if (mNewLoc != null) {
            getMapActivity().setCenter(mNewLoc);
            getMapActivity().setUserLocation(mNewLoc);
            if (mPlaceSearchResultList.size() == 0) {
                getMapActivity().zoomMaxLevel();
            } else {
                getMapActivity().zoomToSpan();
            }
        } else {
            if (mFirstLoc != null) {
                getMapActivity().setCenter(mFirstLoc);
                getMapActivity().setUserLocation(mFirstLoc);
                if (mPlaceSearchResultList.size() == 0) {
                    getMapActivity().zoomMaxLevel();
                } else {
                    getMapActivity().zoomToSpan();
                }
            }
        }
    }

    /**
     * Reads the centre and zoom before destroying the activity, because they cannot be read once
     * it is gone. The view at index 0 is the one createMapModeActivity added.
     */
    private void destoryMapModeActivity() {
        if (getMapActivity() != null) {
            mMapCenter = getMapActivity().getCenter();
            mZoomLevel = getMapActivity().getMapZoomLevel();
            getLocalActivityManager().destroyActivity(MAP_ACTIVITY, true);
            mMapFrame.removeViewAt(0);
        }
    }

    /**
     * Returns null when no map activity is running under MAP_ACTIVITY, which is why most callers
     * check for null first.
     */
    private DiscoveryMapActivity getMapActivity() {
        return (DiscoveryMapActivity) getLocalActivityManager().getActivity(MAP_ACTIVITY);
    }

    /**
     * Opening search clears the custom list title; onActivityResult sets it again if an item is
     * picked. Returning to main clears the left title and reruns the nearby-POI default action.
     */
    private SearchSliderWidget.WidgetClickListener mWidgetClickListener = new SearchSliderWidget.WidgetClickListener() {
        @Override
        public void onSearchBarClick() {
            mItemTitleName = null;
            mItemTitleRightName = null;
            startSearchActivity();
        }

        @Override
        public void onReturnMain() {
            mItemTitleName = null;
            handleAction(mDefaultItems[0]);
        }
    };

    private void startSearchActivity() {
        Intent intent = new Intent(this, GlobalSearchActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);

        overridePendingTransition(R.anim.fade_in_ani, R.anim.dummy_ani);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful search with data is handled. A picked category or tag runs its action
        // and sets the list title; a picked object opens its info screen instead. The title fields
        // are set after handleAction, but they are read only when the response arrives.
        if ((requestCode == REQUEST_CODE_SEARCH) && (resultCode == RESULT_OK) && (data != null)) {
            DiscoveryItem item = data.getExtras().getParcelable("selected_item");
            ObjectBriefInfo info = data.getParcelableExtra("ExtraObject");
            int type = data.getExtras().getInt("selected_type", 0);
            if (item != null) {
                handleAction(item);
                // Type 0 gives the category title and type 1 gives the tag title; any other type
                // keeps the previous left title while the right title still takes the item name.
                if (type == 0) {
                    mItemTitleName = getString(R.string.list_mode_title_pop_catetory);
                } else if (type == 1) {
                    mItemTitleName = getString(R.string.list_mode_title_pop_tag);
                }
                mItemTitleRightName = item.mName;
            } else if (info != null) {
                startObjectInfoAcivity(info.mId);
            }

            if (mSliderWidgetOutList != null) {
                mSliderWidgetOutList.setLastSearchResult(1);
            }
        }
    }

    /**
     * Opens the info screen for the tapped row, using the object id held in the row's ViewHolder.
     * Rows without a holder or an id do nothing.
     */
    AdapterView.OnItemClickListener mListItemClickLisner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            RecommendListAdapter.ViewHolder holder = (RecommendListAdapter.ViewHolder) view.getTag();

            if (holder != null) {
                String objId = holder.objId;
                if (objId != null && objId.length() > 0) {
                    startObjectInfoAcivity(Integer.parseInt(objId));
                }
            }
        }
    };

    private void createCameraDevice() {

    }

    private void releaseCameraDevice() {
    }

    private void startCameraPreview() {
    }

    /**
     * Unlike stopSensor, this does not check for null; mSensorManger is created in onCreate.
     */
    private void startSensor() {
        mSensorManger.startSensor(getApplicationContext());
    }

    private void stopSensor() {
        if (mSensorManger != null) {
            mSensorManger.stopSensor(getApplicationContext());
        }
    }

    /**
     * Switches between place and star content. The overlay slider is hidden first in AR or map
     * modes. A same-type call returns early unless a location-change refresh is pending, in which
     * case the cached place list is dropped so that a new search runs.
     */
    private void changeType(int flag) {
        SmartLog.getInstance().d(TAG, "changeType(" + flag + ")");
        if (mCurrentViewMode != 0 && mSliderWidgetOutList != null) {
            mSliderWidgetOutList.hideSlider();
        }

        if (mCurrentViewType == flag && !mLocChangedRefresh) {
            return;
        }

        mCurrentViewType = flag;

        if (mLocChangedRefresh) {
            if (mOriginalList != null) {
                mOriginalList.clear();
            }
        }

        boolean bShowProgress = false;
        switch (flag) {
            case TYPE_PLACE:
                mCurrentItem = mDefaultItems[0];

                // Cached place results are shown again without a request; only an empty list
                // triggers a new nearby-POI search.
                if (mOriginalList != null && mOriginalList.size() > 0) {
                    refreshListViewInPlace();
                } else {
                    handleAction(mDefaultItems[0]);
                }

                mAddrBar.setBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPopularSlideActivity(0);
                    }
                });

                sendBrdcstStarSurfaceHide();
                LogManager.getInstance().addLog((String) null, "recm_dp", "place", null, null);

                break;
            case TYPE_STAR:
                mCurrentItem = mDefaultItems[1];

                // The cached stars are reused only when both the AR list and the AR result list
                // are non-empty; otherwise the star list is requested again.
                if (mStarListInAr != null && mStarListInAr.size() > 0 && mStarSearchResultList.size() > 0) {
                    refreshListViewInStar();
                } else {
                    handleAction(mDefaultItems[1]);
                }

                mAddrBar.setBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPopularSlideActivity(1);
                    }
                });
                LogManager.getInstance().addLog((String) null, "recm_dp", "star", null, null);

                break;
            default:
                break;
        }

        if (bShowProgress) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }

        // In AR or map modes the new type is shown in the current mode right away, through the
        // matching mode-change method.
        if (mCurrentViewMode != 0) {
            if (flag == TYPE_PLACE) {
                changeModeInPlace(mCurrentViewMode);
            } else if (flag == TYPE_STAR) {
                changeModeInStar(mCurrentViewMode);
            }
        }
    }

    /**
     * Updates the address bar for the type. Place shows the address; star shows a sign-in prompt,
     * a birth-date prompt, or the user's star name, in that order of checks.
     */
    private void changeAddrBarState(int flag) {
        if (flag == TYPE_PLACE) {
            changeAddress();
        } else if (TYPE_STAR == flag) {
            mAddrBar.changeStarValue();

            if (!UserInfo.getInstance().isSignin()) {
                mAddrBar.setText("로그인이 필요합니다.");
            } else {
                if (!UserInfo.getInstance().hasUsrStarInfo()) {
                    mAddrBar.setText("생년월일을 입력해주세요.");
                } else {
                    mAddrBar.setText(UserInfo.getInstance().getStarName());
                }
            }
        }
    }

    /**
     * The arrow animation runs only while the location manager reports a new location.
     */
    private void changeAddress() {
        mAddrBar.changePlaceValue();
        if (UserLocationManager.getInstance().hasAddress()) {
            mAddrBar.setText(UserLocationManager.getInstance().getAddress());
        } else {
            mAddrBar.setText("위치를 알 수 없습니다.");
        }

        if (UserLocationManager.getInstance().hasNewLoc()) {
            mAddrBar.startArrowBtnAni();
        } else {
            mAddrBar.stopArrowBtnAni();
        }
    }

    /**
     * Type 1 (star) needs sign-in and saved star info, and otherwise asks the host to show the
     * matching prompt. A star id of 0 leaves the name and id extras out. Type 0 (place) adds the
     * location-option flag when a new location exists.
     */
    private void startPopularSlideActivity(int type) {
        Intent intent;

        if (1 == type) {
            if (!UserInfo.getInstance().isSignin()) {
                showSignInDialogAtMain();
            } else {
                if (!UserInfo.getInstance().hasUsrStarInfo()) {
                    showMoveProfileEditDialogAtMain();
                } else {
                    String starName = UserInfo.getInstance().getStarName();
                    int starId = UserInfo.getInstance().getStarId();
                    intent = new Intent(this, PopularSlideActivity.class);
                    intent.putExtra("ExtraType", type);
                    if (starId != 0) {
                        intent.putExtra("ExtraStarName", starName);
                        intent.putExtra("ExtraId", starId);
                    }
                    startActivity(intent);
                }
            }
        } else {
            intent = new Intent(this, PopularSlideActivity.class);
            intent.putExtra("ExtraType", type);

            if (UserLocationManager.getInstance().hasNewLoc()) {
                intent.putExtra("ExtraLocOpionOn", true);
            }

            startActivity(intent);
        }
    }

    private void showSignInDialogAtMain() {
        Intent intent = new Intent("com.obrara.ovjet.action.showloginpopup");
        sendBroadcast(intent);
    }

    private void showMoveProfileEditDialogAtMain() {
        Intent intent = new Intent("com.obrara.ovjet.action.profileeditpopup");
        Global.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Rebuilds the AR and map data from mResultParser. It hides the list, clears the AR icons and
     * both place lists, then fills mPlaceSearchResultList (sector-filtered for nearby POIs) and
     * mOriginalList (always the full list) before handing them out.
     */
    private void refreshPlaceARData() {
        if (mMainView.getVisibility() == View.VISIBLE) {
            mMainView.setVisibility(View.GONE);
        }

        mARView.removeAll();
        mPlaceSearchResultList.clear();

        mOriginalList.clear();

        if (mCurrentItem.mAction.mActionType.equalsIgnoreCase("search_near_poi")) {
            // Sorting first makes the first object met in each sector the one the distance
            // comparator ranks first; containsKey keeps that one and drops later ones.
            Collections.sort(mResultParser.mList, new ObjectHelper.ComparatorDisObject());

            // keep only the nearest object in each 20-degree bearing sector
            HashMap<Integer, BaseObject> filterMap = new HashMap<Integer, BaseObject>();
            float angle;
            int index;
            for (BaseObject obj : mResultParser.mList) {
                angle = (float) GeoUtils.bearing(mNewLoc, obj.getLocation());
                // Example: a bearing of 47.5 degrees casts to 47, and 47 / 20 = 2, so the object
                // falls in the 40 to 60 degree sector.
                index = (int) angle / 20;
                if (!filterMap.containsKey(index)) {
                    filterMap.put(index, obj);
                }
            }

            mPlaceSearchResultList.addAll(filterMap.values());
            mOriginalList.addAll(mResultParser.mList);
        } else {
            mPlaceSearchResultList.addAll(mResultParser.mList);
            mOriginalList.addAll(mResultParser.mList);
        }

        mARView.setUserLocation(mNewLoc);
        if (mPlaceSearchResultList != null && mPlaceSearchResultList.size() > 0) {
            mARView.setObjectList(mPlaceSearchResultList, null);
        } else {
            ToastManager.getInstance().showAdminToast("refreshArData()\nmSearchResultList 비여있음",
                Toast.LENGTH_SHORT);
        }

        int cnt = 0;
        if (mCurrentItem.mAction.mActionType.equalsIgnoreCase("search_near_poi")) {
            cnt = (mResultParser.mBizList != null ? mResultParser.mBizList.size() : 0) + mResultParser.mList.size();
        } else {
            cnt = mPlaceSearchResultList.size();
        }

        // The map is filled only when the embedded map activity is running; then it is also
        // recentred and rezoomed through initMap.
        if (getMapActivity() != null) {
            if (mCurrentItem.mAction.mActionType.equalsIgnoreCase("search_near_poi")) {
                ArrayList<BaseObject> list = new ArrayList<BaseObject>();
                list.addAll(mResultParser.mList);
                getMapActivity().setObjectList(list, null);
            } else {
                getMapActivity().setObjectList(mPlaceSearchResultList, null);
            }

            initMap();
        }
    }

    /**
     * Starts place AR after results arrive. The data is loaded before preview and sensors start,
     * and mode 2 or 1 then picks the map or live view. mDummyRenderCount goes back to 0 so the
     * sensor listener may request its few renders again.
     */
    private void startARView() {
        refreshPlaceARData();
        startCameraPreview();
        startSensor();
        mMainView.setVisibility(View.GONE);

        mDummyRenderCount = 0;

        if (mCurrentViewMode == 2) {
            mPlaceArRunning = true;
            mStarArMode = false;
            changePlaceArToMap();
        } else if (mCurrentViewMode == 1) {
            mPlaceArRunning = true;
            mStarArMode = false;
            changePlaceArToLive();
        }
    }

    /**
     * On first entry to star AR it loads the AR icons and recommendations, starts preview and
     * sensors, shows the GL sky and picks live or map. Later calls, already in star mode, only
     * switch between live and map.
     */
    private void startStarARView() {
        SmartLog.getInstance().d(TAG, "DActi startStarARView() 1");
        if (!mStarArMode) {
            SmartLog.getInstance().d(TAG, "DActi startStarARView() 2");
            mStarArMode = true;
            mPlaceArRunning = false;
            if (mStarSearchResultList != null && mStarSearchResultList.size() > 0) {
                mARView.removeAll();
                mARView.setObjectList(mStarSearchResultList, mStarParser.mBanner);
            } else {
                ToastManager.getInstance().showAdminToast("startStarArView()\nmSearchResultList 비여있음",
                    Toast.LENGTH_SHORT);
            }

            // Except for campaign tag-in searches, recommendations become the stars that carry a
            // campaign id. If none carry one, the previous recommendation list is kept.
            if (!mCurrentItem.mAction.mActionType.equals("search_near_campaign_tagin")
                && mStarSearchResultList.size() > 0) {
                ArrayList<BaseObject> list = new ArrayList<BaseObject>();
                for (BaseObject obj : mStarSearchResultList) {
                    if (obj.mBizCampaignId != null) {
                        list.add(obj);
                    }
                }
                if (list.size() > 0) {
                    mStarRcmdList.clear();
                    mStarRcmdList.addAll(list);
                }
            }

            startCameraPreview();
            startSensor();
            mMainView.setVisibility(View.GONE);
            GLRenderer.getInstance().Show(true);

            if (mCurrentViewMode == 2) {
                changeStarArToMap();
            } else if (mCurrentViewMode == 1) {
                changeStarArToLive();
            }

            refreshListViewInStar();
        } else {
            if (mCurrentViewMode == 2) {
                changeStarArToMap();
            } else if (mCurrentViewMode == 1) {
                changeStarArToLive();
            }
        }
    }

    /**
     * Fills the slider with the tapped object followed by nearby ones, chosen by bearing in live
     * place AR, by map distance in place map mode, or by sky direction in star mode, then shows it
     * starting at the tapped object.
     */
    private void showSliderView(BaseObject obj) {
        mSelSliderList.clear();
        mSelSliderList.add(obj);

        if (!mStarArMode) {
            if (!mMapMode) {
                float a = (float) GeoUtils.bearing(mNewLoc, obj.getLocation());
                for (BaseObject other : mPlaceSearchResultList) {
                    if (other != obj) {
                        float angle = (float) GeoUtils.bearing(mNewLoc, other.getLocation());
                        // The gap is folded into 0 to 360 degrees. Example: a = 5 and angle = 358
                        // give -353 + 360 = 7, so the object is kept; angle = 355 gives exactly
                        // 10, which is not below 10 and not above 350, so it is left out.
                        float gap = a - angle;
                        if (gap < 0) {
                            gap += 360;
                        }
                        if (gap > 360) {
                            gap -= 360;
                        }

                        if (gap < 10 || gap > 350) {
                            mSelSliderList.add(other);
                        }
                    }
                }
            } else {
                float baseDis;
                if (Global.isGingerbreadOrMore()) {
                    baseDis = 0.015f;
                } else {
                    baseDis = 0.03f;
                }

                // The radius doubles for each zoom level below the maximum. Example: with baseDis
                // 0.015, maximum zoom 21 and current zoom 19, it is 0.015 * 2^2 = 0.06 km.
                double dis = baseDis * Math.pow(2, (getMapActivity().getMapMaxZoomLevel()) - getMapActivity().getMapZoomLevel());

                for (BaseObject other : mPlaceSearchResultList) {
                    if (other != obj) {
                        double dis2 = GeoUtils.distanceKm(obj.getLocation(), other.getLocation());
                        if (dis2 < dis) {
                            mSelSliderList.add(other);
                        }
                    }
                }
            }
        } else {
            // Star mode casts every entry to StarObject, so mStarListInAr must hold only stars.
            // Neighbours are stars whose dot product with the tapped star is above 0.96; matching
            // ids are skipped instead of references.
            StarObject target = (StarObject) obj;
            for (BaseObject o : mStarListInAr) {
                StarObject star = (StarObject) o;
                if (o.mId != obj.mId) {
                    if (star.getDotProduct(target) > 0.96f) {
                        mSelSliderList.add(star);
                    }
                }
            }
        }

        mSliderAdapter.notifyDataSetChanged();
        mSlider.setSelection(0);
        mSlider.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while the slider is already gone, so touch-up events and back presses can call
     * it freely.
     */
    private void hideSelSliderView() {
        if (mSlider.getVisibility() != View.GONE) {
            mSelSliderList.clear();
            mSliderAdapter.notifyDataSetChanged();
            mSlider.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the search that matches the item's action type; unknown types go to ActionHandler. It
     * returns early while the indicator shows, so only one request runs at a time. Every search
     * branch first checks the camera-error flag and shows DIALOG_USING_CAMERA instead.
     */
    private void handleAction(DiscoveryItem item) {
        if (isIndicatorVisible()) {
            return;
        }

        // Without a location, searches are sent with 0, 0. GeoPoint keeps microdegrees, so for
        // example 37500000 * 1E-6 gives 37.5.
        float lat = 0;
        float lon = 0;
        if (mNewLoc != null) {
            lat = (float) (mNewLoc.getLatitudeE6() * 1E-6);
            lon = (float) (mNewLoc.getLongitudeE6() * 1E-6);
        }

        mResultParser.clear();
        mCurrentItem = item;
        int dis = 2000;
        int count = 50;
        // mParam2 overrides the radius and mParam3 the count. A parse failure keeps the default
        // for any value not yet parsed: if mParam2 parses and mParam3 fails, the new radius stays
        // and the count stays 50.
        try {
            if (item.mAction.mParam2 != null) {
                dis = Integer.valueOf(item.mAction.mParam2);
            }

            if (item.mAction.mParam3 != null) {
                count = Integer.valueOf(item.mAction.mParam3);
            }
        } catch (Exception e) {

        }

        if (item.mAction.mActionType.equalsIgnoreCase("search_star")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                // Before the request, the AR result list is filled with the locally built stars,
                // so the star AR view has content before the server answers.
                if (mStarListInAr.size() == 0) {
                    createStarList();
                }

                mStarSearchResultList.clear();
                mStarSearchResultList.addAll(mStarListInAr);

                showIndicator();
                mStarParser = new DiscoverySearchResultParser();
                NetworkManager.getInstance().reqGetStarList(mNetworkListener, mStarParser, true);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    2,
                    lat,
                    lon,
                    dis,
                    count,
                    item.mAction.mParam1,
                    0, mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_category")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    1,
                    lat,
                    lon,
                    dis,
                    count,
                    null,
                    Integer.valueOf(item.mAction.mParam1),
                    mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_object_tag")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    3,
                    lat,
                    lon,
                    dis,
                    count,
                    item.mAction.mParam1,
                    0,
                    mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_user_tag")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    4,
                    lat,
                    lon,
                    dis,
                    count,
                    item.mAction.mParam1,
                    0,
                    mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_poi")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                // Nearby POIs always use a radius of 500 and a count of 100, ignoring any
                // parameters in the item.
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    2,
                    lat,
                    lon,
                    500,
                    100,
                    null,
                    0,
                    mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_user")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    5,
                    lat,
                    lon,
                    2000,
                    50,
                    null,
                    0,
                    mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_campaign")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    6,
                    lat, lon,
                    dis,
                    count,
                    item.mAction.mParam1,
                    0, mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_coupon")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    7,
                    lat, lon,
                    dis,
                    count,
                    item.mAction.mParam1,
                    0, mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_campaign_tagin")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                // Campaign tag-in always uses a radius of 10000 and ignores mParam2, though
                // mParam3 can still change the count.
                dis = 10000;
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    8,
                    lat,
                    lon,
                    dis,
                    count,
                    item.mAction.mParam1, 0,
                    mResultParser);
            }
        } else if (item.mAction.mActionType.equalsIgnoreCase("search_near_custom_keyword")) {
            if (mIsUsingCamera) {
                showDialog(DIALOG_USING_CAMERA);
            } else {
                showIndicator();
                NetworkManager.getInstance().reqSearchObject(
                    mNetworkListener,
                    9,
                    lat, lon,
                    dis,
                    count,
                    item.mAction.mParam1,
                    0, mResultParser);
            }
        } else {
            ActionHandler.handleAction(this, item.mAction, item.mName, true);
        }
    }

    /**
     * Merges the server star list with the local one. Server objects take position, geometry,
     * subtype and image from matching local stars by id. The AR list is then rebuilt from server
     * stars that have a direction, and the list and recommendation lists are refilled.
     */
    private void refreshStarList() {
        HashMap<Integer, StarObject> map = new HashMap<Integer, StarObject>();
        Collections.sort(mStarParser.mList, new ObjectHelper.ComparatorNameObject());

        for (BaseObject obj : mStarParser.mList) {
            // When the server sends a duplicate id, the later object replaces the earlier one in
            // the map, so only that one takes the local position data.
            map.put(obj.mId, (StarObject) obj);
        }

        StarObject star;
        StarObject tmpStar;
        for (BaseObject obj : mStarListInAr) {
            tmpStar = (StarObject) obj;
            star = map.get(tmpStar.mId);
            if (star != null) {
                star.setPos(tmpStar.mRa, tmpStar.mDec);
                star.setGeo(tmpStar.mGeo);
                star.mStarSubType = tmpStar.mStarSubType;
                star.mImageId = tmpStar.mImageId;
            }
        }

        mStarListInAr.clear();

        for (BaseObject obj : mStarParser.mList) {
            StarObject tmp = (StarObject) obj;
            if (tmp.mDir != null) {
                mStarListInAr.add(obj);
            }
        }

        mStarSearchResultList.clear();
        mStarSearchResultList.addAll(mStarListInAr);

        mStarListInList.clear();
        mStarListInList.addAll(mStarParser.mList);
        mStarRcmdList.clear();
        mStarRcmdList.addAll(mStarParser.mBizList);
    }

    /**
     * Builds the star AR list locally from the constellations and planets the renderer reports as
     * visible. It runs only when that list is empty, so repeated calls do not add duplicates.
     */
    private void createStarList() {
        if (mStarListInAr.size() == 0) {
            Integer i;
            HerbConstellation.ConstelElem[] list = HerbConstellation.getInstance().GetList();
            int cnt = HerbConstellation.getInstance().GetCount();
            for (i = 0; i < cnt; i++) {
                if (GLRenderer.getInstance().IsVisable(list[i].ra(), list[i].dec())) {
                    StarObject obj = new StarObject();
                    obj.mId = list[i].ID();
                    obj.mName = list[i].Name();
                    obj.setPos(list[i].ra(), list[i].dec());
                    obj.setGeo(list[i]);
                    obj.mStarSubType = 2;
                    obj.mImageId = R.drawable.constell_icon;
                    obj.mAction = new ClickAction();
                    // The original action type makes the AR tap listener open the neighbour slider
                    // for these stars instead of calling ActionHandler.
                    obj.mAction.mActionType = "original";
                    obj.mAction.mParam1 = String.valueOf(obj.mId);
                    obj.mAction.mParam2 = "object";
                    mStarListInAr.add(obj);
                }
            }

            cnt = HerbPlanet.getInstance().getCount();
            GLOrbit[] glist = HerbPlanet.getInstance().GetList();
            for (i = 0; i < cnt; i++) {
                if (GLRenderer.getInstance().IsVisable(glist[i].ra(), glist[i].dec())) {
                    StarObject obj = new StarObject();
                    obj.mId = glist[i].ID();
                    obj.mName = glist[i].Name();
                    obj.setPos(glist[i].ra(), glist[i].dec());
                    obj.setGeo(glist[i]);
                    obj.mStarSubType = 1;
                    // planet ids: sun, moon, mercury, venus, mars, jupiter, saturn, uranus, neptune
                    switch (obj.mId) {
                        case 88:
                            obj.mImageId = R.drawable.sky_sun_icon;
                            break;
                        case 89:
                            obj.mImageId = HerbPlanet.getInstance().CurMoon();
                            break;
                        case 90:
                            obj.mImageId = R.drawable.sky_planet_mercury;
                            break;
                        case 91:
                            obj.mImageId = R.drawable.sky_planet_venus;
                            break;
                        case 92:
                            obj.mImageId = R.drawable.sky_planet_mars;
                            break;
                        case 93:
                            obj.mImageId = R.drawable.sky_planet_jupiter;
                            break;
                        case 94:
                            obj.mImageId = R.drawable.star_statue_planet;
                            break;
                        case 95:
                            obj.mImageId = R.drawable.sky_planet_uranus;
                            break;
                        case 96:
                            obj.mImageId = R.drawable.sky_planet_neptune;
                            break;
                        default:
                            obj.mImageId = R.drawable.constell_icon;
                            break;
                    }
                    obj.mAction = new ClickAction();
                    obj.mAction.mActionType = "original";
                    obj.mAction.mParam1 = String.valueOf(obj.mId);
                    obj.mAction.mParam2 = "object";
                    mStarListInAr.add(obj);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mSlider.getVisibility() == View.VISIBLE) {
            hideSelSliderView();
            if (getMapActivity() != null) {
                getMapActivity().setFocus(null);
            }
        } else {
            sendBackKeyPressed();
        }
    }

    public void sendBackKeyPressed() {
        Intent intent = new Intent("com.obrara.ovjet.action.backkeypressed");
        sendBroadcast(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;

        if (mStarArMode && mMapMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPreX = event.getX();
                mPreY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();

                // Pixels become degrees through density and a factor of 5. Example: a 50-pixel
                // move at density 2.0 turns the view 50 / 2 / 5 = 5 degrees.
                float c = (x - mPreX) / mDensity / 5;
                float r = (y - mPreY) / mDensity / 5;

                mPreX = x;
                mPreY = y;

                mCompass -= c;
                mRoll -= r;

                // The heading wraps into 0 to 360 degrees, while the roll is clamped to between
                // -90 and 90 degrees instead of wrapping.
                if (mCompass > 360) {
                    mCompass -= 360;
                } else if (mCompass < 0) {
                    mCompass += 360;
                }

                if (mRoll > 90) {
                    mRoll = 90;
                } else if (mRoll < -90) {
                    mRoll = -90;
                }

                GLRenderer.getInstance().updateCompass(mCompass, mRoll, true);
                requestStarSurfaceRender();

                if (mARRender) {
                    mARView.update(mCompass, mRoll);
                }

                mARRender = !mARRender;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                hideSelSliderView();
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideSelSliderView();
            }
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    private void changePlaceArToMap() {
        mMapFrame.setVisibility(View.VISIBLE);
        if (getMapActivity() != null) {
            getMapActivity().drawMap();
        }
        mMapMode = true;
        hideSelSliderView();
    }

    /**
     * Puts star AR into map view: the place map is hidden, smoothing is turned off, and both GL
     * and the ARView are reset to heading 0 and roll -90. A second render is posted 10 ms after
     * the first.
     */
    private void changeStarArToMap() {
        hidePlaceMapView();

        mMapMode = true;

        mARView.setIgnoreSmooth(true);
        hideSelSliderView();
        GLRenderer.getInstance().SetMapMode(true);

        mCompass = 0;
        mRoll = -90;
        GLRenderer.getInstance().updateCompass(0, -90, true);
        mARView.update(0, -90);

        requestStarSurfaceRender();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStarSurfaceRender();
            }
        }, 10);

    }

    /**
     * Does nothing until the host supplies a listener through setStarSurfaceViewListener.
     */
    private void requestStarSurfaceRender() {
        if (mStarSurfaceListener != null) {
            mStarSurfaceListener.onRequestRender();
        }
    }

    private void changePlaceArToLive() {
        startCameraPreview();
        hidePlaceMapView();
        mMapMode = false;
        hideSelSliderView();
    }

    private void hidePlaceMapView() {
        mMapFrame.setVisibility(View.GONE);
        if (getMapActivity() != null) {
            getMapActivity().setFocus(null);
        }
    }

    private void changeStarArToLive() {
        startCameraPreview();
        mARView.setIgnoreSmooth(false);
        mMapMode = false;

        GLRenderer.getInstance().SetMapMode(false);
    }

    /**
     * Maps the current action type to a short log label, or null for types it does not know. The
     * comparisons here are case-sensitive, unlike the equalsIgnoreCase checks in handleAction.
     */
    private String getActionLogString() {
        return mCurrentItem.mAction.mActionType.equals("search_near_poi") ?
            "near" : mCurrentItem.mAction.mActionType.equals("search_near_user") ?
                "user" : mCurrentItem.mAction.mActionType.equals("search_near_category") ?
                    "cat" : mCurrentItem.mAction.mActionType.equals("search_near_object_tag")
                        || mCurrentItem.mAction.mActionType.equals("search_near_user_tag") ? "tag" : mCurrentItem.mAction.mActionType
                        .equals("search_near")
                        || mCurrentItem.mAction.mActionType.equals("search_near_campaign")
                        || mCurrentItem.mAction.mActionType.equals("search_near_coupon") ? "srch" : mCurrentItem.mAction.mActionType
                            .equals("search_star") ? "star" : null;
    }

    private void savePremiumCampaignDPLog() {

    }

    private void saveCampaignDPLog() {
        if (mPlaceArRunning || mStarArMode) {
            String label = getActionLogString();
            if (!mMapMode) {
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        SmartLog.getInstance().i(TAG, "surfaceCreated()");
        ToastManager.getInstance().showAdminToast("surfaceCreated()", Toast.LENGTH_SHORT);
    }

    /**
     * Restarts the camera preview only in live mode (1) while place or star AR is running; list
     * and map modes leave it off.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        SmartLog.getInstance().i(TAG, "surfaceChanged(), w:" + w + ", h:" + h);

        if ((mPlaceArRunning || mStarArMode) && mCurrentViewMode != 0
            && mCurrentViewMode != 2) {
            startCameraPreview();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        SmartLog.getInstance().i(TAG, "surfaceDestroyed()");
        ToastManager.getInstance().showAdminToast("surfaceDestroyed()", Toast.LENGTH_SHORT);
        releaseCameraDevice();
    }

    /**
     * The flag stops double registration. unRegisterDefaultReceiver clears it again, so onCreate
     * and onDestroy stay paired.
     */
    private void registerDefaultReceiver() {
        if (!mIsRegiReceiver) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.obrara.ovjet.action.recommendmodechange");
            intentFilter.addAction("com.obrara.ovjet.action.beforeslidemenuopen");
            intentFilter.addAction("com.obrara.ovjet.action.afterslidemenuclose");
            intentFilter.addAction("com.obrara.ovjet.action.objectinfoedited");
            intentFilter.addAction("com.obrara.ovjet.addresschanged");
            intentFilter.addAction("com.obrara.ovjet.action.startnotilocbtn");
            intentFilter.addAction("com.obrara.ovjet.action.endnotilocbtn");

            registerAppReceiver(mReceiver, intentFilter);
            mIsRegiReceiver = true;
        }
    }

    private void unRegisterDefaultReceiver() {
        if (mReceiver != null && mIsRegiReceiver) {
            unregisterReceiver(mReceiver);
            mIsRegiReceiver = false;
        }
    }

    Handler mHandler = new Handler();
    private boolean mIsRegiReceiver = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obrara.ovjet.action.recommendmodechange")) {
                final int mode = intent.getIntExtra("com.obrara.ovjet.extra.changestate1", 0);
                // The mode change runs 500 ms after the broadcast, on the main thread through
                // mHandler. It is routed by the type current at that moment, not at arrival.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentViewType == TYPE_PLACE) {
                            changeModeInPlace(mode);
                        } else if (mCurrentViewType == TYPE_STAR) {
                            changeModeInStar(mode);
                        }
                    }
                }, 500);
            } else if (intent.getAction().equals("com.obrara.ovjet.action.beforeslidemenuopen")
                || intent.getAction().equals("com.obrara.ovjet.action.afterslidemenuclose")) {
            } else if ("com.obrara.ovjet.action.objectinfoedited".equals(intent.getAction())) {
                changeAddrBarState(mNewViewType);
            } else if ("com.obrara.ovjet.addresschanged".equals(intent.getAction())) {
                if (mCurrentViewType == TYPE_PLACE) {
                    changeAddress();
                }
            } else if ("com.obrara.ovjet.action.startnotilocbtn".equals(intent.getAction())) {
                changeAddrBarState(mNewViewType);
            } else if ("com.obrara.ovjet.action.endnotilocbtn".equals(intent.getAction())) {
                // The address bar is refreshed and the location flag set, so the next changeType,
                // run from onActivated, fetches new results even for an unchanged type.
                changeAddrBarState(mNewViewType);
                mLocChangedRefresh = true;
            }
        }
    };

    private void changeActiBg(boolean setTransparent) {
    }

    /**
     * Broadcasts camera on for live mode and camera off otherwise, but only when the mode really
     * changes. It then returns to the list, or enters map or live mode, reusing running place AR
     * or sending the current action when none is running.
     */
    private void changeModeInPlace(int mode) {
        if (mCurrentViewMode != mode) {
            if (mode == 1) {
                sendBrdcstCameraOn();
            } else {
                sendBrdcstCameraOff();
            }
        }

        mCurrentViewMode = mode;

        if (mode == 0) {
            backToListMode();
            refreshListViewInPlace();
        } else if (mode == 2) {
            if (mPlaceArRunning) {
                changePlaceArToMap();
            } else {
                handleAction(mCurrentItem);
            }

            if (mSliderWidgetOutList != null) {
                mSliderWidgetOutList.hideSlider();
                mSliderWidgetOutList.changeHideBtnText(false);
            }
        } else if (mode == 1) {
            if (mPlaceArRunning) {
                changePlaceArToLive();
            } else {
                handleAction(mCurrentItem);
            }

            if (mSliderWidgetOutList != null) {
                mSliderWidgetOutList.hideSlider();
                mSliderWidgetOutList.changeHideBtnText(false);
            }
        }
    }

    /**
     * Star counterpart of changeModeInPlace. The GL surface show broadcast goes out on every real
     * mode change, whether the camera turns on or off, and map and live modes both go through
     * startStarARView.
     */
    private void changeModeInStar(int mode) {
        if (mCurrentViewMode != mode) {
            if (mode == 1) {
                sendBrdcstCameraOn();
                sendBrdcstStarSurfaceShow();
            } else {
                sendBrdcstCameraOff();
                sendBrdcstStarSurfaceShow();
            }
        }

        mCurrentViewMode = mode;

        if (mode == 0) {
            backToListMode();
            refreshListViewInStar();
        } else if (mode == 2) {
            startStarARView();
            if (mSliderWidgetOutList != null) {
                mSliderWidgetOutList.hideSlider();
                mSliderWidgetOutList.changeHideBtnText(true);
            }
        } else if (mode == 1) {
            startStarARView();
            if (mSliderWidgetOutList != null) {
                mSliderWidgetOutList.hideSlider();
                mSliderWidgetOutList.changeHideBtnText(true);
            }
        }
    }

    private GeoPoint mFirstLoc;
    private GeoPoint mNewLoc;

    /**
     * Shows the current type, mode and list sizes in an admin toast.
     */
    public void test() {
        StringBuilder builder = new StringBuilder();

        builder.append("last flag : ").append(mCurrentViewType).append("\n");
        builder.append("view mode : ").append(mCurrentViewMode).append("\n");
        builder.append("별 리스트(mStarList) : ").append(mStarListInAr.size()).append("\n");
        builder.append("별 추천(mStarRcmd) : ").append(mStarRcmdList.size()).append("\n");
        builder.append("장소 리스트(mOriginalList) : ").append(mOriginalList.size()).append("\n");
        builder.append("장소 추천(mBizList) :").append(mBizList.size()).append("\n");

        ToastManager.getInstance().showAdminToast(builder.toString(), Toast.LENGTH_SHORT);
    }

    @SuppressWarnings("unused")
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            SmartLog.getInstance().d(TAG, "onLocationChanged()");
            if (location.getAccuracy() < 500F) {
                SmartLog.getInstance().i(TAG, "Location received");
                mNewLoc = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
                double dis = GeoUtils.distanceKm(mFirstLoc, mNewLoc);
                if (dis > 0.03F) {
                    ToastManager.getInstance().showAdminToast("dis : " + dis);
                    UserLocationManager.getInstance().setNewLocation(mNewLoc);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Adapter for the bottom slider over mSelSliderList. Tag-in objects show a content and date
     * panel; other objects show tag, name and up to four related objects. Closing hides the
     * slider, and tapping a page runs that object's action.
     */
    private class SliderAdapter extends BaseAdapter {
        private LayoutInflater mInflater = getLayoutInflater();
        private View.OnClickListener mCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelSliderView();
            }
        };
        private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // holder.index is set on every bind, so a reused view always runs the action of
                // the object it currently shows.
                ActionHandler.handleAction(DiscoveryActivity.this, mSelSliderList.get(holder.index).mAction, null, true);
            }
        };

        public SliderAdapter() {
        }

        @Override
        public int getCount() {
            return mSelSliderList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ar_slider_item_layout, parent, false);
                holder = new ViewHolder();

                View tile = convertView.findViewById(R.id.Tile);
                // The news-paper bitmap is repeated only horizontally as the tile background.
                BitmapDrawable t =
                    (BitmapDrawable) getResources().getDrawable(R.drawable.news_paper);
                t.setTileModeX(Shader.TileMode.REPEAT);
                tile.setBackgroundDrawable(t);

                holder.objInfo = convertView.findViewById(R.id.ObjectInfo);
                holder.count = (TextView) convertView.findViewById(R.id.Count);
                holder.tag = (TextView) convertView.findViewById(R.id.Tag);
                holder.name = (TextView) convertView.findViewById(R.id.Name);
                holder.close = (ImageView) convertView.findViewById(R.id.Close);
                holder.first = (ProfileImageView) convertView.findViewById(R.id.First);
                holder.second = (ProfileImageView) convertView.findViewById(R.id.Second);
                holder.third = (ProfileImageView) convertView.findViewById(R.id.Third);
                holder.fourth = (ProfileImageView) convertView.findViewById(R.id.Fourth);

                holder.taginInfo = convertView.findViewById(R.id.TaginInfo);
                holder.name2 = (TextView) convertView.findViewById(R.id.Name2);
                holder.count2 = (TextView) convertView.findViewById(R.id.Count2);
                holder.content = (TextView) convertView.findViewById(R.id.Content);
                holder.date = (TextView) convertView.findViewById(R.id.Date);

                holder.close.setOnClickListener(mCloseListener);
                convertView.setOnClickListener(mClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BaseObject obj = mSelSliderList.get(position);

            if (obj instanceof TaginObject) {
                holder.taginInfo.setVisibility(View.VISIBLE);
                holder.objInfo.setVisibility(View.GONE);

                TaginObject tagin = (TaginObject) obj;
                holder.name2.setText(String.format("[ %s ]", tagin.mName));
                // Shows the position as 1-based over the total; for example the first of three
                // objects reads 1/3.
                holder.count2.setText(String.format("%d/%d",
                    position + 1, mSelSliderList.size()));
                holder.content.setText(tagin.mContent);
                holder.date.setText(DateUtil.getDateString(tagin.mCreateTime));
                holder.index = position;
            } else {
                holder.taginInfo.setVisibility(View.GONE);
                holder.objInfo.setVisibility(View.VISIBLE);

                holder.count.setText(String.format("%d/%d",
                    position + 1, mSelSliderList.size()));
                holder.tag.setText(obj.getTagName());
                holder.name.setText(obj.getVisualName());
                holder.index = position;

                ProfileImageView v;
                int rid;
                ObjectBriefInfo info;

                // Fills four fixed slots from the first four related objects; a slot without one
                // shows its numbered empty-box image.
                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        v = holder.first;
                        rid = R.drawable.emptybox1;
                    } else if (i == 1) {
                        v = holder.second;
                        rid = R.drawable.emptybox2;
                    } else if (i == 2) {
                        v = holder.third;
                        rid = R.drawable.emptybox3;
                    } else {
                        v = holder.fourth;
                        rid = R.drawable.emptybox4;
                    }

                    info = null;
                    if (obj.mRelationObjects != null && obj.mRelationObjects.size() > i) {
                        info = obj.mRelationObjects.get(i);
                    }

                    if (info != null) {
                        v.setImageUrl(info.getDefaultImageIndex(), info.getImageUrl());
                        v.setText(info.getVisualName());
                    } else {
                        v.setImage(rid);
                    }
                }
            }

            return convertView;
        }

        /**
         * Cached child views of one slider page, plus the position it was last bound to.
         */
        private class ViewHolder {
            int index;
            TextView count;
            TextView tag;
            TextView name;
            ImageView close;
            ProfileImageView first;
            ProfileImageView second;
            ProfileImageView third;
            ProfileImageView fourth;
            View objInfo;
            TextView name2;
            TextView count2;
            TextView content;
            TextView date;
            View taginInfo;
        }
    }

    /**
     * Tells the host that the camera should turn on for live mode; changeModeInPlace and
     * changeModeInStar send it only when the mode changes.
     */
    private void sendBrdcstCameraOn() {
        Intent intent = new
            Intent("com.obrara.ovjet.action.mainacticameraon");
        sendBroadcast(intent);
    }

    private void sendBrdcstCameraOff() {
        Intent intent = new
            Intent("com.obrara.ovjet.action.mainacticameraoff");
        sendBroadcast(intent);
    }

    private void sendBrdcstStarSurfaceShow() {
        Intent intent = new
            Intent("com.obrara.ovjet.action.starglsurfaceshow");
        sendBroadcast(intent);
    }

    private void sendBrdcstStarSurfaceHide() {
        Intent intent = new
            Intent("com.obrara.ovjet.action.starglsurfacehide");
        sendBroadcast(intent);
    }

    /**
     * Opens the info screen for an object id; the list click and the search result both come
     * through here.
     */
    private void startObjectInfoAcivity(int objId) {
        Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
        intent.putExtra("ExtraObjType", "object");
        intent.putExtra("ExtraObjId", objId);
        startActivity(intent);
    }

    @Override
    public void setStarSurfaceViewListener(StarSurfaceViewListener l) {
        mStarSurfaceListener = l;
    }

    /**
     * Callback that asks the host's star surface to draw another frame.
     */
    public interface StarSurfaceViewListener {
        void onRequestRender();
    }
}
