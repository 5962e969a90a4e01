/*
 * Shows one tagged message with its comments in a pull-to-refresh list. A signed-in user can like
 * it, comment with an optional stamp, delete or report it, and open links in it. Every
 * NetworkManager request reports to the single mNetworkListener, which branches on the event
 * string and updates shared fields such as mTaginMsg, mCommentList, mCommentOffset and the
 * like-user list. onCreate registers the delete receiver, wires the widgets, checks the stamp and
 * requests the thread. The first successful load builds the list headers and adapter in refresh(),
 * and later loads only notify the adapter. Long-click dialogs read mLongMenu and mUrlList, which
 * are filled just before showDialog is called.
 */
package com.obrara.ovjet.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshNaviListView;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.LikeInfo;
import com.obrara.ovjet.data.LikeMenuItem;
import com.obrara.ovjet.data.MessageAction;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.Stamp;
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.data.TaginComment;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.CommentParser;
import com.obrara.ovjet.parser.StampInfoParser;
import com.obrara.ovjet.parser.ThreadParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.util.PlaceUtil;
import com.obrara.ovjet.util.StringUtil;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.LikePopupMenu;
import com.obrara.ovjet.widget.NaviListView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ReportingListView;
import com.obrara.ovjet.widget.SlideAddrBar;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

/**
 * 에브리핑을 보는 화면<br>
 * 에브리핑 : 태깅과 하거나 남이 쓴 댓글
 */
@TargetApi(8)
public class ThreadActivity extends BaseActivity {
    private static final String TAG = ThreadActivity.class.getSimpleName();

    /**
     * Intent extra keys. onCreate reads only EXTRA_TAGIN_ID and finishes at once when it is
     * missing.
     */
    public static final String EXTRA_TAGIN_ID = "TaginId";
    public static final String EXTRA_TITLE = "Title";
    public static final String EXTRA_TAG_TITLE = "TagTitle";
    public static final String EXTRA_CALL_BY_OBJECT_ID = "CallByObjectId";

    /**
     * Page sizes. reqThreadData sends REQ_COMMENT_COUNT with mCommentOffset, and reqLikeListData
     * sends REQ_LIKE_LIST_COUNT with the number of like users already loaded as the offset.
     */
    private static final int REQ_COMMENT_COUNT = 20;
    private static final int REQ_LIKE_LIST_COUNT = 20;
    /**
     * Request codes for startActivityForResult. onActivityResult acts on ACTIVITY_STAMP with
     * RESULT_OK.
     */
    private static final int ACTIVITY_COMMENT = 1;
    private static final int ACTIVITY_STAMP = 2;

    /**
     * Ids for showDialog, switched on in onCreateDialog. Every button handler calls removeDialog,
     * so the next showDialog rebuilds the dialog from the current mLongMenu instead of reusing the
     * cached one.
     */
    private final static int DIALOG_TAGIN_DELETE = 1;
    private final static int DIALOG_TAGIN_LONG_CLICK = 2;
    private final static int DIALOG_COMMENT_LONG_CLICK = 3;
    /**
     * mListView is the pull-to-refresh wrapper and mActualListView is the list inside it, which
     * holds the header views and the adapter.
     */
    private NaviListView mActualListView;
    private ThreadAdapter mAdapter;
    private PullToRefreshNaviListView mListView;
    /** 에브리핑의 실체(메시지 코멘트 코멘트  들의 집합) */
    ArrayList<TaginComment> mCommentList;
    /** 좋아요 누른 사람 */
    ArrayList<LikeInfo> mLikeUserList;
    private HeaderView mHeaderView;

    private View mListHeader;
    private ViewGroup mBeforeMoreBtn;
    /** 에브리핑을 쓰기 위한 작업 변수들 */
    private ViewGroup mCommentLayout;
    private View mCommentLayoutBg;
    private TextView mContentCount;
    private EditText mContent;

    /**
     * Number of comments received so far, sent as the offset of the next page. It is reset to 0 on
     * refresh, raised by each page size in setCommentList and lowered by one when a comment is
     * deleted. For example, two pages of 20 give 40, and one delete makes it 39.
     */
    private int mCommentOffset = 0;
    /** 댓글 파씽하는 애 */
    private CommentParser mCommentParser = new CommentParser();
    private StampInfoParser mStampParser = new StampInfoParser();
    private ThreadParser mThreadParser;

    private ThreadParser mLikeListParser;

    /**
     * Rebuilt on every text change to show "length / 150" under the input.
     */
    private StringBuffer mCountSb;
    private ViewGroup mLikeBtn;
    private View mStampBtn;
    private DownloadImageView mStampImageView;
    /**
     * Filled once from mTaginMsg.getActions in the first refresh() call.
     */
    private ArrayList<MessageAction> mActionList = new ArrayList<MessageAction>();
    /**
     * Original URLs, in the same order as the link labels in mLongMenu. When the menu starts with
     * a delete or report entry, dialog index i maps to mUrlList.get(i - 1).
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    /**
     * Counts like requests sent from this screen. Cancels are not counted, and once it passes 2 a
     * further like is refused with a toast, so three likes are allowed.
     */
    private int mReqLikeCount = 0;
    /**
     * Like count shown in the header. refresh() reloads it from mTaginMsg.mLikeCount, and it moves
     * by one on each like or unlike success.
     */
    private int mLikeUsersCount = 0;
    /**
     * Set by refreshStamp and sent with each comment request.
     */
    private boolean mUseStamp = false;
    /**
     * Set once a comment request is sent. While set, the next thread load closes the input and
     * scrolls to the last row. It is cleared on CommentFail or after that scroll.
     */
    private boolean mIsAfrerWriteComment = false;
    /**
     * Set only during the first build in refresh(), and only when signed in and the message has an
     * object. The adapter compares comment authors with it, and it stays 0 otherwise.
     */
    private int mMyId = 0;
    /** 좋아요 리스트뽑는 용도 */
    private LikePopupMenu mLikePopup;
    /**
     * True when the header button asked for the like list before showing it. The success event
     * then opens the popup instead of appending to it.
     */
    private boolean mReadyLikePopup = false;
    /**
     * Taken from each like-list response and passed to the popup on show and on add.
     * likeBtnStateChange resets it to true.
     */
    private boolean mEndOfLikeList = true;

    /**
     * Labels of the dialog opened by the last long click.
     */
    private ArrayList<String> mLongMenu = new ArrayList<String>();
    /** 에브리핑에서 가져오는 메시지 */
    private TagInMessage mTaginMsg;
    /**
     * Taken from the intent and used as the id in every thread, like, comment and delete request.
     */
    private String mTaginId;

    // 코멘트 삭제할때 쓰임.
    private int mTargetIndex;

    /**
     * 화면에서 쓰이는 위젯들
     */
    // 메시지 1개에 대한 화면
    private TextView mPlaceStampTextView;
    private TextView mTimeStampTextView;

    private TextView mNickNameText;
    private TextView mContentsTextView;
    private DownloadImageView mTaginImgView;
    private ProfileImageView mProfileImgView;
    private ProfileImageView mStampImgView;
    private SlideAddrBar mAddrBar;
    /**
     * Hidden in refresh() when the message belongs to the current user.
     */
    private View mReportBtn;

    /** 아래로 당기면 메시지를 새로 받아옴 */
    private PullToRefreshBase.OnRefreshListener2 mRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh() {
            // reqThreadData(true) resets the offset and clears the list before requesting the
            // first page again.
            reqThreadData(true);
        }

        @Override
        public void onPullUpToRefresh() {
            // The mode set in initWidgets is pull-down only, so this just ends the refresh state.
            mListView.onRefreshComplete();
        }

    };


    /** 댓글 취소, 스탬프 버튼 */
    private View.OnClickListener mReplayBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel button closes the comment input. The stamp button opens the stamp list
            // for a result handled in onActivityResult.
            if(v.getId() == R.id.CnlBtn) {
                hideCmtLayout();
            }
            else if(v.getId() == R.id.StampBtn) {
                startStampListActivity();
            }
        }
    };

    private View.OnClickListener mImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mTaginMsg != null) {
                // Opens the profile of the message author, or the move-to-my-page dialog when it
                // is the current user.
                startUserObjectInfoActivity(mTaginMsg.mUser.mId);
            }
        }
    };

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v != null){
                int id = v.getId();
                // This chain handles the report button and the address bar ids. The separate chain
                // below handles reply, like and the more button.
                if(R.id.ReportBtn == id) {
                    reportTagin();
                }
                else if(R.id.FuncBtn == id || R.id.Slide_bar_main_frame == id) {
                    if(mTaginMsg != null && mTaginMsg.mObject != null) {
                        startNormalObjectInfoActivity(mTaginMsg.mObject.mId);
                    }
                }
                // The reply button works in stages: it asks non-signed-in users to log in, opens
                // the input when it is closed, and sends the comment when it is already open.
                if(R.id.ReplyBtn == id) {
                    if(!UserInfo.getInstance().isSignin()) {
                        showLoginDialog();
                    }
                    else if(!isCmtLayoutVisible()) {
                        showCmtLayout();
                    }
                    else {
                        writeComment();
                    }
                }
                else if(v.getId() == R.id.LikeBtn) {
                    if(!UserInfo.getInstance().isSignin()) {
                        showLoginDialog();
                    }
                    else if(mTaginMsg == null) {
                        ToastManager.getInstance().show(R.string.thread_network_error, Toast.LENGTH_LONG);
                        finish();
                    }
                    else if(mTaginMsg.mUser != null && UserInfo.getInstance().getUserId() == mTaginMsg.mUser.mId) {
                        ToastManager.getInstance().show(R.string.thread_cannot_like_yours, Toast.LENGTH_SHORT);
                    }
                    else if(mReqLikeCount > 2) {
                        ToastManager.getInstance().show(R.string.thread_like_count_limit, Toast.LENGTH_SHORT);
                    }
                    else {
                        // mLiked picks like or cancel. Only a like request raises mReqLikeCount.
                        if(mTaginMsg.mLiked) {
                            showIndicator();
                            NetworkManager.getInstance().reqLikeCancel(mNetworkListener, mTaginId, null);
                        }
                        else {
                            showIndicator();
                            NetworkManager.getInstance().reqLike(mNetworkListener, mTaginId, null);
                            mReqLikeCount++;
                        }
                    }
                }
                else if(v.getId() == 1000) {
                    reqThreadData(false);
                }
            }
        }
    };

    /**
     * 네트워크 이벤트를 받음
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser parser, int percent) {

        }

        @Override
        public void onNetworkEvent(String event, int extra, DataParser parser) {

            /// 메시지 얻어옮
            if(event == "GetThreadSuccess") {
                hideIndicator();
                // reqThreadData makes a new parser for each request, so this reads the result of
                // the latest one.
                mTaginMsg = mThreadParser.mTaginMsg; // Stored into activity member
                if(mTaginMsg != null) {
                    // setCommentList runs before refresh() so the adapter already holds the new
                    // rows. likeBtnStateChange also clears the cached like list, so the popup
                    // fetches it again.
                    setCommentList();
                    likeBtnStateChange();
                    // After a sent comment, closing the input also clears its text and hides the
                    // keyboard, so the comment does not stay in the box.
                    if(mIsAfrerWriteComment) {
                        // Runs before refresh(), which reads the same flag and clears it after the
                        // scroll.
                        hideCmtLayout();
                    }
                    refresh();
                    mListView.onRefreshComplete();
                }
                else {
                    ToastManager.getInstance().show(R.string.thread_network_error, Toast.LENGTH_LONG);
                    mListView.onRefreshComplete();
                    finish();
                }
            }
            else if(event == "GetThreadFail" && parser != mLikeListParser) {
                hideIndicator();
                if(NetworkManager.getInstance().getError().intValue() == 202) {
                    ToastManager.getInstance().show(R.string.thread_deleted_message, Toast.LENGTH_LONG);
                }
                else {
                    ToastManager.getInstance().show(R.string.thread_network_error, Toast.LENGTH_LONG);
                }
                mListView.onRefreshComplete();
                finish();
            }
            /// 좋아요 관련 이벤트
            else if(event == "LikeSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(getString(R.string.thread_like_success, UserInfo.getInstance().getVisibileName()), Toast.LENGTH_SHORT);
                // The pre-increment makes the header show the new total. Setting mLiked makes the
                // next tap send a cancel.
                mHeaderView.setLikeCount(++mLikeUsersCount);
                mTaginMsg.mLiked = true;
                likeBtnStateChange();
            }
            else if(event == "LikeFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_like_network_error, Toast.LENGTH_SHORT);
            }
            else if(event == "UnLikeSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(getString(R.string.thread_like_cancel_success, UserInfo.getInstance().getVisibileName()), Toast.LENGTH_SHORT);
                mHeaderView.setLikeCount(--mLikeUsersCount);
                mTaginMsg.mLiked = false;
                likeBtnStateChange();
            }
            else if(event == "UnLikeFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_like_network_error, Toast.LENGTH_SHORT);
            }

            ///Tagin 삭제 관련 이벤트

            else if(event == "DeleteTaginSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_delete_success, Toast.LENGTH_SHORT);
                // Sent before finish so other registered receivers of this action learn of the
                // delete.
                broadcastDeleteTaginToClient();
                finish();
            }
            else if(event == "DeleteTaginFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_delete_fail, Toast.LENGTH_SHORT);
            }

            /// 댓글 관련 이벤트
            else if(event == "DeleteCommentSuccess") {
                hideIndicator();
                // mTargetIndex was set by the comment long click that opened the dialog. Lowering
                // the offset keeps the next page aligned once the server list is one shorter.
                mCommentList.remove(mTargetIndex);
                mCommentOffset--;
                mAdapter.notifyDataSetChanged();
                updateMeTimeline();
            }
            else if(event == "DeleteCommentFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_delete_comment_fail, Toast.LENGTH_LONG);
            }
            else if(event == "CommentSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.comment_success, Toast.LENGTH_SHORT);
                updateMeTimeline();
                // Reloads from offset 0 so the new comment appears. mIsAfrerWriteComment is still
                // true, so the success branch closes the input and refresh() scrolls to the end.
                reqThreadData(true);
            }
            else if(event == "CommentFail") {
                hideIndicator();
                // Clearing the flag stops the next load from closing the input or scrolling. The
                // typed text stays, so the user can send it again.
                mIsAfrerWriteComment = false;
                ToastManager.getInstance().show(R.string.comment_network_fail, Toast.LENGTH_SHORT);
            }

            /// 스템프 가져오는 작업
            else if(event == "GetStampInfoSuccess") {
                // Caching the stamp in UserInfo lets checkStamp skip the request next time.
                UserInfo.getInstance().setStamp(mStampParser.mStamp);
                hideIndicator();
                refreshStamp();
            }
            else if(event == "GetStampInfoFail") {
                hideIndicator();
                // refreshStamp still runs, which hides the stamp when the parser holds none.
                refreshStamp();
            }

            ///좋아요 누른 사람 목록
            else if(event == "GetThreadLikeUsersSuccess") {
                // A null list means the like users were never loaded. The list is created on first
                // success.
                if(mLikeUserList == null) {
                    mLikeUserList = new ArrayList<LikeInfo>();
                }
                // setLikeList drops entries with no user first, because showLikePopup reads
                // info.mUser of each entry.
                setLikeList(mLikeListParser.mTaginMsg);
                mLikeUserList.addAll(mLikeListParser.mTaginMsg.mLikeUserList);
                mEndOfLikeList = mLikeListParser.mTaginMsg.mEndOfList;
                // The first load opens the popup with the whole list. Later pages, requested from
                // the popup's more item, are appended to the open popup.
                if(mReadyLikePopup) {
                    mReadyLikePopup = false;
                    showLikePopup();
                }
                else {
                    addLikeList(mLikeListParser.mTaginMsg.mLikeUserList);
                }
                hideIndicator();
            }
            else if(event == "GetThreadFail") {
                hideIndicator();
                mReadyLikePopup = false;
            }
        }
    };

    /**
     * 메시지를 롱클릭하면 삭제 메뉴와 콘텐츠의 링크를 보여준다.
     */
    private View.OnLongClickListener mTaginLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A user id of 0 means not signed in, and then no menu is built.
            if(UserInfo.getInstance().getUserId() != 0) {
                TagInMessage msg = mTaginMsg;
                mUrlList.clear();
                mLongMenu.clear();
                // For the author the first item is delete. The dialog therefore treats index 0 as
                // delete and shifts link indexes by one.
                if(mTaginMsg.mUser != null && mTaginMsg.mUser.mId == UserInfo.getInstance().getUserId()) {
                    mLongMenu.add(getString(R.string.common_delete));
                }
                if(msg.mContent != null) {
                    String tmpStr;
                    ArrayList<String> urls = StringUtil.pullLinks(msg.mContent);
                    for (String ori : urls) {
                        tmpStr = ori;
                        if(tmpStr.startsWith("http://")) {
                            tmpStr = tmpStr.substring("http://".length(), tmpStr.length());
                        }
                        mLongMenu.add(tmpStr);
                        mUrlList.add(ori);
                    }
                }
                // With no delete entry and no links there is nothing to offer, so no dialog opens.
                if(mLongMenu.size() > 0) {
                    showDialog(DIALOG_TAGIN_LONG_CLICK);
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already called finish, nothing else is set up.
        if(isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        // Resize keeps the comment input above the keyboard, and the hidden state keeps the
        // keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mTaginId = intent.getStringExtra(EXTRA_TAGIN_ID);
        // 태깅 id가 없으면 종료
        if(mTaginId == null) {
            finish();
        }
        else {
            setContentView(R.layout.thread_activity_layout);
            // 받을 이벤트 등록
            IntentFilter filter = new IntentFilter();
            // The same action that broadcastDeleteTaginToClient sends, so a delete from any screen
            // reaches mTaginReceiver.
            filter.addAction("com.obrara.ovjet.action.deletetagintoclient");
            registerAppReceiver(mTaginReceiver, filter);
            // onDestroy unregisters only when this flag is set.
            isRegstedTaginReceiver = true;
            initWidgets();
            // 스템프 얻어옮
            checkStamp();
            // Both the stamp request and the thread request show the indicator, and each success
            // or failure hides it.
            reqThreadData(true);
        }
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
     * 에브리핑을 받아온다.
     * 
     * @param isRefresh
     *            처음부터 새로 받아올지 아니면 이전 댓글을 더 받아올지
     */
    private void reqThreadData(boolean isRefresh) {
        // A refresh clears the list before the request, so the adapter is told its count dropped
        // to 0 before the new page arrives.
        showIndicator();
        if(isRefresh) {
            mCommentOffset = 0; // 새로고침은 메시지를 새로 받아오는거기 때문에 넣어함
            if(mCommentList != null){
                mCommentList.clear();
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        // A fresh parser per request, read back from mThreadParser in the GetThreadSuccess branch.
        mThreadParser = new ThreadParser();
        NetworkManager.getInstance().reqGetThread(mNetworkListener, mTaginId, mCommentOffset, REQ_COMMENT_COUNT, mThreadParser);
    }

    /**
     * 좋아요 누른사람을 얻어옮
     */
    private void reqLikeListData() {
        showIndicator();
        mLikeListParser = new ThreadParser();
        // The offset is the number of like users already held. For example, it is 20 after one
        // page, so the next request asks for entries from 20 onward.
        int likeListOffset = 0;
        if(mLikeUserList != null) {
            likeListOffset = mLikeUserList.size();
        }
        NetworkManager.getInstance().reqGetThreadLikeUsrs(mNetworkListener, mTaginId, likeListOffset, REQ_LIKE_LIST_COUNT, mLikeListParser);
    }

    private void checkStamp() {
        // A stamp cached in UserInfo is reused without a request. Otherwise the GetStampInfo
        // events call refreshStamp.
        if(UserInfo.getInstance().getStamp() == null) {
            showIndicator();
            NetworkManager.getInstance().reqGetStampInfo(mNetworkListener, mStampParser);
        }
        else {
            mStampParser.mStamp = UserInfo.getInstance().getStamp();
            refreshStamp();
        }
    }

    private void refreshStamp() {
        // A stamp with id 0 counts as no stamp. The image is hidden and comments are sent without
        // one.
        if(mStampParser.mStamp != null && mStampParser.mStamp.mId != 0) {
            mStampImageView.setVisibility(View.VISIBLE);
            mStampImageView.setImageUrl(mStampParser.mStamp.mImage, 4);
            mUseStamp = true;
            mStampBtn.setSelected(true);
        }
        else {
            mStampImageView.setVisibility(View.GONE);
            mUseStamp = false;
            mStampBtn.setSelected(false);
        }
    }

    /**
     * 화면의 위젯들을 찾아서 이벤트 리스너를 붙여준다.
     */
    private void initWidgets() {
        // 에브리핑 씸
        findViewById(R.id.ReplyBtn).setOnClickListener(mBtnClickListener);
        // 에브리핑 취소...
        findViewById(R.id.CnlBtn).setOnClickListener(mReplayBtnListener);
        // 에브리핑에 스탬프 붙이기
        mStampBtn = findViewById(R.id.StampBtn);
        mStampBtn.setOnClickListener(mReplayBtnListener);
        // 좋아요 버튼
        mLikeBtn = (ViewGroup) findViewById(R.id.LikeBtn);
        mLikeBtn.setOnClickListener(mBtnClickListener);

        // 야래는 에브리핑 달때 변경하는 위이젯...
        mCommentLayout = (ViewGroup) findViewById(R.id.CommentLayout);
        mCommentLayoutBg = findViewById(R.id.CommentLayoutBg);
        mContentCount = (TextView) findViewById(R.id.InputCount);
        mContent = (EditText) findViewById(R.id.InputTextView);
        mContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 12 typed characters show "12 / 150". writeComment checks the same
                // 150 limit after trimming, while this counter counts the untrimmed text.
                mCountSb = new StringBuffer().append(s.length()).append(" / ").append(150);
                mContentCount.setText(mCountSb);
            }
        });
        mListView = (PullToRefreshNaviListView) findViewById(R.id.ListView);
        // Only pull-down refresh is enabled. Older comments come from the more button instead of
        // pulling up.
        mListView.setDisableScrollingWhileRefreshing(false);
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);                                      // 새로고침만
        mListView.setOnRefreshListener(mRefreshListener);

        mActualListView = mListView.getRefreshableView();
        mActualListView.setNaviView();

        mHeaderView = (HeaderView) findViewById(R.id.Header);
        mHeaderView.setOnButtonListener(mHeaderListener);
        mAddrBar = (SlideAddrBar) findViewById(R.id.AddrBar);
        mAddrBar.setBtnListener(mBtnClickListener);

        mStampImageView = (DownloadImageView) findViewById(R.id.StampImageView);
    }

    @Override
    protected void onDestroy() {
        // Releases the bitmap of the message image in the list header. The header exists only
        // after a successful load.
        if(mListHeader != null) {
            DownloadImageView imageView = (DownloadImageView) mListHeader.findViewById(R.id.Image);
            imageView.releaseBitmap();
        }
        if(isRegstedTaginReceiver) {
            unregisterReceiver(mTaginReceiver);
        }
        // Drops pending requests for this listener so no event arrives after the activity is gone.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TAGIN_DELETE:
                // Asks for confirmation before deleting the message. OK sends the delete request,
                // and the outcome arrives as DeleteTaginSuccess or DeleteTaginFail.
                dialog = new CustomAlertDialogBuilder(this, DIALOG_TAGIN_DELETE).setTitle(R.string.common_notice).setMessage(R.string.thread_confirm_delete).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_TAGIN_DELETE);
                        reqDeleteTagin(mTaginId);
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_TAGIN_DELETE);
                    }
                }).create();
                break;
            // 메시지 롱클릭: 내 메시지면 삭제, 아니면 콘텐츠에서 추출한 링크 열기
            case DIALOG_TAGIN_LONG_CLICK:
                // Copies the labels into a new list before passing them to the builder.
                ArrayList<String> list = new ArrayList<String>();
                if(mLongMenu != null) {
                    for (String str : mLongMenu) {
                        list.add(str);
                    }
                }
                dialog = new CustomAlertDialogBuilder(this, DIALOG_TAGIN_LONG_CLICK).setTitle(R.string.common_notice).setButtonArray(list, new CustomAlertDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClickButton(Dialog d, int index) {
                        TagInMessage msg = mTaginMsg;
                        // The author's menu starts with delete, so links are at index - 1. Other
                        // users' menus contain only links. For example, the author's index 2 opens
                        // mUrlList.get(1).
                        if(msg.mUser.mId == UserInfo.getInstance().getUserId()) {
                            if(index == 0) {
                                showDialog(DIALOG_TAGIN_DELETE);
                            }
                            else {
                                String url = mUrlList.get(index - 1);
                                LinkUtil.openUrl(ThreadActivity.this, url);
                            }
                        }
                        else {
                            String url = mUrlList.get(index);
                            LinkUtil.openUrl(ThreadActivity.this, url);
                        }
                        removeDialog(DIALOG_TAGIN_LONG_CLICK);
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_TAGIN_LONG_CLICK);
                    }
                }).create();
                break;
            // 댓글 롱클릭: 첫 항목은 삭제 또는 신고, 나머지는 콘텐츠에서 추출한 링크 열기
            case DIALOG_COMMENT_LONG_CLICK:
                ArrayList<String> cmntList = new ArrayList<String>();
                if(mLongMenu != null) {
                    for (String str : mLongMenu) {
                        cmntList.add(str);
                    }
                }
                dialog = new CustomAlertDialogBuilder(this, DIALOG_COMMENT_LONG_CLICK).setTitle(R.string.common_notice).setButtonArray(cmntList, new CustomAlertDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClickButton(Dialog d, int index) {
                        // Index 0 is delete for the comment's author and report for anyone else.
                        // The comment is found through mTargetIndex, set by the long click.
                        if(index == 0) {
                            TaginComment cmnt = mCommentList.get(mTargetIndex);
                            if(cmnt.mUser.mId == UserInfo.getInstance().getUserId()) {
                                reqDeleteComment(cmnt.mId);
                            }
                            else {
                                reportComment(cmnt);
                            }
                        }
                        else {
                            String url = mUrlList.get(index - 1);
                            LinkUtil.openUrl(ThreadActivity.this, url);
                        }
                        removeDialog(DIALOG_COMMENT_LONG_CLICK);
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_COMMENT_LONG_CLICK);
                    }
                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private void refresh() {
        // mListHeader is null until the first successful load. The headers, adapter and message
        // view are built once here, with the header views added before setAdapter.
        if(mListHeader == null) {
            mAdapter = new ThreadAdapter();
            mListHeader = createOriginalMsgView();
            mBeforeMoreBtn = createListBeforeMoreButton();
            mBeforeMoreBtn.setOnClickListener(mBtnClickListener);

            // 상단에 dummy를 넣어 일정거리를 띄어준다
            mActualListView.addHeaderView(ViewUtil.createListDummyView(getApplicationContext(), 40, false));
            mActualListView.addHeaderView(mListHeader);                                                         // 메시지

            mActualListView.addHeaderView(mBeforeMoreBtn);
            mActualListView.setAdapter(mAdapter);

            mActionList.addAll(mTaginMsg.getActions(this, true));
            // The address bar and message view are filled only when the message has an object.
            if(mTaginMsg.mObject != null) {
                ObjectBriefInfo objInfo = mTaginMsg.mObject;
                ObjectBriefInfo userInfo = mTaginMsg.mUser;
                setAddrBarText(objInfo);
                if(UserInfo.getInstance().isSignin())
                    mMyId = UserInfo.getInstance().getUserId();
                // calculate distance before refresh place text
                GeoUtils.fillDistance(mTaginMsg.mObject);
                mPlaceStampTextView.setText(PlaceUtil.getPlaceStringWithEtcString(mTaginMsg.mTag, objInfo, null,false));
                mTimeStampTextView.setText(DateUtil.getDateStringFromNow(getResources(),mTaginMsg.mCreateTime));
                mNickNameText.setText(userInfo.getVisualName());
                mContentsTextView.setText(mTaginMsg.mContent);
                mTaginImgView.setImageUrl(mTaginMsg.mImage, 3);
                mTaginImgView.setStretchable(2);
                mProfileImgView.setImageUrl(userInfo.getDefaultImageIndex(), userInfo.getImageUrl());
                // The stamp image is hidden when the message has no stamp URL or an empty one.
                if(mTaginMsg.mStampImage != null && mTaginMsg.mStampImage.length() > 0) {
                    mStampImgView.setImageUrl(mTaginMsg.mStampImage);
                } else {
                    mStampImgView.setVisibility(View.GONE);
                }
                mListHeader.setOnLongClickListener(mTaginLongClickListener);
            }
        }
        else {
            // Later loads only notify the adapter, because headers and the message view already
            // exist.
            mAdapter.notifyDataSetChanged();
            // 댓글을 쓴 뒤에는 마지막 댓글로 이동
            if(mIsAfrerWriteComment) {
                mIsAfrerWriteComment = false;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mActualListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The last comment row is the header count plus the comment count
                            // minus one. For example, 3 headers and 5 comments give position 7.
                            // The short delay lets the list lay out the new rows first.
                            mActualListView.setSelectionFromTop( mActualListView.getHeaderViewsCount() + mAdapter.getCount() - 1, 0);
                        }
                    }, 10);
                }
            }
        }
        // The more button is shown only while the server reports more comments.
        if(mTaginMsg.mEndOfList) {
            hideBeforMoreBtn();
        }
        else {
            showBefoerMoreBtn();
        }
        // Each load takes the like count from the server, replacing the local count kept by like
        // and unlike.
        mLikeUsersCount = mTaginMsg.mLikeCount;
        mHeaderView.setLikeCount(mLikeUsersCount);

        // 내 메시지면 신고 버튼을 숨김
        if(UserInfo.getInstance().isItMe(mTaginMsg.mUser.mId)){
            mReportBtn.setVisibility(View.GONE);
        }
    }

    private void showBefoerMoreBtn() {
        if(mBeforeMoreBtn != null) {
            // Shown at 50dp scaled by screen density. Hiding only shrinks it to 1 pixel, so it
            // stays a header and the header count does not change.
            mBeforeMoreBtn.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        }
    }

    private void hideBeforMoreBtn() {
        if(mBeforeMoreBtn != null) {
            mBeforeMoreBtn.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
        }
    }

    private void setAddrBarText(ObjectBriefInfo info) {
        // Star objects get a fixed category icon, and other objects use their own category image.
        if(info.isStar()) {
            mAddrBar.setStar(true);
            mAddrBar.setIcon(R.drawable.category_icon_58);
        }
        else {
            mAddrBar.setStar(false);
            mAddrBar.setIcon(info.category_image);
        }
        mAddrBar.setText(info.getVisualName());
    }

    /**
     * 더보기 버튼을 만들기 위함
     */
    private ViewGroup createListBeforeMoreButton() {
        LayoutInflater inflater = LayoutInflater.from(ThreadActivity.this);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.before_more_btn_layout, mActualListView, false);
        // The click listener matches this id to load older comments.
        v.setId(1000);
        return v;
    }

    /**
     * 메시지 하나에 대한 화면
     * 
     * @return 메시지 레이아웃 ...
     */
    private ViewGroup createOriginalMsgView() {
        LayoutInflater inflater = LayoutInflater.from(ThreadActivity.this);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.simple_msg_layout, mActualListView, false);
        // Creating the view also stores its child widgets in fields, which refresh() fills once
        // the message arrives.
        v.setId(10);
        mProfileImgView = (ProfileImageView) v.findViewById(R.id.ProfileImg);
        mProfileImgView.setOnClickListener(mImageListener);
        // 스탬프 이미지
        mStampImgView = (ProfileImageView) v.findViewById(R.id.StampImg);
        mNickNameText = (TextView) v.findViewById(R.id.NickName);
        mTimeStampTextView = (TextView) v.findViewById(R.id.TimeStamp);
        mPlaceStampTextView = (TextView) v.findViewById(R.id.PlaceStamp);
        mContentsTextView = (TextView) v.findViewById(R.id.Contents);
        mTaginImgView = (DownloadImageView) v.findViewById(R.id.Image);
        // 신고하기 버튼
        mReportBtn = v.findViewById(R.id.ReportBtn);
        mReportBtn.setOnClickListener(mBtnClickListener);
        return v;
    }

    /**
     * 스탬프 목록에서 고른 스탬프를 받아온다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen stamp replaces the current one and is used for the next comment. Other
        // results only go to the base class.
        if(requestCode == ACTIVITY_STAMP && resultCode == RESULT_OK) {
            Stamp s = (Stamp) data.getParcelableExtra("ExtraStamp");
            mStampParser.mStamp = s;
            refreshStamp();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 나의 정보(entimeline)을 업데이트 해주기 위함
     */
    private void updateMeTimeline() {
        // Sent after a comment is added or deleted, so screens listening for this action can
        // reload.
        Intent intent = new Intent("com.obrara.ovjet.action.refreshmetimedata");
        Global.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 현재 코멘트 목록을 받아와서 메시지 안에 넣는다.
     */
    private void setCommentList() {
        // The offset grows by the page size. The first page fills the empty list, and each further
        // page is inserted at the front, ahead of the comments already shown. For example, 20 then
        // 20 more give 40 rows and an offset of 40.
        if(mTaginMsg != null && mTaginMsg.mCommentList != null && mTaginMsg.mCommentList.size() > 0) {
            mCommentOffset += mTaginMsg.mCommentList.size();
            if(mCommentList == null){
                mCommentList = new ArrayList<TaginComment>();
            }
            if(mCommentList.size() > 0) {
                mCommentList.addAll(0, mTaginMsg.mCommentList);
            }
            else {
                mCommentList.addAll(mTaginMsg.mCommentList);
            }
        }
    }

    /**
     * Walks backward so removing an entry does not shift the indexes still to be visited.
     */
    private void setLikeList(TagInMessage msg) {
        LikeInfo likeInfo;
        int size = msg.mLikeUserList.size();
        for (int i = size -1; i >= 0; i--) {
            likeInfo = msg.mLikeUserList.get(i);
            if(likeInfo.mUser == null) {
                msg.mLikeUserList.remove(i);
            }
        }
    }

    /**
     * 태깅 삭제를 전파해준다.
     */
    private void broadcastDeleteTaginToClient(){
        // Carries the message id under "ExtraTaginId", which mTaginReceiver compares with the
        // message it shows.
        Intent intent = new Intent("com.obrara.ovjet.action.deletetagintoclient");

        intent.putExtra("ExtraTaginId", mTaginId);
        sendBroadcast(intent);
    }

    /**
     * Tagin delete broadcast receiver
     */
    private boolean isRegstedTaginReceiver = false;
    /**
     * Finishes this screen when the broadcast names the shown message, compared without regard to
     * case.
     */
    private BroadcastReceiver mTaginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.obrara.ovjet.action.deletetagintoclient")) {
                String id= intent.getStringExtra("ExtraTaginId");
                if(id.equalsIgnoreCase(mTaginMsg.mId)){
                    finish();
                }
            }
        }
    };


    /**
     * 좋아요 상태인지 확인해서 버튼 텍스트를 변경해준다.
     */
    private void likeBtnStateChange() {
        // Also clears the cached like users and sets the end flag, so the next header tap loads
        // the list again from offset 0.
        if(mTaginMsg != null && mTaginMsg.mLiked) {
            ((FTextView) findViewById(R.id.LikeBtnText)).setText(R.string.thread_vote_cancel);
        }
        else {
            ((FTextView) findViewById(R.id.LikeBtnText)).setText(R.string.thread_vote);
        }
        if(mLikeUserList != null) {
            mLikeUserList.clear();
            mEndOfLikeList = true;
        }
    }

    private void reportTagin() {
        // Sends a new message object holding only the author, content and id.
        Intent intent = new Intent(this, TaginReportActivity.class);
        TagInMessage tm = new TagInMessage();
        tm.mUser = mTaginMsg.mUser;
        tm.mContent = mTaginMsg.mContent;
        tm.mId = mTaginMsg.mId;
        intent.putExtra("ExtraTagin", tm);
        startActivity(intent);
    }

    private void reportComment(TaginComment cmnt) {
        // The comment is passed as a whole under "ExtraComment".
        Intent intent = new Intent(this, TaginReportActivity.class);
        intent.putExtra("ExtraComment", cmnt);
        startActivity(intent);
    }

    /**
     * 태깅 삭제 네트워크 부분
     * 
     * @param taginId
     */
    private void reqDeleteTagin(String taginId) {
        // The result arrives as DeleteTaginSuccess or DeleteTaginFail in mNetworkListener.
        showIndicator();
        NetworkManager.getInstance().reqDeleteTagin(mNetworkListener, taginId, null);
    }

    /**
     * 코멘트 삭제 네트워크 부분
     * 
     * @param cmntId
     */
    private void reqDeleteComment(String cmntId) {
        // On success the row at mTargetIndex is removed locally, and the list is not reloaded.
        showIndicator();
        NetworkManager.getInstance().reqDeleteComment(mNetworkListener, cmntId, null);
    }

    /**
     * 스크롤 방향에 따라 주소바를 보이거나 숨김
     */
    ReportingListView.OnReportingListener mScrollReportingListener = new ReportingListView.OnReportingListener() {
        @Override
        public void onScrollMoveDown() {
            if(mAddrBar != null){
                mAddrBar.show();
            }
        }

        @Override
        public void onScrollMoveUp() {
            if(mAddrBar != null){
                mAddrBar.hide();
            }
        }
    };

    /**
     * 여기서 헤더 비거의 이벤트를 받는다.
     */
    HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

        @Override
        public void onRightButtonClick(HeaderView view) {

            // Closes the comment input before the like popup appears.
            hideCmtLayout();
            // 받아온 좋아요리스트가 있으면 팝업 해주는거고 아니면 먼저 받아온다
            if(mLikeUserList != null && mLikeUserList.size() > 0) {
                showLikePopup();
            }
            else {
                reqLikeListData();
                mReadyLikePopup = true;
            }

        }

        @Override
        public void onLeftButtonClick(HeaderView view) {
            finish();
        }
    };

    /**
     * popup menu의 이벤트 받기 좋아요를 눌렀을때~
     */
    private LikePopupMenu.OnItemSelectedListener mPopupSelListener = new LikePopupMenu.OnItemSelectedListener() {

        @Override
        public void onItemSelected(LikeMenuItem item) {
            // The item id is the user id given to mLikePopup.add in showLikePopup.
            startUserObjectInfoActivity(item.getItemId());
        }

        @Override
        public void onMoreSelected() {
            // Fetches the next page. The offset is the number already loaded, and the success
            // branch appends the page to the open popup.
            reqLikeListData();
        }
    };

    /**
     * 좋아요 누른 사람 팝업메뉴를 보여준다.
     */
    private void showLikePopup() {
        // A new popup is built from the cached list each time. It is shown only when the list has
        // entries.
        mLikePopup = new LikePopupMenu(this);
        mLikePopup.setOnItemSelectedListener(mPopupSelListener);
        ArrayList<LikeInfo> userList = mLikeUserList;
        if(userList != null && userList.size() > 0) {
            LikeMenuItem item;
            for (LikeInfo info : userList) {
                item = mLikePopup.add(info.mUser.mId, info.mUser.getVisualName());
                item.setImgUrl(info.mUser.getImageUrl() , info.mUser.getDefaultImageIndex());
            }
            mLikePopup.show(null, mEndOfLikeList);
        }
    }

    /**
     * 팝업이 떠 있으면 더 받아온 좋아요 누른 사람을 추가한다.
     * 
     * @param userList
     */
    private void addLikeList(ArrayList<LikeInfo> userList) {
        // More users are added only while the popup is still open. Otherwise they stay in
        // mLikeUserList for the next popup.
        if(mLikePopup != null && mLikePopup.isPopupShowing()) {
            mLikePopup.addItemList(userList, mEndOfLikeList);
        }
    }

    /**
     * Input is trimmed before the checks. For example, "  hi  " is sent as "hi", and blank input
     * shows the enter-content toast.
     */
    private void writeComment() {
        if(mContent != null) {
            String content = mContent.getText().toString().trim();
            if(content.length() > 150) {
                ToastManager.getInstance().show(R.string.comment_input_limit, Toast.LENGTH_SHORT);
            }
            else if(content.length() == 0) {
                ToastManager.getInstance().show(R.string.comment_input_content, Toast.LENGTH_SHORT);
            }
            else if(content.length() != 0) {
                showIndicator();
                NetworkManager.getInstance().reqComment(mNetworkListener, mTaginId, content, mUseStamp, "Android", mCommentParser);
                // Set after sending, so CommentSuccess reloads and closes the input, while
                // CommentFail clears it.
                mIsAfrerWriteComment = true;
            }
        }
    }

    /**
     * The like button is hidden while the input is open.
     */
    private void showCmtLayout() {
        if(mCommentLayout != null && mCommentLayoutBg != null) {
            mCommentLayout.setVisibility(View.VISIBLE);
            mCommentLayoutBg.setVisibility(View.VISIBLE);
            if(mLikeBtn != null) {
                mLikeBtn.setVisibility(View.GONE);
            }
        }
    }

    private void hideCmtLayout() {
        // Acts only when the input is visible. It clears the text, hides the keyboard, closes the
        // input and brings back the like button.
        if(mCommentLayout != null && mCommentLayoutBg != null && mCommentLayout.getVisibility() == View.VISIBLE) {
            mContent.setText("");
            hideKeyboard();
            mCommentLayout.setVisibility(View.GONE);
            mCommentLayoutBg.setVisibility(View.GONE);
            if(mLikeBtn != null) {
                mLikeBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideKeyboard() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
    }

    private boolean isCmtLayoutVisible() {
        // Any state other than GONE counts as open, including INVISIBLE.
        return mCommentLayout != null && mCommentLayout.getVisibility() != View.GONE;
    }

    /**
     * 댓글창이 열려있으면 닫는다.
     */
    @Override
    public void onBackPressed() {
        // Back closes an open comment input first. Only a second back leaves the screen.
        if(isCmtLayoutVisible())
            hideCmtLayout();
        else
            super.onBackPressed();
    }

    /***** start activity methods. ***/
    private void startStampListActivity() {
        Intent intent = new Intent(getApplicationContext(), StampListActivity.class);
        startActivityForResult(intent, ACTIVITY_STAMP);
    }

    /**
     * Opens the object page with type "object" and the object id.
     */
    private void startNormalObjectInfoActivity(int objId) {
        Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
        intent.putExtra("ExtraObjType", "object");
        intent.putExtra("ExtraObjId", objId);
        startActivity(intent);
    }
    
    private void startUserObjectInfoActivity(int userId) {
        // The current user's own id opens the move-to-my-page dialog instead of a profile page.
        if(UserInfo.getInstance().isItMe(userId)){
            showMoveMePageDialog();
        } else {
            Intent intent = new Intent(this, ObjectInfoActivity.class);
            intent.putExtra("ExtraObjType", "user");
            intent.putExtra("ExtraObjId", userId);
            startActivity(intent);
        }

    }

    /***** end activity methods. ***/


    /**
     * 댓글 목록 어댑터
     */
    private class ThreadAdapter extends BaseAdapter {
        /**
         * 각 셀을 객체로 갖고 있음(getView때문에)
         */
        private final class ViewHolder {
            /**
             * Holds one row's views so getView can reuse a row without looking its children up
             * again.
             */
            public ViewGroup commentBg;
            public ProfileImageView icon;
            public ProfileImageView iconMe;
            public TextView nickname;
            public TextView content;
            public TextView time;
            public DownloadImageView stamp;
            public DownloadImageView stampMe;
            /** 롱클릭하면 해당 댓글의 위치를 알아야 하기 때문에 필요한 식별자 */
            public int index;
            /**
             * Not read anywhere in the adapter shown.
             */
            ProfileImageView viewes[] = new ProfileImageView[4];
        }

        private LayoutInflater mInflater = LayoutInflater.from(ThreadActivity.this);

        /**
         * 프로필을 클릭하면 해당 사용자 정보 화면으로 이동
         */
        public View.OnClickListener mProfileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the user id. Hidden or empty icons are tagged 0, so clicks on them
                // do nothing.
                if(v.getTag() != null) {
                    int id = (Integer) v.getTag();
                    if(id > 0) {
                        startUserObjectInfoActivity(id);
                    }
                }
            }
        };

        private View.OnLongClickListener mCommentLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(UserInfo.getInstance().getUserId() != 0) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // Signed-in users only. The index check skips rows whose position is no longer
                    // in the list.
                    if(holder != null && mCommentList != null && mCommentList.size() > holder.index) {
                        TaginComment comment = mCommentList.get(holder.index);
                        mUrlList.clear();
                        mLongMenu.clear();
                        if(comment.mUser != null) {
                            if(comment.mUser.mId == UserInfo.getInstance().getUserId()) {
                                mLongMenu.add(getString(R.string.common_delete));
                            }
                            else {
                                mLongMenu.add(getString(R.string.common_report));
                            }
                        }
                        if(comment.mComment != null) {
                            String tmpStr;
                            ArrayList<String> urls = StringUtil.pullLinks(comment.mComment);
                            for (String ori : urls) {
                                tmpStr = ori;
                                if(tmpStr.startsWith("http://")) {
                                    tmpStr = tmpStr.substring("http://".length(), tmpStr.length());
                                }
                                // Comment menu labels are cut to 15 characters, while the message
                                // menu is not. For example, a 20-character address shows its first
                                // 15 characters.
                                if(tmpStr.length() > 15) {
                                    tmpStr = tmpStr.substring(0, 15);
                                }
                                mLongMenu.add(tmpStr);
                                mUrlList.add(ori);
                            }
                        }
                        // Stored for the dialog and for DeleteCommentSuccess, which removes this
                        // row.
                        mTargetIndex = holder.index;
                        showDialog(DIALOG_COMMENT_LONG_CLICK);
                    }
                }
                return true;
            }
        };

        public ThreadAdapter() { }

        @Override
        public int getCount() {
            // The comment count, without the three header views.
            return mCommentList != null ? mCommentList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read mCommentList by position directly, so no item or id is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TaginComment comment = mCommentList.get(position);
            // Id 100 marks rows inflated here, and only those are reused. Any other recycled view
            // is replaced with a new inflated row.
            if(convertView != null && convertView.getId() == 100) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = mInflater.inflate(R.layout.comment_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.commentBg = (ViewGroup) convertView.findViewById(R.id.CommentBg);
                holder.icon = (ProfileImageView) convertView.findViewById(R.id.Icon);
                holder.iconMe = (ProfileImageView) convertView.findViewById(R.id.IconMe);
                holder.nickname = (TextView) convertView.findViewById(R.id.NickName);
                holder.content = (TextView) convertView.findViewById(R.id.Content);
                holder.time = (TextView) convertView.findViewById(R.id.Time);
                holder.stamp = (DownloadImageView) convertView.findViewById(R.id.Stamp);
                holder.stampMe = (DownloadImageView) convertView.findViewById(R.id.StampMe);
                convertView.setTag(holder);
                convertView.setId(100);
                // The long click reads the ViewHolder from the tag to find the comment's position.
                convertView.setOnLongClickListener(mCommentLongClickListener); // tag를 얻어오기
                                                                                // 위해서
            }

            final int MARGIN_SIZE_COMMENT = 40;
            if(comment.mUser != null) {
                // Own comments get the dark background, a 40dp left margin, right alignment and
                // the right-side icon. Other users get the white background, a right margin, left
                // alignment and the left-side icon.
                if(comment.mUser.mId == mMyId) {
                    // 내가 쓴 코멘트 -> 내가 작성한 코멘트 배경
                    holder.commentBg.setBackgroundResource(R.drawable.i_comment_dark_bg);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.commentBg.getLayoutParams();
                    int pixel = DensityUtil.densityToPixel(getResources(), MARGIN_SIZE_COMMENT);
                    p.setMargins(pixel, 0, 0, 0);
                    holder.iconMe.setImageUrl(comment.mUser.getDefaultImageIndex(), comment.mUser.getImageUrl());
                    holder.iconMe.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);

                    holder.time.setGravity(Gravity.RIGHT);
                    holder.nickname.setGravity(Gravity.RIGHT);
                    holder.content.setGravity(Gravity.RIGHT);
                    // Only the visible side keeps a user id tag, so a click on a hidden icon is
                    // ignored.
                    holder.icon.setTag(0);
                    holder.stamp.setTag(0);
                    holder.stampMe.setTag(mMyId);
                    holder.iconMe.setTag(mMyId);
                }
                else {
                    holder.commentBg.setBackgroundResource(R.drawable.i_comment_white_bg);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.commentBg.getLayoutParams();
                    int pixel = DensityUtil.densityToPixel(getResources(), MARGIN_SIZE_COMMENT);
                    p.setMargins(0, 0, pixel, 0);
                    holder.icon.setImageUrl(comment.mUser.getDefaultImageIndex(), comment.mUser.getImageUrl());
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.iconMe.setVisibility(View.GONE);
                    holder.time.setGravity(Gravity.LEFT);
                    holder.nickname.setGravity(Gravity.LEFT);
                    holder.content.setGravity(Gravity.LEFT);
                    holder.icon.setTag(comment.mUser.mId);
                    holder.stamp.setTag(comment.mUser.mId);
                    holder.iconMe.setTag(0);
                    holder.stampMe.setTag(0);
                }
                holder.nickname.setText(comment.mUser.getVisualName());
                // setObject always receives the comment author, even when iconMe is the visible
                // icon.
                holder.icon.setObject(comment.mUser.mType, comment.mUser.mId);
            }
            else {
                // A comment with no user clears both icons and tags them 0, so a recycled row
                // shows no earlier author.
                holder.icon.setImageUrl(null);
                holder.icon.setText("");
                holder.icon.setObject(null, 0);
                holder.iconMe.setImageUrl(null);
                holder.iconMe.setText("");
                holder.iconMe.setObject(null, 0);
                holder.icon.setTag(0);
                holder.stamp.setTag(0);
                holder.iconMe.setTag(0);
                holder.stampMe.setTag(0);
            }
            holder.stamp.setOnClickListener(mProfileClickListener);
            holder.icon.setOnClickListener(mProfileClickListener);
            holder.stampMe.setOnClickListener(mProfileClickListener);
            holder.iconMe.setOnClickListener(mProfileClickListener);
            holder.content.setText(comment.mComment);
            holder.time.setText(DateUtil.getDateStringFromNow(getResources(),comment.mDate));
            // The stamp is drawn on the author's side. A comment with no stamp hides both stamp
            // views.
            if(comment.mStampImage != null) {
                if(comment.mUser != null && comment.mUser.mId == mMyId) {
                    holder.stampMe.setImageUrl(comment.mStampImage, 2);
                    holder.stampMe.setVisibility(View.VISIBLE);
                    holder.stamp.setVisibility(View.GONE);
                }
                else {
                    holder.stamp.setImageUrl(comment.mStampImage, 2);
                    holder.stamp.setVisibility(View.VISIBLE);
                    holder.stampMe.setVisibility(View.GONE);
                }
            }
            else {
                holder.stamp.setVisibility(View.GONE);
                holder.stampMe.setVisibility(View.GONE);
            }
            // Refreshed on every bind, because the row may be reused for another position.
            holder.index = position;
            return convertView;
        }
    }
}
