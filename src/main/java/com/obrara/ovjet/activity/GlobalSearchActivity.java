/*
 * Lets the user search for places by keyword near their current location, or pick a nearby
 * discovery category or tag, and returns the chosen item to the caller. A search starts from the
 * keyboard search action or the search button and goes through reqNext, which sends one paged
 * request. The shared mNetworkListener receives every reply, merges result pages into mResultList
 * and refreshes the footer through updateSearchList. The category and tag tabs load their lists
 * through their own parsers and reuse the cached list once it has items. One ListView is shared,
 * so tabs and search results swap adapters on it. mIsUpdating and mIsEnd together gate paging, and
 * in tag-in mode the tabs are hidden and a tapped result returns its id instead of opening a
 * detail screen.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.DiscoveryTwiceItemAdapter;
import com.obrara.ovjet.adapter.RecommendListAdapter;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.DiscoveryItem;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.DiscoverySearchResultParser;
import com.obrara.ovjet.parser.SearchItemListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.ClearableEditText;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalSearchActivity extends BaseActivity {

    private static final String TAG = GlobalSearchActivity.class.getSimpleName();

    /**
     * Page size for each search request. A reply with fewer items than this marks the last page,
     * so mIsEnd becomes true.
     */
    private static final int REQ_ITEM_COUNT = 50;

    /**
     * Enforced by the InputFilter on the keyword field. The search paths also refuse fewer than 2
     * characters, so a keyword is 2 to 16 characters long.
     */
    private static final int KEYWORD_MAX_LENTH = 16;

    /**
     * Request code for ObjectEditorActivity; onActivityResult passes a successful result from it
     * back to this activity's caller.
     */
    private static final int REQ_CODE_CREATE_OVJET = 1;

    /**
     * Category and tags are tab states and result is the search list. mCurrentState is also
     * returned as "selected_type" when a discovery item is picked, so callers only see 0 or 1
     * there.
     */
    private static final int VIEW_STATE_CATEGORY = 0;
    private static final int VIEW_STATE_TAGS = 1;
    private static final int VIEW_STATE_RESULT = 2;

    /**
     * Read from EXTRA_TYPE. Tag-in hides the tabs, shows the keyboard at start and returns a
     * tapped place id instead of opening its details.
     */
    public static final int SEARCH_TYPE_DISCOVERY = 0;
    public static final int SEARCH_TYPE_TAGIN = 1;

    public static final String EXTRA_COMMAND = "Search_Command";
    public static final String EXTRA_TYPE = "Search_Type";

    private int mCurrentState = VIEW_STATE_CATEGORY;
    private int mSearchType = SEARCH_TYPE_DISCOVERY;

    // widget references.
    private ListView mListView;
    private ClearableEditText mSearchKeyword;
    private View mEmptyPage;
    private TextView mCreateName;
    private LinearLayout mTabLayout;
    private Button mTabCate;
    private Button mTabTag;
    private TextView mMoreBtn;

    private LinearLayout mObjectRegistBtn;
    private FTextView mObjectRegistText;

    // search result list
    private ArrayList<BaseObject> mResultList = new ArrayList<BaseObject>();
    private RecommendListAdapter mSearchResultAdapter;

    // discovery category list
    private ArrayList<DiscoveryItem> mCategoryList = new ArrayList<DiscoveryItem>();
    private DiscoveryTwiceItemAdapter mCategoryAdapter;

    // discovery tag list
    private ArrayList<DiscoveryItem> mTagList = new ArrayList<DiscoveryItem>();
    private DiscoveryTwiceItemAdapter mTagAdapter;

    private DiscoverySearchResultParser mResultParser = new DiscoverySearchResultParser();
    private SearchItemListParser mCategoryParser = new SearchItemListParser();
    private SearchItemListParser mTagParser = new SearchItemListParser();

    /**
     * True makes the next successful reply replace mResultList and the request start at offset 0.
     * False appends a page requested at offset mResultList.size().
     */
    private boolean mNewSearch = false;

    /**
     * True from sending a search until its success or fail event; while set, reqNext and the more
     * button do nothing.
     */
    private boolean mIsUpdating = false;
    /**
     * Starts true so the footer stays collapsed before any search has run.
     */
    private boolean mIsEnd = true;

    /**
     * Keyword of the last search sent. It feeds the empty-page message, the create text and the
     * name passed to the object editor.
     */
    private String mKeyword;

    /**
     * Mirrors whether the empty page is showing, so a tab switch knows to hide it again.
     */
    private boolean mShowEmptyPage = false;

    /**
     * The row's tag must be a RecommendListAdapter.ViewHolder, and objId must be numeric text
     * because it is parsed to an int. Rows with no holder or an empty id are ignored.
     */
    private AdapterView.OnItemClickListener mListItemClickLisner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecommendListAdapter.ViewHolder holder = (RecommendListAdapter.ViewHolder) view.getTag();

            if (holder != null) {
                String objId = holder.objId;
                if (objId != null && objId.length() > 0) {
                    if (SEARCH_TYPE_TAGIN == mSearchType) {
                        /* 태그인 즐겨찾기 등록시, 장소 아이디 넘겨주고 끝냄 */
                        Intent data = new Intent();
                        data.putExtra("ExtraId", Integer.parseInt(objId));
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        startObjectInfoAcivity(Integer.parseInt(objId));
                    }
                }
            }
        }
    };

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.TabCate) {
                changeTab(VIEW_STATE_CATEGORY);
            } else if (v.getId() == R.id.TabTag) {
                changeTab(VIEW_STATE_TAGS);
            }
        }

    };

    /**
     * Every network reply arrives here. The event name tells search replies from discovery
     * replies, and category and tag replies share one event name, so they are told apart by which
     * parser object came back.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser paser, int length) {

        };

        @Override
        public void onNetworkEvent(String netEvent, int param, DataParser parser) {
            // Merges one search page. For example, after a new search returning 50 items
            // mResultList holds 50 and mIsEnd stays false; a following page of 12 brings it to 62
            // and sets mIsEnd.
            if (netEvent == "SearchGlobalSuccess") {
                if (mNewSearch) {
                    mResultList.clear();
                }
                if (mResultParser.mList.size() != 0) {
                    mResultList.addAll(mResultParser.mList);
                    mIsEnd = mResultParser.mList.size() < REQ_ITEM_COUNT;
                } else {
                    mIsEnd = true;
                }

                /* 검색 결과가 없다면 Empty page 표시 */
                if (mResultList.size() == 0) {
                    updateEmptyPage(true, null);
                } else {
                    updateEmptyPage(false, null);
                }
                // The adapter and click listener are set again because the list may be showing a
                // category or tag adapter, which also removed the item click listener.
                mSearchResultAdapter.setData(mResultList, 0);
                mListView.setAdapter(mSearchResultAdapter);
                mListView.setOnItemClickListener(mListItemClickLisner);
                mListView.setBackgroundColor(Color.TRANSPARENT);
                // Cleared before updateSearchList so the footer shows "more" or collapses instead
                // of staying in the updating state.
                mIsUpdating = false;
                hideIndicator();
                updateSearchList();
                mCreateName.setText(getString(R.string.tagin_near_search_create, mKeyword));
            } else if (netEvent == "SearchGlobalFail") {
                ToastManager.getInstance().show(R.string.tagin_near_network_fail, 0);
                mIsEnd = true;
                mIsUpdating = false;
                hideIndicator();
                updateSearchList();
            } else if (netEvent == "GetDiscoveryItemsSuccess") {
                hideIndicator();

                // The indicator is hidden first so it does not stay up while the activity is
                // closing; nothing else is touched then.
                if (isFinishing()) {
                    return;
                }
                // Dropping the parser after copying means later tab switches use the cached list.
                // reqCategoryList creates a fresh parser if another request is ever needed.
                if (parser == mCategoryParser) {
                    if (mCategoryParser.mList.size() > 0) {
                        mCategoryList.clear();
                        mCategoryList.addAll(mCategoryParser.mList);
                        mCategoryParser = null;
                        mCategoryAdapter.setList(mCategoryList);
                        mListView.setAdapter(mCategoryAdapter);
                        mListView.setBackgroundColor(Color.WHITE);
                    } else {
                        // An empty reply leaves the parser and the cached list as they were, so
                        // the next switch to this tab asks the server again.
                        updateEmptyPage(true, getString(R.string.global_search_tab_category));
                    }
                } else if (parser == mTagParser) {
                    if (mTagParser.mList.size() > 0) {
                        mTagList.clear();
                        for (DiscoveryItem item : mTagParser.mList) {
                            // Keeps only tags that have an action whose type is not
                            // "search_near_user_tag". Items with no action are dropped as well.
                            if (item.mAction != null && !"search_near_user_tag".equals(item.mAction.mActionType)) {
                                mTagList.add(item);
                            }
                        }

                        mTagParser = null;
                        mTagAdapter.setList(mTagList);
                        mListView.setAdapter(mTagAdapter);
                        mListView.setBackgroundColor(Color.WHITE);
                    } else {
                        updateEmptyPage(true, getString(R.string.global_search_tab_tag));
                    }
                }
            } else if (netEvent == "GetDiscoveryItemsFail") {
                hideIndicator();
                // On failure the parser is dropped, so the next tab switch sends a request with a
                // new parser.
                if (parser == mCategoryParser) {
                    ToastManager.getInstance().show(R.string.discovery_category_item_fail, 0);
                    mCategoryParser = null;
                } else if (parser == mTagParser) {
                    ToastManager.getInstance().show(R.string.discovery_tag_item_fail, 0);
                    mTagParser = null;
                }
            }
        }
    };

    /**
     * Searches only on the IME search action and only for 2 or more characters. Returning false
     * leaves the action unconsumed, so the system's default handling still runs.
     */
    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                EditText et = (EditText) findViewById(R.id.SearchKeyword);
                if (et.getText().length() < 2) {
                    ToastManager.getInstance().show(R.string.etc_msg_input_more_text, 0);
                } else {
                    mNewSearch = true;
                    reqNext();
                }

            }

            return false;
        };
    };

    /**
     * Does the same 2-character check as the keyboard action but also hides the keyboard, since a
     * button tap leaves it open.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.SearchBtn) {
                EditText et = (EditText) findViewById(R.id.SearchKeyword);
                if (et.getText().length() < 2) {
                    ToastManager.getInstance().show(R.string.etc_msg_input_more_text, 0);
                } else {
                    mSearchKeyword.hideKeyboard();
                    mNewSearch = true;
                    reqNext();
                }
            } else if (v == mObjectRegistBtn) {
                if (UserInfo.getInstance().isSignin()) {
                    Intent intent = new Intent(GlobalSearchActivity.this, ObjectEditorActivity.class);
                    intent.putExtra("ExtraName", mKeyword);
                    startActivityForResult(intent, REQ_CODE_CREATE_OVJET);
                } else {
                    showLoginDialog();
                }
            }
        };
    };

    /**
     * Expects the view's tag to be the DiscoveryItem for that row. It returns the item plus the
     * current tab state to the caller and closes.
     */
    private View.OnClickListener mDiscoveryItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DiscoveryItem item = (DiscoveryItem) v.getTag();
            Intent data = new Intent();
            data.putExtra("selected_item", item);
            data.putExtra("selected_type", mCurrentState);
            setResult(RESULT_OK, data);
            finish();
        };
    };

    /**
     * Intent data must be read before initWidgets, which hides the tabs in tag-in mode.
     * updateSearchList sets the result state and the footer first; discovery mode then switches to
     * the category tab, which loads or shows categories.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadIntentData();

        setContentView(R.layout.global_search_activity_layout);

        initWidgets();
        updateSearchList();

        if (mSearchType == SEARCH_TYPE_TAGIN) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mSearchKeyword.requestFocus();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            changeTab(VIEW_STATE_CATEGORY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts and stops analytics activity tracking, paired with onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Falls back to discovery mode when the intent has no extras or no type extra.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            mSearchType = intent.getIntExtra(EXTRA_TYPE, SEARCH_TYPE_DISCOVERY);
        }
    }

    /**
     * Looks up the widgets and wires their listeners. The place-registration row stays hidden
     * until the first search fills its text.
     */
    private void initWidgets() {
        mObjectRegistBtn = (LinearLayout) findViewById(R.id.Tag_Registration_Frame);
        mObjectRegistBtn.setOnClickListener(mButtonListener);
        mObjectRegistBtn.setVisibility(View.GONE);
        mObjectRegistText = (FTextView) findViewById(R.id.Registration_dec);

        mTabLayout = (LinearLayout) findViewById(R.id.Tab_BG_Layout);

        if (mSearchType == SEARCH_TYPE_TAGIN) {
            mTabLayout.setVisibility(View.GONE);
        }

        mListView = (ListView) findViewById(R.id.ListView);
        mCreateName = (TextView) findViewById(R.id.CreateText);
        mTabCate = (Button) findViewById(R.id.TabCate);
        mTabTag = (Button) findViewById(R.id.TabTag);
        mTabCate.setOnClickListener(mTabClickListener);
        mTabTag.setOnClickListener(mTabClickListener);

        mSearchKeyword = (ClearableEditText) findViewById(R.id.SearchKeyword);
        mSearchKeyword.setHint(getString(R.string.etc_msg_input_more_text));
        mSearchKeyword.setOnEditorActionListener(mActionListener);
        mSearchKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchKeyword.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(KEYWORD_MAX_LENTH)
        });
        findViewById(R.id.SearchBtn).setOnClickListener(mButtonListener);

        // The more footer is added before any adapter is set, because older ListView versions
        // accept footers only before setAdapter.
        mMoreBtn = ViewUtil.createListMoreButton(this, null);
        mListView.addFooterView(mMoreBtn);
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages only when no request is pending and the last page was full.
                if (!mIsUpdating && !mIsEnd) {
                    mNewSearch = false;
                    reqNext();
                }
            }
        });

        // The result adapter starts bound to the empty result list, so the list is valid before
        // any search.
        mSearchResultAdapter = new RecommendListAdapter(getApplicationContext());
        mSearchResultAdapter.setData(mResultList, 0);
        mListView.setAdapter(mSearchResultAdapter);
        mListView.setOnItemClickListener(mListItemClickLisner);
        mListView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Opens the detail screen for a place id, marked with object type "object".
     */
    private void startObjectInfoAcivity(int id) {
        Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
        intent.putExtra("ExtraObjType", "object");
        intent.putExtra("ExtraObjId", id);
        startActivity(intent);
    }

    /**
     * Records the state and hides the keyboard. For a tab it shows the cached list or requests it,
     * then collapses the footer to 1 pixel with no text. For the result state it only deselects
     * both tabs and does not change the adapter.
     */
    private void changeTab(int state) {
        this.mCurrentState = state;
        mSearchKeyword.hideKeyboard();

        if (mCurrentState == VIEW_STATE_CATEGORY) {
            if (mCategoryList.size() > 0) {
                mListView.setAdapter(mCategoryAdapter);
                mListView.setBackgroundColor(Color.WHITE);
            } else {
                reqCategoryList();
            }

            mTabCate.setSelected(true);
            mTabTag.setSelected(false);

            mMoreBtn.setText("");
            mMoreBtn.getLayoutParams().height = 1;

            if (mShowEmptyPage) {
                updateEmptyPage(false, null);
            }
            LogManager.getInstance().addLog((String) null, "srch_dp", "category", (String) null, (HashMap) null);
        } else if (mCurrentState == VIEW_STATE_TAGS) {
            if (mTagList.size() > 0) {
                mListView.setAdapter(mTagAdapter);
                mListView.setBackgroundColor(Color.WHITE);
            } else {
                reqTagList();
            }

            if (mShowEmptyPage) {
                updateEmptyPage(false, null);
            }

            mTabCate.setSelected(false);
            mTabTag.setSelected(true);

            mMoreBtn.setText("");
            mMoreBtn.getLayoutParams().height = 1;
            LogManager.getInstance().addLog((String) null, "srch_dp", "tag", (String) null, (HashMap) null);
        } else {
            this.mTabCate.setSelected(false);
            this.mTabTag.setSelected(false);
        }
    }

    /**
     * Changes to the result state, then sizes the footer: 50 dp reading "updating" while a request
     * is pending, 1 pixel when there are no more pages, and 60 dp reading "more" otherwise. Only
     * the result adapter is notified, whichever adapter is currently set.
     */
    private void updateSearchList() {
        changeTab(VIEW_STATE_RESULT);

        if (mIsUpdating) {
            mMoreBtn.getLayoutParams().height = DensityUtil.densityToPixel(getResources(), 50.0f);
            mMoreBtn.setText(R.string.common_updating);
        } else if (mIsEnd) {
            mMoreBtn.setText("");
            mMoreBtn.getLayoutParams().height = 1;
        } else {
            mMoreBtn.getLayoutParams().height = DensityUtil.densityToPixel(getResources(), 60.0f);
            mMoreBtn.setText(R.string.common_more);
        }
        mSearchResultAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created once. The list's item click listener is removed because discovery
     * rows use their own click listener. Without a known location nothing is sent and no indicator
     * shows.
     */
    private void reqCategoryList() {

        if (mCategoryAdapter == null) {
            mCategoryAdapter = new DiscoveryTwiceItemAdapter(getApplicationContext());
            mCategoryAdapter.setItemClickListener(mDiscoveryItemClickListener);
            mListView.setOnItemClickListener(null);
        }

        GeoPoint p = UserLocationManager.getInstance().getLocation();

        if (p != null) {
            if (mCategoryParser == null) {
                mCategoryParser = new SearchItemListParser();
            }

            // Discovery list type 3 is categories and type 4 (in reqTagList) is tags. Coordinates
            // are converted from E6 microdegrees, for example 37500000 becomes 37.5.
            NetworkManager.getInstance().reqGetDiscoveryItems(mNetworkListener, 3,
                    (float) (p.getLatitudeE6() * 0.000001), (float) (p.getLongitudeE6() * 0.000001), mCategoryParser);
            showIndicator();
        }
    }

    /**
     * Same flow as reqCategoryList but with the tag adapter, the tag parser and list type 4.
     */
    private void reqTagList() {
        if (mTagAdapter == null) {
            mTagAdapter = new DiscoveryTwiceItemAdapter(getApplicationContext());
            mTagAdapter.setItemClickListener(mDiscoveryItemClickListener);
            mListView.setOnItemClickListener(null);
        }

        GeoPoint p = UserLocationManager.getInstance().getLocation();

        if (p != null) {
            if (mTagParser == null) {
                mTagParser = new SearchItemListParser();
            }

            NetworkManager.getInstance().reqGetDiscoveryItems(mNetworkListener, 4,
                    (float) (p.getLatitudeE6() * 0.000001), (float) (p.getLongitudeE6() * 0.000001), mTagParser);
            showIndicator();
        }
    }

    /**
     * The empty page is built on first use and reused. Showing it hides the list and hiding it
     * shows the list again. Nothing happens if the layout has no EmptyPageContainer.
     */
    private void updateEmptyPage(boolean isShow, String changeMainMsg) {
        FrameLayout fl = (FrameLayout) findViewById(R.id.EmptyPageContainer);
        if (fl != null) {
            if (isShow == true) {
                if (mEmptyPage == null) {
                    mEmptyPage = ViewUtil.createEmptyPage(this, 0, 0, null, null);
                    fl.addView(mEmptyPage);
                }

                ViewUtil.EmptyPageHolder holder = (ViewUtil.EmptyPageHolder) mEmptyPage.getTag();
                if (holder != null && holder.mainText != null) {
                    // The message is filled from mKeyword, the keyword of the last search sent.
                    holder.mainText.setText(getString(R.string.empty_no_search_result, mKeyword));
                }

                fl.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);

                mShowEmptyPage = true;
            } else {
                fl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mShowEmptyPage = false;
            }
        }
    }

    /**
     * Builds the create-place prompt from the field's current text and colors the keyword, wrapped
     * in double quotes, with the ARGB color 0xff8f2800. After the first search the registration
     * row stays visible.
     */
    private void upDateRegistrationText() {

        SpannableString str = new SpannableString(getString(R.string.tagin_near_search_create, mSearchKeyword.getText()
                .toString()));

        String spanStr = "\"" + mSearchKeyword.getText().toString() + "\"";
        SpannableStringUtil.setColorSpan(str, spanStr, 0xff8f2800);

        mObjectRegistText.setText(str);

        if (mObjectRegistBtn.getVisibility() != View.VISIBLE)
            mObjectRegistBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while a request is pending. An empty field only refreshes the footer, and an
     * unknown location shows a toast without changing any flags. Otherwise it cancels any pending
     * request and reuses the cleared parser. It also sets mIsEnd false and mIsUpdating true before
     * updateSearchList, so the footer shows the updating state.
     */
    private void reqNext() {
        if (!mIsUpdating) {
            EditText et = (EditText) findViewById(R.id.SearchKeyword);
            if (et.length() == 0) {
                updateSearchList();
                return;
            }

            GeoPoint loc = UserLocationManager.getInstance().getLocation();
            if (loc == null) {
                ToastManager.getInstance().show(R.string.tagin_near_unknown_loc, 0);
                return;
            }

            NetworkManager.getInstance().cancelRequest(mNetworkListener);
            mResultParser.clear();
            mKeyword = ((EditText) findViewById(R.id.SearchKeyword)).getText().toString();
            int offset = 0;

            // Paging continues from the current list size, for example offset 100 after two full
            // pages. A new search starts at 0 and hides the tabs for good.
            if (!mNewSearch) {
                offset = mResultList.size();
            } else {
                if (mTabLayout.getVisibility() != View.GONE) {
                    mTabLayout.setVisibility(View.GONE);
                }
            }

            GeoPoint cur = UserLocationManager.getInstance().getLocation();
            NetworkManager.getInstance().reqSearchGlobal(mNetworkListener, mKeyword, offset, REQ_ITEM_COUNT,
                    mResultParser, cur);
            LogManager.getInstance().addLog((String) null, "global_srch_clk", mKeyword, (String) null, (HashMap) null);
            showIndicator();
            mIsEnd = false;

            mIsUpdating = true;
            upDateRegistrationText();
            updateSearchList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancels pending requests so the listener isn't called for an activity that is being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful create passes the editor's returned data straight to this activity's caller
        // and closes, in both defined search types.
        if (REQ_CODE_CREATE_OVJET == requestCode && Activity.RESULT_OK == resultCode) {
            if (SEARCH_TYPE_TAGIN == mSearchType || mSearchType == SEARCH_TYPE_DISCOVERY) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
