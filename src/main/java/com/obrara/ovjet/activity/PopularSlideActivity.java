/*
 * Shows a slide-in panel of popular objects, either places near the user or items for a star,
 * fetched from the network and shown in an infinite slider. onCreate reads the intent extras and
 * builds the views, then slides the content in after 500 ms; when that animation ends,
 * selectedViewType starts either the map path (delayed map creation plus a place request from the
 * current location) or the star path (delayed image setup plus a star request). Results fill
 * mObjectList and mBriefInfoList in the same order, so one slider position indexes both, and
 * selecting a slide draws a POI overlay and zooms to fit it and the user. A receiver registered
 * only while resumed reacts to location and address broadcasts. The back key, the header and the
 * close button all leave through hideSlideAnimation.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MapView.LayoutParams;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.InfiniteSliderAdapter;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.StarImageResouce;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.map.ObjectOverlayItem.ObjectOverlayItemListener;
import com.obrara.ovjet.map.UserPositionOverlay;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.PopularObjectListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.widget.CustomMapView;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.SearchSliderWidget;
import com.obrara.ovjet.widget.SearchSliderWidget.SliderItemSelecteListener;
import com.obrara.ovjet.widget.SlideAddrBar;

import java.util.ArrayList;
import java.util.HashMap;

public class PopularSlideActivity extends BaseMapActivity {
	private static final String TAG = PopularSlideActivity.class.getSimpleName();

	/**
	 * Values of mType, read from "ExtraType"; a missing extra gives the place type.
	 */
	public static final int TYPE_PLACE = 0;
	public static final int TYPE_STAR = 1; 

	private final int MSG_GET_ADDRESS = 1;
	private RelativeLayout mMainFrame = null;
	private RelativeLayout mContentView = null;
	private HeaderView mHeaderView = null;
	private ImageView mLocRevisionBtn = null;
	private Button mSlideCloseBtn = null;
	private FrameLayout mMapFrame = null;
	private ImageView mContentImageView = null;
	private MapView mMapView = null;
	private SearchSliderWidget mSliderView = null;
	private InfiniteSliderAdapter mSliderAdapter = null;
	/**
	 * Parallel to mObjectList: entry i is the brief info of object i. Both are cleared and
	 * refilled together on each successful response, so a slider position is valid for both.
	 */
	private ArrayList<ObjectBriefInfo> mBriefInfoList = new ArrayList<ObjectBriefInfo>();
	private ArrayList<BaseObject> mObjectList = new ArrayList<BaseObject>();
	/**
	 * Last user position read from UserLocationManager. It is the second point for zoomToSpan and
	 * the fallback target in invalidePoint.
	 */
	private GeoPoint mMyGeoPoint = null;
	private MapController mMapController = null;
	private TextView mLocTextTitle;
	private TextView mLocTextContent;
	private SlideAddrBar mAddrBar = null;
	private LinearLayout mBalloon = null;
	/**
	 * Each of the two overlays is removed before its replacement is added, so the map holds at
	 * most one user marker and one POI marker.
	 */
	private UserPositionOverlay mUserOverlay;
	private UserPositionOverlay mPoiOverlay;
	private FTextView mName;
	private FTextView mTag;
	private MapActivityListener mMapListener = null;
	private PopularObjectListParser mParser;
	/**
	 * Set during the slide-in and slide-out animations; hideSlideAnimation does nothing while it
	 * is true, so closing can't start twice or interrupt the slide-in.
	 */
	private boolean mIsAnimating = false;
	/**
	 * Keeps initMapView to a single successful build. It stays false while the location is
	 * unknown, so later broadcasts can retry.
	 */
	private boolean mIsInitMapView = false;
	private int mType;
	private String mStarName;
	private int mStarId;
	/**
	 * Set only from the "ExtraLocOpionOn" extra and cleared by endLocBtnAnimation. While true,
	 * tapping the location button adopts the new location through updateNewLocToCurrent instead of
	 * broadcasting a fresh location request.
	 */
	private boolean mLocBtnAni = false;
	private AnimationDrawable mFrameAni;
	/**
	 * Handler created with the activity; it runs the delayed slide-in, map, star-image and finish
	 * steps.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadIntentData must come before initWidgets, because the widget setup branches on mType.
		super.onCreate(savedInstanceState);
		loadIntentData();
		initWidgets();
		showContentsViews();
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

	@Override 
	protected void onResume() {
		super.onResume();
		// The location receiver is active only between onResume and onPause, so broadcasts sent
		// while paused are not seen.
		registerReceiver();
	}

	@Override 
	protected void onPause() {
		unregisterReceiver();
		super.onPause();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		mType = intent.getIntExtra("ExtraType", PopularSlideActivity.TYPE_PLACE);
		mStarName = intent.getStringExtra("ExtraStarName");
		mStarId = intent.getIntExtra("ExtraId", 0);
		mLocBtnAni = intent.getBooleanExtra("ExtraLocOpionOn", false);
	}

	@Override
	protected void onDestroy() {
		// The map is torn down only if initMapView built it; the star type never creates one.
		if (mMapView != null) {
			mMapFrame.removeView(mMapView);
			mObjectList.clear();
			mMapView.getOverlays().clear();
			mMapView.removeAllViews();
			mBalloon = null;
			mName = null;
			mTag = null;
		}
		// Cancelling the request stops mNetworkListener from filling lists or touching views after
		// the activity is gone.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);

		super.onDestroy();
	}

	/**
	 * The old parser's results are cleared before the parser is replaced. isAfterLocChange picks
	 * which indicator to show, and onNetworkEvent hides both. gp is used only as a null check; the
	 * coordinates are read again through the manager's getters.
	 */
	private void reqPopularPlaceList(boolean isAfterLocChange) {
		GeoPoint gp  = UserLocationManager.getInstance().getLocation();
		if (mParser != null) {
			mParser.mResults.clear();
		}
		mParser = new PopularObjectListParser();
		if (isAfterLocChange == true) {
			showLocIndicator();
		} else {
			showIndicator();
		}
		if (gp != null) {
			NetworkManager.getInstance().reqGetPopularObjectes(mNetworkListener, UserLocationManager.getInstance().getLatitude(), UserLocationManager.getInstance().getLongitude(), false, mParser);
		} else {
			// no known location: request with zero coordinates
			NetworkManager.getInstance().reqGetPopularObjectes(mNetworkListener, 0, 0, false, mParser);
		} 
	}

	/**
	 * Star lists are requested with zero coordinates and the flag set to true, so the user's
	 * location plays no part.
	 */
	private void reqPopularStarList() {
		mParser = new PopularObjectListParser();
		showIndicator();
		NetworkManager.getInstance().reqGetPopularObjectes(mNetworkListener, 0, 0, true, mParser);
	}

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int totalSize) {
		}

		@Override
		public void onNetworkEvent(String msg, int mid, DataParser parser) {
			if ("GetPopularObjectSuccess".equals(msg)) {
				hideLocIndicator();
				hideIndicator();
				if (mParser.mResults != null) {
					mObjectList.clear();
					mBriefInfoList.clear();
					mObjectList.addAll(mParser.mResults);
					for (BaseObject bo : mParser.mResults) {
						mBriefInfoList.add(bo.getBriefInfo());
					}
					mSliderAdapter.setBriefData(mBriefInfoList);
					mSliderView.setPageDotCount(mBriefInfoList.size());
				}
			} else if ("GetPopularObjectFail".equals(msg)) {
				hideLocIndicator();
				hideIndicator();
			}
		}
	};

	/**
	 * The content layout is inflated here but not attached; showSlideAnimation inserts it into
	 * mMainFrame when the slide-in starts.
	 */
	private void initWidgets() {
		setContentView(R.layout.exploration_dummy_layout);

		LayoutInflater menuInflate = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mHeaderView = (HeaderView) findViewById(R.id.HeaderView);
		mHeaderView.setOnButtonListener(mHeaderBtnListener);
		mHeaderView.setOnTitleClickListener(mHeaderTitleListener);   

		mMainFrame = (RelativeLayout) findViewById(R.id.Main_Frame);
		mContentView = (RelativeLayout) menuInflate.inflate(R.layout.popular_slide_layout, null);

		mLocTextTitle = (TextView) mContentView.findViewById(R.id.LocTextTitle);
		mLocTextContent = (TextView) mContentView.findViewById(R.id.LocTextContect);
		mMapFrame = (FrameLayout) mContentView.findViewById(R.id.MapFrame);
		mSliderView = (SearchSliderWidget) mContentView.findViewById(R.id.Explore_SliderWidget);
		mSliderView.setSliderItemSelecteListener(mSliderItemSelectedListener);
		mSliderView.setBackgroundInItem(R.color.transparent);

		// The star and place types differ in title image, adapter argument, log label and text
		// colour.
		if (TYPE_STAR == mType) {
			mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_star);
			mSliderAdapter = new InfiniteSliderAdapter(this, 3);
			LogManager.getInstance().addLog((String) null, "myloc_dp", "star", (String) null, (HashMap) null);  
			mLocTextContent.setTextColor(0xFF957A9F);
		} else {
			mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_place);
			mSliderAdapter = new InfiniteSliderAdapter(this, 2);
			LogManager.getInstance().addLog((String) null, "myloc_dp", "place", (String) null, (HashMap) null);
		} 

		mSliderView.hideSearchBar();
		mSliderView.showSlider();

		mSliderView.setAdapter(mSliderAdapter);

		mAddrBar = (SlideAddrBar) mContentView.findViewById(R.id.Explore_AddrBar);
		mAddrBar.setLayoutPadding(0, 0, 0, 0);
		mAddrBar.changeBackground(R.drawable.location_bar_back_fill);
		mLocRevisionBtn = (ImageView) mContentView.findViewById(R.id.LocRevisionBtn);
		mLocRevisionBtn.setOnClickListener(mBtnClickListener);
		mSlideCloseBtn = (Button) mContentView.findViewById(R.id.SlideCloseBtn);
		mSlideCloseBtn.setOnClickListener(mBtnListener);
		mContentImageView = (ImageView) mContentView.findViewById(R.id.ContentImageView);

		// The star type hides the location button and shows a fixed title; the place type shows
		// the current address.
		if (TYPE_STAR == mType) {
			mLocTextTitle.setText(R.string.addr_bar_title_text_star);
			mLocRevisionBtn.setVisibility(View.GONE);
			mSlideCloseBtn.setBackgroundResource(R.drawable.d_btn_pop_star_close);
		} else {
			setAddrText(); 
		}
	}

	/**
	 * Both header buttons, a title tap (a long press does nothing), the close button and back all
	 * close the panel the same way.
	 */
	private HeaderView.OnHeaderViewListener mHeaderBtnListener = new HeaderView.OnHeaderViewListener() {
		@Override
		public void onRightButtonClick(HeaderView v) {
			hideSlideAnimation();
		}
		@Override
		public void onLeftButtonClick(HeaderView v) {
			hideSlideAnimation();
		}
	};
	private HeaderView.OnTitleClickListener mHeaderTitleListener = new HeaderView.OnTitleClickListener() {
		@Override
		public void onTitleLongClick(HeaderView v) {
		}

		@Override
		public void onTitleClick(HeaderView v) {
			hideSlideAnimation();
		}
	};
	OnClickListener mBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSlideAnimation();
		}
	};

	private SliderItemSelecteListener mSliderItemSelectedListener = new SliderItemSelecteListener() {

		@Override
		public void onItemSelected(int position) {
			// The size check covers selections made before any result has arrived, when both lists
			// are still empty.
			if (mObjectList != null && mObjectList.size() > position) {
				setPoiLocation(mObjectList.get(position).getLocation());
			}
		}
	};

	/**
	 * Order matters: the manager commits the new location first, so getLocation returns it. The
	 * button animation stops, the user overlay is redrawn, and for places the list is fetched
	 * again behind the location indicator.
	 */
	private void updateNewLocToCurrent() {
		UserLocationManager.getInstance().updateNewLocToCurrent();
		endLocBtnAnimation();
		mMyGeoPoint = UserLocationManager.getInstance().getLocation();
		setUserLocation(mMyGeoPoint);
		if (mType == TYPE_PLACE) {
			reqPopularPlaceList(true);
		}
	}

	private void setAddrText() {
		if (mLocTextContent != null && mType == TYPE_PLACE) {
			if (UserLocationManager.getInstance().hasAddress()) {
				mLocTextContent.setText(UserLocationManager.getInstance().getAddress());
			} else {
				// Clearing the text keeps a stale address from staying visible when none is known.
				mLocTextContent.setText("");
			}
		}
	}

	/**
	 * Broadcasts a location request. If the provider is disabled, the panel closes; otherwise the
	 * location indicator waits for one of the receiver's location broadcasts to hide it.
	 */
	private void sendRevisionLocation() {
		Intent reqLocation = new Intent("com.obrara.ovjet.action.reqlocation");
		sendBroadcast(reqLocation);
		if (UserLocationManager.getInstance().isProviderEnabled() == false) {
			hideSlideAnimation();
		} else {
			showLocIndicator();
		}
	}

	private OnClickListener mBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mLocRevisionBtn == v) {
				if (mLocBtnAni) {
					updateNewLocToCurrent();
				} else {
					sendRevisionLocation();
				}
				LogManager.getInstance().addLog((String) null, "calibrate_btn_clk", (String) null, (String) null, (HashMap) null);
			}
		}
	};

	/**
	 * Eight actions are registered. "com.obrara.ovjet.unknownlocation" matches no branch in the
	 * receiver, so it only produces the admin toast.
	 */
	private void registerReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.obrara.ovjet.action.locationchanged");
		iFilter.addAction("com.obrara.ovjet.action.locationupdated");
		iFilter.addAction("com.obrara.ovjet.action.locationunknown");
		iFilter.addAction("com.obrara.ovjet.action.startnotilocbtn");
		iFilter.addAction("com.obrara.ovjet.action.endnotilocbtn");

		iFilter.addAction("com.obrara.ovjet.addresschanged");
		iFilter.addAction("com.obrara.ovjet.locnotchanged");
		iFilter.addAction("com.obrara.ovjet.unknownlocation");


		registerAppReceiver(mLocationReceiver, iFilter);
	}

	/**
	 * Calls the one-argument Context.unregisterReceiver with the receiver, not this no-argument
	 * overload.
	 */
	private void unregisterReceiver() {
		if (mLocationReceiver != null) {
			unregisterReceiver(mLocationReceiver);
		}
	}

	private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every received action is echoed through showAdminToast before it is dispatched.
			ToastManager.getInstance().showAdminToast(intent.getAction());
			if ("com.obrara.ovjet.action.locationchanged".equals(intent.getAction())) {
				hideLocIndicator();
				// initMapView runs first so the map exists when updateNewLocToCurrent redraws the
				// user overlay; it does nothing if the map is already built.
				initMapView();
				updateNewLocToCurrent();
			} else if ("com.obrara.ovjet.action.locationupdated".equals(intent.getAction())) {
				hideLocIndicator();
				updateNewLocToCurrent();
			} else if ("com.obrara.ovjet.action.locationunknown".equals(intent.getAction())) {
				hideLocIndicator();
				updateNewLocToCurrent();
				ToastManager.getInstance().show("\ud604\uc7ac\uc704\uce58\ub97c \uc54c\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
				// The empty page appears only for the place type; setEmptyPage ignores the star
				// type.
				setEmptyPage(true);
			} else if ("com.obrara.ovjet.locnotchanged".equals(intent.getAction())) {
				hideLocIndicator();
				updateNewLocToCurrent();
			} else if ("com.obrara.ovjet.addresschanged".equals(intent.getAction())) {
				setAddrText();
				// An address update may be the first point at which a usable location exists, so
				// the map build is retried here.
				initMapView();
			} else if ("com.obrara.ovjet.action.startnotilocbtn".equals(intent.getAction())) {
				startLocBtnAnimation();
			} else if ("com.obrara.ovjet.action.endnotilocbtn".equals(intent.getAction())) {
				endLocBtnAnimation();
			}
		}
	};

	private void startLocBtnAnimation() {
		if (mLocRevisionBtn != null) {
			// The animation resource becomes the button background, and the cast assumes it
			// inflates to an AnimationDrawable. The reference is kept so endLocBtnAnimation can
			// stop it.
			mLocRevisionBtn.setBackgroundResource(R.anim.a_loc_change_btn_animation);
			mFrameAni = (AnimationDrawable) mLocRevisionBtn.getBackground();
			if (mFrameAni != null) {
				mFrameAni.start();
			}	
		} 	
	}

	private void endLocBtnAnimation() {
		// Restores the static icon and clears mLocBtnAni, so the next tap sends a new location
		// request.
		mLocRevisionBtn.setBackgroundResource(R.drawable.i_btn_loc_change_nor);
		if (mFrameAni != null) {
			mFrameAni.stop();
		}
		mLocBtnAni = false;
	}

	private void createBalloon() {
		// Does nothing before the map exists. The balloon is anchored at GeoPoint(0, 0) and raised
		// 62 dp above its anchor, with a 10.7 dp tag line above a 14.7 dp name line, each a single
		// line at most 113 dp wide and ended with an ellipsis. It starts hidden.
		if (mMapView != null) {
			mBalloon = new LinearLayout(this);
			LayoutParams params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new GeoPoint(0, 0), LayoutParams.CENTER_HORIZONTAL |LayoutParams.BOTTOM_CENTER);
			params.y = -DensityUtil.densityToPixel(getResources(), 62);

			mBalloon.setLayoutParams(params);
			mBalloon.setGravity(Gravity.CENTER);
			mBalloon.setOrientation(LinearLayout.VERTICAL);
			mBalloon.setBackgroundResource(R.drawable.balloon02);

			mTag = new FTextView(this);
			mTag.setTextColor(Color.WHITE);
			mTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.7f);
			mTag.setMaxWidth(DensityUtil.densityToPixel(getResources(),113));
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mTag.setLayoutParams(params2);
			mTag.setEllipsize(TruncateAt.END);
			mTag.setSingleLine();
			mTag.setGravity(Gravity.CENTER);
			mBalloon.addView(mTag);

			mName = new FTextView(this);
			mName.setTextColor(Color.WHITE);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
			mName.setMaxWidth(DensityUtil.densityToPixel(getResources(),113));
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mName.setLayoutParams(params3);
			mName.setEllipsize(TruncateAt.END);
			mName.setSingleLine();
			mName.setGravity(Gravity.CENTER);
			mBalloon.addView(mName);

			mBalloon.setVisibility(View.GONE);
			mMapView.addView(mBalloon);
		}
	}

	private void showContentsViews() {
		// The 500 ms delay runs the slide-in after onCreate has returned.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				showSlideAnimation();
			}
		}, 500);
	}

	private void showSlideAnimation() {
		new AnimationUtils();
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_in_from_top_to_bottom);
		// Index 0 places the content beneath any children mMainFrame already holds.
		mMainFrame.addView(mContentView, 0);
		mMainFrame.startAnimation(ani);
		ani.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimating = true;
				mSlideCloseBtn.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSlideCloseBtn.setVisibility(View.VISIBLE);
				mIsAnimating = false;
				// Type-specific content loads only once the slide-in has finished, and for places
				// with a pending location the button animation starts then as well.
				selectedViewType();
				if (mType == TYPE_PLACE && mLocBtnAni) {
					startLocBtnAnimation();
				}
			}
		});
	}

	private void selectedViewType() {
		// Requests start at once, while the map is built after 1000 ms and the star image after
		// 500 ms. Results may therefore arrive before the map exists, which invalidePoint handles.
		if (mType == TYPE_PLACE) {
			setMapModule();
			reqPopularPlaceList(false);
		} else if (TYPE_STAR == mType) {
			setStarViewModule();
			reqPopularStarList();
		}
	}

	private void initStarImageView() {
		mContentImageView.setVisibility(View.VISIBLE);
		int resId = StarImageResouce.getResId(mStarId);
		// A resource id of 0 means no image, so no background and no click handler are set.
		if (resId != 0) {
			mContentImageView.setBackgroundResource(resId);
			mContentImageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					startStarObjectInfoActivity();
				}
			});
		}
		// The name replaces the content text only when it is non-empty.
		if (mStarName != null && mStarName.length() > 0) {
			mLocTextContent.setText(mStarName);
		}
	}

	private void startStarObjectInfoActivity() {
		Intent intent = new Intent(this, ObjectInfoActivity.class);
		intent.putExtra("ExtraObjType", "object");
		intent.putExtra("ExtraObjId", mStarId);
		startActivity(intent);
	}

	/**
	 * Runs only for the place type and only until a build succeeds. A null location or a latitude
	 * of exactly 0 counts as unknown: the empty page is shown and the flag stays false, so a later
	 * broadcast can try again. Once built, the map gets the balloon, hides the empty page, draws
	 * the user overlay and focuses through invalidePoint.
	 */
	private synchronized void initMapView() {
		if (mType == TYPE_PLACE && mIsInitMapView == false) {
			mMyGeoPoint = UserLocationManager.getInstance().getLocation();
			if (mMyGeoPoint == null) {
				setEmptyPage(true);
			} else if (mMyGeoPoint.getLatitudeE6() == 0) {
				setEmptyPage(true);
			} else {
				
				mMapView = new CustomMapView(PopularSlideActivity.this, getString(R.string.map_key));
				mMapView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mMapView.setClickable(true);
				mMapView.preLoad();
				mMapView.setBuiltInZoomControls(false);
				mMapController = mMapView.getController();
				mMapFrame.addView(mMapView);
				createBalloon();
				setEmptyPage(false);
				mIsInitMapView = true;
				setUserLocation(mMyGeoPoint);
				invalidePoint();
			}
		} 
	}

	private void invalidePoint() {
		// If results arrived before the map, the POI for the slider's current page is shown.
		// Otherwise the map animates to the user.
		if (mObjectList != null && mObjectList.size() > 0) {
			int page = mSliderView.getDotViewGetCurrentPage();
			if (page > -1 && mObjectList.size() > page) {
				setPoiLocation(mObjectList.get(page).getLocation());
			}
		} else {
			mMapController.animateTo(mMyGeoPoint);
		}
	}

	private void setEmptyPage(boolean isVisible) {
		if (mType == TYPE_PLACE) {
			if (isVisible) {
				mContentImageView.setBackgroundResource(R.drawable.i_page_empty_loc_b);
				mContentImageView.setVisibility(View.VISIBLE);
			} else {
				mContentImageView.setVisibility(View.GONE);
			}
		} 
	}

	private void setMapModule() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initMapView();
			}
		}, 1000);
	}

	private void setStarViewModule() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initStarImageView();
			}
		}, 500);
	}

	/**
	 * Redraws the map when an overlay item requests it; the null check covers the star type and
	 * any period before the map is built.
	 */
	ObjectOverlayItemListener mMapInvalidateLister = new ObjectOverlayItemListener() {

		@Override
		public void onInvalidateMap() {
			if (mMapView != null) {
				mMapView.invalidate();
			}
		}
	};

	/**
	 * Both accessors require a built map; mMapView and mMapController stay null until initMapView
	 * succeeds.
	 */
	public GeoPoint getCenter() {
		return mMapView.getMapCenter();
	}

	public void setCenter(GeoPoint center) {
		mMapController.setCenter(center);
	}

	public interface MapActivityListener {
		public void onObjectClick(BaseObject object);
	}

	/**
	 * mIsAnimating is set at once, so repeated taps or back presses can't stack animations. The
	 * frame is hidden while the fade-out runs, and finish is called 100 ms after it ends.
	 */
	private void hideSlideAnimation() {
		if (mIsAnimating == false) {
			mIsAnimating = true;
			new AnimationUtils();
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_out_from_bottom_to_top);
			mMainFrame.startAnimation(ani);
			mMainFrame.setVisibility(View.GONE);
			ani.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mSlideCloseBtn.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
							mIsAnimating = false;
						}
					}, 100);
				}
			});
		}
	}

	/**
	 * No-op until the map exists. The old user overlay is swapped out rather than stacked.
	 */
	private void setUserLocation(GeoPoint loc) {
		if (mMapView != null) {
			if (mUserOverlay != null) {
				mMapView.getOverlays().remove(mUserOverlay);
			}
			mUserOverlay = new UserPositionOverlay(getApplicationContext(), loc, true);
			mMapView.getOverlays().add(mUserOverlay);
		}
	}

	/**
	 * Replaces the POI overlay, then zooms so that both the POI and the user's position fit.
	 */
	private void setPoiLocation(GeoPoint loc) {
		if (mMapView != null) {
			if (mPoiOverlay != null) {
				mMapView.getOverlays().remove(mPoiOverlay);
			}
			mPoiOverlay = new UserPositionOverlay(getApplicationContext(), loc, false);
			mMapView.getOverlays().add(mPoiOverlay);
			zoomToSpan(loc, mMyGeoPoint);
		}
	}

	private void zoomToSpan(GeoPoint poi, GeoPoint loc) {
		if (poi != null && loc != null) {
			// The span is twice the distance between the points on each axis, so with the POI at
			// the centre the user stays inside the view. Example: latitudes 37,500,000 and
			// 37,490,000 microdegrees differ by 10,000, giving a span of 20,000. Both points must
			// be non-null.
			mMapView.getController().zoomToSpan(Math.abs(poi.getLatitudeE6() - loc.getLatitudeE6()) * 2, Math.abs(poi.getLongitudeE6() - loc.getLongitudeE6()) * 2);
			// After 100 ms the zoom is clamped to the map's maximum, then the map pans to the POI
			// at 200 ms, after the zoom has taken effect.
			mMapView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mMapView.getZoomLevel() > mMapView.getMaxZoomLevel()) {
						mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
					}
				}
			}, 100); 
			mMapView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mMapController.animateTo(poi);
				}
			}, 200);
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses the animated close instead of finishing at once.
		hideSlideAnimation();
	}
}
