/*
 * Lets the user pick an object to tag into and then opens TaginActivity with that object's brief
 * info. The list comes from network requests chosen by two values: the launch type read from the
 * intent, and the active tab. Every response arrives in one listener, which rebuilds or extends
 * mTaginPackageList. The expandable adapter lays that list out four cells per row, with a trailing
 * more cell for each package that has further pages. Tapping an item fetches its full info before
 * launching, and tapping more requests the next page from the package's offset. A location
 * receiver, registered from onResume to onPause, refreshes the header button and reloads the list
 * when a location result arrives.
 */
package com.obrara.ovjet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.ObjectPackage;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.parser.DiscoverySearchResultParser;
import com.obrara.ovjet.parser.ObjectInfoParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.widget.FDistanceTextView;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ListGroupHeaderView3_1;
import com.obrara.ovjet.widget.ObliquenessBgTab;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared screen state lives in fields read by the lifecycle methods, the tab listener, the network
 * listener and the inner adapter. All of them run on the UI thread, so the fields are not guarded.
 */
public class TaginSelectObjectActivity extends BaseActivity {
    private static final String TAG = TaginSelectObjectActivity.class.getSimpleName();

    /**
     * Values for the ExtraFrom extra; startTaginActivity sends FROM_ACTI_MAIN.
     */
    public static final int FROM_ACTI_NONE = 0;
    public static final int FROM_ACTI_MAIN = 1;

    /**
     * Page size for every list request. A package whose page returns fewer items than this is
     * marked ended, so it gets no more cell. For example, 13 of 20 ends the package, while 20 of
     * 20 keeps a more cell.
     */
    public static final int REQ_ITEM_CNT = 20;
    /**
     * These values serve both as the launch type (mType, from ExtraType) and as the active tab
     * (mCurrentType), and the code compares the two fields against the same constants.
     */
    public static final int TYPE_PLACE = 0;
    public static final int TYPE_STAR = 1;

    /**
     * Request code for GlobalSearchActivity; onActivityResult handles only results carrying this
     * code.
     */
    public static final int REQ_CODE_SEARCH = 100;

    /**
     * reqNext compares its tab argument against TAB_NEAR. TAB_NEAR has the same value as
     * TYPE_PLACE, so a more cell created on the place tab takes the near-object branch.
     */
    private static final int TAB_NEAR = 0;
    private static final int TAB_INTEREST = 1;

    /**
     * Stays -1 until the first changeTab call. While it is -1, getGroupCount reports no groups, so
     * the adapter draws nothing before a tab is chosen.
     */
    private int mCurrentType = -1;

    private TaginObjectAdapter mAdapter;

    /**
     * One entry per package, each shown as one expandable group. It is cleared on a tab change and
     * on every first-page or star-list success, and it is extended in place by paging responses.
     */
    private ArrayList<TaginPackageInfo> mTaginPackageList = new ArrayList<TaginPackageInfo>();

    /**
     * When true, finish plays the fade/pop transition. The back key and a disabled location
     * provider set it; the header's left button finishes without it.
     */
    private boolean mIsReturnMain = false;
    /**
     * Launch type from ExtraType, defaulting to TYPE_PLACE. It decides whether items are filtered
     * to stars, which request variant is sent, and whether the search bar is wired up.
     */
    private int mType;

    private ObliquenessBgTab mTab;
    private EditText mSearchEdit;
    private ExpandableListView mListView;
    private HeaderView mHeaderView;

    private View mSliderWidgetInList;

    private ViewGroup mListViewLayout;

    /**
     * Parser of the in-flight first-page request, or null when none is pending.
     * reqCurrentTabAllPackage issues a request only while this is null. The listener uses identity
     * with it to tell a first page from a paging response, which instead matches a
     * TaginPackageInfo.mParser.
     */
    private BaseListParser<ObjectPackage> mParser;
    /**
     * Read by the listener on GetStarListSuccess; reqStarList replaces it on every call.
     */
    private DiscoverySearchResultParser mStarParser;
    /**
     * Read by the listener on object-info success, so reqObjectInfo must set it before the
     * response arrives.
     */
    private ObjectInfoParser mObjectInfoParser;

    private Intent mIntent;

    /**
     * The item cell the user tapped. Only its address fields are used, copied into the fetched
     * info. It is set to null when search returns just an id, so no older selection's addresses
     * leak in.
     */
    private ObjectBriefInfo mSelectInfo;
    private Handler mHander = new Handler();

    /**
     * From ExtraLocOpionOn, defaulting to false; when false the header's right button is hidden.
     */
    private boolean mLocBtnOn = false;

    /**
     * Read only by updateEmptyPage on the non-place tab. The empty page appears there only when no
     * update is running, the last update succeeded and the list is empty.
     */
    private boolean mIsUpdating;
    private boolean mUpdateSuccess;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order matters. Intent data must load before initWidgets, which reads mType and
        // mLocBtnOn. updateRightButton must run after initWidgets, because mHeaderView is assigned
        // there.
        super.onCreate(savedInstanceState);

        softInputAdjustPan();
        loadIntentData();

        ignoreBanInfo(true);
        ignoreNotification(true);
        ignoreForceClose(true);

        initWidgets();

        updateRightButton();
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

    @SuppressWarnings("unused")
    private void testAnimation() {
        mHeaderView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHeaderView.startRightBtnFrameAnimation();
            }
        }, 5000);
    }

    private void loadIntentData() {
        mIntent = getIntent();
        // A missing extra falls back to the place type with the location button off.
        mType = mIntent.getIntExtra("ExtraType", TYPE_PLACE);
        mLocBtnOn = mIntent.getBooleanExtra("ExtraLocOpionOn", false);
    }

    @Override
    protected void onDestroy() {
        // Requests were sent with mNetworkListener, so it is passed here to cancel them before the
        // activity goes away.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so location broadcasts are handled only while the
        // screen is in the foreground.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        if (mLocationReceiver != null) {
            unregisterReceiver(mLocationReceiver);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Calling overridePendingTransition right after super.finish sets the exit animation. It
        // is skipped unless mIsReturnMain is true, leaving the default transition.
        super.finish();

        if (mIsReturnMain) {
            overridePendingTransition(R.anim.fade_in_ani, R.anim.ani_login_pop_to_top);
        }
    }

    @Override
    public void onBackPressed() {
        mIsReturnMain = true;
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes the menu item with id 1 before the base class prepares the menu.
        menu.removeItem(1);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onLowNativeMemory() {

    }

    /**
     * Widget 초기화
     */
    private void initWidgets() {
        // Views are looked up from this layout, so the rest of initWidgets depends on these ids
        // existing.
        setContentView(R.layout.tagin_select_object_activity_layout);

        mHeaderView = (HeaderView) findViewById(R.id.Header);
        mHeaderView.setOnButtonListener(mHeaderListener);
        if (!mLocBtnOn) {
            mHeaderView.setInvisibleRightBtn();
        }
        mSliderWidgetInList = findViewById(R.id.SearchSliderWidget);

        // In star type the search slider is hidden and mSearchEdit stays null, so the search
        // screen cannot be opened from here.
        if (TYPE_STAR == mType) {
            mSliderWidgetInList.setVisibility(View.GONE);
        } else {
            mSearchEdit = (EditText) findViewById(R.id.SearchEdit);
            mSearchEdit.setOnClickListener(mSearchBarClickListener);
        }
        mListView = (ExpandableListView) findViewById(R.id.ListView);

        mListViewLayout = (ViewGroup) findViewById(R.id.MainViewBg);

        mTab = (ObliquenessBgTab) findViewById(R.id.PageViewTab);
        // The screen opens on the second tab, which maps to TYPE_PLACE. That matches the
        // changeTab(TYPE_PLACE) call at the end of this method.
        mTab.setTabChange(ObliquenessBgTab.TAB_SECOND);
        mTab.setOnTabChangedListener(new ObliquenessBgTab.TabChangeListener() {
            @Override
            public void onTabChanged(int tabId) {
                // The first tab maps to TYPE_STAR and the second to TYPE_PLACE. Each switch is
                // skipped when that type is already current, so tapping the active tab does not
                // reload. The third tab has no action.
                if (tabId == ObliquenessBgTab.TAB_FIRST) {
                    if (mCurrentType != TYPE_STAR)
                        changeTab(TYPE_STAR);
                } else if (tabId == ObliquenessBgTab.TAB_SECOND) {
                    if (mCurrentType != TYPE_PLACE)
                        changeTab(TYPE_PLACE);
                } else if (tabId == ObliquenessBgTab.TAB_THIRD) {

                }

            }

            @Override
            public void onClickLockedTab(int tabId) {
            }
        });

        if (TYPE_STAR == mType) {
            // In star type only the second tab's label changes; that tab still maps to TYPE_PLACE,
            // which reqCurrentTabAllPackage serves with the star list.
            mTab.setSeccondText(R.string.tagin_select_star_list);
        }

        mAdapter = new TaginObjectAdapter(getApplicationContext());
        mListView.setAdapter(mAdapter);

        // Initial load; it also sets mCurrentType, so getGroupCount starts reporting groups.
        changeTab(TYPE_PLACE);
    }

    private View.OnClickListener mSearchBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startSearchActivity();
        }
    };

    private void startSearchActivity() {
        // The result comes back through onActivityResult under REQ_CODE_SEARCH.
        Intent intent = new Intent(this, GlobalSearchActivity.class);
        intent.putExtra("Search_Type", 1);
        startActivityForResult(intent, REQ_CODE_SEARCH);
    }

    /**
     * 현재 위치 버튼 업데이트
     */
    private void updateRightButton() {
        // Star type clears the button image with 0. For other types, while a location fix is in
        // progress a 28dp indicator view replaces the button; otherwise the location-change image
        // is shown. The receiver calls this again after location broadcasts, so the button follows
        // the fix state.
        if (TYPE_STAR == mType) {
            mHeaderView.setRightBtnImage(0);
        } else {
            if (UserLocationManager.getInstance().isRunning()) {
                View v = ViewUtil.createIndicator(this);
                mHeaderView.setRigthView(v, DensityUtil.densityToPixel(getResources(), 28),
                        DensityUtil.densityToPixel(getResources(), 28));
            } else {
                mHeaderView.setRightBtnImageBg(R.drawable.i_btn_loc_change_nor);
            }
        }
    }

    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

        @Override
        public void onLeftButtonClick(HeaderView v) {
            finish();
        }

        @Override
        public void onRightButtonClick(HeaderView v) {
            // Taps are ignored while a location fix is already running, so repeated taps do not
            // send extra requests.
            if (!UserLocationManager.getInstance().isRunning()) {
                sendRevisionLocation();
                mHeaderView.getRightButtonView().clearAnimation();
                LogManager.getInstance().addLog((String) null, "calibrate_btn_clk", "tagin", null, null);
            }

        }
    };

    /**
     * 현재 위치 보정
     */
    private void sendRevisionLocation() {
        // Asks for a new location fix by broadcast. If the provider is disabled, no fix can come,
        // so the screen closes with the return transition. Otherwise the indicator stays up until
        // mLocationReceiver gets a result broadcast and hides it.
        Intent intent = new Intent("com.obrara.ovjet.action.reqlocation");
        sendBroadcast(intent);

        if (!UserLocationManager.getInstance().isProviderEnabled()) {
            // 위치를 잡을 수 없음. 메인으로 돌아감.
            mIsReturnMain = true;
            finish();
        } else {
            showLocIndicator();
        }
    }

    private void changeTab(int type) {
        // The list and mParser are dropped first, so reqCurrentTabAllPackage sends a fresh request
        // for the new tab. A late success from the old tab's request no longer matches mParser, so
        // it does not rebuild the new list.
        mTaginPackageList.clear();
        mParser = null;
        if (type == TYPE_PLACE) {
            mListViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_noti_page_bg_2));
        } else if (type == TYPE_STAR) {
            mListViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_noti_page_bg_1));
        }
        // The list was just cleared, so the new type is stored before the request is built,
        // because reqCurrentTabAllPackage branches on mCurrentType.
        if (mTaginPackageList.size() == 0) {
            mCurrentType = type;
            reqCurrentTabAllPackage();
            updateList();
        } else {
            updateList();
        }
    }

    private void registerReceiver() {
        // Six actions are registered; the receiver below branches on five of them, and
        // unknownlocation reaches it without a matching branch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obrara.ovjet.action.locationchanged");
        intentFilter.addAction("com.obrara.ovjet.action.locationupdated");
        intentFilter.addAction("com.obrara.ovjet.action.locationunknown");
        intentFilter.addAction("com.obrara.ovjet.addresschanged");
        intentFilter.addAction("com.obrara.ovjet.locnotchanged");
        intentFilter.addAction("com.obrara.ovjet.unknownlocation");
        registerAppReceiver(mLocationReceiver, intentFilter);
    }

    private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A location change only refreshes the button. An updated or unknown location also
            // hides the indicator and reloads the current tab; that reload does nothing while
            // mParser is non-null, so a pending request is not duplicated. An address change or an
            // unchanged location just ends the indicator.
            if ("com.obrara.ovjet.action.locationchanged".equals(intent.getAction())) {
                updateRightButton();
            } else if ("com.obrara.ovjet.action.locationupdated".equals(intent.getAction())
                    || "com.obrara.ovjet.action.locationunknown".equals(intent.getAction())) {
                hideLocIndicator();
                updateRightButton();
                reqCurrentTabAllPackage();
            } else if ("com.obrara.ovjet.addresschanged".equals(intent.getAction())) {
                hideLocIndicator();
                updateRightButton();
            } else if ("com.obrara.ovjet.locnotchanged".equals(intent.getAction())) {
                hideLocIndicator();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Search can return a full object, which is launched at once and closes this screen. It
        // can instead return only an id, which first needs an info request. If neither is present,
        // the screen stays as it is.
        if (requestCode == REQ_CODE_SEARCH && resultCode == RESULT_OK && data != null) {

            ObjectBriefInfo obj = (ObjectBriefInfo) data.getParcelableExtra("ExtraObject");
            int id = data.getIntExtra("ExtraId", 0);

            if (obj != null) {
                startTaginActivity(obj);
                finish();
            } else if (id != 0) {
                // Cleared so the info-success handler copies no addresses from an earlier tap.
                mSelectInfo = null;
                reqObjectInfo(id);
            }
        }
    }

    private void reqCurrentTabAllPackage() {
        // The request is chosen from mCurrentType and mType. On the star tab, the relation request
        // is sent for offset 0 with a null package id; its flag is true only in star type. On the
        // place tab, star type loads the star list, and place type sends a near request only when
        // a location is known. With no location, mParser stays null and the list stays empty. The
        // star branch does not call updateList, so the list redraws when the response arrives.
        if (mParser == null) {
            if (TYPE_STAR == mCurrentType) {
                showIndicator();
                mIsUpdating = true;
                mParser = new BaseListParser<ObjectPackage>("tagin_list", ObjectPackage.class);
                if (TYPE_STAR == mType) {
                    NetworkManager.getInstance().reqGetRelationTaginObject(mNetworkListener, null, 0, REQ_ITEM_CNT,
                            true, mParser);
                } else {
                    NetworkManager.getInstance().reqGetRelationTaginObject(mNetworkListener, null, 0, REQ_ITEM_CNT,
                            false, mParser);
                }
            } else if (mCurrentType == TYPE_PLACE) {
                if (TYPE_STAR == mType) {
                    reqStarList();
                } else {
                    if (UserLocationManager.getInstance().getLocation() != null) {
                        showIndicator();
                        mIsUpdating = true;
                        mParser = new BaseListParser<ObjectPackage>("tagin_list", ObjectPackage.class);
                        NetworkManager.getInstance()
                                .reqGetNearTaginObject(mNetworkListener, UserLocationManager.getInstance()
                                        .getLatitude(), UserLocationManager.getInstance().getLongitude(), null, 0,
                                        REQ_ITEM_CNT, mParser);
                    } else {
                        // With no location fix there is nothing to request; updateEmptyPage below
                        // then shows the location empty page unless a fix is in progress.
                        mParser = null;
                    }
                }

                updateList();
            } else {
                // Reached only for an unrecognized mCurrentType. Marking an update in progress
                // with no success keeps the empty page from showing.
                mIsUpdating = true;
                mUpdateSuccess = false;

                updateList();
            }
        }
    }

    private void reqStarList() {
        // The star list does not go through mParser, so reqCurrentTabAllPackage can run it again
        // while it is pending.
        showIndicator();
        mIsUpdating = true;
        mStarParser = new DiscoverySearchResultParser();
        NetworkManager.getInstance().reqGetStarList(mNetworkListener, mStarParser, false);
    }

    /**
     * Every request on this screen reports here. The branch is picked by the message name, and the
     * parser argument tells which request finished.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {

        @Override
        public void onProgress(DataParser parser, int progress) {
        }

        @Override
        public void onNetworkEvent(String msg, int errorCode, DataParser parser) {
            if (msg == "ObjectInfoSuccess"
                    || msg == "UserInfoSuccess") {
                // The brief info comes from the fetched object. The first related object supplies
                // the master name and id, but only when it is flagged as master.
                final ObjectBriefInfo info = mObjectInfoParser.mObject.getBriefInfo();
                ObjectBriefInfo master = null;
                if (mObjectInfoParser.mObject.mRelationObjects != null
                        && mObjectInfoParser.mObject.mRelationObjects.size() > 0) {
                    master = mObjectInfoParser.mObject.mRelationObjects.get(0);
                }
                if (master != null && master.mIsMaster) {
                    info.mMasterName = master.getVisualName();
                    info.mMasterId = master.mId;
                }

                // The fetched distance is narrowed to int by truncation, for example 152.9 becomes
                // 152.
                info.mDistance = (int) mObjectInfoParser.mObject.mDistance;
                info.category_name = mObjectInfoParser.mObject.category_name;
                // Addresses come from the list item the user tapped. After a search that returned
                // only an id, there is no tapped item and nothing is copied.
                if (mSelectInfo != null) {
                    info.address1 = mSelectInfo.address1;
                    info.address2 = mSelectInfo.address2;
                    info.address3 = mSelectInfo.address3;
                    info.last_address = mSelectInfo.last_address;
                }

                hideIndicator();

                // The screen closes once TaginActivity starts, so selection happens only once per
                // screen.
                startTaginActivity(info);
                finish();
            } else if (msg == "ObjectInfoFail"
                    || msg == "UserInfoFail") {
                // On failure the screen stays open, so the user can tap the item again to retry.
                ToastManager.getInstance().show(R.string.object_info_network_error);
                hideIndicator();
            } else if (msg == "GetTagInRelationObjectSuccess"
                    || msg == "GetTagInFriendNearSuccess") {
                // A response whose parser is mParser is a first page and replaces the whole list.
                // Any other response is a next page for the package whose own mParser matches.
                if (mParser == parser) {
                    mTaginPackageList.clear();
                    for (ObjectPackage tp : ((BaseListParser<ObjectPackage>) parser).mList) {

                        // Empty packages are skipped, and so is the package with id visit in any
                        // case, so neither becomes a group.
                        if (tp.mList.size() != 0) {

                            TaginPackageInfo ti = new TaginPackageInfo();

                            ti.mPackage = tp;

                            if (!"visit".equalsIgnoreCase(ti.mPackage.mPackageId)) {
                                ArrayList<ObjectBriefInfo> tmpList = new ArrayList<ObjectBriefInfo>();
                                // Star type keeps only star items and gives each the fixed
                                // category label. Other types keep every item and compute distance
                                // locally, except for relation responses.
                                if (TYPE_STAR == mType) {
                                    for (ObjectBriefInfo obInfo : tp.mList) {
                                        if (obInfo.isStar()) {
                                            obInfo.category_name = "\ubcc4";
                                            tmpList.add(obInfo);
                                        }
                                    }
                                } else {
                                    for (ObjectBriefInfo obInfo : tp.mList) {
                                        if (msg != "GetTagInRelationObjectSuccess") {
                                            GeoUtils.fillDistance(obInfo);
                                        }
                                        tmpList.add(obInfo);
                                    }
                                }

                                if (tp.mList.size() < REQ_ITEM_CNT) {
                                    ti.mEnd = true;
                                }

                                // The offset grows by the raw page size, not by the filtered
                                // count, so the next page starts after everything the server sent.
                                // For example, 20 returned and 15 stars kept still advances the
                                // offset by 20.
                                ti.mPackage.mOffsetCnt += tp.mList.size();
                                ti.mPackage.mList = tmpList;

                                mTaginPackageList.add(ti);
                            }
                        }
                    }
                    // Clearing it lets the next reload, such as one from a location broadcast,
                    // send a new request.
                    mParser = null;
                } else {
                    for (TaginPackageInfo ti : mTaginPackageList) {
                        if (ti.mParser == parser) {
                            SmartLog.getInstance().i("NetworkManager",
                                    "Count : " + ti.mPackage.mList.size());
                            // A paging response is expected to hold one package in position 0. Its
                            // size is checked before filtering, so the end flag reflects what the
                            // server sent.
                            if (ti.mParser.mList.get(0).mList.size() < REQ_ITEM_CNT) {
                                ti.mEnd = true;
                            }
                            ArrayList<ObjectBriefInfo> list = ti.mParser.mList.get(0).mList;
                            ArrayList<ObjectBriefInfo> tmpList = new ArrayList<ObjectBriefInfo>();
                            if (TYPE_STAR == mType) {
                                for (ObjectBriefInfo obInfo : list) {
                                    if (obInfo.isStar()) {
                                        tmpList.add(obInfo);
                                    }
                                }
                            } else {
                                for (ObjectBriefInfo obInfo : list) {
                                    if (msg != "GetTagInRelationObjectSuccess") {
                                        GeoUtils.fillDistance(obInfo);
                                    }
                                    tmpList.add(obInfo);
                                }
                            }
                            // Raw size is added to the offset, as in the first-page branch, and
                            // only the kept items are appended.
                            ti.mPackage.mOffsetCnt += list.size();
                            ti.mPackage.mList.addAll(tmpList);
                            // Clearing the package's parser lets its more cell show and respond to
                            // taps again.
                            ti.mParser = null;
                            break;
                        }
                    }
                }

                hideIndicator();

                // Both first-page and paging successes count as a successful update for
                // updateEmptyPage.
                mIsUpdating = false;
                mUpdateSuccess = true;

                updateList();
            } else if (msg == "GetTagInRelationObjectFail"
                    || msg == "GetTagInFriendNearFail") {
                hideIndicator();

                mIsUpdating = false;
                // The failed package's parser is cleared and the adapter redrawn, which brings
                // back its more cell so the user can retry.
                for (TaginPackageInfo ti : mTaginPackageList) {
                    if (ti.mParser == parser) {
                        ti.mParser = null;
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                // The relation failure message gets the relation error text, and the near failure
                // gets the near error text.
                ToastManager.getInstance().show(
                        msg == "GetTagInRelationObjectFail" ? R.string.tagin_tab_relation_network_error
                                : R.string.tagin_tab_near_network_error, 0);
            } else if ("GetStarListSuccess".equals(msg)) {
                // The star list becomes one package marked ended, so it never shows a more cell or
                // pages. Each object is labeled with the fixed category and converted to its brief
                // info. If the parser list is null, the list stays empty.
                mTaginPackageList.clear();
                if (mStarParser.mList != null) {
                    TaginPackageInfo ti = new TaginPackageInfo();
                    ti.mPackage = new ObjectPackage();
                    ti.mEnd = true;

                    ti.mPackage.mList = new ArrayList<ObjectBriefInfo>();
                    for (BaseObject obj : mStarParser.mList) {
                        obj.category_name = "\ubcc4";
                        ti.mPackage.mList.add(obj.getBriefInfo());
                    }

                    mTaginPackageList.add(ti);
                }

                hideIndicator();

                mIsUpdating = false;
                mUpdateSuccess = true;

                updateList();
            } else if ("GetStarListFail".equals(msg)) {
                hideIndicator();

                mIsUpdating = false;

                // On failure the old list is not redrawn, so whatever was shown before stays on
                // screen.
                ToastManager.getInstance().show(
                        R.string.tagin_tab_star_network_error, 0);
            }

            // Runs after every branch, so a failed first page also frees mParser and a later
            // reload can retry.
            if (mParser == parser) {
                mParser = null;
            }
        }
    };

    private void reqNext(int tab, String id) {
        // The package is found by id without regard to case, and paging resumes from its stored
        // offset. Nothing happens when no package matches, or when that package already has a page
        // pending. Its parser is assigned before the request so the listener can match the
        // response to it.
        String packId = null;
        TaginPackageInfo target = null;
        int offset = 0;
        for (TaginPackageInfo ti : mTaginPackageList) {
            if (ti.mPackage.mPackageId.equalsIgnoreCase(id)) {
                packId = ti.mPackage.mPackageId;
                offset = ti.mPackage.mOffsetCnt;
                target = ti;
                break;
            }
        }

        if (packId != null && target.mParser == null) {
            target.mParser = new BaseListParser<ObjectPackage>("tagin_list", ObjectPackage.class);

            // A tab equal to TYPE_STAR pages relation results, with the same star flag as the
            // first page. TAB_NEAR pages near results at the current coordinates. Any other value
            // only redraws.
            if (TYPE_STAR == tab) {
                showIndicator();
                if (TYPE_STAR == mType) {
                    NetworkManager.getInstance().reqGetRelationTaginObject(mNetworkListener, packId, offset,
                            REQ_ITEM_CNT, true, target.mParser);
                } else {
                    NetworkManager.getInstance().reqGetRelationTaginObject(mNetworkListener, packId, offset,
                            REQ_ITEM_CNT, false, target.mParser);
                }
            } else if (tab == TAB_NEAR) {
                showIndicator();
                NetworkManager.getInstance().reqGetNearTaginObject(mNetworkListener,
                        UserLocationManager.getInstance().getLatitude(),
                        UserLocationManager.getInstance().getLongitude(), packId, offset, REQ_ITEM_CNT,
                        target.mParser);
            } else {
                updateList();
            }
        }
    }

    private void updateList() {
        // The adapter count, the empty page and the expanded state are refreshed together on every
        // change.
        if (mListView != null) {
            mAdapter.notifyDataSetChanged();
            updateEmptyPage();
            expandAll();
        }
    }

    private void expandAll() {
        final int size = mTaginPackageList.size();
        // Groups from a rebuilt list start collapsed, so every group is expanded after each update
        // to keep all rows visible.
        for (int i = 0; i < size; ++i) {
            mListView.expandGroup(i);
        }
    }

    private void updateEmptyPage() {
        ((ViewGroup) findViewById(R.id.EmptyPage)).removeAllViews();

        int imgResId = 0;
        int txtResId = 0;
        SpannableString content = null;

        // Only the place tab in place type gets an image, the location empty image; every other
        // case passes 0. txtResId and content stay 0 and null.
        switch (mCurrentType) {
            case TYPE_STAR:
                if (TYPE_STAR == mType) {
                    imgResId = 0;
                } else {
                    imgResId = 0;
                }
                break;
            case TYPE_PLACE:
                if (TYPE_STAR == mType) {
                    imgResId = 0;
                } else {
                    imgResId = R.drawable.i_page_empty_loc_w;
                }
                break;
        }

        if (mCurrentType == TYPE_PLACE) {
            // On the place tab the empty page depends only on location, not on the list. It is
            // hidden when a location is known or a fix is in progress, and shown otherwise.
            if (UserLocationManager.getInstance().getLocation() != null
                    || UserLocationManager.getInstance().isRunning()) {
                ((ViewGroup) findViewById(R.id.EmptyPage)).setVisibility(View.GONE);
            } else {
                if (((ViewGroup) findViewById(R.id.EmptyPage)).getChildCount() == 0) {
                    View v = ViewUtil.createEmptyPage(getApplicationContext(), imgResId, txtResId,
                            content, null);
                    v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    ((ViewGroup) findViewById(R.id.EmptyPage)).addView(v);
                }
                ((ViewGroup) findViewById(R.id.EmptyPage)).setVisibility(View.VISIBLE);
            }
        } else {
            // On other tabs the empty page appears only after a successful update that left the
            // list empty. While an update is running, its visibility is left unchanged.
            if (mIsUpdating == false && mUpdateSuccess != false && mTaginPackageList.size() == 0) {
                if (((ViewGroup) findViewById(R.id.EmptyPage)).getChildCount() == 0) {
                    View v = ViewUtil.createEmptyPage(getApplicationContext(), imgResId, txtResId,
                            content, null);
                    v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    ((ViewGroup) findViewById(R.id.EmptyPage)).addView(v);
                }
                ((ViewGroup) findViewById(R.id.EmptyPage)).setVisibility(View.VISIBLE);
            } else if (mIsUpdating == false) {
                ((ViewGroup) findViewById(R.id.EmptyPage)).setVisibility(View.GONE);
            }
        }
    }

    private void reqObjectInfo(int id) {
        // An id of 0 is ignored. A new parser is made per request, so the success handler reads
        // the latest object.
        if (id != 0) {
            showIndicator();
            mObjectInfoParser = new ObjectInfoParser("object");
            NetworkManager.getInstance().reqObjectInfo(mNetworkListener, id, mObjectInfoParser);
        }
    }

    /**
     * Groups are packages from mTaginPackageList. Each child row packs up to four cells, and the
     * last cell of a package that has not ended is a more cell.
     */
    private class TaginObjectAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;

        public TaginObjectAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        /**
         * Each array has one slot per cell position, 0 to 3, in row order.
         */
        private class NormalChildViewHolder {
            ViewGroup[] vg = new ViewGroup[4];
            View[] block = new View[4];
            ProfileImageView[] pv = new ProfileImageView[4];
            FTextView[] title = new FTextView[4];
            FTextView[] category = new FTextView[4];
            FTextView[] address = new FTextView[4];
            FDistanceTextView[] distance = new FDistanceTextView[4];
            ImageView[] arrow = new ImageView[4];
            View[] more = new FTextView[4];
        }

        /**
         * Attached to every group header and does nothing, so a header tap runs no code here.
         */
        private View.OnClickListener mGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Rows are the cell count divided by four, rounded up, where the count is the items
            // plus one when the package has not ended. For example, 9 items not ended make 10
            // cells, which is 2 full rows plus 1, so 3 rows. An ended empty package gets 0 rows,
            // and getGroupView then hides its header.
            int more = 1;

            if (mTaginPackageList.get(groupPosition).mEnd) {
                more = 0;
            }

            int i = (mTaginPackageList.get(groupPosition).mPackage.mList.size() + more) / 4;
            i = ((mTaginPackageList.get(groupPosition).mPackage.mList.size() + more) % 4) > 0 ? i + 1 : i;

            return i;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            NormalChildViewHolder mNormalChildViewHolder;
            // Views are inflated once and their subviews cached in the tag, so recycled rows skip
            // every lookup.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.tagin_normal_list_item_layout, parent, false);

                mNormalChildViewHolder = new NormalChildViewHolder();

                mNormalChildViewHolder.vg[0] = (ViewGroup) convertView.findViewById(R.id.ListItemMainLay1);
                mNormalChildViewHolder.pv[0] = (ProfileImageView) convertView.findViewById(R.id.Icon1);
                mNormalChildViewHolder.block[0] = convertView.findViewById(R.id.Block1);
                mNormalChildViewHolder.title[0] = (FTextView) convertView.findViewById(R.id.Title1);
                mNormalChildViewHolder.category[0] = (FTextView) convertView.findViewById(R.id.Category1);
                mNormalChildViewHolder.address[0] = (FTextView) convertView.findViewById(R.id.Address1);
                mNormalChildViewHolder.distance[0] = (FDistanceTextView) convertView.findViewById(R.id.Distance1);
                mNormalChildViewHolder.arrow[0] = (ImageView) convertView.findViewById(R.id.Arrow1);
                mNormalChildViewHolder.more[0] = convertView.findViewById(R.id.More1);

                mNormalChildViewHolder.vg[1] = (ViewGroup) convertView.findViewById(R.id.ListItemMainLay2);
                mNormalChildViewHolder.pv[1] = (ProfileImageView) convertView.findViewById(R.id.Icon2);
                mNormalChildViewHolder.block[1] = convertView.findViewById(R.id.Block2);
                mNormalChildViewHolder.title[1] = (FTextView) convertView.findViewById(R.id.Title2);
                mNormalChildViewHolder.category[1] = (FTextView) convertView.findViewById(R.id.Category2);
                mNormalChildViewHolder.address[1] = (FTextView) convertView.findViewById(R.id.Address2);
                mNormalChildViewHolder.distance[1] = (FDistanceTextView) convertView.findViewById(R.id.Distance2);
                mNormalChildViewHolder.arrow[1] = (ImageView) convertView.findViewById(R.id.Arrow2);
                mNormalChildViewHolder.more[1] = convertView.findViewById(R.id.More2);

                mNormalChildViewHolder.vg[2] = (ViewGroup) convertView.findViewById(R.id.ListItemMainLay3);
                mNormalChildViewHolder.pv[2] = (ProfileImageView) convertView.findViewById(R.id.Icon3);
                mNormalChildViewHolder.block[2] = convertView.findViewById(R.id.Block3);
                mNormalChildViewHolder.title[2] = (FTextView) convertView.findViewById(R.id.Title3);
                mNormalChildViewHolder.category[2] = (FTextView) convertView.findViewById(R.id.Category3);
                mNormalChildViewHolder.address[2] = (FTextView) convertView.findViewById(R.id.Address3);
                mNormalChildViewHolder.distance[2] = (FDistanceTextView) convertView.findViewById(R.id.Distance3);
                mNormalChildViewHolder.arrow[2] = (ImageView) convertView.findViewById(R.id.Arrow3);
                mNormalChildViewHolder.more[2] = convertView.findViewById(R.id.More3);

                mNormalChildViewHolder.vg[3] = (ViewGroup) convertView.findViewById(R.id.ListItemMainLay4);
                mNormalChildViewHolder.pv[3] = (ProfileImageView) convertView.findViewById(R.id.Icon4);
                mNormalChildViewHolder.block[3] = convertView.findViewById(R.id.Block4);
                mNormalChildViewHolder.title[3] = (FTextView) convertView.findViewById(R.id.Title4);
                mNormalChildViewHolder.category[3] = (FTextView) convertView.findViewById(R.id.Category4);
                mNormalChildViewHolder.address[3] = (FTextView) convertView.findViewById(R.id.Address4);
                mNormalChildViewHolder.distance[3] = (FDistanceTextView) convertView.findViewById(R.id.Distance4);
                mNormalChildViewHolder.arrow[3] = (ImageView) convertView.findViewById(R.id.Arrow4);
                mNormalChildViewHolder.more[3] = convertView.findViewById(R.id.More4);

                convertView.setTag(mNormalChildViewHolder);
            } else {
                mNormalChildViewHolder = (NormalChildViewHolder) convertView.getTag();
            }

            ArrayList<TaginPackageInfo> tpi = mTaginPackageList;
            ObjectPackage tp = tpi.get(groupPosition).mPackage;
            // k is the package-wide cell index, starting at childPosition times 4; i is the slot
            // within the row. size includes the extra more cell for a package that has not ended.
            int i = 0, k = childPosition * 4;
            int size;
            if (!tpi.get(groupPosition).mEnd) {
                size = tp.mList.size() + 1;
            } else {
                size = tp.mList.size();
            }
            while (k < size && i < 4) {
                // The last cell is a more cell when size exceeds the item count. Its tag is a
                // MoreInfo holding the package id and the current tab, which the click listener
                // uses to page.
                if (k == size - 1 && size > tp.mList.size()) {
                    ViewGroup vg = mNormalChildViewHolder.vg[i];
                    ProfileImageView pv = mNormalChildViewHolder.pv[i];
                    View block = mNormalChildViewHolder.block[i];
                    FTextView title = mNormalChildViewHolder.title[i];
                    FTextView category = mNormalChildViewHolder.category[i];
                    FTextView address = mNormalChildViewHolder.address[i];
                    FDistanceTextView distance = mNormalChildViewHolder.distance[i];
                    ImageView arrow = mNormalChildViewHolder.arrow[i];
                    View moreView = mNormalChildViewHolder.more[i];
                    pv.setVisibility(View.GONE);

                    MoreInfo mMoreInfo = new MoreInfo();
                    mMoreInfo.mPackageId = tp.mPackageId;
                    mMoreInfo.mTab = mCurrentType;
                    vg.setVisibility(View.VISIBLE);
                    vg.setTag(mMoreInfo);
                    pv.setObject(null, 0);
                    pv.setIcon(0);
                    pv.setBadge(null);
                    title.setText("");
                    // The more label is shown only while no page request is pending for this
                    // package, so it cannot be tapped twice for the same page.
                    if (tpi.get(groupPosition).mParser == null) {
                        moreView.setVisibility(View.VISIBLE);
                    } else {
                        moreView.setVisibility(View.GONE);
                    }
                    block.setVisibility(View.GONE);
                    category.setVisibility(View.GONE);
                    address.setVisibility(View.GONE);
                    distance.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    vg.setOnClickListener(mInterestObjectClickListener);
                    pv.setClickLog(null, null, null, null, null);
                } else {
                    // An item cell is tagged with its info, so the shared click listener can tell
                    // it apart from a more cell by type.
                    ObjectBriefInfo info = tp.mList.get(k);
                    ViewGroup vg = mNormalChildViewHolder.vg[i];
                    ProfileImageView pv = mNormalChildViewHolder.pv[i];
                    pv.setVisibility(View.VISIBLE);
                    View block = mNormalChildViewHolder.block[i];
                    FTextView title = mNormalChildViewHolder.title[i];
                    FTextView category = mNormalChildViewHolder.category[i];
                    FTextView address = mNormalChildViewHolder.address[i];
                    FDistanceTextView distance = mNormalChildViewHolder.distance[i];
                    ImageView arrow = mNormalChildViewHolder.arrow[i];
                    View more = mNormalChildViewHolder.more[i];
                    more.setVisibility(View.GONE);

                    block.setVisibility(View.VISIBLE);
                    category.setVisibility(View.VISIBLE);
                    address.setVisibility(View.VISIBLE);
                    distance.setVisibility(View.VISIBLE);
                    vg.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);

                    pv.setImageUrl(info.getDefaultImageIndex(), info.getImageUrl());
                    title.setText(info.getVisualName());
                    // Null, blank and the literal text null all count as no category. The text is
                    // cleared and the block made invisible, which still keeps its space.
                    if (info.category_name != null && !info.category_name.trim().equals("")
                            && !info.category_name.trim().toLowerCase().equals("null")) {
                        category.setText(info.category_name);
                    } else {
                        category.setText("");
                        block.setVisibility(View.INVISIBLE);
                    }

                    // Only address1 is checked; address2 and address3 are joined after it with
                    // spaces as they are.
                    if (info.address1 != null && !info.address1.trim().equals("")
                            && !info.address1.trim().toLowerCase().equals("null")) {
                        address.setText(info.address1 + " " + info.address2 + " "
                                + info.address3);
                    } else {
                        address.setText("");
                    }
                    // A distance of zero or less shows no text.
                    if (info.mDistance > 0) {
                        distance.setDistanceText(info.mDistance);
                    } else {
                        distance.setText(null);
                    }
                    vg.setTag(info);
                    pv.setObject(info.mType, info.mId);
                    pv.setBadge(info.getBadge());

                    // The icon does not take clicks, so taps reach the cell's listener.
                    pv.setClickable(false);
                    vg.setOnClickListener(mInterestObjectClickListener);

                    if (info.isObjectType() && !info.isPOI()) {
                        info.isStar();
                    }

                    HashMap<String, String> values = new HashMap<String, String>();
                    // Object entries log their id as oid with the package name; all others log it
                    // as uid under the user-click event.
                    if (info.isObjectType()) {
                        values.put("oid", String.valueOf(info.mId));
                        pv.setClickLog(null, "tagin_obj_clk", tp.mPackageName, null,
                                values);
                    } else {
                        values.put("uid", String.valueOf(info.mId));
                        pv.setClickLog(null, "tagin_user_clk", null, null, values);
                    }
                }
                ++k;
                ++i;
            }

            // Slots left over in a partial last row are hidden. For example, 10 cells put 2 in the
            // third row, so slots 2 and 3 are hidden.
            for (int j = i; j < 4; ++j) {
                ViewGroup v = mNormalChildViewHolder.vg[j];
                v.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Before the first tab is chosen the list reports no groups, even if mTaginPackageList
            // has entries.
            if (mCurrentType == -1)
                return 0;
            else
                return mTaginPackageList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {

            if (convertView == null) {
                convertView = new ListGroupHeaderView3_1(getApplicationContext());
                convertView.setOnClickListener(mGroupListener);
                convertView.setSoundEffectsEnabled(false);
            }

            ArrayList<TaginPackageInfo> tpi = mTaginPackageList;
            ObjectPackage tp = tpi.get(groupPosition).mPackage;

            // On the place tab, headers are squeezed to 1 px and hidden, so items show without
            // group titles. On other tabs a header shows at 18.7dp, converted with the display
            // density, unless its package has no rows.
            if (mCurrentType == TYPE_PLACE) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                convertView.setVisibility(View.GONE);
            } else {
                if (getChildrenCount(groupPosition) == 0) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    convertView.setVisibility(View.GONE);
                } else {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) (18.7f * TaginSelectObjectActivity.this.getResources()
                                    .getDisplayMetrics().density)));
                    convertView.setVisibility(View.VISIBLE);
                }
            }

            ((ListGroupHeaderView3_1) convertView).setTitle(tp.mPackageName);
            ((ListGroupHeaderView3_1) convertView).setDescription(tp.mPackageDesc);

            return convertView;
        }

        private View.OnClickListener mInterestObjectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item cell opens its object, keeping the tapped info for its addresses. A more
                // cell looks up its package and asks reqNext for the next page only if none is
                // pending.
                if (v.getTag() instanceof ObjectBriefInfo) {
                    mSelectInfo = (ObjectBriefInfo) v.getTag();
                    reqObjectInfo(mSelectInfo.mId);
                } else {
                    MoreInfo more = (MoreInfo) v.getTag();
                    String pid = more.mPackageId;
                    int tab = more.mTab;
                    TaginPackageInfo ti = getPackageInfo(tab, pid);
                    if (ti.mParser == null) {
                        reqNext(tab, pid);
                    }
                }
            }
        };
    }

    /**
     * Tag of a more cell: the package to page and the tab that was current when the cell was
     * drawn.
     */
    private final class MoreInfo {
        public String mPackageId;
        public int mTab;
    }

    /**
     * Per-package state: the package with its items and offset, whether the server has no more
     * pages, and the parser of a pending next-page request, or null.
     */
    private final class TaginPackageInfo {
        public boolean mEnd = false;
        public ObjectPackage mPackage;
        public BaseListParser<ObjectPackage> mParser;
    }

    /**
     * The tab argument is not consulted. The first package whose id equals pid exactly, case
     * included, is returned, or null when none does.
     */
    private TaginPackageInfo getPackageInfo(int tab, String pid) {
        for (TaginPackageInfo ti : mTaginPackageList) {
            if (ti.mPackage.mPackageId.equals(pid)) {
                return ti;
            }
        }
        return null;
    }

    private void startTaginActivity(ObjectBriefInfo info) {
        // A null info is ignored. The launched screen gets the info and FROM_ACTI_MAIN as its
        // origin.
        if (info != null) {
            Intent intent = new Intent(getApplicationContext(), TaginActivity.class);

            intent.putExtra("ExtraTarget", info);
            intent.putExtra("ExtraFrom", FROM_ACTI_MAIN);

            startActivity(intent);
        }
    }
}
