/*
 * Shows recommendations as an expandable list of packages, either friend-based or nearby,
 * depending on the EXTRA_TYPE intent extra. Requests go through NetworkManager with a list parser,
 * and the shared listener compares the returned parser with the activity's parsers or with a
 * package's own parsers. That comparison decides whether it rebuilds the whole package list or
 * appends a page to one package. Each child row shows two entries, and a package not marked as
 * ended adds a trailing "more" cell that requests its next page. Nearby mode also listens for
 * location broadcasts and shows an empty-state page through a list header whose height is changed.
 */
package com.obrara.ovjet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.RecommendItem;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.ExpandablePullToRefreshUtil;
import com.obrara.ovjet.widget.FrameImageView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ListGroupHeaderView3_2;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendFriendsListViewActivity extends BaseActivity {
	private static final String TAG = RecommendFriendsListViewActivity.class.getSimpleName();
	
	public static final int TAB_FRIEND = 1;
	public static final int TAB_NEAR = 0;
	public static final String EXTRA_TYPE = "ExtraRecommendType";
	public static final String EXTRA_KEYWORD = "ExtraKeyword";
	public static final String EXTRA_CONNECT = "ExtraConnect";
	/**
	 * Number of entries per child row; getChildrenCount divides a package's slot count by this and
	 * rounds up, and both view holders size their arrays with it.
	 */
	private static final int ITEM_COUNT = 2;
	
	private int mType;
	private ExpandableListView mListView;
	private TaginObjectTwiceAdapter mAdapter;
	private LayoutInflater mInflater;
	private ViewGroup mMainListLay;
	private View mEmptyPage;
	private HeaderView mHeader;
	private ExpandablePullToRefreshUtil.PullToRefreshRelativeLayout mRefreshView;

	/**
	 * One entry per group shown by the adapter, in order; a full response clears and rebuilds it,
	 * and a page response appends items to one entry.
	 */
	private ArrayList<TaginPackageInfo> mTaginPackageList = new ArrayList<TaginPackageInfo>();
	/**
	 * Non-null while a full-list request made with it is pending; the listener clears it when its
	 * response arrives, which lets reqCurrentTabAllPackage send again.
	 */
	private BaseListParser<RecommendItem> mUserParser;
	private BaseListParser<RecommendItem> mObjectParser;
	/**
	 * Stays true until the first network event arrives; while true, updateList releases the
	 * refresh bar instead of starting it, and friend mode shows the indicator.
	 */
	private boolean mIsFirstUpdate = true;
	/**
	 * Together with mUpdateSuccess, this decides in updateEmptyPage whether the empty message may
	 * be shown: only after a finished, successful load that left no packages.
	 */
	private boolean mIsUpdating;
	private boolean mUpdateSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recommend_friends_list_view_activity_layout);
		
		initWidget();
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(RecommendFriendsListViewActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(RecommendFriendsListViewActivity.this);
	}

	@Override
	protected void onDestroy() {
		// The two location receivers are registered in initWidget only in nearby mode, so
		// unregistering is limited to the same mode; onPause handles mLocationChangedReceiver.
		if (mType == TAB_NEAR) {
			unregisterReceiver(mLocationReceiver);
			unregisterReceiver(mReceiver);
		}
		// Drops pending requests for this listener so responses do not reach views of a destroyed
		// activity.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		
		super.onDestroy();
	}

	/**
	 * Tracks whether mLocationChangedReceiver is registered. initWidget registers it before the
	 * first onResume, and this flag keeps onResume from registering it a second time; onPause and
	 * onResume then pair up.
	 */
	private boolean isAttachedReceiver = false;
	
	@Override
	protected void onPause() {
		if(mType == TAB_NEAR && isAttachedReceiver){
			unregisterReceiver(mLocationChangedReceiver);
			isAttachedReceiver = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mType == TAB_NEAR && !isAttachedReceiver){
			registerLocationChangedReceiver();
		}
	}

	private void initWidget() {
		
		// Any value other than TAB_NEAR is handled as the friend list in the title and empty page;
		// the adapter yields no groups only for -1.
		mType = getIntent().getIntExtra(EXTRA_TYPE, TAB_FRIEND);

		mMainListLay = (ViewGroup) findViewById(R.id.MainListLay);
		mHeader = (HeaderView) findViewById(R.id.Header);
		if (mType == TAB_NEAR) {
			mHeader.setTitle(getString(R.string.common_ovjet_recommend_near));
		} else {
			mHeader.setTitle(getString(R.string.common_ovjet_recommend_friend));
		}
		mHeader.setOnButtonListener(new HeaderView.OnHeaderViewListener() {

			@Override
			public void onRightButtonClick(HeaderView header) {
				UserLocationManager.getInstance().isRunning();
			}
			
			@Override
			public void onLeftButtonClick(HeaderView header) {
			}
		});
		mMainListLay.removeAllViews();
		mInflater = LayoutInflater.from(getApplicationContext());
		// The list is inflated with mMainListLay for layout params but not attached; the
		// pull-to-refresh wrapper built below is what gets added.
		mListView = (ExpandableListView) mInflater.inflate(R.layout.expandable_list_no_bg_layout2, mMainListLay, false);
		// A one-pixel header that serves as the empty-state container; updateEmptyPage fills it
		// and stretches it to the container height when there is nothing to list.
		mEmptyPage = new FrameLayout(this);
		mEmptyPage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		mListView.addHeaderView(mEmptyPage);

		mRefreshView = ExpandablePullToRefreshUtil.toPulltoRefreshable(getApplicationContext(), mListView, mRefreshListener);
		mMainListLay.addView(mRefreshView);
		mAdapter = new TaginObjectTwiceAdapter(this);
		mListView.setAdapter(mAdapter);
		// The first request runs before pulling is disabled; in friend mode it shows the indicator
		// because mIsFirstUpdate is still true.
		reqCurrentTabAllPackage();
		mRefreshView.setPullable(false);
		
		// Nearby mode shows the calibration button or a progress indicator and registers all three
		// receivers; registering the changed receiver here sets isAttachedReceiver for onResume.
		if (mType == TAB_NEAR) {
			updateRightButton();
			registerLocationReceiver();
			registerNearLocationReceiver();
			registerLocationChangedReceiver();
		}
	}
	
	/**
	 * While the location manager is running, the right side shows a 28dp square indicator;
	 * otherwise it shows the calibrate-location text button.
	 */
	private void updateRightButton() {
		if (UserLocationManager.getInstance().isRunning()) {
			View v = ViewUtil.createIndicator(RecommendFriendsListViewActivity.this);
			mHeader.setRigthView(v, DensityUtil.densityToPixel(getResources(), 28), DensityUtil.densityToPixel(getResources(), 28));
		} else {
			mHeader.setRightBtnText(getResources().getString(R.string.common_cali_loc));
		}

	}
	
	/**
	 * Registers through BaseActivity's registerAppReceiver; mReceiver refreshes the header button
	 * whenever the location state changes.
	 */
	private void registerLocationReceiver() {
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.action.locationupdated");
		intentFilter.addAction("com.obrara.ovjet.action.locationunknown");
		intentFilter.addAction("com.obrara.ovjet.action.tabchanged");

		registerAppReceiver(mReceiver, intentFilter);
	}

	private void registerNearLocationReceiver() {
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.action.locationupdated");
		intentFilter.addAction("com.obrara.ovjet.action.locationunknown");

		registerAppReceiver(mLocationReceiver, intentFilter);
	}
	

	private void registerLocationChangedReceiver() {
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.action.locationchanged");

		registerAppReceiver(mLocationChangedReceiver, intentFilter);
		isAttachedReceiver = true;
	}
	
	/**
	 * For location updated or unknown, only the header right button is refreshed, so it follows
	 * whether the location manager is still running.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.obrara.ovjet.action.tabchanged")) {
				intent.getIntExtra("ExtraTab", 0);
			} else {
				updateRightButton();
				if (intent.getAction().equals("com.obrara.ovjet.action.locationupdated")) {
				}
			}
		}
	};

	/**
	 * Reloads the list whenever a location result or failure arrives. The reload only goes out if
	 * one of the activity parsers has been cleared, for example after the previous response or
	 * when no location was available.
	 */
	private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.obrara.ovjet.action.locationupdated") || intent.getAction().equals("com.obrara.ovjet.action.locationunknown")) {
				reqCurrentTabAllPackage();
			}
		}

	};

	private BroadcastReceiver mLocationChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obrara.ovjet.action.locationchanged")) {
				
				// The header's fade-in is posted 100 ms later on the header view rather than run
				// inside the broadcast callback.
				mHeader.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mHeader.startRightBtnFadeInAnimation(null);
						
					}
				}, 100);
				
			}
		}

	};

	/**
	 * Only one full-list request is in flight at a time: the guard passes once the listener or the
	 * no-location branch clears a parser. Both parsers are always recreated, but only the one
	 * matching the mode is sent. Friend mode leaves mObjectParser set, and nearby mode leaves
	 * mUserParser set. The mode's own parser is the one later cleared, which reopens the guard.
	 */
	private void reqCurrentTabAllPackage() {
		if(mUserParser == null || mObjectParser == null){
			mUserParser = new BaseListParser<RecommendItem>("suggest_user", RecommendItem.class);
			mObjectParser = new BaseListParser<RecommendItem>("object_suggest", RecommendItem.class);
			switch (mType) {
			
			case TAB_FRIEND:
				if (mIsFirstUpdate) {
					showIndicator();
				}
				NetworkManager.getInstance().reqGetFriendRecommendObject(mNetworkListener, mUserParser);
				break;
			case TAB_NEAR:
				// With no location, nothing is sent and mObjectParser is cleared at once, so the
				// next location broadcast can retry through the guard.
				if (UserLocationManager.getInstance().getLocation() != null) {
					showIndicator();
					NetworkManager.getInstance().reqGetNearRecommendObject(mNetworkListener, UserLocationManager.getInstance().getLatitude(),
							UserLocationManager.getInstance().getLongitude(), mObjectParser);
				} else {
					mObjectParser = null;
				}
				updateList();
				break;
			default:
				break;
			}
			// Marked as updating before updateList so the empty page stays hidden and, after the
			// first load in friend mode, the refresh bar runs.
			mIsUpdating = true;
			mUpdateSuccess = false;
			updateList();
		}
	}
	
	/**
	 * Loads the next page of one package, located by a case-insensitive id match. It does nothing
	 * if the id is not found or if that package already has both page parsers pending. The parser
	 * passed to the request is what the listener later uses to find the package and append to it.
	 */
	private void reqNext(int tab, String id) {
		String packId = null;
		TaginPackageInfo target = null;
		for (TaginPackageInfo info : mTaginPackageList) {
			if(info.mPackage.mPackageId.equalsIgnoreCase(id)){
				packId = info.mPackage.mPackageId;
				info.mPackage.mList.size();
				target = info;
				break;
			}
		}
		if (packId != null) {
			if(target.mUserParser != null && target.mObjectParser != null){
			return;
			}
			target.mUserParser = new BaseListParser<RecommendItem>("suggest_user", RecommendItem.class);
			target.mObjectParser = new BaseListParser<RecommendItem>("object_suggest", RecommendItem.class);
			switch (tab) {
			case TAB_FRIEND:
				if (mIsFirstUpdate) {
					showIndicator();
				}
				// The package's own user parser is sent here, so the friend response lands in the
				// listener's per-package branch rather than replacing the whole list.
				NetworkManager.getInstance().reqGetFriendRecommendObject(mNetworkListener, target.mUserParser);
				break;
			case TAB_NEAR:
				if (UserLocationManager.getInstance().getLocation() != null) {
					showIndicator();
					NetworkManager.getInstance().reqGetNearRecommendObject(mNetworkListener, UserLocationManager.getInstance().getLatitude(),
							UserLocationManager.getInstance().getLongitude(), mObjectParser);
				} else {
					mObjectParser = null;
				}
				updateList();
				break;
			default:
				break;
			}
			mIsUpdating = true;
			mUpdateSuccess = false;
			updateList();
		}
	}
	
	/**
	 * Dispatches on the url value, which names success or failure for each mode. A success whose
	 * parser is the activity's parser replaces the package list. Any other success is matched
	 * against each package's parser and appended.
	 */
	private NetworkEventListener mNetworkListener = new NetworkEventListener() {
		
		@Override
		public void onProgress(DataParser parser, int total) {
		}
		
		@Override
		public void onNetworkEvent(String url, int status, DataParser parser) {
			hideIndicator();
			mIsFirstUpdate = false;
			if (url == "GetRecommendNearSuccess") {
				if(mObjectParser == parser) {
					// Packages with no items are skipped, so every group built here has at least
					// one entry to show.
					mTaginPackageList.clear();
					BaseListParser<RecommendItem> ap = ((BaseListParser<RecommendItem>) parser);
					for(RecommendItem pack : ap.mList){
						if (pack.mList.size() == 0) {
							continue;
						}
						TaginPackageInfo info = new TaginPackageInfo();
						info.mPackage = pack;
						mTaginPackageList.add(info);
					}
					mObjectParser = null;
				}else{
					for (TaginPackageInfo info : mTaginPackageList) {
						if(info.mObjectParser == parser){
							// The first RecommendItem in the page response supplies the items
							// appended to the matching package.
							info.mPackage.mList.addAll(info.mObjectParser.mList.get(0).mList);
							info.mObjectParser = null;
							break;
						}
					}
				}
				
				mIsUpdating = false;
				mUpdateSuccess = true;
				updateList();
			} 
			else if(url == "GetRecommendFriendObjectSuccess"){
				if(mUserParser == parser) {
					mTaginPackageList.clear();
					BaseListParser<RecommendItem> ap = ((BaseListParser<RecommendItem>) parser);
					for(RecommendItem pack : ap.mList){
						if (pack.mList.size() == 0) {
							continue;
						}
						TaginPackageInfo info = new TaginPackageInfo();
						info.mPackage = pack;
						mTaginPackageList.add(info);
					}
					mUserParser = null;
				}else{
					for (TaginPackageInfo info : mTaginPackageList) {
						if(info.mUserParser == parser){
							info.mPackage.mList.addAll(info.mUserParser.mList.get(0).mList);
							info.mUserParser = null;
							break;
						}
					}
				}
				
				mIsUpdating = false;
				mUpdateSuccess = true;
				updateList();
			}else if (url == "GetRecommendFriendObjectFail") {
				mIsUpdating = false;
				// Failures only stop the updating state and show a toast; mUpdateSuccess is left
				// as it was, so an empty page from an earlier success can remain.
				ToastManager.getInstance().show(R.string.tagin_tab_friend_network_error, 0);
				
			} else if (url == "GetRecommendNearFail") {
				
				mIsUpdating = false;
				ToastManager.getInstance().show(R.string.tagin_tab_near_network_error, 0);
				
			}
			// Only friend mode drives the refresh bar, matching updateList.
			if (mType != TAB_NEAR) {

				if (mRefreshView != null) {
					mRefreshView.releaseRefreshBar();
				}
			}
			// Clears whichever activity parser this response belongs to, on failure as well as
			// success, so reqCurrentTabAllPackage can issue a new request.
			if(mUserParser == parser) {
				mUserParser = null;
			}
			if(mObjectParser == parser) {
				mObjectParser = null;
			}
		}
	};

	private ExpandablePullToRefreshUtil.PullToRefreshListener mRefreshListener = new ExpandablePullToRefreshUtil.PullToRefreshListener() {
		@Override
		public void onPullToRefresh(boolean isLimited) {
			// A full reload starts only if nothing is updating, which keeps the pull from stacking
			// requests on top of one already in flight.
			if (!mIsUpdating) {
				reqCurrentTabAllPackage();
			}
		}
		
		@Override
		public void onRefreshViewHidden() {

		}

		@Override
		public String getPullToUpdateMessage() {

			return getString(R.string.pull_to_refresh_pull_label);
		}

		@Override
		public String getReleaseToUpdateMessage() {

			return getString(R.string.pull_to_refresh_release_label);
		}

		@Override
		public String getExcecutingMessage() {

			return getString(R.string.pull_to_refresh_refreshing_label);
		}

		@Override
		public String getEndMessage() {
			return getString(R.string.pull_to_refresh_end_label);
		}
		
	};

	/**
	 * Refreshes everything that depends on the list state in one pass: it expands groups, sizes
	 * the empty header, sets the refresh bar in friend mode, and then notifies the adapter.
	 */
	private void updateList() {
		if (mListView != null) {
			expandAll();
			updateEmptyPage();

			if (mType != TAB_NEAR) {
				if (mIsUpdating && !mIsFirstUpdate) {
					mRefreshView.doRefresh();
				} else {
					mRefreshView.releaseRefreshBar();
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Expands every group by index, from 0 to the package count, so all rows are visible without
	 * tapping headers.
	 */
	private void expandAll(){
		int count = mTaginPackageList.size();
		for(int position = 0; position < count; position++){
			mListView.expandGroup(position);
		}
	}
	
	/**
	 * The header is one pixel high when unused and is stretched to mMainListLay's height to show a
	 * message. In nearby mode, no location with the manager idle shows the unknown-location text
	 * at the container height minus 2. A finished, successful load with no packages shows a fixed
	 * text. Anything else clears it. In friend mode the empty text shows only after a successful,
	 * finished, empty load. While updating, friend mode leaves the header unchanged.
	 */
	private void updateEmptyPage() {
		if (mEmptyPage != null) {
			int emptyImageResId = 0;
			int emptyTextId = 0;
			SpannableString empty = null;
			switch (mType) {
			case TAB_NEAR:
				emptyImageResId = 0;
				emptyTextId = 0;
				empty = new SpannableString(getString(R.string.discovery_unknown_location));
				break;

			case TAB_FRIEND:
				emptyImageResId = 0;
				emptyTextId = 0;

				String emptyPart = getString(R.string.empty_no_friend_span);
				empty = new SpannableString(getString(R.string.empty_no_friend));
				// Colors the emptyPart substring within the full message using the packed color
				// int.
				SpannableStringUtil.setColorSpan(empty, emptyPart, -7551425);
				break;
			default:
				break;
			}
			if (mType == TAB_NEAR) {
				if (UserLocationManager.getInstance().getLocation() == null && !UserLocationManager.getInstance().isRunning()) {
					// The child view is created only once; later calls just resize the header.
					if (((ViewGroup) mEmptyPage).getChildCount() == 0) {
						View v = ViewUtil.createEmptyPage(getApplicationContext(), emptyImageResId, emptyTextId, empty, null);
						v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
						((ViewGroup) mEmptyPage).addView(v);
					}
					mEmptyPage.getLayoutParams().height = mMainListLay.getHeight() - 2;
				} else if (!mIsUpdating && mUpdateSuccess && mTaginPackageList.size() == 0) {
					if (((ViewGroup) mEmptyPage).getChildCount() == 0) {
						View v = ViewUtil.createEmptyPage(getApplicationContext(), emptyImageResId, emptyTextId, "임시 경고 창입니다. 주변추천 정보 없습니다.", null);
						v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
						((ViewGroup) mEmptyPage).addView(v);
					}
					mEmptyPage.getLayoutParams().height = mMainListLay.getHeight();
				} else {
					((ViewGroup) mEmptyPage).removeAllViews();
					mEmptyPage.getLayoutParams().height = 1;
				}
			} else {
				if (!mIsUpdating && mUpdateSuccess && mTaginPackageList.size() == 0) {
					if (((ViewGroup) mEmptyPage).getChildCount() == 0) {
						View v = ViewUtil.createEmptyPage(getApplicationContext(), emptyImageResId, emptyTextId, empty, null);
						v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
						((ViewGroup) mEmptyPage).addView(v);
					}
					mEmptyPage.getLayoutParams().height = mMainListLay.getHeight();
				} else if (!mIsUpdating) {
					mEmptyPage.getLayoutParams().height = 1;
					((ViewGroup) mEmptyPage).removeAllViews();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Groups are packages from mTaginPackageList, and each child is a row of up to ITEM_COUNT
	 * entries. getChild and getGroup return null because getChildView and getGroupView read the
	 * list directly.
	 */
	private class TaginObjectTwiceAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		
		public TaginObjectTwiceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);

		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return 0;
		}

		/**
		 * Caches the slot views of a recycled row so they are found once at inflation.
		 */
		private class ChildViewHolder{
			ViewGroup[] layouts = new ViewGroup[ITEM_COUNT];
			ProfileImageView[] viewes = new ProfileImageView[ITEM_COUNT];
			TextView[] name = new TextView[ITEM_COUNT];
		}
		
		private View.OnClickListener mGroupListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tagin_group_list_item_layout, parent, false);
				holder = new ChildViewHolder();
				holder.layouts[0] = (ViewGroup) convertView.findViewById(R.id.FirstLayout);
				holder.layouts[0].setOnClickListener(mInterestObjectClickListener);
				holder.layouts[1] = (ViewGroup) convertView.findViewById(R.id.SecondLayout);
				holder.layouts[1].setOnClickListener(mInterestObjectClickListener);
				
				holder.viewes[0] = (ProfileImageView) convertView.findViewById(R.id.First);
				holder.viewes[1] = (ProfileImageView) convertView.findViewById(R.id.Second);
				holder.name[0] = (TextView) convertView.findViewById(R.id.FirstName);
				holder.name[1] = (TextView) convertView.findViewById(R.id.SecondName);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			ArrayList<TaginPackageInfo> tpi = mTaginPackageList;
			RecommendItem tp = tpi.get(groupPosition).mPackage;
			int i = 0;
			// k is the package slot shown in this row's first cell; for childPosition 2, k starts
			// at 4, so the row shows slots 4 and 5.
			int k = childPosition * ITEM_COUNT;
			// Slots past size are hidden after the loop, so a recycled view does not keep an entry
			// from an earlier row in its second slot.
			int size = 0;
			// A package that is not ended gets one extra slot after its items for the "more" cell.
			if(tpi.get(groupPosition).mEnd == false){
				size = tp.mList.size() + 1;
			}else{
				size = tp.mList.size();
			}
			// For example, 3 items with mEnd false give size 4, so child 1 covers k=2, an item,
			// and k=3, the more cell; the loop stops at size or after two cells.
			for(; k < size && i < ITEM_COUNT; k++, i++){
				// the extra slot past the package items is the "more" cell
				if(k == size - 1 && size > tp.mList.size()){
					ProfileImageView v = holder.viewes[i];
					v.setImage(R.drawable.icon_small);
					MoreInfo more = new MoreInfo();
					more.mPackageId = tp.mPackageId;
					more.mTab = mType;
					holder.layouts[i].setVisibility(View.VISIBLE);
					holder.layouts[i].setTag(more);
					holder.name[i].setText("");
					
					// Resets object, icon and badge that an item cell may have set on this
					// recycled view.
					v.setObject(null, 0);
					v.setIcon(0);
					v.setBadge(null);
					// Shows the updating label while the package's page parser is pending, since
					// that parser is only cleared when its response arrives.
					if(tpi.get(groupPosition).mObjectParser != null){
						holder.name[i].setText(R.string.common_updating);
					}else{
						holder.name[i].setText(R.string.common_more);
					}
					v.setTextShadow(false);
					holder.name[i].setTextColor(-8421505);
					holder.layouts[i].setOnClickListener(mInterestObjectClickListener);
					v.setClickLog(null, null, null, null, null);
				}else{
					ObjectBriefInfo info = tp.mList.get(k);
					ProfileImageView v = holder.viewes[i];
					v.setImageUrl(info.getDefaultImageIndex(), info.getImageUrl());
					v.setTextShadow(true);
					holder.name[i].setText(info.getVisualName());
					holder.layouts[i].setVisibility(View.VISIBLE);
					holder.layouts[i].setTag(info);
					
					// Cleared first so a recycled cell keeps no icon; only star-type objects then
					// get the category icon.
					v.setObject(null, 0);
					v.setIcon(0);
					v.setBadge(null);
					if(info.isObjectType()){
					if (info.isPOI()) {
						v.setIcon(0);
					} else if (info.isStar()) {
						v.setIcon(R.drawable.category_icon_58);
					}}
					// Object entries log their object id with the package name, while other
					// entries log a user id under a separate event name.
					HashMap<String, String> values = new HashMap<String, String>();
					if(info.isObjectType()){
						values.put("oid", String.valueOf(info.mId));
						v.setClickLog(null, "tagin_obj_clk", tp.mPackageName, null, values);
					}else{
						
						values.put("uid", String.valueOf(info.mId));
						v.setClickLog(null, "tagin_user_clk", null, null, values);
					}
				}
			}
			// Any cell the loop did not fill is made invisible, which keeps its space in the row,
			// and loses its tag, so clicks on it are ignored.
			for(; i < ITEM_COUNT; i++){
				holder.layouts[i].setVisibility(View.INVISIBLE);
				holder.layouts[i].setTag(null);
			}
			// Base padding is 5dp. The first row gets double top padding and the last row double
			// bottom, so a single-row package gets both.
			int padding = (int) (5 * getResources().getDisplayMetrics().density);
			if (childPosition == 0 && isLastChild) {
				convertView.setPadding(padding, padding * 2, padding, padding * 2);
			} else if (childPosition == 0 && isLastChild == false) {
				convertView.setPadding(padding, padding * 2, padding, padding);
			} else if (isLastChild == true) {
				convertView.setPadding(padding, padding, padding, padding * 2);
			} else {
				convertView.setPadding(padding, padding, padding, padding);
			}
			return convertView;
		}

		/**
		 * Rows = ceil((items + add) / ITEM_COUNT). For example, 3 items not ended give 4 slots and
		 * 2 rows, and 3 items ended give 1 row plus a remainder row, also 2.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int add = 1;
			if(mTaginPackageList.get(groupPosition).mEnd){
				add = 0;
			}
			int count = (mTaginPackageList.get(groupPosition).mPackage.mList.size() + add)/ITEM_COUNT;
			int l = ((mTaginPackageList.get(groupPosition).mPackage.mList.size() + add)%ITEM_COUNT);
			if(l > 0){
				count += 1;
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {

			// A type of -1 gives no groups; any other type shows every package.
			return (mType == -1? 0 : mTaginPackageList.size());
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			// Recycled headers keep the click listener and muted sound set on creation; only the
			// size, title and description are refreshed.
			if (convertView == null) {
				convertView = new ListGroupHeaderView3_2(getApplicationContext());
				convertView.setOnClickListener(mGroupListener);
				convertView.setSoundEffectsEnabled(false);
			}
			ArrayList<TaginPackageInfo> tpi = mTaginPackageList;
			RecommendItem tp = tpi.get(groupPosition).mPackage;
			// Group headers have a fixed height of 22dp, converted with the display density.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
					, (int) (22 * getResources().getDisplayMetrics().density)));
			((ListGroupHeaderView3_2)convertView).setTitle(tp.mPackageName);
			((ListGroupHeaderView3_2)convertView).setDescription(tp.mPackageDesc);
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return false;
		}

		/**
		 * An item tag opens the detail screen. A MoreInfo tag requests that package's next page
		 * unless its page parser is still pending. Cells without a tag do nothing.
		 */
		private View.OnClickListener mInterestObjectClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(v.getTag() != null){
					if (v.getTag() instanceof ObjectBriefInfo){
						ObjectBriefInfo info = (ObjectBriefInfo) v.getTag();
						startUserObjectInfoActivity(info.mId);
					} else{
						MoreInfo more = (MoreInfo) v.getTag();
						String pid = more.mPackageId;
						int tab = more.mTab;
						TaginPackageInfo info = getPackageInfo(tab, pid); 
						if(info.mObjectParser == null){
							reqNext(tab, pid);
						}
					}
				}
			}
		};
		
	}
	
	/**
	 * The user's own id shows BaseActivity's move-to-my-page dialog instead; any other id opens
	 * ObjectInfoActivity as a user object.
	 */
	private void startUserObjectInfoActivity(int objectId) {
		if (UserInfo.getInstance().isItMe(objectId)) {

			showMoveMePageDialog();

		} else {
			Intent intent = new Intent(RecommendFriendsListViewActivity.this, ObjectInfoActivity.class);
			intent.putExtra("ExtraObjType", "user");
			intent.putExtra("ExtraObjId", objectId);
			startActivity(intent);
		}
	}
	
	
	private final class ViewHolder{
		ViewGroup[] layouts = new ViewGroup[ITEM_COUNT];
		FrameImageView[] views = new FrameImageView[ITEM_COUNT];
		TextView[] name = new TextView[ITEM_COUNT];
	}
	/**
	 * Tag of a "more" cell, carrying the package id and mode used to request that package's next
	 * page.
	 */
	private final class MoreInfo{
		public String mPackageId;
		public int mTab;
	}
	/**
	 * One group of the list. mEnd true means no "more" cell is added, and the two parsers are
	 * non-null while a page request for this package is pending.
	 */
	private final class TaginPackageInfo{
		public RecommendItem mPackage;
		public boolean mEnd = true;
		public BaseListParser<RecommendItem> mObjectParser;
		public BaseListParser<RecommendItem> mUserParser;
	}
	
	/**
	 * Returns the first package whose id matches exactly, case-sensitive unlike the lookup in
	 * reqNext, or null when none matches.
	 */
	private TaginPackageInfo getPackageInfo(int tab, String pid) {
		for (TaginPackageInfo info : mTaginPackageList) {
			if (info.mPackage.mPackageId.equals(pid)) {
				return info;
			}
		}
		return null;
	}
}
