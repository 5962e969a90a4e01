/*
 * Shows the signed-in user's own profile header above a paged, pull-to-refresh timeline, with a
 * floating date "thumb" that follows scrolling. On each activation it reads the friend-data
 * preference, requests settings and user info, and registers a broadcast receiver that
 * deactivation removes again. The network listener chains the work: a user-info success fills the
 * header and, if the timeline is stale, restarts it, and each timeline page is requested from the
 * last received seconds value in pages of 20. The staleness flags mSettingRetry, mIsUpdateMeInfo
 * and mIsUpdateTimeline are raised by login, pull-down and broadcasts and cleared on success, so a
 * reactivation refetches only what is marked. Deleting a tag-in runs through a confirm dialog, a
 * server request, local removal and a broadcast.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshListView;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.TimeLineListViewAdapter;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.ObjectService;
import com.obrara.ovjet.data.TimelineInfo;
import com.obrara.ovjet.data.TimelineItem;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.ObjectInfoParser;
import com.obrara.ovjet.parser.SettingParser;
import com.obrara.ovjet.parser.TimelineAtMeListParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.DetailImageLayout;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.ListNaviView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.VariableImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TabMeActivity extends BaseActivity {

    public static final String TAG = TabMeActivity.class.getSimpleName();
    /**
     * Page size sent with every timeline request, both for a refresh and for the "more" footer.
     */
    private static final int TIMELINE_REQ_ITEM_COUNT = 20;
    /**
     * Request code whose result reloads user info only when the editor returns RESULT_OK.
     */
    public static final int REQ_CODE_ACTIVITY_EDIT_PROFILE = 1;
    /**
     * Request code whose return reloads user info only when mIsUpdateMeInfo is still set.
     */
    public static final int REQ_CODE_ACTIVITY_MORE_INFO = 2;

    /**
     * Screen Y of the list, captured on the first scroll event with visible rows; 0 means not yet
     * captured.
     */
    int mListContainerPosition = 0;
    private TextView mDayText;
    private TextView mYearMotnText;
    private TextView mTimeText;
    private ViewGroup mScrollAniLay;
    private ListView mActualListView;
    private PullToRefreshListView mListView;
    /**
     * Created on the thread that builds the activity, so the delayed ScrollFade runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    private ScrollFade mScrollFade;
    /**
     * Tracks whether the thumb is shown so startThumbAnimation ignores repeated show or hide
     * requests instead of restarting the animation.
     */
    private boolean mThumbVisible;
    int mThumbPosition;
    private LinearLayout mVariableImgLayout;
    private DetailImageLayout mDetailImageLayout;
    View mMeInfoHeader;
    private TextView mInfoMoreBtn, mTopTitle1, mTopTitle2, mLeftTitle1, mLeftTitle2, mRightTitle1, mRightTitle2, mDecText, mIdTitle;
    private ImageView mRightIcon;
    private ProfileImageView mLeftIcon;
    private ViewGroup mObjectEditBtn;
    private View mLeftMenuBtn, mRightMenuBtn;
    private TextView mOvjetCreateDate;
    /**
     * True while settings still need fetching; cleared when a request is sent and set again by a
     * failure or a new login.
     */
    private boolean mSettingRetry = true;
    private SettingParser mSettingParser = new SettingParser();
    /**
     * Paging cursor: the mSec of the last TimelineInfo in the latest page; 0 requests the list
     * from the start.
     */
    private long mItemLastSec = 0;
    /**
     * Parser's end-of-data flag from the latest page; when true the footer shows the "last" view
     * instead of "more".
     */
    private boolean mTimelineEnd = false;

    private ObjectBriefInfo mMeInfo;
    private ArrayList<ObjectService> mServiceList;
    private ObjectInfoParser mMeInfoParser;
    /**
     * Whether the timeline includes friends' data; loaded from preferences on activation and
     * changed by the menu broadcast.
     */
    private boolean mWithFriendData = true;
    private TimelineAtMeListParser mTimelineListParser;
    /**
     * Adapter rows plus header and footer views, i.e. the list's full position range; used by the
     * down button and the thumb's end check.
     */
    int mTotalItemCount;
    private TimeLineListViewAdapter mTimeLineAdapter;
    /**
     * All timeline items of every loaded page, flattened in order; null after a reset until the
     * next page arrives.
     */
    private List<TimelineItem> mTimelineItems;
    private View mFooterMoreView, mFooterLastView;
    private ViewGroup mGoLoginPage;
    /**
     * Content image width handed to the adapter at construction, so it must be computed before the
     * adapter is built.
     */
    private int mCntsImgSize = 0;
    private View mDummyView;
    /**
     * Set by the logout broadcast and consumed once the slide menu closes, so the move to the feed
     * page waits for the menu.
     */
    private boolean mToMoveFeed = false;
    private boolean mIsUpdateMeInfo = true;
    private boolean mIsUpdateTimeline = true;

    /**
     * Consecutive values 0 through 5, each one greater than the previous.
     */
    public static final int BASE = 0;
    public static final int ADD_STAMP = BASE + 1;
    public static final int END_STAMP = ADD_STAMP + 1;
    public static final int START_ETC = END_STAMP + 1;
    public static final int ADD_ETC = START_ETC + 1;
    public static final int END_ETC = ADD_ETC + 1;
    /**
     * Height in pixels of the 60 dp dummy footer, subtracted from the thumb's lowest position; at
     * density 2 it is 120.
     */
    int mDummyHeight;
    private DownloadImageView mImageView;
    private PopupWindow mImageWindow;
    /**
     * Id passed to showDialog and matched in onCreateDialog for the delete confirmation.
     */
    private static final int DIALOG_TAGIN_DELETE = 1;
    /**
     * Tag-in chosen for deletion: set by the adapter callback, sent to the server, removed locally
     * on success, then cleared after the broadcast.
     */
    private String mItemTaginId;

    /**
     * Up jumps to position 0; down jumps to mTotalItemCount, which counts headers and footers, so
     * it lands at the end of the list.
     */
    private ListNaviView.NaviViewListener mNaviListener = new ListNaviView.NaviViewListener() {

        @Override
        public void onClickUpBtn() {
            ToastManager.getInstance().show("Up", 0);
            if (mActualListView != null) {
                mActualListView.setSelectionFromTop(0, 0);
            }
        }

        @Override
        public void onClickDownBtn() {
            ToastManager.getInstance().show("Down", 0);
            if (mActualListView != null) {
                mActualListView.setSelectionFromTop(mTotalItemCount, 0);
            }
        }

    };

    /**
     * Opens the full-screen popup over the list and loads the tapped URL into its image view; does
     * nothing before createMeInfoHeader has built mImageView.
     */
    VariableImageView.ImageClickListener mImgClickListener = new VariableImageView.ImageClickListener() {
        @Override
        public void onClick(View v, String url) {
            if (mImageView != null) {
                showIndicator();
                mImageView.setImageUrl(url, 3);
                mImageWindow.showAtLocation(mActualListView, Gravity.CENTER, 0, 0);
                hideIndicator();
            }

        }
    };

    /**
     * Hides the indicator that the detail-image click listener shows when it starts a download.
     */
    DownloadImageView.DownloadCompleteListener mImgDownloadCompListener = new DownloadImageView.DownloadCompleteListener() {

        @Override
        public void onDownloadComplete() {
            hideIndicator();
        }
    };

    /**
     * Stores the id and asks for confirmation; the actual delete happens only when the dialog's OK
     * button is pressed, and a null id is ignored.
     */
    TimeLineListViewAdapter.PlaceItemSelectedListener mTimeLineItemListener = new TimeLineListViewAdapter.PlaceItemSelectedListener() {

        @Override
        public void OnItemRemoveListener(String taginId) {
            if (taginId != null) {
                mItemTaginId = taginId;
                showDialog(DIALOG_TAGIN_DELETE);
            }
        }
    };

    /**
     * Only builds the views here; data requests wait until onActivated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_me_activity_layout);
        initWidget();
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
     * The preference is read first so any timeline request started by reqMeInfoData uses the
     * current friend setting.
     */
    @Override
    public void onActivated() {
        checkFriendData();
        reqSettingData();
        reqMeInfoData();
        registerDefaultReceiver();
        // Records a "me_dp" display event on every activation.
        LogManager.getInstance().addLog((String) null, "me_dp", null, null, null);
        super.onActivated();
    }

    /**
     * Both branches call reqUserInfoData, whose success may also refresh the timeline when
     * mIsUpdateTimeline is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQ_CODE_ACTIVITY_EDIT_PROFILE == requestCode) {
            if (RESULT_OK == resultCode) {
                reqUserInfoData();
            }
        } else if (REQ_CODE_ACTIVITY_MORE_INFO == requestCode) {
            if (mIsUpdateMeInfo) {
                reqUserInfoData();
            }
        }
    }

    /**
     * Paired with registerDefaultReceiver in onActivated, so broadcasts are handled only while
     * this tab is active.
     */
    @Override
    public void onDeactivated() {
        unRegisterReceiver();
    }

    /**
     * Builds the list with the profile header, the more/last footer and a 60 dp dummy footer, then
     * attaches the adapter. Header and footers are added before setAdapter, which older ListView
     * versions require for header views.
     */
    private void initWidget() {
        mScrollFade = new ScrollFade();
        mScrollAniLay = (ViewGroup) findViewById(R.id.ScrollAniLay);
        mYearMotnText = (TextView) mScrollAniLay.findViewById(R.id.YearMonthText);
        mDayText = (TextView) mScrollAniLay.findViewById(R.id.DayText);
        mTimeText = (TextView) mScrollAniLay.findViewById(R.id.TimeText);
        ViewGroup mListFrame = (ViewGroup) findViewById(R.id.ListFrame);

        mListView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.include_pull_to_refresh_list_layout,
                mListFrame, false);
        // Scrolling stays enabled during a refresh, and only pull-down is enabled; pull-up just
        // completes.
        mListView.setDisableScrollingWhileRefreshing(false);
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListView.setOnRefreshListener(mRefreshListener);
        mActualListView = mListView.getRefreshableView();
        mActualListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        mMeInfoHeader = createMeInfoHeader();
        mActualListView.addHeaderView(mMeInfoHeader);

        View footerConvertView = LayoutInflater.from(this).inflate(R.layout.timeline_list_item_footer_layout, mActualListView, false);
        mFooterLastView = footerConvertView.findViewById(R.id.LastLay);
        mOvjetCreateDate = (TextView) footerConvertView.findViewById(R.id.OvjetCreateDate);

        mFooterMoreView = footerConvertView.findViewById(R.id.MoreLay);
        // When the server has reported the end, a click only switches the footer to "last";
        // otherwise it requests the next page from mItemLastSec.
        mFooterMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTimelineEnd) {
                    changeListMoreBtnState(false);
                } else {
                    reqTimeLineData();
                }
            }
        });
        mActualListView.addFooterView(footerConvertView);
        // Dummy spacer at the very bottom; its height is converted from 60 dp to pixels for the
        // thumb clamp in setThumbPosition.
        mDummyView = ViewUtil.createListDummyView(getApplicationContext(), 60, false);
        mDummyHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mActualListView.addFooterView(mDummyView);
        // Must run before the adapter is constructed, since mCntsImgSize is passed to it.
        checkContentsImgSize();

        mTimeLineAdapter = new TimeLineListViewAdapter(mActivity, mCntsImgSize);
        mTimeLineAdapter.setPlaceItemListener(mTimeLineItemListener);
        mListFrame.addView(mListView);
        mActualListView.setAdapter(mTimeLineAdapter);
        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Positions the date thumb proportionally to the scroll, fills in the date of the row
            // under it, shows it and schedules it to fade.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int mThumbY;
                int[] location = new int[2];
                // Nothing is done while the list has no visible rows, so the location and
                // measurements read below are never taken from an empty list.
                if (visibleItemCount != 0) {
                    if (mListContainerPosition == 0) {
                        view.getLocationOnScreen(location);
                        mListContainerPosition = location[1];
                    }
                    // While the header row is at the top, the thumb is hidden and any running
                    // animation cleared.
                    if (firstVisibleItem == 0) {
                        mScrollAniLay.clearAnimation();
                        mScrollAniLay.setVisibility(View.GONE);
                    } else {
                        // Thumb offset proportional to the scrolled share of the list
                        mThumbY = (mActualListView.getMeasuredHeight() - mScrollAniLay.getMeasuredHeight()) * firstVisibleItem
                                / (totalItemCount - visibleItemCount);
                        // For a 1000 px list, a 100 px thumb, first visible 10, total 50 and 5
                        // visible, the offset is 900 * 10 / 45 = 200 px; setThumbPosition then
                        // clamps it.
                        setThumbPosition(mThumbY);
                        updateThumbDisplay(view, firstVisibleItem, mThumbY, view.getChildAt(0).getBottom());
                        startThumbAnimation(true);
                        // Removing the pending fade first restarts the one-second countdown, so
                        // the thumb hides one second after the last scroll event.
                        mHandler.removeCallbacks(mScrollFade);
                        mHandler.postDelayed(mScrollFade, 1000);
                    }
                }
            }
        });

        mVariableImgLayout = (LinearLayout) findViewById(R.id.VariableImgLayout);
        mDetailImageLayout = (DetailImageLayout) findViewById(R.id.DetailImgView);

        findViewById(R.id.TestBtn).setOnClickListener(mClickListener);
        findViewById(R.id.GoLoginBtn).setOnClickListener(mClickListener);
        mGoLoginPage = (ViewGroup) findViewById(R.id.GoLoginPage);
        // The login overlay covers the tab whenever no user is signed in.
        if (UserInfo.getInstance().isSignin()) {
            mGoLoginPage.setVisibility(View.GONE);
        } else {
            mGoLoginPage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Marks settings, user info and timeline stale so the next onActivated reloads all three for
     * the new user.
     */
    @Override
    protected void onUserLogin() {
        mGoLoginPage.setVisibility(View.GONE);
        mSettingRetry = true;
        mIsUpdateMeInfo = true;
        mIsUpdateTimeline = true;
    }

    /**
     * Dropping mMeInfo makes the More button do nothing until user info loads again.
     */
    @Override
    protected void onUserLogout() {
        mGoLoginPage.setVisibility(View.VISIBLE);
        mMeInfo = null;
    }

    /**
     * Exactly one of the two footer views is visible: "more" when true, "last" when false.
     */
    private void changeListMoreBtnState(boolean showMoreBtn) {
        if (showMoreBtn) {
            mFooterLastView.setVisibility(View.GONE);
            mFooterMoreView.setVisibility(View.VISIBLE);
        } else {
            mFooterLastView.setVisibility(View.VISIBLE);
            mFooterMoreView.setVisibility(View.GONE);
        }
    }

    private void checkFriendData() {
        mWithFriendData = SharedPreferenceManager.getInstance().getMeTimelineFriendData();
    }

    /**
     * Screen width minus 20 px, e.g. 700 on a 720 px wide display.
     */
    private void checkContentsImgSize() {
        mCntsImgSize = getResources().getDisplayMetrics().widthPixels - 20;
    }

    /**
     * Uses the list's own position space, so it must be rerun after each data change to keep the
     * up/down buttons and thumb checks right.
     */
    public void setTotalListItemCount() {
        mTotalItemCount = mTimeLineAdapter.getCount() + mActualListView.getHeaderViewsCount() + mActualListView.getFooterViewsCount();
    }

    /**
     * Finds the list row under the thumb's center and shows that item's date. Starting from the
     * first visible child's bottom, it adds the heights of later children until the sum passes the
     * center. With the thumb at 200, 100 px tall (center 250), first bottom 120 and 80 px rows,
     * the sums are 200 then 280, so the row is two below the first visible one.
     */
    private synchronized void updateThumbDisplay(AbsListView view, int firstVisibleItem, int position, int firstViewBottom) {
        int index = firstVisibleItem;
        int centerY = position + (mScrollAniLay.getMeasuredHeight() / 2);
        if (centerY > firstViewBottom) {
            // Walk down the visible children until the one under the thumb's center
            int tempIndex = 0;
            int tempHeight = 0;
            int tempTotalHeight = firstViewBottom;
            while (centerY > tempTotalHeight) {
                tempIndex++;
                try {
                    tempHeight = view.getChildAt(tempIndex).getMeasuredHeight();
                    tempTotalHeight += tempHeight;
                } catch (NullPointerException e) {
                    SmartLog.getInstance().w("tag", "NullPointerException");
                    break;
                }
            }
            index += tempIndex;
        }
        if (index != 0) {
            if (index < mTotalItemCount - 2) {// 타임라인 하단 까지 완료되지 않음
                if (mTimelineItems != null) {
                    TimelineItem it;
                    try {
                        // Subtracting 1 skips the profile header at list position 0; an
                        // out-of-range index leaves the previous date shown.
                        it = mTimelineItems.get(index - 1);
                        mDayText.setText(it.mDay + "");
                        mYearMotnText.setText(it.mYearMonth + "");
                        mTimeText.setText(it.mTime + "");
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        }
        if (index >= mTotalItemCount - 2) {// 타임라인 하단 까지 완료됨
            if (mTimelineItems != null) {
                try {
                    // Near the bottom the last two positions are footers, so the date of the last
                    // adapter item is shown instead.
                    TimelineItem it = mTimelineItems.get(mTimeLineAdapter.getCount() - 1);
                    mDayText.setText(it.mDay + "");
                    mYearMotnText.setText(it.mYearMonth + "");
                    mTimeText.setText(it.mTime + "");
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
    }

    /**
     * Clamps the thumb between 0 and listHeight - dummy height - thumb height, then moves it by
     * its top margin. With a 1000 px list, a 120 px dummy and a 100 px thumb, max is 780, so a
     * request of 900 becomes 780.
     */
    public synchronized void setThumbPosition(float position) {
        float listHeight = mActualListView.getMeasuredHeight();
        float max = listHeight - mDummyHeight - mScrollAniLay.getMeasuredHeight();
        if (position <= 0) {
            position = 0;
        } else if (position >= max) {
            position = max;
        }
        RelativeLayout.LayoutParams plControl = (RelativeLayout.LayoutParams) mScrollAniLay.getLayoutParams();
        plControl.topMargin = (int) position;
        mScrollAniLay.setLayoutParams(plControl);
        mScrollAniLay.setVisibility(View.VISIBLE);
        mThumbPosition = (int) position;
    }

    /**
     * Showing slides the thumb in from 30 px to the right while fading in over 500 ms; hiding does
     * the reverse. Fill-after keeps the end state, so a hidden thumb stays transparent and shifted
     * until the next show.
     */
    private void startThumbAnimation(boolean bShow) {
        AnimationSet set = new AnimationSet(false);
        Animation translate;
        Animation alpha;
        Animation aniScrollControl;
        if (bShow) {
            if (mThumbVisible) {
                return;
            }
            mThumbVisible = true;
            aniScrollControl = new TranslateAnimation(0, 30, 0, 0);
            aniScrollControl.setDuration(0);
            mScrollAniLay.setVisibility(View.VISIBLE);
            translate = new TranslateAnimation(30, 0, 0, 0);
            alpha = new AlphaAnimation(0.0f, 1.0f);
        } else {
            if (!mThumbVisible) {
                return;
            }
            mThumbVisible = false;
            translate = new TranslateAnimation(0, 30, 0, 0);
            alpha = new AlphaAnimation(1.0f, 0.0f);
        }
        translate.setDuration(500);
        alpha.setDuration(500);
        set.setFillAfter(true);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        mScrollAniLay.startAnimation(set);
    }

    /**
     * Posted through mHandler one second after the latest scroll to hide the thumb.
     */
    public class ScrollFade implements Runnable {
        @Override
        public void run() {
            startThumbAnimation(false);
        }
    }

    /**
     * Inflates the profile header, binds its views and routes their clicks to mClickListener. It
     * also builds the full-screen image popup used by mImgClickListener, so this must run before
     * any image click.
     */
    private ViewGroup createMeInfoHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.object_info_list_header, mActualListView, false);
        mInfoMoreBtn = (TextView) v.findViewById(R.id.MoreBtn);
        mIdTitle = (TextView) v.findViewById(R.id.IdTitle);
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
        mLeftMenuBtn = v.findViewById(R.id.LeftMenuBtn);
        mRightMenuBtn = v.findViewById(R.id.RightMenuBtn);
        mInfoMoreBtn.setOnClickListener(mClickListener);
        mObjectEditBtn.setOnClickListener(mClickListener);
        mLeftMenuBtn.setOnClickListener(mClickListener);
        mRightMenuBtn.setOnClickListener(mClickListener);

        v.setBackgroundResource(R.drawable.i_bg_pipe_type_normal);
        v.setClickable(false);

        ((ImageButton) (v.findViewById(R.id.EditImageBtn))).setBackgroundResource(R.drawable.profile_edit_a);

        ViewUtil.fixBackgroundRepeatX(v.findViewById(R.id.Repeat));
        ViewUtil.fixBackgroundRepeatXY(v.findViewById(R.id.TopBg));

        mImageView = new DownloadImageView(this);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageView.setLayoutParams(params);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The popup covers the full display size.
        mImageWindow = new PopupWindow(mImageView, dm.widthPixels, dm.heightPixels);
        mImageWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clearing the bitmap on dismiss keeps the previous image from showing when the
                // popup opens for the next URL.
                mImageView.setImageBitmap(null);
            }
        });
        mImageWindow.setFocusable(true);
        mImageWindow.setTouchable(true);
        // Focus plus outside-touch lets a tap outside the popup, or on the image itself, dismiss
        // it.
        mImageWindow.setOutsideTouchable(true);
        mImageWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Translucent black backdrop behind the image.
        mImageWindow.setBackgroundDrawable(new ColorDrawable(0xa0000000));
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mImageWindow.dismiss();
            }
        });
        return v;
    }

    /**
     * Fills the header from info, or blanks and hides its fields when info is null. The non-null
     * path writes the gender/birthday text into mMeInfo and reads images from mMeInfoParser, so
     * both must be set first, as the user-info success handler does.
     */
    private void setUserInfo(ObjectBriefInfo info) {
        if (info != null) {
            mIdTitle.setText(info.getVisualName());
            mIdTitle.setVisibility(View.VISIBLE);
            if ((info.mTagTitle != null) && (info.mTagTitle.length() > 0)) {
                mTopTitle1.setVisibility(View.VISIBLE);
                mTopTitle1.setText(mMeInfoParser.mObject.mTagTitle);
            } else {
                mTopTitle1.setVisibility(View.INVISIBLE);
                mTopTitle1.setVisibility(View.GONE);
            }

            // Gender word, a space, then the birthday formatted as two-digit year, month and day
            // with Korean unit suffixes when present.
            StringBuilder sb = new StringBuilder();
            if (info.isMale()) {
                sb.append(getString(R.string.common_man));
            } else {
                sb.append(getString(R.string.common_woman));
            }
            sb.append(" ");
            if (info.mBirthday != null) {
                sb.append(new SimpleDateFormat("yy'년' MM'월' dd'일생'").format(info.mBirthday));
            }
            if (sb.toString().length() > 0) {
                mTopTitle2.setVisibility(View.VISIBLE);
                mTopTitle2.setText(sb);
                mMeInfo.mGenderBirthday = sb.toString();
            } else {
                mTopTitle2.setVisibility(View.INVISIBLE);
            }

            if (info.mCreateTime != null) {
                // The creation date goes into the footer's "last" view as year. month. day.
                String create = new SimpleDateFormat("yyyy'.' MM'.' dd").format(info.mCreateTime);
                mOvjetCreateDate.setText(create);
                mOvjetCreateDate.setVisibility(View.VISIBLE);
            } else {
                mOvjetCreateDate.setVisibility(View.GONE);
            }

            mLeftIcon.setImage(R.drawable.i_icon_following);
            mLeftTitle1.setText(R.string.common_following);
            mLeftTitle1.setGravity(Gravity.RIGHT);
            mLeftTitle2.setText(info.mFollowObjectCount + "");
            mRightIcon.setImageResource(R.drawable.i_icon_friends);
            mRightTitle1.setText(R.string.common_friend_en);
            mRightTitle2.setText(info.mFriendCount + "");
            if ((info.mDesc != null) && (info.mDesc.length() > 0)) {
                mDecText.setVisibility(View.VISIBLE);
                info.mDesc = info.mDesc.trim();
                mDecText.setText(info.mDesc);
            } else {
                mDecText.setVisibility(View.INVISIBLE);
            }
            // Keeps entries containing "http" and null placeholders, dropping other strings;
            // realCnt counts only real URLs. An array of one http URL, one null and one other
            // string yields a two-entry list with realCnt 1.
            String[] urlsTemp = mMeInfoParser.mObject.mImage;
            ArrayList<String> imgUrls = new ArrayList<String>();
            int size = urlsTemp.length;
            int realCnt = 0;
            for (int i = 0; i < size; i++) {
                if (urlsTemp[i] != null && urlsTemp[i].contains("http")) {
                    imgUrls.add(urlsTemp[i]);
                    realCnt++;
                } else if (urlsTemp[i] == null) {
                    imgUrls.add(urlsTemp[i]);
                }
            }

            VariableImageView viv = new VariableImageView(getApplicationContext(), imgUrls, realCnt);
            viv.setImgClickListener(mImgClickListener);
            // Replaces any gallery left from a previous load.
            mVariableImgLayout.removeAllViews();
            mVariableImgLayout.addView(viv);

            VariableImageView.ImageClickListener detailImageViewClickListener = new VariableImageView.ImageClickListener() {
                @Override
                public void onClick(View v, String url) {
                    if (mDetailImageLayout != null) {
                        if (url != null) {
                            mDetailImageLayout.setVisibility(View.VISIBLE);
                            mDetailImageLayout.setImageUrl(url, mImgDownloadCompListener);
                            showIndicator();
                        }
                    }
                }
            };
            mInfoMoreBtn.setTextColor(getResources().getColor(R.color.c_more_btn_me));
            mInfoMoreBtn.setVisibility(View.VISIBLE);
        } else {
            mIdTitle.setText("");
            mIdTitle.setVisibility(View.GONE);
            mTopTitle1.setVisibility(View.INVISIBLE);
            mTopTitle2.setVisibility(View.INVISIBLE);
            mOvjetCreateDate.setVisibility(View.GONE);
            mLeftTitle2.setText("");
            mRightTitle1.setText("");
            mRightTitle2.setText("");
            mDecText.setVisibility(View.INVISIBLE);
            mVariableImgLayout.removeAllViews();
            mInfoMoreBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sent through the application context to ask the host to switch to the feed page.
     */
    private void sendBroadcastMoveToFeedPage() {
        Intent intent = new Intent("com.obrara.ovjet.action.movetofeedpage");
        Global.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Every action listed here is dispatched in mTimelineReceiver.
     */
    private void registerDefaultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obrara.ovjet.action.refreshmetimedatabymenu");
        intentFilter.addAction("com.obrara.ovjet.action.refreshmetimedata");
        intentFilter.addAction("com.obrara.ovjet.action.refreshmedata");
        intentFilter.addAction("com.obrara.ovjet.action.movesystemacti");
        intentFilter.addAction("com.obrara.ovjet.action.moveprivateacti");
        intentFilter.addAction("com.obrara.ovjet.action.removetimelinenlogout");
        intentFilter.addAction("com.obrara.ovjet.action.afterslidemenuclose");
        registerAppReceiver(mTimelineReceiver, intentFilter);
    }

    /**
     * Called from onDeactivated, once for each registration made in onActivated.
     */
    private void unRegisterReceiver() {
        if (mTimelineReceiver != null) {
            unregisterReceiver(mTimelineReceiver);
        }
    }

    /**
     * Rebuilds mTimelineItems from the list the adapter returns after removing the tag-in, so
     * thumb dates keep matching the rows; requires mTimelineItems to be non-null.
     */
    private void removeTimelineItem(String taginId) {
        mTimelineItems.clear();
        mTimelineItems.addAll(mTimeLineAdapter.removeTagin(taginId));
    }

    /**
     * Tells other screens which tag-in was deleted, then clears the id; it must run after
     * removeTimelineItem, which still needs the id.
     */
    private void broadcastDeleteTaginToClient() {
        Intent intent = new Intent("com.obrara.ovjet.action.deletetagintoclient");
        intent.putExtra("ExtraTaginId", mItemTaginId);
        sendBroadcast(intent);
        mItemTaginId = null;
    }

    /**
     * The menu toggle refreshes the timeline only when the friend setting actually changes. The
     * two refresh actions only mark data stale for the next activation, and only while signed in.
     * Logout clears the header, list and cursor and defers the move to the feed until the slide
     * menu closes. The navigation actions open screens only for a signed-in user.
     */
    private BroadcastReceiver mTimelineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.obrara.ovjet.action.refreshmetimedatabymenu")) {
                boolean withFriends = intent.getBooleanExtra("com.obrara.ovjet.extra.changestate1", false);
                if (withFriends != mWithFriendData) {
                    mWithFriendData = withFriends;
                    refreshTimelineData();
                }
            } else if ("com.obrara.ovjet.action.refreshmetimedata".equals(intent.getAction())) {
                if (UserInfo.getInstance().isSignin()) {
                    mIsUpdateTimeline = true;
                }
            } else if ("com.obrara.ovjet.action.refreshmedata".equals(intent.getAction())) {
                if (UserInfo.getInstance().isSignin()) {
                    mIsUpdateMeInfo = true;
                }
            } else if ("com.obrara.ovjet.action.removetimelinenlogout".equals(intent.getAction())) {
                mToMoveFeed = true;
                setUserInfo(null);
                mItemLastSec = 0;
                mTimeLineAdapter.clearData();
                mTimelineItems = null;
                changeListMoreBtnState(true);
            } else if ("com.obrara.ovjet.action.afterslidemenuclose".equals(intent.getAction())) {
                if (mToMoveFeed) {
                    mToMoveFeed = false;
                    sendBroadcastMoveToFeedPage();
                }
            } else if ("com.obrara.ovjet.action.movesystemacti".equals(intent.getAction())) {
                if (UserInfo.getInstance().isSignin()) {
                    startSystemSettingActivity();
                }
            } else if ("com.obrara.ovjet.action.moveprivateacti".equals(intent.getAction())) {
                if (UserInfo.getInstance().isSignin()) {
                    startPrivateInfoEditorActivity();
                }
            }
        }
    };

    /**
     * Back is broadcast for the host to handle; super is not called, so this activity is not
     * finished here.
     */
    @Override
    public void onBackPressed() {
        sendBackKeyPressed();
    }

    public void sendBackKeyPressed() {
        Intent intent = new Intent("com.obrara.ovjet.action.backkeypressed");
        sendBroadcast(intent);
    }

    /**
     * Appends the latest page's items in order, advances the cursor to the last TimelineInfo's
     * mSec and sets the footer from the end flag. The item count is recomputed even when no parser
     * exists yet.
     */
    private void setTimelineData() {
        if (mTimelineListParser != null) {
            mTimelineEnd = mTimelineListParser.mEndOfData;
            ArrayList<TimelineInfo> infos = new ArrayList<TimelineInfo>();
            infos.addAll(mTimelineListParser.mResults);
            if (mTimelineItems == null) {
                mTimelineItems = new ArrayList<TimelineItem>();
            }
            if (infos != null && infos.size() > 0) {
                for (TimelineInfo info : infos) {
                    ArrayList<TimelineItem> items = info.getTimelineItems();
                    if (items != null) {
                        mTimelineItems.addAll(items);
                    }
                }
                // The cursor is advanced only when the page has results, so an empty page leaves
                // it where it was.
                mItemLastSec = infos.get(infos.size() - 1).mSec;
                mTimeLineAdapter.setSrc(mTimelineItems);
            }
            if (mTimelineEnd) {
                changeListMoreBtnState(false);
            } else {
                changeListMoreBtnState(true);
            }
            infos = null;
        }
        setTotalListItemCount();
    }

    /**
     * Routes the header and login-overlay buttons; More needs loaded user info, and the relation
     * lists receive mMeInfo, which may be null.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.MoreBtn == id) {
                if (mMeInfo != null) {
                    startMoreMapActivity(mMeInfo.mId);
                }
            } else if (R.id.ObjectEditBtn == id) {
                startEditActivity();
            } else if (R.id.GoLoginBtn == id) {
                sendBrdcstMoveSigninActivity();
            } else if (R.id.LeftMenuBtn == id) {
                startRelationListActivity(RelationListActivity.SUB_TYPE_FOLLOW_DATA);
            } else if (R.id.RightMenuBtn == id) {
                startRelationListActivity(RelationListActivity.SUB_TYPE_FRIEND_DATA);
            }

        }
    };

    /**
     * The parser is reused but cleared so its previous page is not appended again; the request
     * starts at mItemLastSec and asks for 20 items.
     */
    private void reqTimeLineData() {
        if (mTimelineListParser == null) {
            mTimelineListParser = new TimelineAtMeListParser();
        } else {
            mTimelineListParser.clear();
        }
        NetworkManager.getInstance().reqTimelineAtMe(mNetworkListener, mTimelineListParser, mItemLastSec, TIMELINE_REQ_ITEM_COUNT,
                mWithFriendData);
        showIndicator();
    }

    /**
     * Resets cursor, adapter and item list before requesting the first page, so refreshed data
     * never mixes with the old pages.
     */
    private void refreshTimelineData() {
        mItemLastSec = 0;
        mTimeLineAdapter.clearData();
        mTimelineItems = null;
        changeListMoreBtnState(true);
        reqTimeLineData();
    }

    /**
     * A new parser for each request; the success handler reads this one, so it must not be
     * replaced while a request is pending.
     */
    private void reqUserInfoData() {
        mMeInfoParser = new ObjectInfoParser("user");
        NetworkManager.getInstance().reqUserInfo(mNetworkListener, UserInfo.getInstance().getUserId(), mMeInfoParser);
        showIndicator();
    }

    /**
     * Sends at most one settings request until a failure or login sets mSettingRetry again; the
     * flag is cleared at send time so repeated activations do not resend while one is pending.
     */
    private void reqSettingData() {
        if (mSettingRetry) {
            if (UserInfo.getInstance().isSignin()) {
                NetworkManager.getInstance().reqGetSetting(mNetworkListener, mSettingParser);
                mSettingRetry = false;
                showIndicator();
            }
        }
    }

    /**
     * When user info is stale, only it is requested and the timeline refresh is chained from its
     * success handler; otherwise a stale timeline is refreshed directly.
     */
    private void reqMeInfoData() {
        if (UserInfo.getInstance().isSignin()) {
            if (mIsUpdateMeInfo) {
                reqUserInfoData();
            } else if (mIsUpdateTimeline) {
                refreshTimelineData();
            }
        }
    }

    /**
     * Pull-down marks both user info and timeline stale, then runs the same path as activation.
     */
    private PullToRefreshBase.OnRefreshListener2 mRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh() {
            mIsUpdateMeInfo = true;
            mIsUpdateTimeline = true;
            reqMeInfoData();
        }

        @Override
        public void onPullUpToRefresh() {
            mListView.onRefreshComplete();
        }
    };

    /**
     * Dispatches on the state string, hiding the indicator first for every event. Success handlers
     * clear their staleness flags; failures show a toast and end the pull-to-refresh animation.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {

        @Override
        public void onNetworkEvent(String state, int error, DataParser parser) {
            hideIndicator();
            if ("SignoutSuccess".equalsIgnoreCase(state)) {
                hideIndicator();
                UserInfo.getInstance().signout();
            } else if ("SignoutFail".equalsIgnoreCase(state)) {
                hideIndicator();
                ToastManager.getInstance().show(R.string.profile_logout_fail, 0);
            } else if ("GetSettingSuccess".equalsIgnoreCase(state)) {
                mSettingRetry = false;
                hideIndicator();
            } else if ("GetSettingFail".equalsIgnoreCase(state)) {
                mSettingRetry = true;
                hideIndicator();
            } else if ("UserInfoSuccess".equalsIgnoreCase(state)) {
                mIsUpdateMeInfo = false;
                hideIndicator();
                // The brief info and service list are taken from the parser created in
                // reqUserInfoData.
                mMeInfo = mMeInfoParser.mObject.getBriefInfo();
                mServiceList = mMeInfoParser.mObject.mServiceList;
                String starName = mMeInfoParser.mObject.mUserStarName;
                int starId = mMeInfoParser.mObject.mUserStarId;
                // Star name and id are stored only when the name is non-empty and the id non-zero;
                // otherwise both are reset.
                if (starName != null && starName.length() > 0 && starId != 0) {
                    UserInfo.getInstance().setStarName(mMeInfoParser.mObject.mUserStarName);
                    UserInfo.getInstance().setStarId(mMeInfoParser.mObject.mUserStarId);
                } else {
                    UserInfo.getInstance().setStarName("");
                    UserInfo.getInstance().setStarId(0);
                }
                setUserInfo(mMeInfo);
                // Continues the chain started by reqMeInfoData or onActivityResult when the
                // timeline is also stale.
                if (mIsUpdateTimeline) {
                    refreshTimelineData();
                }
            } else if ("UserInfoFail".equalsIgnoreCase(state)) {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_info_network_error, 1);
                mListView.onRefreshComplete();
            } else if ("timeLineAtMeS".equalsIgnoreCase(state)) {
                mIsUpdateTimeline = false;
                hideIndicator();
                setTimelineData();
                mListView.onRefreshComplete();
            } else if ("timeLineAtMeF".equalsIgnoreCase(state)) {
                ToastManager.getInstance().show(R.string.timeline_network_fail, 1);
                hideIndicator();
                mListView.onRefreshComplete();
            }
            // Separate chain for deletion results; on success the local list and other screens are
            // updated with mItemTaginId.
            if ("DeleteTaginSuccess".equals(state)) {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_delete_success, 0);
                removeTimelineItem(mItemTaginId);
                broadcastDeleteTaginToClient();
            } else if ("DeleteTaginFail".equals(state)) {
                hideIndicator();
                ToastManager.getInstance().show(R.string.thread_delete_fail, 0);
            }
        }

        @Override
        public void onProgress(DataParser parser, int progress) {
        }
    };

    private void sendBrdcstMoveSigninActivity() {
        Intent intent = new Intent("com.obrara.ovjet.action.movetosigninpage");
        sendBroadcast(intent);
    }

    /**
     * Passes the cached brief info, and the service list only when it is non-empty, and waits for
     * a result under REQ_CODE_ACTIVITY_MORE_INFO.
     */
    private void startMoreMapActivity(int userId) {
        Intent intent = new Intent(getApplicationContext(), ObjectInfoMoreMapActivity.class);
        intent.putExtra("ExtraObjData", mMeInfo);
        if (mServiceList != null && mServiceList.size() > 0) {
            intent.putExtra("ExtraServiceList", mServiceList);
        }
        startActivityForResult(intent, REQ_CODE_ACTIVITY_MORE_INFO);
    }

    private void startRelationListActivity(int sType) {
        Intent intent = new Intent(getApplicationContext(), RelationListActivity.class);
        intent.putExtra("ExtraObjData", mMeInfo);
        intent.putExtra("ExtraObjSubType", sType);
        startActivity(intent);
    }

    /**
     * Reads mMeInfoParser, so a user-info request must have been made before the edit button is
     * used.
     */
    private void startEditActivity() {
        ObjectBriefInfo info = mMeInfoParser.mObject.getBriefInfo();
        Intent intent = new Intent(getApplicationContext(), ObjectEditorActivity.class);
        intent.putExtra("ExtraObject", info);
        startActivityForResult(intent, REQ_CODE_ACTIVITY_EDIT_PROFILE);
    }

    /**
     * Does nothing when no tag-in was chosen; the result arrives as DeleteTaginSuccess or
     * DeleteTaginFail.
     */
    private void removeTaginToServer() {

        if (mItemTaginId != null) {
            showIndicator();
            NetworkManager.getInstance().reqDeleteTagin(mNetworkListener, mItemTaginId, null);
        }
    }

    /**
     * Both buttons call removeDialog, so the confirmation is rebuilt on each showDialog instead of
     * reused.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_TAGIN_DELETE:
            dialog = new CustomAlertDialogBuilder(this, 1)
                    .setTitle(R.string.common_notice)
                    .setMessage(R.string.thread_confirm_delete)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_TAGIN_DELETE);
                            removeTaginToServer();
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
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

    private void startSystemSettingActivity() {
        Intent intent = new Intent(getApplicationContext(), SystemSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the sign-in screen with ExtraEdit set to true.
     */
    private void startPrivateInfoEditorActivity() {
        Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
        intent.putExtra("ExtraEdit", true);
        startActivity(intent);
    }
}
