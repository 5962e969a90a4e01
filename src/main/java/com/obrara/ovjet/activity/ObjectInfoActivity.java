/*
 * Shows the detail screen for either a place-like "object" or a user, chosen by the type and id
 * extras, with a profile header on top of a paged timeline list. onCreate reads the extras, builds
 * the widgets and asks the network for the profile. The shared mNetworkListener gets the result,
 * stores it in mObjInfoParser and mObjInfo, renders it through refreshUI, and only then asks for
 * the first timeline page; later pages come from the footer "more" button using the mItemLastSec
 * cursor. The bottom buttons and header menus read mObjInfo and mObjInfoParser, which only exist
 * after the first successful profile response. A broadcast receiver keeps block state, pending
 * refreshes and deleted tag-ins in step with other screens.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshNaviListView;
import com.obrara.ovjet.Constants;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.FeedListViewAdapter;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.NormalObject;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.ObjectService;
import com.obrara.ovjet.data.RelationInfo;
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.data.UserObject;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.NewsListParser;
import com.obrara.ovjet.parser.ObjectInfoParser;
import com.obrara.ovjet.parser.RelationParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.bitmap.BitmapUtils;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.DetailImageLayout;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.NaviListView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.VariableImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 각각의 Object의 상세 정보를 보여준다. 유저의 위치로부터 거리등을 표기하고, 유저의 정보를 참조하여 <br>
 * 태그인 또는 해당 Object에 대한 팔로잉을 할 수 있는 기능을 제공한다.
 */
public class ObjectInfoActivity extends BaseActivity {

    /**
     * Log tag, used by changeFollowerCnt to record the follower count before and after a change.
     */
    private static final String TAG = ObjectInfoActivity.class.getSimpleName();

    /**
     * Intent extra keys read by loadIntentData; startUserObjectInfoActivity also uses them to open
     * another instance of this screen for a user.
     */
    public static final String EXTRA_OBJ_TYPE = "ExtraObjType";
    public static final String EXTRA_OBJ_ID = "ExtraObjId";

    /**
     * Request codes for the profile editor and registration screens; onActivityResult reloads the
     * profile when either returns RESULT_OK.
     */
    public static final int ACTIVITY_EDIT_PROFILE = 1;
    public static final int ACTIVITY_REGISTER = 2;

    private static final int REQ_CODE_ACTIVITY_TAG = 3;
    private static final int REQ_CODE_ACTIVITY_TAGIN = 4;
    private static final int REQ_CODE_ACTIVITY_MORE = 5;

    /**
     * Page size for timeline requests. A page that comes back with fewer items than this is taken
     * as the last one, and the footer "more" button is collapsed.
     */
    private static final int REQ_ITEM_COUNT = 20;
    /**
     * Dialog id passed to showDialog and onCreateDialog for the tag-in delete confirmation.
     */
    private static final int DIALOG_TAGIN_DELETE = 0x01;

    /**
     * "object" (compared case-insensitively) selects the place layout and object requests; any
     * other value takes the user path.
     */
    private String mType;
    /**
     * Id of the shown object or user; 0, the default when the extra is missing, makes
     * loadIntentData finish the activity.
     */
    private int mId;
    private ImageView mRightIcon;
    private TextView mRightTitle1;
    private TextView mRightTitle2;
    private TextView mLeftTitle1;
    private TextView mLeftTitle2;
    private ProfileImageView mLeftIcon;
    private TextView mTopTitle1;
    private TextView mTopTitle2;
    private TextView mDecText;
    private TextView mInfoMoreBtn;
    private TextView mListMoreBtn;
    private View mLeftMenuBtn;
    private View mReqRegBtn;
    private View mCancelRegBtn;
    private View mRightMenuBtn;

    private NaviListView mActualListView;
    private PullToRefreshNaviListView mPullListView;
    private HeaderView mHeader;
    private FeedListViewAdapter mTimelineAdapter;
    /**
     * One parser reused for every timeline request; its list is cleared before each request so a
     * response holds only that page.
     */
    private NewsListParser mTimelineParser = new NewsListParser();
    private ObjectBriefInfo mEditor;
    private ArrayList<ObjectBriefInfo> mVisitObjs;
    private ArrayList<ObjectService> mServiceList;
    /**
     * Brief info from the latest successful profile response. checkAdditionalInfo, setUserInfo and
     * setObjectInfo fill more fields into it, and it is passed as an extra to the other screens.
     */
    private ObjectBriefInfo mObjInfo;
    /**
     * Replaced by a new parser on every reqObjData call, so its object always belongs to the
     * latest request.
     */
    private ObjectInfoParser mObjInfoParser;
    private ViewGroup mBottomBtnLeft = null;
    private ViewGroup mBottomBtnRight = null;
    private ViewGroup mBottomBtnCenter = null;
    /**
     * Created in refreshUI, so follow and unfollow requests can only use it after a profile has
     * loaded.
     */
    private RelationParser mRelationParser;
    private ViewGroup mObjectEditBtn;

    /**
     * Header title used when a category icon is drawn next to it; it must be set before the async
     * icon download starts, because mCateImgListener reads it when the download finishes.
     */
    private String mTitleText;

    /**
     * Paging cursor: the mCreateSec of the last item of the previous page, and 0 for the first
     * page.
     */
    private long mItemLastSec = 0;
    /**
     * Id of the tag-in waiting for deletion, set by a long click or by the delete broadcast and
     * cleared in removeTaginToClient.
     */
    private String mItemTaginId;

    /**
     * Set by the refresh broadcast and consumed in onResume, so the reload happens when the screen
     * is visible again.
     */
    private boolean mIsUpdateInfo = false;
    
    /**
     * Set only after registerActionReceiver runs, so onDestroy unregisters only a receiver that
     * was actually registered.
     */
    private boolean mIsRegisterReceiver = false;

    /**
     * Header buttons: the right one goes to the main home screen, the left one closes this screen.
     */
    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

        @Override
        public void onRightButtonClick(HeaderView view) {
            goMainHomeActivity();
        }

        @Override
        public void onLeftButtonClick(HeaderView view) {
            finish();
        }
    };

    /**
     * Timeline row callbacks: a row opens its thread and a profile opens that user's page.
     */
    FeedListViewAdapter.PlaceItemSelectedListener mFeedItemListener = new FeedListViewAdapter.PlaceItemSelectedListener() {

        @Override
        public void onItemClickListener(String id) {
            startThreadAcivity(id);
        }

        @Override
        public void onProfileClickListener(int targetId) {
            startUserObjectInfoActivity(targetId);
        }

        // Row content can change size after binding, so the list is asked to lay itself out again.
        @Override
        public void onRequestLayout() {
            if (mActualListView != null) {
                mActualListView.requestLayout();
            }
        }
        
        @Override
        public void on3PartyLink(String url) {

        }
           
        // Only rows written by the signed-in user can be deleted; the id is kept so the dialog's
        // OK button knows which tag-in to remove.
        @Override
        public void onItemLongClickListener(int id, String taginId) {
            if (UserInfo.getInstance().isItMe(id)) {
                mItemTaginId = taginId;
                showDialog(DIALOG_TAGIN_DELETE);
            }
        }
    };

    View.OnClickListener mBotBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.BotLeftBtn:
                botLeftBtnClick();
                break;
            case R.id.BotCenterBtn:
                botCenterBtnClick();
                break;
            case R.id.BotRightBtn:
                botRightBtnClick();
                break;
            }
        }
    };

    /**
     * Single listener for every request this screen makes; it dispatches on the status string and
     * hides the loading indicator in nearly every branch.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {

        @Override
        public void onNetworkEvent(String connectionStatus, int taskID,
                DataParser parser) {
            // Profile success: store the brief info and service list, redraw the header, and if
            // this is the signed-in user's own profile, update the cached user image. The first
            // timeline page is requested only now, because reqObjectTimelineData reads mObjInfo's
            // id and type.
            if ("ObjectInfoSuccess".equalsIgnoreCase(connectionStatus)
                    || "UserInfoSuccess".equalsIgnoreCase(connectionStatus)) {
                mObjInfo = mObjInfoParser.mObject.getBriefInfo();
                mServiceList = mObjInfoParser.mObject.mServiceList;
                refreshUI();
                hideIndicator();
                if (BaseObject.isUserType(mType)) {
                    if (UserInfo.getInstance().isItMe(mId)) {
                        UserInfo.getInstance().setUserImage(mObjInfoParser.mObject.getImageUrl());
                    }
                }
                reqObjectTimelineData(false);
            } else if (connectionStatus == "ObjectInfoFail"
                    || connectionStatus == "UserInfoFail") {
                // Profile failure: the screen cannot show anything, so it reports the error and
                // closes.
                ToastManager.getInstance().show(R.string.object_info_network_error, Toast.LENGTH_LONG);
                ObjectInfoActivity.this.finish();
                hideIndicator();
                mPullListView.onRefreshComplete();
            } else if (connectionStatus == "GetTimelineSuccess") {
                // Timeline page loaded: setTimelineData filters it, moves the paging cursor and
                // either replaces or extends the adapter data.
                setTimelineData(mTimelineParser.mNewsList);
                hideIndicator();
                mPullListView.onRefreshComplete();
            } else if (connectionStatus == "GetTimelineFail") {
                hideIndicator();
                mPullListView.onRefreshComplete();
            } else if (connectionStatus == "FollowObjectSuccess") {
                hideIndicator();
                updateRelation();
                changeFollowerCnt(true);
            } else if (connectionStatus == "FollowObjectFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_info_follow_network_fail, Toast.LENGTH_LONG);
            } else if (connectionStatus == "UnfollowObjectSuccess") {
                hideIndicator();
                updateRelation();
                changeFollowerCnt(false);
            } else if (connectionStatus == "UnfollowObjectFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_info_unfollow_network_fail, Toast.LENGTH_LONG);
            } else if (connectionStatus == "FollowUserSuccess") {
                hideIndicator();
                updateRelation();
            } else if (connectionStatus == "FollowUserFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_info_follow_user_fail, Toast.LENGTH_LONG);
            } else if (connectionStatus == "UnfollowUserSuccess") {
                hideIndicator();
                updateRelation();
            } else if (connectionStatus == "UnfollowUserFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_info_unfollow_user_fail, Toast.LENGTH_LONG);
            } else if (connectionStatus == "BlockUserSuccess") {
                hideIndicator();
                // The toast text includes the profile's visible name.
                ToastManager.getInstance().show(getString(R.string.object_info_block_success, mObjInfoParser.mObject.getVisualName()), Toast.LENGTH_SHORT);
            } else if (connectionStatus == "BlockUserFail") {
                ToastManager.getInstance().show(R.string.object_info_block_fail, Toast.LENGTH_SHORT);
            } else if (connectionStatus == "UnblockUserSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(getString(R.string.object_info_unblock_success, mObjInfoParser.mObject.getVisualName()), Toast.LENGTH_SHORT);
            } else if (connectionStatus == "UnblockUserFail") {
                ToastManager.getInstance().show(R.string.object_info_unblock_fail, Toast.LENGTH_SHORT);
            }

            // Separate chain for tag-in deletion. On success the deletion is broadcast, and this
            // screen's own receiver removes the row from the adapter.
            if (connectionStatus == "DeleteTaginSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_delete_success, Toast.LENGTH_SHORT);
                broadcastDeleteTaginToClient();
            } else if (connectionStatus == "DeleteTaginFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_delete_fail, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onProgress(DataParser parser, int totalProgress) {

        }
    };

    /**
     * Opens the full-screen image viewer for the tapped image and keeps the indicator on until
     * mImgDownloadCompListener reports the download is done.
     */
    VariableImageView.ImageClickListener mImgClickListener = new VariableImageView.ImageClickListener() {

        @Override
        public void onClick(View view, String imageURL) {
            if (mDetailImageLayout != null) {
                mDetailImageLayout.setVisibility(View.VISIBLE);
                mDetailImageLayout.setImageUrl(imageURL, mImgDownloadCompListener);
                isImgLoding = true;
                showIndicator();
            }
        }
    };

    /**
     * True from an image tap until that image finishes downloading.
     */
    boolean isImgLoding = false;
    DownloadImageView.DownloadCompleteListener mImgDownloadCompListener = new DownloadImageView.DownloadCompleteListener() {
        @Override
        public void onDownloadComplete() {
            isImgLoding = false;
            hideIndicator();
        }
    };

    /**
     * Called when a category icon download finishes: the file is decoded, scaled to a square of 30
     * density units converted to pixels by DensityUtil, and drawn beside mTitleText in the header.
     */
    private ImageDownloadManager.ImageDownloadManagerListener mCateImgListener = new ImageDownloadManager.ImageDownloadManagerListener() {
        @Override
        public void onImageDownloadComplete(String defString, ImageDownloadManager.ImageInfo info) {

            if (defString == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
                int size = DensityUtil.densityToPixel(getResources(), 30f);
                float density = getResources().getDisplayMetrics().density;

                Bitmap image = BitmapFactory.decodeFile(info.localPath);
                image = BitmapUtils.resizeBitmap(image, size, size);

                Drawable drawable = new BitmapDrawable(image);

                mHeader.setTitle(mTitleText, drawable, size, density);
            }
        }
    };

    /**
     * Header area buttons. The request and cancel registration buttons both open the registration
     * screen, which gets the current verification state.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.MoreBtn:
                startMoreMapActivity();
                break;
            case R.id.LeftMenuReqRegObj:
            case R.id.LeftMenuCancelRegObj:
                startResistrationAcivity();
                break;
            case R.id.LeftMenuBtn:
                leftMenuSelected();
                break;
            case R.id.RightMenuBtn:
                rightMenuSelected();
                break;
            case R.id.ObjectEditBtn:
                startEditActivity();
                break;
            }
        }
    };
    
    /**
     * Handles four app broadcasts, each acting only when it concerns the profile shown here.
     */
    private BroadcastReceiver mObjectInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Block state is matched by id only and updates the local flag. Later talk, tag and
            // user-follow attempts then show a "blocked" toast instead of acting.
            if ("com.obrara.ovjet.action.blockuser".equals(intent.getAction())) {
                ObjectBriefInfo obj = intent.getParcelableExtra("ExtraObject");
                if (obj != null && mObjInfo != null) {
                    if (obj.mId == mObjInfo.mId) {
                        if (!mObjInfo.mIsBlock) {
                            mObjInfo.mIsBlock = true;
                        }
                    }
                }
            } else if ("com.obrara.ovjet.action.unblockuser".equals(intent.getAction())) {
                ObjectBriefInfo obj = intent.getParcelableExtra("ExtraObject");
                if (obj != null && mObjInfo != null) {
                    if (obj.mId == mObjInfo.mId) {
                        if (mObjInfo.mIsBlock) {
                            mObjInfo.mIsBlock = false;
                        }
                    }
                }
            } else if ("com.obrara.ovjet.action.refreshobjectdata".equals(intent.getAction())) {
                // The id defaults to 0, which never matches a loaded profile id unless that id is
                // 0. The reload is deferred to onResume through the flag.
                int id = intent.getIntExtra("ExtraId", 0);
                if (mObjInfo != null && id == mObjInfo.mId) {
                    mIsUpdateInfo = true;
                }
            } else if ("com.obrara.ovjet.action.deletetagintoclient".equals(intent.getAction())) {
                // Also receives the broadcast this activity sends itself after a successful
                // delete, so every open timeline drops the row the same way.
                mItemTaginId = intent.getStringExtra("ExtraTaginId");
                removeTaginToClient();
            }
        }
    };
    
    /* 라이프 사이클 start */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the extras decide the layout and the request, the widgets must exist
        // before any response writes into them, and the request is sent before the receivers are
        // set up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.object_info_activity_layout);

        if (!isFinishing()) {
            loadIntentData();
            initWidgets();
            reqObjData();
            needRelationReceiver();
            registerActionReceiver();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh broadcast came in while this screen was not in front; reload once and clear
        // the flag.
        if (mIsUpdateInfo){
            mIsUpdateInfo = false;
            reqObjData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After registration returns OK, the local verification state is set from the
        // "ExtraRequested" extra (default true): "request" when true, "pending" when false. Then
        // the profile is reloaded.
        if (requestCode == ACTIVITY_REGISTER) {
            if (resultCode == RESULT_OK) {
                boolean isRequsted = data.getBooleanExtra("ExtraRequested", true);
                if (isRequsted) {
                    ((NormalObject) mObjInfoParser.mObject).mVerification = "request";
                } else {
                    ((NormalObject) mObjInfoParser.mObject).mVerification = "pending";
                }
                reqObjData();
            }
        } else if (REQ_CODE_ACTIVITY_TAGIN == requestCode
                && RESULT_OK == resultCode) {
            reqObjData();
        } else if (REQ_CODE_ACTIVITY_MORE == requestCode
                && RESULT_OK == resultCode) {
            reqObjData();
        } else if (ACTIVITY_EDIT_PROFILE == requestCode
                && RESULT_OK == resultCode) {
            reqObjData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled so no callback touches the views after the activity is
        // destroyed.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        unregisterActionReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open full-screen image and consumes the key; only otherwise does it
        // leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDetailImageLayout != null
                    && mDetailImageLayout.getVisibility() == View.VISIBLE) {
                mDetailImageLayout.finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /* 라이프 사이클 end */

    private void loadIntentData() {
        // Reads the type and id extras; a missing id gives 0, which closes the screen.
        Intent intent = getIntent();
        mType = intent.getStringExtra(EXTRA_OBJ_TYPE);
        mId = intent.getIntExtra(EXTRA_OBJ_ID, 0);

        if (mId == 0) {
            finish();
        }
    }

    private void initWidgets() {
        mHeader = (HeaderView) findViewById(R.id.Header);
        mPullListView = (PullToRefreshNaviListView) findViewById(R.id.ListView);
        // Pull-to-refresh stamps the current date and time as the last update label and reloads
        // the profile, which in turn reloads the first timeline page.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mPullListView.setLastUpdatedLabel(DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL));
                reqObjData();
            }
        });
        // Footer "more" button sized to 60 density units; for example, a density of 1.5 gives
        // (int)(60*1.5) = 90 pixels.
        mListMoreBtn = ViewUtil.createListMoreButton(this,null);
        mListMoreBtn.setText(com.obrara.ovjet.R.string.common_more);
        mListMoreBtn.setGravity(Gravity.CENTER);
        mListMoreBtn.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,
                (int) (60 * getResources().getDisplayMetrics().density)));

        mListMoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Appends the next page, starting after the mItemLastSec cursor.
                reqObjectTimelineData(true);
            }
        });

        // The adapter starts with no data; rows arrive through setTimelineData.
        mTimelineAdapter = new FeedListViewAdapter(mActivity, null, Constants.FEED_TYPE_USER);
        mTimelineAdapter.setPlaceItemListener(mFeedItemListener);
        mActualListView = mPullListView.getRefreshableView();
        // The header and footer are added before setAdapter, as ListView requires on older
        // platform versions.
        mActualListView.addHeaderView(createObjInfoListHeader());
        mActualListView.addFooterView(mListMoreBtn);
        mActualListView.setAdapter(mTimelineAdapter);
        mActualListView.setNaviView();
        mImgeLayout = (LinearLayout) findViewById(R.id.VariableImgLayout);
        mDetailImageLayout = (DetailImageLayout) findViewById(R.id.DetailImgView);

        // Sets up the bottom button bar once the type and id are known.
        setBotBtnViewSetate();
    }

    /**
     * Object profiles hide the center button and relabel the left and right buttons as tag-in and
     * follow; user profiles keep the layout's labels. On one's own profile the whole bar is hidden
     * and no click listeners are attached.
     */
    private void setBotBtnViewSetate() {
        mBottomBtnLeft = (ViewGroup) findViewById(R.id.BotLeftBtn);
        mBottomBtnCenter = (ViewGroup) findViewById(R.id.BotCenterBtn);
        mBottomBtnRight = (ViewGroup) findViewById(R.id.BotRightBtn);

        if ("object".equalsIgnoreCase(mType)) {
            mBottomBtnCenter.setVisibility(View.GONE);
            ((FTextView) findViewById(R.id.BotLeftBtnText)).setText(getResources().getString(R.string.common_tagin));
            ((FTextView) findViewById(R.id.BotRightBtnText)).setText(getResources().getString(R.string.common_follow));
        }

        if (UserInfo.getInstance().isItMe(mId)) {
            ((ViewGroup) findViewById(R.id.BtnBar)).setVisibility(View.GONE);
        } else {
            mBottomBtnLeft.setOnClickListener(mBotBtnListener);
            mBottomBtnCenter.setOnClickListener(mBotBtnListener);
            mBottomBtnRight.setOnClickListener(mBotBtnListener);
        }

    }

    /**
     * Redraws the header from mObjInfoParser. Objects first copy position, phone and homepage out
     * of the information list, then fill the view. The relation parser is created here because
     * follow requests need the loaded type and id.
     */
    private void refreshUI() {
        if ("object".equalsIgnoreCase(mType)) {
            checkAdditionalInfo();
            setObjectInfo();
        } else {
            setUserInfo();
        }

        setMoreBtnColor();
        updateRelation();
        mRelationParser = new RelationParser(mType, mId);
    }

    /**
     * Copies action parameters from the information list into mObjInfo: "position" parses param1
     * and param2 as latitude and longitude floats, "call" takes the phone number, and "web_link"
     * takes the homepage. A later entry of the same kind overwrites an earlier one, and a
     * non-numeric position throws NumberFormatException.
     */
    private void checkAdditionalInfo() {
        if (((NormalObject) mObjInfoParser.mObject).mInformationList != null) {
            for (ObjectService service : ((NormalObject) mObjInfoParser.mObject).mInformationList) {
                if ("position".equalsIgnoreCase(service.mAction.mActionType)) {
                    mObjInfo.mLat = Float.parseFloat(service.mAction.mParam1);
                    mObjInfo.mLong = Float.parseFloat(service.mAction.mParam2);
                }

                if ("call".equalsIgnoreCase(service.mAction.mActionType)) {
                    mObjInfo.mTel = service.mAction.mParam1;
                }

                if ("web_link".equalsIgnoreCase(service.mAction.mActionType)) {
                    mObjInfo.mHomePage = service.mAction.mParam1;
                }
            }
        }
    }

    /**
     * Runs the validation first so the cursor and footer are updated and incomplete rows are
     * removed. An empty or null page leaves the adapter unchanged.
     */
    private void setTimelineData(ArrayList<TagInMessage> newsList) {

        checkItemValidation(newsList);

        if (newsList != null && newsList.size() > 0) {
            // Replaces the data when the adapter reports a first load, and appends otherwise.
            if (mTimelineAdapter.isFirst()) {
                mTimelineAdapter.setSrc(newsList);
            } else {
                mTimelineAdapter.addSrc(newsList);
            }
        }
    }

    /**
     * The "more" text color depends on the kind of profile: own, male or female for users, and
     * place or star for objects. Other objects keep the layout's color. The button becomes visible
     * only once a profile has loaded.
     */
    private void setMoreBtnColor() {
        if (mObjInfo.isUserType()) {
            if (UserInfo.getInstance().isItMe(mObjInfo.mId)) {
                mInfoMoreBtn.setTextColor(getResources().getColor(R.color.c_more_btn_me));
            } else if (mObjInfo.isMale()) {
                mInfoMoreBtn.setTextColor(getResources().getColor(R.color.c_more_btn_male));
            } else {
                mInfoMoreBtn.setTextColor(getResources().getColor(R.color.c_more_btn_female));
            }
        } else if (mObjInfo.isObjectType()) {
            if (mObjInfo.isPOI()) {
                mInfoMoreBtn.setTextColor(getResources().getColor(R.color.c_more_btn_place));
            } else if (mObjInfo.isStar()) {
                mInfoMoreBtn.setTextColor(getResources().getColor(R.color.c_more_btn_star));
            }
        }
        mInfoMoreBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the indicator and sends a new object or user info request with a new parser; the
     * response comes back to mNetworkListener.
     */
    private void reqObjData() {
        showIndicator();
        if (BaseObject.isObjectType(mType)) {
            mObjInfoParser = new ObjectInfoParser("object");
            NetworkManager.getInstance().reqObjectInfo(mNetworkListener, mId, mObjInfoParser);
        } else {
            mObjInfoParser = new ObjectInfoParser("user");
            NetworkManager.getInstance().reqUserInfo(mNetworkListener, mId, mObjInfoParser);
        }
    }

    /**
     * A non-append load resets the cursor to 0 and clears the adapter first. For example, if a
     * first page of 20 ends with mCreateSec X, the append request sends X as the cursor.
     */
    private void reqObjectTimelineData(boolean isAppend) {
        if (!isAppend) {
            mItemLastSec = 0;
            mTimelineAdapter.dataClear();
        }
        showIndicator();
        mTimelineParser.mNewsList.clear();
        NetworkManager.getInstance().reqTimeline(mNetworkListener, mObjInfo.mId, mObjInfo.mType, REQ_ITEM_COUNT, mItemLastSec, mTimelineParser);
    }

    /**
     * Center button (users only): requires sign-in, refuses blocked users, then opens tag search,
     * which itself allows only friends.
     */
    private void botCenterBtnClick() {
        if (!UserInfo.getInstance().isSignin()) {
            showLoginDialog();
        } else {
            if(mObjInfo.mIsBlock) {
                ToastManager.getInstance().show(R.string.object_info_user_blocked);
            } else {
                startTagSearchActivity();
            }
        }
    }

    /**
     * Left button: tag-in for objects; for users, the talk room unless blocked, which
     * startTalkroom further limits to friends.
     */
    private void botLeftBtnClick() {
        if (!UserInfo.getInstance().isSignin()) {
            showLoginDialog();
        } else {
            if (BaseObject.isObjectType(mType)) {
                startTaginActivity();
            } else {
                if(mObjInfo.mIsBlock) {
                    ToastManager.getInstance().show(R.string.object_info_user_blocked);
                } else {
                    startTalkroom();
                }
            }
        }
    }

    /**
     * Right button toggles follow based on the current relation. The block check applies only to
     * users. The indicator shown here is hidden by the matching success or fail branch in
     * mNetworkListener.
     */
    private void botRightBtnClick() {
        if (!UserInfo.getInstance().isSignin()) {
            showLoginDialog();
        } else {
            if (BaseObject.isObjectType(mType)) {
                // 팔로우 컨디션 검사 및 분기
                showIndicator();
                if (BaseObject.isFollowing(mObjInfoParser.mObject.mRelation)) {
                    NetworkManager.getInstance().reqUnfollowObject(mNetworkListener, mId, mRelationParser);
                } else {
                    NetworkManager.getInstance().reqFollowObject(mNetworkListener, mId, mRelationParser);
                }
            } else {
                if(mObjInfo.mIsBlock) {
                    ToastManager.getInstance().show(R.string.object_info_user_blocked);
                } else {
                    showIndicator();
                    // 팔로우 컨디션 검사 및 분기
                    if (BaseObject.isFollowing(mObjInfoParser.mObject.mRelation)) {
                        NetworkManager.getInstance().reqUnfollowUser(mNetworkListener, mId, mRelationParser);
                    } else {
                        NetworkManager.getInstance().reqFollowUser(mNetworkListener, mId, mRelationParser, false);
                    }
                }
            }
        }
    }

    /**
     * 
     * 기존 릴레이션과 비교후 업데이트 한다.
     * 
     * @param relList
     *            관계 변화를 받은 릴레이션 리스트
     **/
    @Override
    public void onRelationChanged(ArrayList<RelationInfo> relList) {
        // Applies relation changes reported for this same profile's type and id to the loaded
        // object, and rebuilds the button label after each match.
        if (mObjInfoParser != null && mObjInfoParser.mObject != null) {
            for (RelationInfo rel : relList) {
                if (mObjInfoParser.mObject.isSameObject(rel.mType, rel.mId)) {
                    mObjInfoParser.mObject.mRelation = rel.mRelation;
                    updateRelation();
                }
            }
        }
    }

    /**
     * Changes only the locally shown follower count of an object, for example 10 becomes 11 after
     * a follow; users are left unchanged.
     */
    private void changeFollowerCnt(boolean isPlus) {
        SmartLog.getInstance().i(TAG,new StringBuilder(String.valueOf(mObjInfo.mFollowedCount)).append(":before").toString());
        
        if (mObjInfo.isObjectType()) {
            if (isPlus)
                mObjInfo.mFollowedCount++;
            else
                mObjInfo.mFollowedCount--;
        
            SmartLog.getInstance().i(TAG,new StringBuilder(String.valueOf(mObjInfo.mFollowedCount)).append(":after").toString());
        
            mRightTitle2.setText("" + mObjInfo.mFollowedCount);
        }
    }

    /**
     * Copies the loaded relation into mObjInfo, so later screens get it, then picks the right
     * button label. For objects: following, then follower, then none. For users: following with or
     * without friend, then follower, then friend, then none.
     */
    private void updateRelation() {
        mObjInfo.mRelation = mObjInfoParser.mObject.mRelation;

        if (BaseObject.isObjectType(mType)) {// object relation update
            if (BaseObject.isFollowing(mObjInfoParser.mObject.mRelation)) {
                ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_unfollow);
            } else {
                if (BaseObject.isFollower(mObjInfoParser.mObject.mRelation)) {
                    ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_unfollow_user);
                } else {
                    ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_follow);
                }
            }
        } else {// person relation update
            if (BaseObject.isFollowing(mObjInfoParser.mObject.mRelation)) {
                if (BaseObject.isFriend(mObjInfoParser.mObject.mRelation)) {
                    ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_unfollow_user);
                } else {
                    ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_unfollow_kr);
                }
            } else {
                if (BaseObject.isFollower(mObjInfoParser.mObject.mRelation)) {
                    ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_follow_user2);
                } else {
                    if (BaseObject.isFriend(mObjInfoParser.mObject.mRelation)) {
                        ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_unfollow_kr);
                    } else {
                        ((FTextView) findViewById(R.id.BotRightBtnText)).setText(R.string.common_follow_user);
                    }
                }
            }
        }
    }

    /**
     * The cursor is taken from the last item before filtering, so it always follows the server's
     * page. For example, 20 items with 2 lacking a user keep the "more" button visible, show 18
     * rows, and set the cursor to the 20th item's mCreateSec.
     */
    private void checkItemValidation(ArrayList<TagInMessage> msgs) {
        if(msgs != null && msgs.size() > 0) {
            mItemLastSec = msgs.get(msgs.size()-1).mCreateSec;
            if (msgs.size() < REQ_ITEM_COUNT) {
                hideMoreRequestBtn();
            } else {
                showMoreRequestBtn();
            }
            
            ArrayList<TagInMessage> delList = new ArrayList<TagInMessage>();
            for(TagInMessage item : msgs) {
                // Each item gets its distance filled in before filtering; items missing either the
                // user or the object are collected and removed afterwards, since the list cannot
                // be changed while it is being iterated.
                GeoUtils.fillDistance(item.mObject);
                if(item.mUser != null && item.mObject != null)
                    ;
                else
                    delList.add(item);
            }
            
            if(msgs.size() > 0 && delList.size()>0)
                msgs.removeAll(delList);
        } else {
            hideMoreRequestBtn();
        }
    }

    /**
     * Collapses the footer to 1 pixel with no text instead of removing it, so showMoreRequestBtn
     * can restore it in place.
     */
    private void hideMoreRequestBtn() {
        if (mListMoreBtn != null) {
            mListMoreBtn.setText("");
            mListMoreBtn.getLayoutParams().height = 1;
            mListMoreBtn.requestLayout();
        }
    }

    /**
     * Restores the footer text and its 60-unit height, computed the same way as in initWidgets.
     */
    private void showMoreRequestBtn() {
        if (mListMoreBtn != null) {
            mListMoreBtn.setText(R.string.common_more);
            mListMoreBtn.getLayoutParams().height = (int) (60 * getResources().getDisplayMetrics().density);
            mListMoreBtn.requestLayout();
        }
    }

    /* SubView 설정 start */

    private LinearLayout mImgeLayout;
    /**
     * Full-screen viewer opened by an image tap and closed by back.
     */
    private DetailImageLayout mDetailImageLayout;

    /**
     * Inflated with the list as parent only for its layout parameters, not attached, so it can be
     * added as a list header. The edit button starts invisible and is shown only by
     * checkEditorInfo for the profile's editor.
     */
    private ViewGroup createObjInfoListHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.object_info_list_header,mActualListView, false);

        mInfoMoreBtn = (TextView) v.findViewById(R.id.MoreBtn);
        mTopTitle1 = (TextView) v.findViewById(R.id.TopTitle1);
        mTopTitle2 = (TextView) v.findViewById(R.id.TopTitle2);
        mLeftIcon = (ProfileImageView) v.findViewById(R.id.LeftIcon);
        mLeftTitle1 = (TextView) v.findViewById(R.id.LeftTitle1);
        mLeftTitle2 = (TextView) v.findViewById(R.id.LeftTitle2);
        mRightIcon = (ImageView) v.findViewById(R.id.RightIcon);
        mRightTitle1 = (TextView) v.findViewById(R.id.RightTitle1);
        mRightTitle2 = (TextView) v.findViewById(R.id.RightTitle2);
        mObjectEditBtn = (ViewGroup) v.findViewById(R.id.ObjectEditBtn);
        mDecText = (TextView) v.findViewById(R.id.DecText);
        mInfoMoreBtn.setOnClickListener(mBtnClickListener);
        mLeftMenuBtn = v.findViewById(R.id.LeftMenuBtn);
        mReqRegBtn = v.findViewById(R.id.LeftMenuReqRegObj);
        mCancelRegBtn = v.findViewById(R.id.LeftMenuCancelRegObj);
        mRightMenuBtn = v.findViewById(R.id.RightMenuBtn);
        mLeftMenuBtn.setOnClickListener(mBtnClickListener);
        mRightMenuBtn.setOnClickListener(mBtnClickListener);
        mReqRegBtn.setOnClickListener(mBtnClickListener);
        mCancelRegBtn.setOnClickListener(mBtnClickListener);
        mObjectEditBtn.setOnClickListener(mBtnClickListener);
        mObjectEditBtn.setVisibility(View.INVISIBLE);

        v.setClickable(false);

        if (BaseObject.isObjectType(mType)) {
        } else if (BaseObject.isUserType(mType)) {
        }
        // Applies the layout's repeating backgrounds to the strip and the top area.
        ViewUtil.fixBackgroundRepeatX(v.findViewById(R.id.Repeat));
        ViewUtil.fixBackgroundRepeatXY(v.findViewById(R.id.TopBg));
        return v;
    }

    /**
     * Fills the header for a user: title, tag title, gender and birthday line, following and
     * friend counts, description and image strip.
     */
    private void setUserInfo() {
        ObjectBriefInfo user = mObjInfo;
        mHeader.setTitle(user.getVisualName());

        if (user.mTagTitle != null && user.mTagTitle.length() > 0) {
            mTopTitle1.setVisibility(View.VISIBLE);
            mTopTitle1.setText(mObjInfoParser.mObject.mTagTitle);
        } else {
            mTopTitle1.setVisibility(View.INVISIBLE);
        }

        // The gender word and a space are always appended, so the visible branch below is always
        // taken. The birthday, when present, follows as a two-digit year, month and day with
        // Korean unit suffixes.
        StringBuilder builder = new StringBuilder();
        if(user.isMale()) {
            builder.append(getString(R.string.common_man));
        } else {
            builder.append(getString(R.string.common_woman));
        }
        
        builder.append(" "); 
        
        if (user.mBirthday != null) {
            builder.append(new SimpleDateFormat("yy'년' MM'월' dd'일생'").format(user.mBirthday));
        }
        
        if (builder.toString().length() > 0) {
            mTopTitle2.setVisibility(View.VISIBLE);
            mTopTitle2.setText(builder);
            // The same text is saved on mObjInfo for the screens it is passed to.
            mObjInfo.mGenderBirthday = builder.toString();
        } else
            mTopTitle2.setVisibility(View.INVISIBLE);

        mLeftIcon.setImage(R.drawable.i_icon_following);
        mLeftTitle1.setText(R.string.common_following);
        mLeftTitle1.setGravity(Gravity.RIGHT);
        mLeftTitle2.setText("" + user.mFollowObjectCount);

        mRightIcon.setImageResource(R.drawable.i_icon_friends);
        mRightTitle1.setText(R.string.common_friend_en);
        mRightTitle2.setText("" + user.mFriendCount);

        if (user.mDesc != null && user.mDesc.length() > 0) {
            mDecText.setVisibility(View.VISIBLE);
            mDecText.setText(user.mDesc);
        } else {
            mDecText.setVisibility(View.INVISIBLE);
        }

        // Keeps entries containing "http" and counts them, keeps nulls as uncounted placeholders,
        // and drops other strings. For example, a URL, a null and a plain word give a two-entry
        // list with MomoIndex 1.
        String[] urlName = mObjInfoParser.mObject.mImage;

        ArrayList<String> urls = new ArrayList<String>();
        int MomoIndex = 0;
        for (int i = 0, len = urlName.length; i < len; i++) {
            if (urlName[i] != null && urlName[i].contains("http")) {
                urls.add(urlName[i]);
                MomoIndex++;
            } else if (urlName[i] == null) {
                urls.add(urlName[i]);
            }
        }

        VariableImageView viv = new VariableImageView(getApplicationContext(),
                urls, MomoIndex);
        viv.setImgClickListener(mImgClickListener);

        // Replaces any strip left from an earlier load.
        mImgeLayout.removeAllViews();
        mImgeLayout.addView(viv);

        mLeftMenuBtn.setVisibility(View.VISIBLE);

        // Related objects from the response, passed to the more and relation list screens only
        // when not empty.
        mVisitObjs = mObjInfoParser.mObject.mRelationObjects;

        if (user.mIsBlock) {
            ToastManager.getInstance().show(R.string.relation_title_is_block_users);
        }
    }

    /**
     * Bundled icon: the header title is set at once with a 30-unit icon.
     */
    private void setHeaderTitleWithCategoryImg(int resource) {
        int size = DensityUtil.densityToPixel(getResources(), 30f);
        float density = getResources().getDisplayMetrics().density;

        mHeader.setTitle(mTitleText, getResources().getDrawable(resource), size, density);
    }

    /**
     * Remote icon: only a download is started here; mCateImgListener sets the header when it
     * finishes, using mTitleText.
     */
    private void setHeaderTitleWithCategoryImg(String category_img) {
        ImageDownloadManager.ImageInfo imageInfo = new ImageDownloadManager.ImageInfo();
        imageInfo.imageSize = 2;
        imageInfo.imageURL = category_img;
        imageInfo.deleteAfterDecoding = false;
        imageInfo.caching = false;
        imageInfo.decoding = false;
        imageInfo.listener = mCateImgListener;
        ImageDownloadManager.getInstance().ReqDownload(imageInfo);
    }

    /**
     * Fills the header for an object. Stars get a bundled category icon, others get a downloaded
     * one when a category image is set, and otherwise a plain title.
     */
    private void setObjectInfo() {
        ObjectBriefInfo object = mObjInfo;

        if (object.isStar()) {
            mTitleText = object.getVisualName();
            setHeaderTitleWithCategoryImg(R.drawable.category_icon_58);
        } else {
            if (mObjInfo.category_image != null) {
                mTitleText = object.getVisualName();
                setHeaderTitleWithCategoryImg(mObjInfo.category_image);
            } else {
                mHeader.setTitle(object.getVisualName());
            }
        }

        if (object.mTagTitle != null && object.mTagTitle.length() > 0) {
            mTopTitle1.setVisibility(View.VISIBLE);
            mTopTitle1.setText(mObjInfoParser.mObject.mTagTitle);
        } else {
            mTopTitle1.setVisibility(View.INVISIBLE);
        }

        StringBuilder builder = new StringBuilder();
        // The full address is shown as the second line, or hidden when missing or empty.
        if (object.getFullAddress() != null
                && object.getFullAddress().length() > 0) {
            mTopTitle2.setText(object.getFullAddress());
            mTopTitle2.setVisibility(View.VISIBLE);
        } else
            mTopTitle2.setVisibility(View.INVISIBLE);

        // Decides what the left area shows, based on who edits this object and whether the viewer
        // is that editor.
        checkEditorInfo(object);

        mRightIcon.setImageResource(R.drawable.i_icon_follower);
        mRightTitle1.setText(R.string.common_follower);
        mRightTitle2.setText("" + object.mFollowedCount);

        if (object.mDesc != null && object.mDesc.length() > 0) {
            mDecText.setVisibility(View.VISIBLE);
            mDecText.setText(object.mDesc);
        } else {
            mDecText.setVisibility(View.INVISIBLE);
        }

        // Same URL filtering as setUserInfo; the result is also saved on mObjInfo so the more
        // screen gets the images.
        String[] urlName = mObjInfoParser.mObject.mImage;
        ArrayList<String> urls = new ArrayList<String>();
        int MomoIndex = 0;
        for (int i = 0, len = urlName.length; i < len; i++) {
            if (urlName[i] != null && urlName[i].contains("http")) {
                urls.add(urlName[i]);
                MomoIndex++;
            } else if (urlName[i] == null) {
                urls.add(urlName[i]);
            }
        }

        mObjInfo.mImages = urls;

        VariableImageView viv = new VariableImageView(getApplicationContext(),urls, MomoIndex);
        viv.setImgClickListener(mImgClickListener);
        mImgeLayout.removeAllViews();
        mImgeLayout.addView(viv);
    }

    /**
     * No auth info leaves the left area as it is, and no editor hides the left menu. When the
     * viewer is the editor, an unverified object hides the editor info and shows either request or
     * cancel registration, depending on whether a request is pending. Editors always see the edit
     * button. The role label handles owner, master and creator; any other role keeps the previous
     * text.
     */
    private void checkEditorInfo(ObjectBriefInfo object) {
        if (object.mObjectAuth != null) {
            mEditor = object.mObjectAuth.mEditorInfo;

            if (mEditor != null) {
                if (UserInfo.getInstance().isItMe(mEditor.mId)) {
                    if (!object.mIsVerification) {
                        mLeftMenuBtn.setVisibility(View.GONE);
                        mLeftIcon.setVisibility(View.GONE);
                        mLeftTitle1.setVisibility(View.GONE);
                        mLeftTitle2.setVisibility(View.GONE);

                        if(object.mIsVerificationReq) {
                            mCancelRegBtn.setVisibility(View.VISIBLE);
                            mReqRegBtn.setVisibility(View.GONE);
                        } else {
                            mReqRegBtn.setVisibility(View.VISIBLE);
                            mCancelRegBtn.setVisibility(View.GONE);
                        }

                    } else {
                        mLeftMenuBtn.setVisibility(View.VISIBLE);
                        mCancelRegBtn.setVisibility(View.GONE);
                        mReqRegBtn.setVisibility(View.GONE);
                    }

                    mObjectEditBtn.setVisibility(View.VISIBLE);
                } else {
                    mLeftMenuBtn.setVisibility(View.VISIBLE);
                }

                mLeftTitle1.setText(mEditor.getVisualName());
                mLeftIcon.setImageUrl(mEditor.getDefaultImageIndex(), mEditor.getImageUrl());

                if ("owner".equalsIgnoreCase(object.mObjectAuth.mEditorType)) {
                    mLeftTitle2.setText(R.string.common_owner);
                } else if ("master".equalsIgnoreCase(object.mObjectAuth.mEditorType)) {
                    mLeftTitle2.setText(R.string.common_master);
                } else if ("creator".equalsIgnoreCase(object.mObjectAuth.mEditorType)) {
                    mLeftTitle2.setText(R.string.common_creator);
                }
            } else {
                mLeftMenuBtn.setVisibility(View.GONE);
            }

        }
    }

    /**
     * For objects, opens the editor's profile, or the "move to my page" dialog if the viewer is
     * the editor. For users, opens the following list.
     */
    private void leftMenuSelected() {
        if (mObjInfo != null) {
            if (mObjInfo.isObjectType() && mEditor != null) {
                startUserObjectInfoActivity(mEditor.mId);
            } else if (mObjInfo.isUserType()) {
                startRelationListActivity(RelationListActivity.SUB_TYPE_FOLLOW_DATA);
            }
        }
    }

    /**
     * Objects open their follower list and users open their friend list.
     */
    private void rightMenuSelected() {
        if (mObjInfo != null) {
            if (mObjInfo.isObjectType()) {
                startRelationListActivity(RelationListActivity.SUB_TYPE_FOLLOW_DATA);
            } else {
                startRelationListActivity(RelationListActivity.SUB_TYPE_FRIEND_DATA);
            }
        }
    }

    /* SubView 설정 end */

    /* Activity 이동 start */

    private void startMoreMapActivity() {
        // The lists are attached only when not empty; the result comes back under
        // REQ_CODE_ACTIVITY_MORE and reloads the profile.
        Intent intent = new Intent(getApplicationContext(), ObjectInfoMoreMapActivity.class);
        intent.putExtra("ExtraObjData", mObjInfo);
        if (mVisitObjs != null && mVisitObjs.size() > 0) {
            intent.putExtra("ExtraVisitList", mVisitObjs);
        }
        if (mServiceList != null && mServiceList.size() > 0) {
            intent.putExtra("ExtraServiceList", mServiceList);
        }
        startActivityForResult(intent, REQ_CODE_ACTIVITY_MORE);
    }

    /**
     * Passes the brief info, the related objects when present, and the list kind to show.
     */
    private void startRelationListActivity(int subType) {
        Intent intent = new Intent(getApplicationContext(),
                RelationListActivity.class);
        intent.putExtra("ExtraObjData", mObjInfo);
        if (mVisitObjs != null && mVisitObjs.size() > 0) {
            intent.putExtra("ExtraObjSubData", mVisitObjs);
        }
        intent.putExtra("ExtraObjSubType", subType);
        startActivity(intent);
    }

    /**
     * Talk is allowed only with friends; the other screen gets a small brief info built from the
     * loaded user, with id, type, names and image.
     */
    private void startTalkroom() {

        if (BaseObject.isFriend(mObjInfoParser.mObject.mRelation)) {
            Intent intent = new Intent(getApplicationContext(),
                    TalkActivity.class);

            ObjectBriefInfo user = new ObjectBriefInfo();
            user.mId = mId;
            user.mType = mType;
            user.mName = mObjInfoParser.mObject.mName;
            user.mNickname = ((UserObject) mObjInfoParser.mObject).mNickName;
            user.mImage = ((UserObject) mObjInfoParser.mObject).getImageUrl();

            intent.putExtra("User", user);

            startActivity(intent);

        } else {
            ToastManager.getInstance().show(R.string.object_info_talk_only_friend, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Tag search is also limited to friends.
     */
    private void startTagSearchActivity() {
        if (BaseObject.isFriend(mObjInfoParser.mObject.mRelation)) {
            Intent intent = new Intent(getApplicationContext(),
                    TagSearchActivity.class);
            intent.putExtra("ExtraType", mType);
            intent.putExtra("ExtraId", mId);
            intent.putExtra("ExtraMode", 1);
            startActivity(intent);

        } else {
            ToastManager.getInstance().show(R.string.object_info_tag_only_friend, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Passes the brief info as the tag-in target; an OK result reloads the profile.
     */
    private void startTaginActivity() {
        Intent intent = new Intent(getApplicationContext(), TaginActivity.class);
        intent.putExtra("ExtraTarget", mObjInfo);
        startActivityForResult(intent, REQ_CODE_ACTIVITY_TAGIN);
    }

    /**
     * Editing is allowed only on the editor's own object, through the edit button. The deletable
     * flag is added only for objects whose verification is set and is neither "imported" (exact
     * case) nor "verified" (any case).
     */
    private void startEditActivity() {
        ObjectBriefInfo obj = mObjInfoParser.mObject.getBriefInfo();

        Intent intent = new Intent(getApplicationContext(), ObjectEditorActivity.class);
        intent.putExtra("ExtraObject", obj);

        if (mObjInfoParser.mObject.isObject()
                && ((NormalObject) mObjInfoParser.mObject).mVerification != null
                && !((NormalObject) mObjInfoParser.mObject).mVerification.equals("imported")
                && !((NormalObject) mObjInfoParser.mObject).mVerification.equalsIgnoreCase("verified")) {
            intent.putExtra("ExtraDeletable", true);
        }

        startActivityForResult(intent, ACTIVITY_EDIT_PROFILE);
    }

    /**
     * Tapping one's own profile shows a dialog instead of opening a second copy of this screen;
     * any other id opens a new user instance.
     */
    private void startUserObjectInfoActivity(int id) {
        if (UserInfo.getInstance().isItMe(id)) {
            showMoveMePageDialog();
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    ObjectInfoActivity.class);
            intent.putExtra(ObjectInfoActivity.EXTRA_OBJ_TYPE, "user");
            intent.putExtra(ObjectInfoActivity.EXTRA_OBJ_ID, id);
            startActivity(intent);
        }

    }

    private void startThreadAcivity(String id) {
        Intent intent = new Intent(getApplicationContext(), ThreadActivity.class);
        intent.putExtra("Title",getString(R.string.common_thread));
        intent.putExtra("TaginId", id);
        startActivity(intent);
    }

    /**
     * The current verification state tells the registration screen whether to request or cancel;
     * the result is handled under ACTIVITY_REGISTER.
     */
    private void startResistrationAcivity() {
        Intent intent = new Intent(getApplicationContext(), ObjectRegistrationActivity.class);
        intent.putExtra("ExtraId", mId);
        intent.putExtra("ExtraVerification", ((NormalObject) mObjInfoParser.mObject).mVerification);
        startActivityForResult(intent, ObjectInfoActivity.ACTIVITY_REGISTER);
    }

    /* Activity 이동 end */
    
    private void registerActionReceiver() {
        // Listens for block, unblock, refresh and tag-in delete actions, registered through the
        // base activity's registerAppReceiver, and marks the receiver as registered.
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.obrara.ovjet.action.blockuser");
        filter.addAction("com.obrara.ovjet.action.unblockuser");
        filter.addAction("com.obrara.ovjet.action.refreshobjectdata");
        filter.addAction("com.obrara.ovjet.action.deletetagintoclient");

        registerAppReceiver(mObjectInfoReceiver, filter);
        
        mIsRegisterReceiver = true;
    }

    /**
     * Unregisters only when registration happened.
     */
    private void unregisterActionReceiver() {
        if (mObjectInfoReceiver != null && mIsRegisterReceiver)
            unregisterReceiver(mObjectInfoReceiver);
    }
    
    /**
     * The dialog is removed in both buttons, so the managed dialog is built fresh the next time it
     * is shown. OK sends the delete request for the tag-in saved on long click.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TAGIN_DELETE:
                dialog = new CustomAlertDialogBuilder(this, 1).setTitle(R.string.common_notice)
                        .setMessage(R.string.thread_confirm_delete)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_TAGIN_DELETE);
                                removeTaginToServer();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_TAGIN_DELETE);
                            }
                        }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    /**
     * Does nothing when no tag-in is waiting. The network result arrives in mNetworkListener's
     * DeleteTagin branches.
     */
    private void removeTaginToServer() {
        if (mItemTaginId != null) {
            showIndicator();
            NetworkManager.getInstance().reqDeleteTagin(mNetworkListener, mItemTaginId, null);
        }
    }

    /**
     * Removes the row from the adapter when possible, and always clears the pending id so a later
     * broadcast cannot reuse it.
     */
    private void removeTaginToClient() {
        if (mItemTaginId != null && mTimelineAdapter != null) {
            mTimelineAdapter.removeItem(mItemTaginId);
        }
        mItemTaginId = null;
    }

    /**
     * Sends the deleted id app-wide; this screen and any other registered screen remove the row in
     * their receivers.
     */
    private void broadcastDeleteTaginToClient() {
        Intent i = new Intent("com.obrara.ovjet.action.deletetagintoclient");
        i.putExtra("ExtraTaginId", mItemTaginId);
        sendBroadcast(i);
    }
    
}
