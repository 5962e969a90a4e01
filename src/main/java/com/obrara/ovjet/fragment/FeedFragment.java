/*
 * Shows a pageable feed of tag-in messages in one of two modes, place or star, picked by the
 * "type" argument. onStart builds a fresh pull-to-refresh list, reads the filter settings from
 * shared preferences into the sort, near, all and distance fields, and requests the first page.
 * Each request clears mFeedParser and passes it with the mItemLastSec cursor to NetworkManager.
 * mNetworkEventListener then puts the parsed list into the adapter, records the last item's time
 * for the next page and shows or hides the more button. mIsUpdating keeps page requests from
 * overlapping and is cleared on every network event.
 */
package com.obrara.ovjet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshNaviListView;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.ObjectInfoActivity;
import com.obrara.ovjet.activity.PopularSlideActivity;
import com.obrara.ovjet.activity.ThreadActivity;
import com.obrara.ovjet.adapter.FeedListViewAdapter;
import com.obrara.ovjet.data.ListUpdateManager;
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.NewsListParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.widget.NaviListView;
import com.obrara.ovjet.widget.ReportingListView;
import com.obrara.ovjet.widget.SlideAddrBar;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

/**
 * Outside callers drive the feed through the public on... methods and removeTagin, while list,
 * button and network callbacks arrive through the listener fields below.
 */
public class FeedFragment extends BaseFragment {
	public static String TAG = FeedFragment.class.getSimpleName();

	/**
	 * Compared with mFeedType everywhere; onCreate logs 0 as "place" and anything else as "star".
	 */
	public static int F_TYPE_PLACE = 0;
	public static int F_TYPE_STAR = 1;

	/**
	 * Page size sent with both the place and the star request.
	 */
	private static int FEED_REQ_ITEM_COUNT = 20;
	/**
	 * Fallback coordinates, used by reqPlaceFeedData only when getLocationForFeed returns null.
	 */
	private static float DEFAULT_LATITUDE = 37.514973f;
	private static float DEFAULT_LONGITUDE = 127.029260f;

	private View mLayoutView;
	private ImageView mEmptyPage;
	private SlideAddrBar mAddrBar;
	private ViewGroup mListFrame;
	private PullToRefreshNaviListView mListView;
	private NaviListView mActualListView;
	private TextView mMoreBtn;
	private FeedListViewAdapter mFeedAdapter;

	/**
	 * Read from the "type" argument in onCreate; stays 0 (place) when the fragment has no
	 * arguments.
	 */
	private int mFeedType = 0;
	/**
	 * Paging cursor: 0 asks for the first page, and checkItemValidation sets it to the mCreateSec
	 * of the last item received, so the next request continues from there.
	 */
	private long mItemLastSec = 0;

	/**
	 * One parser serves both request types; it is cleared before each request, and the listener
	 * reads its result fields back.
	 */
	private NewsListParser mFeedParser = new NewsListParser();
	/**
	 * Here only isUpdating and isEnd are consulted, in the more-button handler; reverse sorting is
	 * set only by the typed constructor.
	 */
	private ListUpdateManager<TagInMessage> mListManager = new ListUpdateManager<TagInMessage>();
	/**
	 * True while a page request or pull refresh is pending; cleared at the end of onNetworkEvent.
	 */
	private boolean mIsUpdating = false;

	/**
	 * These four hold their defaults only until loadParamState or onRefreshFeedData overwrites
	 * them.
	 */
	private boolean mIsSortPop = true;
	private int mFeedDistance = -1;
	private boolean mIsAll = true;
	private boolean mIsNear = true;

	public FeedFragment() { 
	}
	
	/**
	 * The type is stored in arguments so onCreate can read it again when the fragment is
	 * re-created; the no-argument constructor leaves the type at place and skips setSortReverse.
	 */
	public FeedFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);

		setRetainInstance(true);
		mListManager.setSortReverse(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mFeedType = getArguments().getInt("type");
			SmartLog.getInstance().i(TAG, "feed type : " + (0==mFeedType?"place":"star"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SmartLog.getInstance().d(TAG, "onCrateView(), " + mFeedType);

		// Inflated without a parent; the list itself is added to R.id.ListFrame later by
		// makeFeedListView.
		mLayoutView = inflater.inflate(R.layout.feed_fragment_layout, null);
		mAddrBar = (SlideAddrBar) mLayoutView.findViewById(R.id.AddrBar);
		mAddrBar.setBtnListener(mViewClickListener);
		mEmptyPage = (ImageView) mLayoutView.findViewById(R.id.EmptyPage);

		return mLayoutView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Resetting the cursor makes every start fetch from the first page.
		mItemLastSec = 0;

		if (F_TYPE_PLACE == mFeedType) {
			changeAddrBarState(F_TYPE_PLACE);
			// The list view is rebuilt on each start, replacing the one built before.
			makeFeedListView(mLayoutView, F_TYPE_PLACE);
			loadParamState();

			// The place request waits one second, and the address bar is updated again once the
			// request is sent.
			mAddrBar.postDelayed(new Runnable() {
				public void run() {
					reqPlaceFeedData();
					changeAddrBarState(F_TYPE_PLACE);
				}
			}, 1000);
		} else if (F_TYPE_STAR == mFeedType) {
			changeAddrBarState(F_TYPE_STAR);
			makeFeedListView(mLayoutView, F_TYPE_STAR);
			loadParamState();
			reqStarFeedData();
		}
	}

	public void onRefreshFeedLocation() {
		refreshList();
	}

	public void onRefreshFeedData(Intent intent) {
		// Each extra is compared with the current field, and missing extras read as false (or -1
		// for distance). For example, with mIsSortPop true, an intent without changestate1 sets it
		// false and triggers a refresh.
		if (null != intent && "com.obrara.ovjet.action.refreshplacefeeddata".equals(intent.getAction())) {
			boolean isRefresh = false; 
			boolean isChanged = false;
			isChanged = intent.getBooleanExtra("com.obrara.ovjet.extra.changestate1", false);
			if (mIsSortPop != isChanged) {
				mIsSortPop = isChanged;
				isRefresh = true;
			}
			isChanged = intent.getBooleanExtra("com.obrara.ovjet.extra.changestate2", false);
			if (mIsNear != isChanged) {
				mIsNear = isChanged;
				isRefresh = true;
			}
			isChanged = intent.getBooleanExtra("com.obrara.ovjet.extra.changestate3", false);
			if (mIsAll != isChanged) {
				mIsAll = isChanged;
				isRefresh = true;
			}
			int dist = intent.getIntExtra("com.obrara.ovjet.extra.changestate4", -1);
			if (mFeedDistance != dist) {
				mFeedDistance = dist;
				isRefresh = true;
			}

			if (isRefresh) {
				// The refresh is posted 200 ms later rather than run inside this call.
				mListView.postDelayed(new Runnable() {
					public void run() {
						refreshList();
					}
				}, 200);
			}
		} else if (null != intent && "com.obrara.ovjet.action.refreshstarfeeddata".equals(intent.getAction())) {
			// In star mode only two extras are read, and changestate2 maps to mIsAll here, while
			// in place mode it maps to mIsNear.
			boolean isRefresh = false;
			boolean isChanged = false;
			isChanged = intent.getBooleanExtra("com.obrara.ovjet.extra.changestate1", false);
			if (mIsSortPop != isChanged) {
				mIsSortPop = isChanged;
				isRefresh = true;
			}
			isChanged = intent.getBooleanExtra("com.obrara.ovjet.extra.changestate2", false);
			if (mIsAll != isChanged) {
				mIsAll = isChanged;
				isRefresh = true;
			}
			if (isRefresh) {
				mListView.postDelayed(new Runnable() {
					public void run() {
						refreshList();
					}
				}, 200);
			}
		}
	}

	/**
	 * Only reloads the filter fields; no request is sent until the next refresh or page.
	 */
	public void onReloadFeedData() {
		loadParamState();
	}

	public void onUpdateAddrBarState() {
		changeAddrBarState(mFeedType);
	}

	/**
	 * Place mode shows the current address or a fixed message; star mode shows one of two fixed
	 * messages or the user's star name.
	 */
	private void changeAddrBarState(int type) {
		if (F_TYPE_PLACE == type) {
			mAddrBar.changePlaceValue();
			String address = UserLocationManager.getInstance().getAddress();
			if (address != null && address.length() > 0) {
				mAddrBar.setText(address);
			} else {
				mAddrBar.setText("\uc704\uce58\ub97c \uc54c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
			}
			// The arrow animation runs while UserLocationManager reports a new location.
			if (UserLocationManager.getInstance().hasNewLoc()) {
				mAddrBar.startArrowBtnAni();
			} else {
				mAddrBar.stopArrowBtnAni();
			}
		} else if (F_TYPE_STAR == type) {
			mAddrBar.changeStarValue();
			// Sign-in is checked before star info, so a signed-out user always sees the first
			// message.
			if (!UserInfo.getInstance().isSignin()) {
				mAddrBar.setText("\ub85c\uadf8\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.");
			} else if (!UserInfo.getInstance().hasUsrStarInfo()) {
				mAddrBar.setText("\uc0dd\ub144\uc6d4\uc77c\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694.");
			} else {
				mAddrBar.setText(UserInfo.getInstance().getStarName());
			}
		}
	}

	/**
	 * Preferences store 1 for true; any other stored value makes the flag false.
	 */
	private void loadParamState() {
		if (F_TYPE_PLACE == mFeedType) {
			int sortType = SharedPreferenceManager.getInstance().getFeedPlaceSorting();
			mIsSortPop = 1 == sortType ? true : false;
			int getType = SharedPreferenceManager.getInstance().getFeedPlaceType();
			mIsNear = 1 == getType ? true : false;
			int getState = SharedPreferenceManager.getInstance().getFeedPlaceUnreceived();
			mIsAll = 1 == getState ? true : false;
			// without a usable location, fall back to the unlimited distance setting
			if (UserLocationManager.getInstance().getLocation() == null) {
				SharedPreferenceManager.getInstance().setFeedPlaceDistance(4);
			} else if (UserLocationManager.getInstance().getLatitude() == 0) {
				SharedPreferenceManager.getInstance().setFeedPlaceDistance(4);
			}
			int distance = SharedPreferenceManager.getInstance().getFeedPlaceDistance();
			// The stored index maps to a doubling value, for example index 2 gives mFeedDistance
			// 8. Index 4 gives -1, and an index outside 0..4 leaves mFeedDistance unchanged.
			if (distance == 0) {
				mFeedDistance = 2;
			} else if (distance == 1) {
				mFeedDistance = 4;
			} else if (distance == 2) {
				mFeedDistance = 8;
			} else if (distance == 3) {
				mFeedDistance = 16;
			} else if (distance == 4) {
				mFeedDistance = -1;
			}
		} else if (F_TYPE_STAR == mFeedType) {
			int sortType = SharedPreferenceManager.getInstance().getFeedStarSorting();
			mIsSortPop = 1 == sortType ? true : false;
			int getType = SharedPreferenceManager.getInstance().getFeedStarGetType();
			mIsAll = 1 == getType ? true : false;
		}
	}

	private void makeFeedListView(View frameView, int type) {
		mListFrame = (ViewGroup)frameView.findViewById(R.id.ListFrame);
		// Removes the previous list from the frame so repeated starts do not stack lists.
		if (mListView != null) {
			mListFrame.removeView(mListView);
		}
		// Inflated without attaching so it can be configured first; it is added to the frame at
		// the end of this method.
		mListView = (PullToRefreshNaviListView)LayoutInflater.from(getActivity()).inflate(R.layout.include_pull_to_refresh_navi_list_layout, mListFrame, false);

		mListView.setDisableScrollingWhileRefreshing(false);
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setOnRefreshListener(mRefreshListener);

		mActualListView = mListView.getRefreshableView();
		mActualListView.setNaviView();

		mActualListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		mActualListView.setBackgroundColor(getResources().getColor(R.color.ovjet4_default_bg_1));

		mMoreBtn = ViewUtil.createListMoreButton(getActivity(), "feed");
		mMoreBtn.setOnClickListener(mViewClickListener);

		// Header and footers are added before setAdapter, as ListView requires on older platform
		// versions. The footers are the more button followed by a 60-unit spacer.
		mActualListView.addHeaderView(ViewUtil.createListDummyView(getActivity(), 40, false));
		mActualListView.addFooterView(mMoreBtn);
		mActualListView.addFooterView(ViewUtil.createListDummyView(getActivity(), 60, false));

		// The adapter starts with no data and is told the feed type.
		mFeedAdapter = new FeedListViewAdapter(getActivity(), null, type);
		mFeedAdapter.setPlaceItemListener(mFeedItemListener);
		mActualListView.setAdapter(mFeedAdapter);

		mListFrame.addView(mListView);
	}

	private void showMoreBtn() {
		if (null != mMoreBtn) {
			mMoreBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * INVISIBLE keeps the footer's space in the list, unlike GONE.
	 */
	private void hideMoreBtn() {
		if (null != mMoreBtn) {
			mMoreBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Type 1 is the star slide, which needs a signed-in user with star info; otherwise a popup
	 * request is broadcast. A starId of 0 omits the name and id extras.
	 */
	private void startPopularSlideActivity(int type) {
		if (1 == type) {
			if (!UserInfo.getInstance().isSignin()) {
				showSignInDialogAtMain();
			} else if (!UserInfo.getInstance().hasUsrStarInfo()) {
				showMoveProfileEditDialogAtMain();
			} else {
				String starName = UserInfo.getInstance().getStarName();
				int starId = UserInfo.getInstance().getStarId();
				Intent intent = new Intent(getActivity(), PopularSlideActivity.class);
				intent.putExtra("ExtraType", type);
				if (0 != starId) {
					intent.putExtra("ExtraStarName", starName);
					intent.putExtra("ExtraId", starId);			
				}
				startActivity(intent);
			}
		} else {
			// The place slide flags the location option when a new location is pending.
			Intent intent = new Intent(getActivity(), PopularSlideActivity.class);
			intent.putExtra("ExtraType", type);
			if (UserLocationManager.getInstance().hasNewLoc()) {
				intent.putExtra("ExtraLocOpionOn", true);
			}
			startActivity(intent);
		}
	}

	/**
	 * Only broadcasts the delete request; the row is removed from the adapter separately through
	 * removeTagin.
	 */
	private void sendBrdcstRemoveTagin(int userId, String taginId) {
		Intent brdcst = new Intent("com.obrara.ovjet.action.deletetagintoserver");
		brdcst.putExtra("ExtraTaginId", taginId);
		brdcst.putExtra("ExtraId", userId);
		Global.getApplicationContext().sendBroadcast(brdcst);
	}
	private void startObjectInfoAcivity(int userId) {
		// Tapping one's own profile asks the main screen for a popup instead of opening the
		// profile.
		if (UserInfo.getInstance().isItMe(userId)) {
			showMoveMeDialogAtMain();
		} else {
			Intent intent = new Intent(getActivity(), ObjectInfoActivity.class);
			intent.putExtra("ExtraObjType", "user");
			intent.putExtra("ExtraObjId", userId);
			startActivity(intent);
		}
	}
	/**
	 * These helpers only broadcast an action; the popup is shown by whatever receives it.
	 */
	private void showMoveMeDialogAtMain() {
		Intent brdcst = new Intent("com.obrara.ovjet.action.showmovemepopup");
		Global.getApplicationContext().sendBroadcast(brdcst);
	}
	private void showSignInDialogAtMain() {
		Intent brdcst = new Intent("com.obrara.ovjet.action.showloginpopup");
		Global.getApplicationContext().sendBroadcast(brdcst);
	}
	private void showMoveProfileEditDialogAtMain() {
		Intent brdcst = new Intent("com.obrara.ovjet.action.profileeditpopup");
		Global.getApplicationContext().sendBroadcast(brdcst);
	}

	private void startThreadAcivity(String tagInId) {
		Intent intent = new Intent(getActivity(), ThreadActivity.class);
		intent.putExtra("Title", getString(R.string.common_thread));
		intent.putExtra("TaginId", tagInId);
		startActivity(intent);
	}

	/**
	 * When a location exists, its coordinates are sent as they are, even zero or negative ones.
	 * The address check is broadcast only for positive coordinates without an address. The
	 * fallback coordinates apply only when there is no location.
	 */
	private void reqPlaceFeedData() {
		if (mFeedParser != null) {
			mFeedParser.clear();
		}
		float latitude=0;
		float longitude=0;

		if (UserLocationManager.getInstance().getLocationForFeed() != null) {
			latitude = UserLocationManager.getInstance().getLatitude();
			longitude = UserLocationManager.getInstance().getLongitude();
			if (latitude > 0 && longitude > 0) {
				if (!UserLocationManager.getInstance().hasAddress()) {
					getActivity().sendBroadcast(new Intent("com.obrara.ovjet.checklocchanged"));
				}
			}
		} else {
			latitude = DEFAULT_LATITUDE;
			longitude = DEFAULT_LONGITUDE;
		}

		NetworkManager.getInstance().reqGetPlaceNews(mNetworkEventListener, latitude, longitude, mFeedDistance,
				FEED_REQ_ITEM_COUNT, mItemLastSec, mIsNear, mIsAll, mIsSortPop, mFeedParser);
		// The indicator is hidden again in mNetworkEventListener on both success and failure.
		showIndicator();
	}
	private void reqStarFeedData() {
		if (mFeedParser != null) {
			mFeedParser.clear();
		}

		NetworkManager.getInstance().reqGetStarNews(mNetworkEventListener, FEED_REQ_ITEM_COUNT, mItemLastSec,
				mIsSortPop, mIsAll, mFeedParser);
		showIndicator();
	}
	/**
	 * A pull refresh resets the cursor and sets mIsUpdating, so the updateList call right after
	 * does not end the refresh; the network listener ends it. A more-button page keeps the cursor
	 * and fetches the following page.
	 */
	private void reqNextList(boolean isPullRefresh) {
		if (isPullRefresh) {
			mIsUpdating = true;
			if (F_TYPE_PLACE == mFeedType) {
				mItemLastSec = 0;
				reqPlaceFeedData();
				changeAddrBarState(F_TYPE_PLACE);
			} else if (F_TYPE_STAR == mFeedType) {
				mItemLastSec = 0;
				reqStarFeedData();
			}
			updateList();
		} else {
			if (F_TYPE_PLACE == mFeedType) {
				reqPlaceFeedData();
				changeAddrBarState(F_TYPE_PLACE);
			} else if (F_TYPE_STAR == mFeedType) {
				reqStarFeedData();
			}
		}
	}

	/**
	 * Clears the adapter and fetches from the first page, without touching mIsUpdating.
	 */
	private void refreshList() {
		if (F_TYPE_PLACE == mFeedType) {
			mFeedAdapter.dataClear();
			mItemLastSec = 0;
			reqPlaceFeedData();
			changeAddrBarState(F_TYPE_PLACE);
		} else if (F_TYPE_STAR == mFeedType) {
			mFeedAdapter.dataClear();
			mItemLastSec = 0;
			reqStarFeedData();
		}
	}
	/**
	 * Ends the pull-to-refresh animation only when no request is pending.
	 */
	private void updateList() {
		if (mListView != null) {
			if (!mIsUpdating) {
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * checkItemValidation runs first, moving the cursor and dropping incomplete items. The
	 * adapter's isFirst state decides between replacing and appending.
	 */
	private void setFeedListData(ArrayList<TagInMessage> list, int followCount) {
		checkItemValidation(list);

		if (list != null && list.size() > 0) {
			if (mFeedAdapter.isFirst()) {
				mFeedAdapter.setSrc(list);
			} else {
				mFeedAdapter.addSrc(list);
			}

			mEmptyPage.setVisibility(View.GONE);

		} else {
			if (mFeedAdapter.isFirst()) {
				// An empty-page image appears only for an empty first page in followed-only modes
				// (place with near off, star with all off). A follow count above 0 picks the
				// tag-in image, and 0 picks the follow image.
				if (F_TYPE_PLACE == mFeedType && !mIsNear) {
					if (followCount > 0) {
						mEmptyPage.setImageResource(R.drawable.i_page_empty_tagin_place);
					} else {
						mEmptyPage.setImageResource(R.drawable.i_page_empty_follow_place);
					}
					mEmptyPage.setVisibility(View.VISIBLE);

				} else if (F_TYPE_STAR == mFeedType && !mIsAll) {
					if (followCount > 0) {
						mEmptyPage.setImageResource(R.drawable.i_page_empty_tagin_star);
					} else {
						mEmptyPage.setImageResource(R.drawable.i_page_empty_follow_star);
					}
					mEmptyPage.setVisibility(View.VISIBLE);
				} else {
					mEmptyPage.setVisibility(View.GONE);
				}
			} else {
				mEmptyPage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * state is the parser's end-of-list flag, so true hides the more button.
	 */
	private void setMoreBtnState(boolean state) {
		if (state) {
			hideMoreBtn();
		} else {
			showMoreBtn();
		}
	}

	private void checkItemValidation(ArrayList<TagInMessage> list) {
		if (list != null && list.size() > 0) {
			// The cursor is taken from the last item before any items are removed.
			mItemLastSec = list.get(list.size()-1).mCreateSec;
			// drop messages that have no user or no object
			ArrayList<Integer> rmList = new ArrayList<Integer>();
			for (TagInMessage msg : list) {
				GeoUtils.fillDistance(msg.mObject);
				if (msg.mUser == null || msg.mObject == null) {
					rmList.add(Integer.valueOf(list.indexOf(msg)));
				}
			}
			if (rmList.size() > 0) {
				// Indexes are removed from highest to lowest so earlier ones stay valid; for
				// example, [1, 3] removes 3 and then 1.
				for (int i = rmList.size() - 1; i >= 0; i--) {
					list.remove(rmList.get(i).intValue());
				}
			}
		}
	}

	private View.OnClickListener mViewClickListener = new View.OnClickListener()  {
		@Override
		public void onClick(View v) {
			if (v == mMoreBtn) {
				// A new page is requested only while no request is pending and mListManager is
				// neither updating nor at its end.
				if (!mIsUpdating && !mListManager.isUpdating() && !mListManager.isEnd()) {
					mIsUpdating = true;
					reqNextList(false);
				}
			} else {
				switch (v.getId()) {
					// The function button opens slide type 0 in place mode and 1 in star mode.
					case R.id.FuncBtn:
						if (F_TYPE_PLACE == mFeedType) {
							startPopularSlideActivity(0);
						} else if (F_TYPE_STAR == mFeedType) {
							startPopularSlideActivity(1);
						}
						break;
				}
			}
		}
	};

	private FeedListViewAdapter.PlaceItemSelectedListener mFeedItemListener = new FeedListViewAdapter.PlaceItemSelectedListener() {
		@Override
		public void onItemClickListener(String tagInId) {
			startThreadAcivity(tagInId);
		}
		@Override
		public void onItemLongClickListener(int userId, String taginId) {
			if (UserInfo.getInstance().isItMe(userId)) {
				sendBrdcstRemoveTagin(userId, taginId);
			}
		}
		@Override
		public void onProfileClickListener(int userId) {
			startObjectInfoAcivity(userId);
		}
		@Override
		public void onRequestLayout() {
			if (mListView != null) {
				mListView.requestLayout();
			}
		}
		@Override
		public void on3PartyLink(String url) {
			if (url != null && url.length() > 0) {
				LinkUtil.openUrl(getActivity(), url);
			}
		}
	};

	/**
	 * Shows the address bar when scrolling down and hides it when scrolling up.
	 */
	ReportingListView.OnReportingListener mScrollReportingListener = new ReportingListView.OnReportingListener() {
		@Override
		public void onScrollMoveDown() {
			if (mAddrBar != null) {
				mAddrBar.show();
			}
		}
		@Override
		public void onScrollMoveUp() {
			if (mAddrBar != null) {
				mAddrBar.hide();
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2 mRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			mFeedAdapter.dataClear();
			reqNextList(true);
		}
		@Override
		public void onPullUpToRefresh() {
			mListView.onRefreshComplete();
		}
	};

	NetworkEventListener mNetworkEventListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int progressPcnt) {

		}
		@Override
		public void onNetworkEvent(String status, int flag, DataParser parser) {
			// Statuses are matched case-insensitively, and only success reads the parser's list,
			// follow count and end flag.
			if ("GetPlaceNewsSuccess".equalsIgnoreCase(status)) {
				setFeedListData(mFeedParser.mNewsList, mFeedParser.mFollowCount);
				setMoreBtnState(mFeedParser.mEndOfList);
				hideIndicator();
				mListView.onRefreshComplete();
			} else if ("GetPlaceNewsFail".equalsIgnoreCase(status)) {
				hideIndicator();
				mListView.onRefreshComplete();
			} else if ("GetStarNewsSuccess".equalsIgnoreCase(status)) {
				setFeedListData(mFeedParser.mNewsList, mFeedParser.mFollowCount);
				setMoreBtnState(mFeedParser.mEndOfList);
				hideIndicator();
				mListView.onRefreshComplete();
			} else if ("GetStarNewsFail".equalsIgnoreCase(status)) {
				hideIndicator();
				mListView.onRefreshComplete();
			}
			// Runs for every status, including unrecognised ones, so mIsUpdating cannot stay set
			// after a response. updateList then ends any pull refresh.
			mIsUpdating = false;
			updateList();
		}
	};

	/**
	 * Does nothing before makeFeedListView has created the adapter.
	 */
	public void removeTagin(String taginId) {
		if (mFeedAdapter != null) {
			mFeedAdapter.removeItem(taginId);
		}
	}
}
