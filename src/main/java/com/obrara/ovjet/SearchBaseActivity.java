/*
 * Drives a two-page search screen: a grid of 30 service categories and a keyword page with
 * suggestion buttons, held in a ViewSlider that the arrow buttons move between by posting D-pad
 * key events. Starting a search clears the shared result list held by the NetDataManager
 * singleton, sends a request and shows a wait dialog. Results arrive through update(), which
 * dismisses the dialog and then either opens the result list panel or launches
 * SearchPreviewActivity, depending on mResultCameraView. ResultListAdapter reads the singleton's
 * list directly, so it is notified after each clear or arrival. A SearchKeyword extra hides the
 * slider and runs the search at once, and an unknown user location hides the category page and
 * turns off near search and camera preview.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.SearchResultObjectInfo;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.UIView.SubRelativeLayout;
import com.obrara.ovjet.UIView.ViewSlider;

import java.util.ArrayList;

/**
 * Acts as an observer of both the network and image managers. It is registered in onCreate and
 * removed in onDestroy, and only the iObserver update does any work.
 */
public class SearchBaseActivity extends Activity implements iObserver, ImageManager.iImageManagerObserver {
    private static final String TAG = SearchBaseActivity.class.getSimpleName();
    /**
     * Dialog ids used with showDialog and removeDialog; the value 0 doubles as the "no dialog
     * shown" value of mCurrentMsg.
     */
    private static final int DIALOG_BOX_NONE = 0;
    private static final int DIALOG_BOX_WAIT = 1;
    private static final int DIALOG_BOX_ERROR = 2;
    private static final int DIALOG_BOX_ALERT_MSG = 3;
    /**
     * Request code for SearchPreviewActivity, matched in onActivityResult.
     */
    private static final int ACTIVITY_CAMERA_PREVIEW = 1;
    /**
     * Index into both mServiceElemList and mCell of the highlighted category, or -1 while none is
     * picked; startServiceSearch refuses to run at -1.
     */
    private int mCurSelect = -1;
    /**
     * Category index handed to the preview activity as "SearchCategory". It is copied from
     * mCurSelect for category searches and set to -1 for keyword searches, and showResult also
     * reads it when deciding on the preview button.
     */
    private int mCurIconIndex = -1;
    /**
     * Cells per grid row; it must match the six cell ids (cell00 to cell05) found in each inflated
     * service_search_icon row.
     */
    private static final int SERVICE_SEARCH_COL = 6;
    /**
     * Radius passed to reqSearch for near searches only; the whole-area search sends 0 instead.
     */
    private static final double SEARCH_RADIUS = 0.020;

    private ViewGroup mMainView;
    /**
     * Set when UserStatus reports the location as unknown. It decides how many slider pages exist
     * and whether near search and camera preview can be used.
     */
    private boolean mUnknownPosMode = false;
    private String mReqKeyword;
    /**
     * Centre for the search that runs at once in keyword mode. It comes from the intent extras
     * when both are given, otherwise from the user location, and may still be null.
     */
    private GeoPoint mLocation;

    private EditText mSearchKeyword;
    private Button mLeftBtn;
    private Button mRightBtn;
    private Button mNearSearchBtn;
    private Button mAllSearchBtn;
    private Button mCameraSearchBtn1 = null;
    private Button mListSearchBtn1 = null;
    private Button mCloseBtn1 = null;
    private TableLayout mServiceTable = null;
    /**
     * One slot per category button: 5 rows of 6 cover the 30 entries of mServiceElemList, and slot
     * i shows entry i.
     */
    private Button mCell[] = new Button[30];
    private Button mCameraSearchBtn2 = null;
    private Button mListSearchBtn2 = null;
    private Button mCloseBtn2 = null;
    private Button mResultClose;

    /**
     * Slider page saved in onPause and restored in onStart, because onPause resets the slider to
     * page 0.
     */
    private int mViewIndex = 0;

    private Button mPreviewMode;
    private TextView mUnknownUser;
    private TextView mUnknownZone;
    /**
     * Three suggestion buttons per group, filled from suggestion lists 1, 2 and 3 in
     * refreshKeyword.
     */
    private Button mHotKeyword[] = new Button[3];
    private Button mUserKeyword[] = new Button[3];
    private Button mZoneKeyword[] = new Button[3];

    private ViewSlider mSlider;
    private ListView mResultList;
    private ViewGroup mResultView;
    private ViewGroup mServiceSearchView;
    private ViewGroup mOvjetSearchView;

    /**
     * Id of the dialog on screen, or 0. removeCurrentDialog uses it, so each dialog case in
     * onCreateDialog must set it.
     */
    private int mCurrentMsg = 0;
    /**
     * String resource for the error and alert dialogs. It must be set before showDialog, because
     * onCreateDialog reads it when the dialog is built.
     */
    private int mMsgId = 0;

    /**
     * True when the next non-empty result should open the camera preview instead of the list
     * panel.
     */
    private boolean mResultCameraView = false;

    /**
     * True when the activity was started with a SearchKeyword extra. Closing the result panel or
     * getting an empty result then finishes the activity instead of returning to the slider.
     */
    private boolean mKeywordSearchMode = false;
    /**
     * Whether result rows show distances and the list offers the preview button. It is cleared
     * when the position is unknown, an explicit location was passed, or whole-area search is
     * picked.
     */
    private boolean mValidCameraPreview = true;

    /**
     * Created with the activity on the main thread; ButtonSimulator posts to it so that the slider
     * is only touched on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Category table in grid order. The first value is the id sent with reqServiceSearch, and the
     * two drawables are the normal and highlighted backgrounds of the matching mCell button.
     */
    private ServiceElem mServiceElemList[] = {
            new ServiceElem(1, "배고파요", R.drawable.icon04_001, R.drawable.icon04_on_001),
            new ServiceElem(2, "데이트", R.drawable.icon04_002, R.drawable.icon04_on_002),
            new ServiceElem(3, "심심풀이", R.drawable.icon04_003, R.drawable.icon04_on_003),
            new ServiceElem(4, "즐거운 회식", R.drawable.icon04_004, R.drawable.icon04_on_004),
            new ServiceElem(5, "가볍게 한잔", R.drawable.icon04_005, R.drawable.icon04_on_005),
            new ServiceElem(6, "지름신", R.drawable.icon04_006, R.drawable.icon04_on_006),
            new ServiceElem(7, "패스트푸드", R.drawable.icon04_007, R.drawable.icon04_on_007),
            new ServiceElem(8, "패밀리레스토랑", R.drawable.icon04_008, R.drawable.icon04_on_008),
            new ServiceElem(9, "한식", R.drawable.icon04_009, R.drawable.icon04_on_009),
            new ServiceElem(10, "중식", R.drawable.icon04_010, R.drawable.icon04_on_010),
            new ServiceElem(11, "일식", R.drawable.icon04_011, R.drawable.icon04_on_011),
            new ServiceElem(12, "세계요리", R.drawable.icon04_012, R.drawable.icon04_on_012),
            new ServiceElem(13, "커피", R.drawable.icon04_013, R.drawable.icon04_on_013),
            new ServiceElem(14, "노래방", R.drawable.icon04_014, R.drawable.icon04_on_014),
            new ServiceElem(15, "PC방", R.drawable.icon04_015, R.drawable.icon04_on_015),
            new ServiceElem(16, "당구장", R.drawable.icon04_016, R.drawable.icon04_on_016),
            new ServiceElem(17, "극장", R.drawable.icon04_017, R.drawable.icon04_on_017),
            new ServiceElem(18, "문화시설", R.drawable.icon04_018, R.drawable.icon04_on_018),
            new ServiceElem(19, "관광명소", R.drawable.icon04_019, R.drawable.icon04_on_019),
            new ServiceElem(20, "편의점, 마트", R.drawable.icon04_020, R.drawable.icon04_on_020),
            new ServiceElem(21, "가전제품", R.drawable.icon04_021, R.drawable.icon04_on_021),
            new ServiceElem(22, "약국, 병원", R.drawable.icon04_022, R.drawable.icon04_on_022),
            new ServiceElem(23, "은행", R.drawable.icon04_023, R.drawable.icon04_on_023),
            new ServiceElem(24, "화장실", R.drawable.icon04_024, R.drawable.icon04_on_024),
            new ServiceElem(25, "숙박", R.drawable.icon04_025, R.drawable.icon04_on_025),
            new ServiceElem(26, "주유소", R.drawable.icon04_026, R.drawable.icon04_on_026),
            new ServiceElem(27, "주차장", R.drawable.icon04_027, R.drawable.icon04_on_027),
            new ServiceElem(28, "지하철", R.drawable.icon04_028, R.drawable.icon04_on_028),
            new ServiceElem(29, "교회, 성당", R.drawable.icon04_029, R.drawable.icon04_on_029),
            new ServiceElem(30, "공공/행정", R.drawable.icon04_030, R.drawable.icon04_on_030)
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lifecycle of the screen: read mode and location, build both slider pages, register as an
        // observer, then fire the first request with a wait dialog.
        super.onCreate(savedInstanceState);
        Global.getScreenType();

        setContentView(R.layout.search_layout);

        // A recreated instance, one given non-null saved state, ends the whole process instead of
        // restoring its views.
        if(savedInstanceState != null) {
            System.exit(0);
        }

        // Without a known position, the category page and camera preview are switched off.
        if (UserStatus.getInstance().isLocationUnknown()) {
            mUnknownPosMode = true;
            mValidCameraPreview = false;
        }
        else {
            mUnknownPosMode = false;
        }


        Intent recvIntent = getIntent();

        if(recvIntent != null) {

            // Any SearchKeyword extra, even an empty string, switches to keyword mode.
            mReqKeyword = recvIntent.getStringExtra("SearchKeyword");
            if(mReqKeyword != null) {
                mKeywordSearchMode = true;
            }

            // 999 is the "not given" value. Both extras must differ from it for the intent
            // location to be used, and they are taken as microdegree integers for GeoPoint. An
            // explicit location also turns off camera preview.
            int latitudeInt = recvIntent.getIntExtra("Latitude", 999);
            int longitudeInt = recvIntent.getIntExtra("Longitude", 999);
            if (latitudeInt != 999 && longitudeInt != 999) {
                mLocation = new GeoPoint(latitudeInt, longitudeInt);
                mValidCameraPreview = false;
            }
        }

        // Falls back to the user's own position; this may still be null, which the keyword-mode
        // search below allows for.
        if (mLocation == null)
            mLocation = UserStatus.getInstance().getUserLocation();

        mMainView = (ViewGroup) findViewById(R.id.SearchLayout);

        mSlider = (ViewSlider) findViewById(R.id.Slider);
        mSlider.setUnselectedAlpha(0.5f);
        mSlider.setSoundEffectsEnabled(false);

        mLeftBtn = (Button)findViewById(R.id.Left);
        mRightBtn = (Button)findViewById(R.id.Right);

        mLeftBtn.setOnClickListener(mButtonListener);
        mRightBtn.setOnClickListener(mButtonListener);

        mResultView = (ViewGroup) findViewById(R.id.ResultView);
        mResultClose = (Button)findViewById(R.id.ResultClose);
        mResultClose.setOnClickListener(mButtonListener);
        mResultList = (ListView) findViewById(R.id.ObjectListView);
        mPreviewMode = (Button)findViewById(R.id.CameraPreview);
        mPreviewMode.setOnClickListener(mButtonListener);

        // Inflated against the slider for layout parameters but not attached; ViewAdapter hands
        // this same instance to the slider.
        mServiceSearchView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.search_category_view, mSlider, false);
        ((SubRelativeLayout)mServiceSearchView).setListener(mSliderListener);

        mCameraSearchBtn1 = (Button)mServiceSearchView.findViewById(R.id.arSearch);
        mCameraSearchBtn1.setOnClickListener(mButtonListener);

        mListSearchBtn1 = (Button)mServiceSearchView.findViewById(R.id.listSearch);
        mListSearchBtn1.setOnClickListener(mButtonListener);
        mCloseBtn1 = (Button)mServiceSearchView.findViewById(R.id.Close);
        mCloseBtn1.setOnClickListener(mButtonListener);

        mServiceTable = (TableLayout)mServiceSearchView.findViewById(R.id.service_table_layout);

        // Works out the row count and how many cells the last row fills. With 30 entries and 6
        // columns, 30 % 6 = 0, so maxColRow becomes 6 and there are 30 / 6 = 5 full rows. A
        // remainder would instead add one partial row holding that many cells.
        int maxColRow = mServiceElemList.length % SERVICE_SEARCH_COL;
        int maxRowCount = mServiceElemList.length / SERVICE_SEARCH_COL;

        if( 0 == maxColRow ) {
            maxColRow = SERVICE_SEARCH_COL;
        } else {
            maxRowCount++;
        }

        // Each pass inflates one row of six buttons; cell k of row r lands in mCell[r * 6 + k], so
        // row 2, cell 3 is mCell[15].
        for (int inRow = 0; inRow < maxRowCount; inRow++) {
            LayoutInflater aInflater = LayoutInflater.from(getApplicationContext());
            TableRow aTableRow = (TableRow) aInflater.inflate(R.layout.service_search_icon, null);
            mCell[inRow * SERVICE_SEARCH_COL ] = (Button) aTableRow.findViewById(R.id.cell00);
            mCell[inRow * SERVICE_SEARCH_COL + 1] = (Button) aTableRow.findViewById(R.id.cell01);
            mCell[inRow * SERVICE_SEARCH_COL + 2] = (Button) aTableRow.findViewById(R.id.cell02);
            mCell[inRow * SERVICE_SEARCH_COL + 3] = (Button) aTableRow.findViewById(R.id.cell03);
            mCell[inRow * SERVICE_SEARCH_COL + 4] = (Button) aTableRow.findViewById(R.id.cell04);
            mCell[inRow * SERVICE_SEARCH_COL + 5] = (Button) aTableRow.findViewById(R.id.cell05);

            // Every row but the last is full, so all six cells get an icon and the shared
            // listener.
            if( inRow < maxRowCount-1 ) {
                mCell[inRow * SERVICE_SEARCH_COL].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL].mRes);
                mCell[inRow * SERVICE_SEARCH_COL].setOnClickListener(mButtonListener);
                
                mCell[inRow * SERVICE_SEARCH_COL + 1].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 1].mRes);
                mCell[inRow * SERVICE_SEARCH_COL + 1].setOnClickListener(mButtonListener);
                
                mCell[inRow * SERVICE_SEARCH_COL + 2].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 2].mRes);
                mCell[inRow * SERVICE_SEARCH_COL + 2].setOnClickListener(mButtonListener);
                
                mCell[inRow * SERVICE_SEARCH_COL + 3].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 3].mRes);
                mCell[inRow * SERVICE_SEARCH_COL + 3].setOnClickListener(mButtonListener);
                
                mCell[inRow * SERVICE_SEARCH_COL + 4].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 4].mRes);
                mCell[inRow * SERVICE_SEARCH_COL + 4].setOnClickListener(mButtonListener);
                
                mCell[inRow * SERVICE_SEARCH_COL + 5].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 5].mRes);
                mCell[inRow * SERVICE_SEARCH_COL + 5].setOnClickListener(mButtonListener);
                
            } else {
                // In the last row the first cell is always filled. Each further cell is filled
                // only while its column is below maxColRow; the rest become INVISIBLE, which keeps
                // their space so the columns stay aligned.
                mCell[inRow * SERVICE_SEARCH_COL].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL].mRes);
                mCell[inRow * SERVICE_SEARCH_COL].setOnClickListener(mButtonListener);
                
                if( maxColRow > 1 ) {
                    mCell[inRow * SERVICE_SEARCH_COL + 1].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 1].mRes);
                    mCell[inRow * SERVICE_SEARCH_COL + 1].setOnClickListener(mButtonListener);
                    
                } else {
                    mCell[inRow * SERVICE_SEARCH_COL + 1].setVisibility(View.INVISIBLE);
                }
                
                if( maxColRow > 2 ) {
                    mCell[inRow * SERVICE_SEARCH_COL + 2].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 2].mRes);
                    mCell[inRow * SERVICE_SEARCH_COL + 2].setOnClickListener(mButtonListener);
                    
                } else {
                    mCell[inRow * SERVICE_SEARCH_COL + 2].setVisibility(View.INVISIBLE);
                }
                
                if( maxColRow > 3 ) {
                    mCell[inRow * SERVICE_SEARCH_COL + 3].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 3].mRes);
                    mCell[inRow * SERVICE_SEARCH_COL + 3].setOnClickListener(mButtonListener);
                    
                } else {
                    mCell[inRow * SERVICE_SEARCH_COL + 3].setVisibility(View.INVISIBLE);
                }
                
                if( maxColRow > 4 ) {
                    mCell[inRow * SERVICE_SEARCH_COL + 4].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 4].mRes);
                    mCell[inRow * SERVICE_SEARCH_COL + 4].setOnClickListener(mButtonListener);
                    
                } else {
                    mCell[inRow * SERVICE_SEARCH_COL + 4].setVisibility(View.INVISIBLE);
                }
                
                if( maxColRow > 5 ) {
                    mCell[inRow * SERVICE_SEARCH_COL + 5].setBackgroundResource(mServiceElemList[inRow * SERVICE_SEARCH_COL + 5].mRes);
                    mCell[inRow * SERVICE_SEARCH_COL + 5].setOnClickListener(mButtonListener);
                    
                } else {
                    mCell[inRow * SERVICE_SEARCH_COL + 5].setVisibility(View.INVISIBLE);
                }
                
            }
            // Rows are added in order, so the grid's visual position matches the mCell index.
            mServiceTable.addView(aTableRow);
        }


        // With an unknown position the category page and both arrows are hidden; ViewAdapter then
        // offers only the keyword page.
        if (mUnknownPosMode) {
            mLeftBtn.setVisibility(View.INVISIBLE);
            mRightBtn.setVisibility(View.INVISIBLE);
            mServiceSearchView.setVisibility(View.INVISIBLE);
        } else {
            mServiceSearchView.setVisibility(View.VISIBLE);
        }

        // Builds the keyword page; its search, close and Near/All buttons use ids that also appear
        // on the category page, so each lookup is scoped to this page's view.
        mOvjetSearchView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.search_ovjet_view, mSlider, false);
        ((SubRelativeLayout)mOvjetSearchView).setListener(mSliderListener);

        mCameraSearchBtn2 = (Button)mOvjetSearchView.findViewById(R.id.arSearch);
        mCameraSearchBtn2.setOnClickListener(mButtonListener);
        mListSearchBtn2 = (Button)mOvjetSearchView.findViewById(R.id.listSearch);
        mListSearchBtn2.setOnClickListener(mButtonListener);
        mCloseBtn2 = (Button)mOvjetSearchView.findViewById(R.id.Close);
        mCloseBtn2.setOnClickListener(mButtonListener);
        mSearchKeyword = (EditText)mOvjetSearchView.findViewById(R.id.SearchWord);
        mNearSearchBtn = (Button)mOvjetSearchView.findViewById(R.id.Near);
        mNearSearchBtn.setOnClickListener(mButtonListener);
        mAllSearchBtn = (Button)mOvjetSearchView.findViewById(R.id.All);
        mAllSearchBtn.setOnClickListener(mButtonListener);
        mUnknownUser = (TextView)mOvjetSearchView.findViewById(R.id.PersonMsg);
        mUnknownZone = (TextView)mOvjetSearchView.findViewById(R.id.ZoneMsg);

        // Suggestion buttons start with layout text until refreshKeyword sets them. Tapping one
        // only copies its text into the search field.
        mHotKeyword[0] = (Button)mOvjetSearchView.findViewById(R.id.hot1);
        mHotKeyword[1] = (Button)mOvjetSearchView.findViewById(R.id.hot2);
        mHotKeyword[2] = (Button)mOvjetSearchView.findViewById(R.id.hot3);
        mUserKeyword[0] = (Button)mOvjetSearchView.findViewById(R.id.person1);
        mUserKeyword[1] = (Button)mOvjetSearchView.findViewById(R.id.person2);
        mUserKeyword[2] = (Button)mOvjetSearchView.findViewById(R.id.person3);
        mZoneKeyword[0] = (Button)mOvjetSearchView.findViewById(R.id.zone1);
        mZoneKeyword[1] = (Button)mOvjetSearchView.findViewById(R.id.zone2);
        mZoneKeyword[2] = (Button)mOvjetSearchView.findViewById(R.id.zone3);

        for (int i=0; i<3; i++) {
            mHotKeyword[i].setOnClickListener(mKeywordBtnListener);
            mUserKeyword[i].setOnClickListener(mKeywordBtnListener);
            mZoneKeyword[i].setOnClickListener(mKeywordBtnListener);
        }

        // The unknown-user message stays visible only while the user id is 0.
        if(UserStatus.getInstance().getUserId() != 0) {
            mUnknownUser.setVisibility(View.INVISIBLE);
        }

        // Whole-area search is forced and near search disabled when the position is unknown, and
        // the page's camera search is hidden. Otherwise near search is the default and the
        // unknown-zone message is hidden.
        if (mUnknownPosMode) {
            mAllSearchBtn.setSelected(true);
            mNearSearchBtn.setEnabled(false);

            mCameraSearchBtn2.setVisibility(View.INVISIBLE);
        } else {
            mUnknownZone.setVisibility(View.INVISIBLE);
            mNearSearchBtn.setSelected(true);
        }

        // The list starts hidden and only appears through showResult or onActivityResult.
        mResultList.setAdapter(new ResultListAdapter(getApplicationContext()));
        mResultView.setVisibility(View.INVISIBLE);

        // Registration must precede the first request below so that its reply reaches update().
        ImageManager.getInstance().addObserver(this);
        NetDataManager.getInstance().addObserver(this);


        // Empties the shared list so that results of an earlier screen do not show.
        NetDataManager.getInstance().clearSearchResult();

        // In normal mode only suggestion keywords are fetched, at the user position converted from
        // microdegrees (37566500 * 1e-6 = 37.5665), or at 0, 0 when there is none.
        if (!mKeywordSearchMode) {
            if (UserStatus.getInstance().getUserLocation() != null) {
                NetDataManager.getInstance().reqSuggestionKeyword(
                    UserStatus.getInstance().getUserLocation().getLatitudeE6() * 1e-6,
                    UserStatus.getInstance().getUserLocation().getLongitudeE6() * 1e-6, 3);
            } else {
                NetDataManager.getInstance().reqSuggestionKeyword(0, 0, 3);
            }

            // Dismissed by update() on either the suggestion-complete or the suggestion-fail
            // state.
            showDialog(DIALOG_BOX_WAIT);
        }
        else {

            // Keyword mode skips the slider: a non-empty result goes straight to the preview, an
            // empty one finishes the activity.
            mSlider.setVisibility(View.INVISIBLE);

            mResultCameraView = true;
            NetDataManager.getInstance().clearSearchResult();
            ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
            // The search asks for 40 items from page 0. It is near mLocation with SEARCH_RADIUS,
            // or with all-zero coordinates and radius when no location exists, the same form
            // startSearch uses for whole-area search.
            if (mLocation != null)
                NetDataManager.getInstance().reqSearch(mReqKeyword, mLocation.getLatitudeE6() * 1e-6,
                    mLocation.getLongitudeE6() * 1e-6, SEARCH_RADIUS, 40, 0);
            else
                NetDataManager.getInstance().reqSearch(mReqKeyword, 0, 0, 0, 40, 0);

            showDialog(DIALOG_BOX_WAIT);
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Done last so that both slider pages are built before the adapter returns them.
        rebuildView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters and clears the shared results so that no later update or screen sees this
        // screen's data.
        super.onDestroy();
        ImageManager.getInstance().removeObserver(this);
        NetDataManager.getInstance().removeObserver(this);
        NetDataManager.getInstance().clearSearchResult();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open result panel instead of leaving. In keyword mode there is no slider
        // behind the panel, so it finishes. Every other case goes to the default handling.
        boolean consumed = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mResultView.getVisibility() == View.VISIBLE) {
                    if (!mKeywordSearchMode)
                        mResultView.setVisibility(View.INVISIBLE);
                    else
                        finish();
                }
                else
                    consumed = super.onKeyDown(keyCode, event);
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;

        }

        return consumed;
    }

    @Override
    protected void onPause() {
        // Hides the screen and remembers the slider page, then resets the slider to page 0;
        // onStart restores the saved page.
        mMainView.setVisibility(View.INVISIBLE);

        mViewIndex = mSlider.getSelectedItemPosition();
        mSlider.setSelection(0);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Undoes the hiding done in onPause.
        mMainView.setVisibility(View.VISIBLE);

        super.onResume();
    }

    @Override
    protected void onStart() {
        // Restores the page saved in onPause; on the first start mViewIndex is 0, the first page.
        mSlider.setSelection(mViewIndex);

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void rebuildView() {
        // A new adapter each call makes the slider fetch its pages again; the page views
        // themselves are not rebuilt.
        mSlider.setAdapter(new ViewAdapter());
    }

    // Feeds a D-pad key event to the slider on the UI thread to move between pages.
    private class ButtonSimulator extends Thread {
        /**
         * D-pad key code handed to the slider, either left or right.
         */
        int event;

        public ButtonSimulator(int ev) {
            event = ev;
        }

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    mSlider.onKeyDown(event, null);
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a dialog on the first showDialog for an id and records that id in mCurrentMsg. An
        // unknown id returns null.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_BOX_WAIT: {
                mCurrentMsg = DIALOG_BOX_WAIT;
                // The theme is switched before the wait dialog is built; removeCurrentDialog
                // switches it back when that dialog goes away.
                setTheme(R.style.transparentDialogPopupMode);
                dialog = new HerbProgressDialog(this);
                break;
            }
            // The error and alert dialogs are alike apart from their id; OK and cancel both go
            // through removeCurrentDialog, so mCurrentMsg is reset.
            case DIALOG_BOX_ERROR: {
                mCurrentMsg = DIALOG_BOX_ERROR;
                dialog = new HerbAlertDialogBuilder(this)
                .setMessage(mMsgId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeCurrentDialog();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeCurrentDialog();
                    }
                })
                .create();
                break;
            }
            case DIALOG_BOX_ALERT_MSG: {
                mCurrentMsg = DIALOG_BOX_ALERT_MSG;
                dialog = new HerbAlertDialogBuilder(this)
                .setMessage(mMsgId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeCurrentDialog();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeCurrentDialog();
                    }
                })
                .create();
                break;
            }
            default:
                break;
        }
        return dialog;
    }

    private void removeCurrentDialog() {
        // Does nothing when no dialog is recorded, so repeated calls are harmless. removeDialog
        // drops the cached dialog, so the next showDialog builds it again with the current mMsgId.
        if (mCurrentMsg != 0) {
            if (mCurrentMsg == DIALOG_BOX_WAIT)
                setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            removeDialog(mCurrentMsg);
            mCurrentMsg = 0;
        }
    }

    private void refreshKeyword() {
        // Fills each group from its suggestion list. For example, a list of two entries sets
        // buttons 0 and 1 and hides button 2. Each list must hold at most three entries, one per
        // button.
        int i;
        ArrayList<String> list = NetDataManager.getInstance().getSuggestionKeyword(1);
        i=0;
        for (String s : list) {
            mHotKeyword[i++].setText(s);
        }
        for (;i<3; i++) {
            mHotKeyword[i].setVisibility(View.INVISIBLE);
        }

        list = NetDataManager.getInstance().getSuggestionKeyword(2);
        i=0;
        for (String s : list) {
            mUserKeyword[i++].setText(s);
        }
        for (;i<3; i++) {
            mUserKeyword[i].setVisibility(View.INVISIBLE);
        }

        list = NetDataManager.getInstance().getSuggestionKeyword(3);
        i=0;
        for (String s : list) {
            mZoneKeyword[i++].setText(s);
        }
        for (;i<3; i++) {
            mZoneKeyword[i].setVisibility(View.INVISIBLE);
        }
    }

    private void startServiceSearch() {
        // Needs a picked category. It sends that category's id, the user position in degrees and a
        // count of 40; callers check that the user location is not null first. The reply arrives
        // as the service-search states in update().
        if (mCurSelect > -1) {
            showDialog(DIALOG_BOX_WAIT);
            // The list is cleared and notified before the request, so a visible list is empty
            // until the new result lands.
            NetDataManager.getInstance().clearSearchResult();
            ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
            NetDataManager.getInstance().reqServiceSearch(
                mServiceElemList[mCurSelect].mId,
                UserStatus.getInstance().getUserLocation().getLatitudeE6() * 1e-6,
                UserStatus.getInstance().getUserLocation().getLongitudeE6() * 1e-6,
                40);
        }
        else {
            HerbToastManager.getInstance().Show(R.string.msg_select_keyword, Toast.LENGTH_SHORT);
        }
    }

    private void startSearch() {
        // An empty field only shows a toast; no request or wait dialog follows.
        if (mSearchKeyword.getText().toString().length() == 0) {
            HerbToastManager.getInstance().Show(R.string.msg_input_keyword, Toast.LENGTH_SHORT);
        }
        else {
            // Near search sends the user position with SEARCH_RADIUS; whole-area search sends
            // all-zero coordinates and radius. Both ask for 40 items from page 0.
            if (mNearSearchBtn.isSelected()) {
                NetDataManager.getInstance().clearSearchResult();
                ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
                NetDataManager.getInstance().reqSearch(mSearchKeyword.getText().toString(),
                    UserStatus.getInstance().getUserLocation().getLatitudeE6() * 1e-6,
                    UserStatus.getInstance().getUserLocation().getLongitudeE6() * 1e-6,
                    SEARCH_RADIUS, 40, 0);
            }
            else {
                NetDataManager.getInstance().clearSearchResult();
                ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
                NetDataManager.getInstance().reqSearch(mSearchKeyword.getText().toString(), 0, 0, 0, 40, 0);
            }

            showDialog(DIALOG_BOX_WAIT);
        }
    }

    private void startCameraPreviewMode() {
        // The preview gets the category index (-1 for keyword searches); its reply is handled in
        // onActivityResult.
        Intent intent = new Intent(this, SearchPreviewActivity.class);
        intent.putExtra("SearchCategory", mCurIconIndex);
        startActivityForResult(intent, ACTIVITY_CAMERA_PREVIEW);
    }

    /**
     * A single listener for every button on the screen, dispatched by view identity; anything not
     * matched earlier is treated as a grid cell.
     */
    final private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The arrows move the slider by feeding it D-pad keys.
            if(v == mLeftBtn) {
                new ButtonSimulator(KeyEvent.KEYCODE_DPAD_LEFT).start();
            }
            else if (v == mRightBtn) {
                new ButtonSimulator(KeyEvent.KEYCODE_DPAD_RIGHT).start();
            }
            else if (v == mCloseBtn1 || v == mCloseBtn2) {
                finish();
            }
            else if (v == mListSearchBtn1) {
                // Category searches need the user position and show an alert without it; otherwise
                // results go to the list.
                mCurIconIndex = mCurSelect;
                if (UserStatus.getInstance().getUserLocation() != null) {
                    mResultCameraView = false;
                    startServiceSearch();
                }
                else {
                    mMsgId = R.string.unknown_loc_search;
                    showDialog(DIALOG_BOX_ALERT_MSG);
                }
            }
            else if (v == mListSearchBtn2) {
                // Keyword list search has no position check here, because whole-area search sends
                // no coordinates.
                mCurIconIndex = -1;
                mResultCameraView = false;
                startSearch();
            }
            else if (v == mCameraSearchBtn1) {
                // The same category search as the list button, but the results open the camera
                // preview.
                mCurIconIndex = mCurSelect;
                if (UserStatus.getInstance().getUserLocation() != null) {
                    mResultCameraView = true;
                    startServiceSearch();
                }
                else {
                    mMsgId = R.string.unknown_loc_search;
                    showDialog(DIALOG_BOX_ALERT_MSG);
                }
            }
            else if (v == mCameraSearchBtn2) {
                // Camera keyword search also needs the user position, since the preview cannot
                // work without it.
                mCurIconIndex = -1;
                if (UserStatus.getInstance().getUserLocation() != null) {
                    mResultCameraView = true;
                    startSearch();
                }
                else {
                    mMsgId = R.string.not_available_preview;
                    showDialog(DIALOG_BOX_ALERT_MSG);
                }
            }
            else if (v == mNearSearchBtn) {
                // Near search cannot be picked while the position is unknown; picking it turns
                // preview back on and shows the camera button again.
                if (!mUnknownPosMode) {
                    mValidCameraPreview = true;
                    mNearSearchBtn.setSelected(true);
                    mAllSearchBtn.setSelected(false);
                    mCameraSearchBtn2.setVisibility(View.VISIBLE);

                }
            }
            else if (v == mAllSearchBtn) {
                // Whole-area search has no distances, so it turns off preview and hides the camera
                // button.
                mValidCameraPreview = false;
                mNearSearchBtn.setSelected(false);
                mAllSearchBtn.setSelected(true);
                mCameraSearchBtn2.setVisibility(View.INVISIBLE);

            }
            else if (v == mResultClose) {
                // Closing the results returns to the slider, or ends the activity in keyword mode
                // where the slider is hidden.
                if (!mKeywordSearchMode) {
                    mResultView.setVisibility(View.INVISIBLE);
                }
                else {
                    finish();
                }
            }
            else if (v == mPreviewMode) {
                // The preview shows the current results; it needs the user position, and the list
                // is hidden first.
                if (UserStatus.getInstance().getUserLocation() != null) {
                    mResultView.setVisibility(View.INVISIBLE);
                    startCameraPreviewMode();
                }
                else {
                    mMsgId = R.string.not_available_preview;
                    showDialog(DIALOG_BOX_ALERT_MSG);
                }
            }
            else {
                // Moves the highlight between grid cells. Picking cell 3 and then cell 7 puts cell
                // 3 back on its normal image and gives cell 7 its highlighted image.
                for( int i=0; i<30; i++ ) {
                    if( v == mCell[i] ) {
                        if( mCurSelect != -1 ) {
                            mCell[mCurSelect].setBackgroundResource(mServiceElemList[mCurSelect].mRes);
                        }
                        mCurSelect = i;
                        mCell[mCurSelect].setBackgroundResource(mServiceElemList[mCurSelect].mSelRes);
                    }
                }
            }
        }
    };

    final private View.OnClickListener mKeywordBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies a tapped suggestion into the search field without starting a search; a button
            // with empty text leaves the field as it is.
            String str = "";

            for (int i=0; i<3; i++) {
                if (mHotKeyword[i] == v) {
                    str = mHotKeyword[i].getText().toString();
                    break;
                }
                if (mUserKeyword[i] == v) {
                    str = mUserKeyword[i].getText().toString();
                    break;
                }
                if (mZoneKeyword[i] == v) {
                    str = mZoneKeyword[i].getText().toString();
                    break;
                }
            }

            if (str.length() != 0) {
                mSearchKeyword.setText(str);
            }
        }
    };

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Supplies the slider pages: only the keyword page when the position is unknown, otherwise the
     * category page at 0 and the keyword page at 1. The same view instances are returned each time
     * and convertView is ignored.
     */
    public class ViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUnknownPosMode ? 1 : 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return (mUnknownPosMode ? mOvjetSearchView :
                        (position == 0 ? mServiceSearchView :
                            (position == 1 ? mOvjetSearchView : null)));
        }
    }

    private class ResultListAdapter extends BaseAdapter {
        /**
         * Builds result rows from the shared list in NetDataManager, plus a trailing "more" button
         * when further pages exist.
         */
        private LayoutInflater mInflater;

        public ResultListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            ArrayList<SearchResultObjectInfo> list = NetDataManager.getInstance().getSearchResult();

            // An empty list gives no rows at all. Otherwise one extra row is added unless this is
            // the last page, so 40 results with more to come give 41 rows.
            return (list.size() == 0 ? 0 : list.size() + (NetDataManager.getInstance().isLastPageOfSearchResult() ? 0 : 1));
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            ArrayList<SearchResultObjectInfo> list = NetDataManager.getInstance().getSearchResult();

            // The extra row sits at position list.size(). A recycled view is reused for it only if
            // it is exactly a Button, so a row item is never reused as the button.
            if (position == list.size()) {
                if (convertView != null && convertView.getClass() == Button.class) {
                    v = convertView;
                }
                else {
                    Button btn = new Button(getApplicationContext());
                    btn.setOnClickListener(mMoreBtnListener);
                    btn.setBackgroundResource(R.drawable.btn_drawable_list_more);
                    btn.setPadding(0, 0, 0, 0);
                    v = btn;
                }
            }
            else {
                ViewHolder holder;

                // A row is reused only if the recycled view's class is exactly RelativeLayout;
                // anything else is inflated anew with a fresh ViewHolder.
                if (convertView != null && convertView.getClass() == RelativeLayout.class) {
                    v = convertView;
                    holder = (ViewHolder)v.getTag();
                }
                else {
                    v = mInflater.inflate(R.layout.ticker_list_item, null);

                    holder = new ViewHolder();
                    holder.icon = (ImageView)v.findViewById(R.id.TickerIcon);
                    holder.owner = (TextView)v.findViewById(R.id.TickerOwnerName);
                    holder.msg = (TextView)v.findViewById(R.id.TickerMsg);

                    // The row layout's trash button has no use in search results and is hidden.
                    final Button deleteBtn = (Button)v.findViewById(R.id.TrashBtn);
                    deleteBtn.setVisibility(View.INVISIBLE);

                    // One listener serves every row; it finds the item through the ViewHolder set
                    // as the tag.
                    v.setOnClickListener(mItemClickListener);
                    v.setTag(holder);
                }

                SearchResultObjectInfo info = list.get(position);
                String name;

                // Distance is shown whenever near search is picked or preview is on; the int cast
                // truncates, so "Cafe" at 123.7 reads "Cafe(123m)".
                if (mNearSearchBtn.isSelected() || mValidCameraPreview) {
                    name = String.format("%s(%dm)", info.mName, (int)info.mDistance);
                }
                else {
                    name = info.mName;
                }

                holder.owner.setText(name);
                holder.msg.setText(info.mDesc);

                // Type and id are kept in the holder so that a click can open the item's detail
                // screen.
                holder.type = info.mType;
                holder.id = info.mId;

                // Chooses the icon by object type; types other than 3, 2, 4 and 8 set no icon.
                switch(info.mType) {
                case 3:
                    holder.icon.setImageResource(R.drawable.freeview_object_icon_zone);
                    break;
                case 2:
                    // For type 2 the item's icon index selects an entry of
                    // Global.CATEGORY_TOU_IMAGE_ARRAY.
                    holder.icon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[info.mIconIndex]);
                    break;

                case 4:
                    // For type 4 an icon index of 0 picks one figure image and any other value
                    // picks the other.
                    switch (info.mIconIndex) {
                    case 0:
                        holder.icon.setImageResource(R.drawable.freeview_object_icon_man_tou);
                        break;
                    default:
                        holder.icon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
                        break;
                    }
                    break;
                case 8:
                    holder.icon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
                    break;
                }
            }

            return v;
        }

        class ViewHolder {
            ImageView icon;
            TextView owner;
            TextView msg;

            int type;
            int id;
        }

    }

    /**
     * Requests the next page with the keyword now in the field; NetDataManager supplies the page
     * number, and near search again sends the user position and SEARCH_RADIUS.
     */
    final private View.OnClickListener mMoreBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNearSearchBtn.isSelected()) {
                NetDataManager.getInstance().reqSearch(
                    mSearchKeyword.getText().toString(),
                    UserStatus.getInstance().getUserLocation().getLatitudeE6() * 1e-6,
                    UserStatus.getInstance().getUserLocation().getLongitudeE6()  * 1e-6,
                    SEARCH_RADIUS, 40, NetDataManager.getInstance().getNextPageOfSearchResult());
            }
            else {
                ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
                NetDataManager.getInstance().reqSearch(
                    mSearchKeyword.getText().toString(), 0, 0, 0, 40, NetDataManager.getInstance().getNextPageOfSearchResult());
            }

            // The wait dialog closes in update() once the page arrives or fails.
            showDialog(DIALOG_BOX_WAIT);
        }
    };

    final private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the detail screen for the tapped row, passing the type and id stored in its
            // holder.
            ResultListAdapter.ViewHolder holder = (ResultListAdapter.ViewHolder)v.getTag();

            Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
            intent.putExtra("ObjectType", holder.type);
            intent.putExtra("ObjectID", holder.id);

            startActivity(intent);
        }
    };

    /**
     * When a page becomes selected, only that page's Close button is shown. The category page
     * shows the right arrow, the keyword page the left one, and with an unknown position both stay
     * hidden.
     */
    private SubRelativeLayout.SubRelativeLayoutButtonListener mSliderListener = new SubRelativeLayout.SubRelativeLayoutButtonListener() {
        @Override
        public void onSelected(View v) {
            mCloseBtn1.setVisibility(View.INVISIBLE);
            mCloseBtn2.setVisibility(View.INVISIBLE);

            Button closeBtn = (Button)((ViewGroup)v).findViewById(R.id.Close);
            closeBtn.setVisibility(View.VISIBLE);

            if (mUnknownPosMode) {
                mLeftBtn.setVisibility(View.INVISIBLE);
                mRightBtn.setVisibility(View.INVISIBLE);
            }
            else if (v == mServiceSearchView) {
                mLeftBtn.setVisibility(View.INVISIBLE);
                mRightBtn.setVisibility(View.VISIBLE);
            }
            else if (v == mOvjetSearchView) {
                mLeftBtn.setVisibility(View.VISIBLE);
                mRightBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDeselected(View v) {
        }
    };

    private void showResult() {

        // In list mode the preview button is hidden for a keyword search with whole-area search
        // picked, or whenever preview is off. In camera mode the preview activity opens instead of
        // the list.
        if ( !mResultCameraView ) {
            if ((mCurIconIndex == -1 && mAllSearchBtn.isSelected()) || !mValidCameraPreview)
                mPreviewMode.setVisibility(View.INVISIBLE);
            else
                mPreviewMode.setVisibility(View.VISIBLE);

            ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
            mMainView.setVisibility(View.VISIBLE);
            mResultView.setVisibility(View.VISIBLE);
        }
        else {
            startCameraPreviewMode();
        }
    }

    @Override
    public void update(iSubject o) {
        // Handles replies from NetDataManager by state string. Each branch first dismisses the
        // wait dialog.
        String state = o.getState();

        if (state == "NETWORK_S_SEARCH_COMPLETE") {
            removeCurrentDialog();

            // An empty result gives a toast; in keyword mode the activity also finishes, since the
            // slider is hidden and nothing else would show.
            if (NetDataManager.getInstance().getSearchResult().size() == 0) {
                removeCurrentDialog();
                HerbToastManager.getInstance().Show(R.string.msg_search_no_result, Toast.LENGTH_SHORT);

                if (mKeywordSearchMode) {
                    finish();
                }
            }
            else {
                showResult();
            }
        }
        else if (state == "NETWORK_S_SEARCH_FAIL") {
            // A failed search shows the error dialog with the search-failure message.
            removeCurrentDialog();

            mMsgId = R.string.msg_search_fail;
            showDialog(DIALOG_BOX_ERROR);
        }
        else if (state == "NETWORK_S_SERVICE_SEARCH_COMPLETE") {
            // Category results follow the keyword-search path except that an empty result never
            // finishes the activity.
            removeCurrentDialog();

            if (NetDataManager.getInstance().getSearchResult().size() == 0) {
                removeCurrentDialog();
                HerbToastManager.getInstance().Show(R.string.msg_search_no_result, Toast.LENGTH_SHORT);
            }
            else {
                showResult();
            }
        }
        else if (state == "NETWORK_S_SERVICE_SEARCH_FAIL") {
            removeCurrentDialog();

            mMsgId = R.string.msg_search_fail;
            showDialog(DIALOG_BOX_ERROR);
        }
        else if (state == "NETWORK_S_SUGGESTION_KEYWORD_COMPLETE") {
            // New suggestions replace the button texts.
            removeCurrentDialog();

            refreshKeyword();
        }
        else if (state == "NETWORK_S_SUGGESTION_KEYWORD_FAIL") {
            // On failure the suggestion buttons keep their layout text.
            removeCurrentDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the preview, normal mode reopens the list only if the preview returned OK
        // with SearchViewList set. Keyword mode always shows the list, since there is no slider to
        // fall back to.
        if (requestCode == ACTIVITY_CAMERA_PREVIEW) {
            if (!mKeywordSearchMode) {
                if (resultCode == RESULT_OK && data != null) {
                    boolean viewList = data.getBooleanExtra("SearchViewList", false);

                    if (viewList) {
                        mPreviewMode.setVisibility(View.VISIBLE);
                        ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
                        mResultView.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {
                mPreviewMode.setVisibility(View.VISIBLE);
                ((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
                mResultView.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void update(String imageUrl, ImageManager.ImageInfo imageInfo) {
    }

    /**
     * One grid category: the id sent to the server, a display name, and the normal and highlighted
     * background drawables.
     */
    class ServiceElem {

        public ServiceElem( int id , String name , int res , int selres ) {
            mId = id;
            mName = name;
            mRes = res;
            mSelRes = selres;
        }

        public int   mId = 0;
        public String mName;
        public int   mRes = -1;
        public int   mSelRes = -1;
    };
}
