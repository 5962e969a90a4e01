/*
 * Runs a keyword search in one of three modes picked by an intent extra: tagins near the user's
 * location, a global place search paged 100 at a time, or a user search paged 40 at a time.
 * Searches start from the keyboard's search action, from the search button, or, in tagin mode,
 * after a one-second pause in typing. Each of these ends in reqNext, which cancels the pending
 * request, sends a new one and marks the shared ListUpdateManager as updating. Replies come back
 * through a single NetworkEventListener. It replaces or extends the list, decides from the page
 * size whether more pages remain, and refreshes the footer, the create button label and the empty
 * page.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.ObjectBriefTwiceItemAdapter;
import com.obrara.ovjet.data.ListUpdateManager;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.parser.TaginNearSearchParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ViewUtil;
import com.obrara.ovjet.widget.ViewUtil.EmptyPageHolder;

public class TaginNearSearchActivity extends BaseActivity {

    private static final String TAG = TaginNearSearchActivity.class.getSimpleName();

    /**
     * Text to place in the search box on start; if present, the search runs at once from onCreate.
     */
    public static final String EXTRA_KEYWORD = "ExtraKeyword"; // String

    /**
     * One of the SEARCH_TYPE constants; a missing extra falls back to tagin mode.
     */
    public static final String EXTRA_TYPE = "ExtraSearchType"; // int

    public static final int SEARCH_TYPE_TAGIN = 1;

    public static final int SEARCH_TYPE_POI = 2;

    public static final int SEARCH_TYPE_USER = 3;

    private EditText mSearchEditText = null;

    private ObjectBriefTwiceItemAdapter mAdapter;

    private ListView mListView;

    /**
     * Shared by the adapter, the footer, reqNext and the network listener. Its updating flag
     * blocks overlapping requests, and its end flag collapses the footer.
     */
    private ListUpdateManager<ObjectBriefInfo> mListManager = new ListUpdateManager<ObjectBriefInfo>();

    /**
     * Filled by both tagin and place replies; reqNext clears its list before each request, so the
     * listener reads only the newest page.
     */
    private TaginNearSearchParser mParser = new TaginNearSearchParser();

    /**
     * Parses user search replies from the "users" list into the same item type the adapter shows.
     */
    private BaseListParser<ObjectBriefInfo> mUserParser = new BaseListParser<ObjectBriefInfo>(
            "users", ObjectBriefInfo.class);

    private TextView mMore;

    private View mEmptyPage;

    /**
     * Snapshot of the box text taken when a request is sent, so the empty-page and create-button
     * messages name the searched word even if the box has changed since.
     */
    private String mKeyword;

    private int mSearchType = SEARCH_TYPE_TAGIN;

    /**
     * Time of the latest edit; ReqTimer compares its own stamp against this to decide whether it
     * is still the newest.
     */
    private long mKeyInputTime = 0;

    /**
     * True makes the next reply replace the list; false appends it as the next page, with the
     * offset equal to the current list size.
     */
    private boolean mNewSearch = false;

    private View mCreateBtn;

    private TextView mCreateName;

    /**
     * Running total of users found across pages, reset to zero whenever a new search starts.
     */
    private int findFriendCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tagin_near_search_activity_layout);

        initView();
        // With no keyword extra the box is empty, so this call only sets up the footer and sends
        // nothing.
        reqNext();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics sees each visible session.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    private void initView() {
        Intent intent = getIntent();
        String keyword = intent.getStringExtra(EXTRA_KEYWORD);
        mSearchType = intent.getIntExtra(EXTRA_TYPE, SEARCH_TYPE_TAGIN);

        mListView = (ListView) findViewById(R.id.ListView);
        mCreateBtn = findViewById(R.id.CreateBtn);
        mCreateName = (TextView) findViewById(R.id.CreateText);

        mSearchEditText = (EditText) findViewById(R.id.SearchKeyword);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (mSearchType == SEARCH_TYPE_TAGIN || mSearchType == SEARCH_TYPE_POI) {
            mSearchEditText.setHint(R.string.tagin_tab_search_hint2);
        } else {
            mSearchEditText.setHint(R.string.find_friend_input_length_2);
        }

        // Only tagin mode animates the search bar in.
        if (mSearchType == SEARCH_TYPE_TAGIN) {
            Animation ani = AnimationUtils.loadAnimation(this.getApplicationContext(),
                    R.anim.search_bar_ani);
            ani.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (findViewById(R.id.ListView).getVisibility() != View.GONE) {
                        findViewById(R.id.ListView).setVisibility(View.VISIBLE);
                    }
                }
            });
            findViewById(R.id.SearchBar).startAnimation(ani);
        }

        findViewById(R.id.SearchBar).setPadding(
                DensityUtil.densityToPixel(getResources(), 10), 0,
                DensityUtil.densityToPixel(getResources(), 10), 0);

        // The button is shown for place and user modes, but user mode hides it again just below,
        // so only place mode keeps it visible.
        if (mSearchType != SEARCH_TYPE_TAGIN) {
            findViewById(R.id.SearchBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.SearchBtn).setOnClickListener(mButtonListener);
        }

        if (mSearchType == SEARCH_TYPE_USER) {
            findViewById(R.id.SearchBtn).setVisibility(View.GONE);
            HeaderView headview = (HeaderView) findViewById(R.id.Header);
            headview.setVisibility(View.VISIBLE);
        }

        if (keyword != null) {
            mSearchEditText.setText(keyword);
        }
        mSearchEditText.setOnEditorActionListener(mActionListener);
        // Only tagin mode searches while the user types. Its list starts invisible and is revealed
        // by the animation listener above.
        if (mSearchType == SEARCH_TYPE_TAGIN) {
            mSearchEditText.addTextChangedListener(mTextWatcher);
            findViewById(R.id.ListView).setVisibility(View.INVISIBLE);
        }

        // Outside user mode the create button stays hidden until a successful tagin or place reply
        // shows it; its click listener is attached in this branch only.
        if (mSearchType != SEARCH_TYPE_USER) {
            mCreateBtn.setVisibility(View.GONE);
            mCreateBtn.setOnClickListener(mButtonListener);
        } else {
            mCreateBtn.setVisibility(View.VISIBLE);
            mCreateName.setText(getString(R.string.find_friend_nickname_count_text, findFriendCount));
        }

        mMore = ViewUtil.createListMoreButton(this, null);
        mListView.addFooterView(mMore);
        mMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is in flight or after the last page has
                // arrived.
                if (mListManager.isUpdating() || mListManager.isEnd())
                    return;

                mNewSearch = false;
                reqNext();
            }
        });
        mAdapter = new ObjectBriefTwiceItemAdapter(this);

        mAdapter.setListManager(mListManager);
        // Starting these modes as ended keeps the footer collapsed before the first search; place
        // mode starts not ended, so the footer offers "more".
        if (mSearchType == SEARCH_TYPE_USER || mSearchType == SEARCH_TYPE_TAGIN) {
            mListManager.setDataEnd(true);
        }
        if (mSearchType == SEARCH_TYPE_POI) {
            mAdapter.setExcuteAction(true);
        }
        mListView.setAdapter(mAdapter);

        // Focus and the soft keyboard are requested 500 ms after setup rather than immediately.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchEditText.requestFocus();
                ViewUtil.showSoftKeyboard(TaginNearSearchActivity.this, mSearchEditText);
            }
        }, 500);

    }

    /**
     * The footer has three states: updating (50dp, progress text), ended (1 pixel tall and blank,
     * so it stays attached but is effectively hidden) and idle (60dp "more"). The adapter is then
     * notified so the rows redraw together with the footer.
     */
    private void updateList() {
        if (mListManager.isUpdating()) {
            mMore.getLayoutParams().height = DensityUtil.densityToPixel(getResources(),
                    50);
            mMore.setText(R.string.common_updating);
        } else if (mListManager.isEnd()) {
            mMore.setText("");
            mMore.getLayoutParams().height = 1;
        } else {
            mMore.getLayoutParams().height = DensityUtil.densityToPixel(getResources(),
                    60);
            mMore.setText(R.string.common_more);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A true argument shows the empty-page container and hides the list; false does the reverse.
     * The empty page is built once, then reused, and its message is rewritten on each call. If the
     * layout has no container, nothing changes.
     */
    private void updateEmptyPage(boolean increase) {
        FrameLayout fl = (FrameLayout) findViewById(R.id.EmptyPageContainer);
        if (fl != null) {
            if (increase) {
                if (mEmptyPage == null) {
                    if (mSearchType == SEARCH_TYPE_USER) {
                        mEmptyPage = ViewUtil.createEmptyPage(this,
                                0, 0, null, null);
                    } else {
                        mEmptyPage = ViewUtil.createEmptyPage(this, 0, 0, null,
                                null);
                    }

                    fl.addView(mEmptyPage);
                }
                EmptyPageHolder holder = (EmptyPageHolder) mEmptyPage.getTag();
                if (holder != null && holder.mainText != null) {
                    if (mSearchType == SEARCH_TYPE_USER) {
                        holder.mainText.setText(getString(R.string.empty_no_search_result_from_nickname));
                    } else {
                        holder.mainText.setText(getString(R.string.empty_no_search_result, mKeyword));
                    }
                }
                fl.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                fl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private NetworkEventListener mNetworkListenenr = new NetworkEventListener() {

        @Override
        public void onNetworkEvent(String eventId, int status, DataParser parser) {
            // Tagin and place replies share mParser and are handled by this one branch.
            if (eventId == "SearchNearTaginSuccess"
                    || eventId == "SearchGlobalSuccess") {
                if (mSearchType == SEARCH_TYPE_TAGIN)
                    mListManager.resetData(); // 태깅은 재 검색시 dataEnd가 발생하지 않으므로 계속 쌓이지 않게
                // tagin 일 때와, 새로 검색이면 리셋
                else if (mNewSearch)
                    mListManager.resetData();

                mListManager.addDataList(mParser.mList, false);
                mListManager.setUpdatingFlag(false);

                // tagin 일 때는 keyword 검색 한번으로 dataEnd 처리
                if (mSearchType == SEARCH_TYPE_TAGIN)
                    mListManager.setDataEnd(true);
                else { // count 가 100 미만 인지에 따라 결정
                    // Example: a place page of 100 items leaves paging open, while a page of 37
                    // ends it. A final page of exactly 100 still offers "more"; the next request
                    // then returns fewer items and ends paging.
                    if (mParser.mList.size() < 100)
                        mListManager.setDataEnd(true);
                }

                updateList();
                // Shown after every successful tagin or place reply, even though initView hid it
                // for those modes; the label carries the searched keyword.
                mCreateBtn.setVisibility(View.VISIBLE);
                mCreateName.setText(getString(R.string.tagin_near_search_create, mKeyword));
                if (mListManager.getSize() == 0)
                    updateEmptyPage(true);
                else
                    updateEmptyPage(false);
            } else if (eventId == "SearchNearTaginFail"
                    || eventId == "SearchGlobalFail") {

                // On failure paging is marked as ended, so the footer collapses. Items already in
                // the list are kept.
                ToastManager.getInstance().show(R.string.tagin_near_network_fail,
                        Toast.LENGTH_SHORT);
                mListManager.setDataEnd(true);
                mListManager.setUpdatingFlag(false);
                updateList();
            } else if (eventId == "SearchUserSuccess") {
                if (mNewSearch) {
                    mListManager.resetData();
                }
                mListManager.addDataList(mUserParser.mList, false);
                mListManager.setUpdatingFlag(false);
                // The threshold matches the page size of 40 requested in reqNext. Example: pages
                // of 40, 40 and 12 are requested at offsets 0, 40 and 80, and the third page ends
                // paging.
                if (mUserParser.mList.size() < 40) {
                    mListManager.setDataEnd(true);
                }
                updateList();
                // Adds this page's count; the total was reset to zero when a new search began.
                findFriendCount += mUserParser.mList.size();
                mCreateName.setText(getString(R.string.find_friend_nickname_count_text, findFriendCount));
                if (mListManager.getSize() == 0)
                    updateEmptyPage(true);
                else
                    updateEmptyPage(false);
            }
        }

        @Override
        public void onProgress(DataParser parser, int transferedBytes) {
        }
    };

    private OnEditorActionListener mActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the search or the done key on the keyboard starts a search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE) // 키보드에서 검색버튼 누를 시에도
            {
                // Tagin mode accepts any non-empty length; the other modes need at least two
                // characters and show a toast instead of searching.
                if (mSearchType != SEARCH_TYPE_TAGIN
                        && mSearchEditText.getText().length() < 2) {
                    ToastManager.getInstance().show(R.string.etc_msg_input_more_text,
                            Toast.LENGTH_SHORT);
                } else {
                    mNewSearch = true;
                    findFriendCount = 0;
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    reqNext();
                }
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            return false;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Debounce: each edit stamps the time and schedules a ReqTimer one second later.
            // Example: edits at 0 ms and 600 ms; the timer at 1000 ms sees an old stamp and does
            // nothing, and the one at 1600 ms searches. mNewSearch is not set here, because tagin
            // replies always reset the list anyway.
            mKeyInputTime = System.currentTimeMillis();
            mListView.postDelayed(new ReqTimer(mKeyInputTime), 1000);
        }
    };

    private OnClickListener mButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.SearchBtn) {
                // Same two-character minimum as the keyboard path; the button only exists in place
                // mode.
                if (mSearchEditText.getText().length() < 2) {
                    ToastManager.getInstance().show(R.string.etc_msg_input_more_text,
                            Toast.LENGTH_SHORT);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    mNewSearch = true; // 새로운 검색
                    findFriendCount = 0;
                    reqNext(); // 더보기 , 키보드 실행 호출
                }
            } else if (v == mCreateBtn) {
                if (!UserInfo.getInstance().isSignin()) {
                    showLoginDialog();
                }
            }
        }
    };

    /**
     * Delayed search trigger that fires only if no newer edit has happened since it was scheduled.
     */
    private class ReqTimer implements Runnable {
        private long mTimeStamp;

        public ReqTimer(long timeStamp) {
            mTimeStamp = timeStamp;
        }

        @Override
        public void run() {
            if (mKeyInputTime == mTimeStamp)
            {
                reqNext();
            }
        }
    }

    /**
     * Central request path. It returns without effect while a request is in flight, so a debounced
     * search that arrives then is dropped. Empty text only refreshes the footer. With no known
     * location it shows a toast and leaves all state untouched.
     */
    private void reqNext() {
        if (mListManager.isUpdating()) {
            return;
        }

        if (mSearchEditText.length() == 0) {
            updateList();
        } else {
            GeoPoint loc = UserLocationManager.getInstance().getLocation();
            if (loc == null) {
                ToastManager.getInstance().show(R.string.tagin_near_unknown_loc,
                        Toast.LENGTH_SHORT);
            } else {
                // Cancelling the earlier request for this listener means only the newest reply
                // updates the list.
                NetworkManager.getInstance().cancelRequest(mNetworkListenenr);
                
                mParser.mList.clear();
                mKeyword = ((EditText) findViewById(R.id.SearchKeyword)).getText().toString();
                if (mSearchType == SEARCH_TYPE_TAGIN) {
                    // Converts microdegrees to degrees; for example, a latitudeE6 of 37500000
                    // becomes 37.5.
                    NetworkManager.getInstance().reqSearchNearTagin(mNetworkListenenr,
                            (float) (loc.getLatitudeE6() * 1E-6),
                            (float) (loc.getLongitudeE6() * 1E-6),
                            mKeyword, mParser);
                } else if (mSearchType == SEARCH_TYPE_POI) {
                    // A new search starts at offset 0; "more" continues from the number of items
                    // already listed.
                    int reqOffset = 0;
                    if (!mNewSearch) // 더보기인 경우
                    {
                        reqOffset = mListManager.getSize(); // 아이템 카운트로 offset 설정
                    }
                    GeoPoint cur = UserLocationManager.getInstance().getLocation();
                    NetworkManager.getInstance().reqSearchGlobal(mNetworkListenenr,
                            mKeyword, reqOffset, 100,
                            mParser, cur);
                } else {
                    int reqOffset = 0;
                    if (!mNewSearch) // 더보기인 경우
                    {
                        reqOffset = mListManager.getSize(); // 아이템 카운트로 offset 설정
                    }
                    // The user parser is cleared here, like mParser above, so the success branch
                    // sees only this page.
                    mUserParser.mList.clear();
                    NetworkManager.getInstance().reqSearchUser(mNetworkListenenr,
                            mKeyword, reqOffset, 40, mUserParser);
                }
                // Clearing the end flag and setting updating before updateList makes the footer
                // show the updating text; the listener clears the flag when the reply arrives.
                mListManager.setDataEnd(false);
                mListManager.setUpdatingFlag(true);
                updateList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden while the activity finishes, so it does not linger over the
        // screen below.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        // Tagin and place modes leave with a fade-out; user mode keeps the default transition.
        if (mSearchType != SEARCH_TYPE_USER)
            overridePendingTransition(R.anim.dummy_ani, R.anim.fade_out_ani);
    }

}
