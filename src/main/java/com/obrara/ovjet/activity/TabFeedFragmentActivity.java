/*
 * Hosts a two-page feed pager (page 0 place, page 1 star) and turns app-wide broadcasts into calls
 * on its adapter. onCreate builds the pager first and then registers the receiver, and onDestroy
 * unregisters it. Some broadcasts act at once; others only record state (the target page, a
 * location-changed flag) that onActivated applies when the activity becomes active again. Deleting
 * a tag-in runs from the delete broadcast to a confirmation dialog, shown when the item belongs to
 * the current user. The dialog sends a network request, and on success the item is removed from
 * the adapter.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.FeedViewPagerAdapter;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.CustomViewPager;
import com.obrara.ovjet.widget.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TabFeedFragmentActivity extends BaseFragmentActivity {
	public static final String TAG = TabFeedFragmentActivity.class.getSimpleName();

	/**
	 * Dialog id shared by showDialog, onCreateDialog and removeDialog for the delete confirmation.
	 */
	private static final int DIALOG_TAGIN_DELETE = 1;

	CustomViewPager mFeedViewPager;

	private FeedViewPagerAdapter mFeedPagerAdapter;

	// 위치가 변경된 후 Place탭이 다시 반영되었는지를 검사하기 위한 변수
	private boolean mLocChangedRefresh = false;

	// 페이지 관련 변수들 (0: 플레이스, 1: 별)
	private int mLastFeedState = 0;

	/**
	 * Id of the tag-in waiting to be deleted. The receiver sets it, the dialog's OK handler sends
	 * it, and removeTagin resets it to null after use.
	 */
	private String mItemTaginId = null;
	/**
	 * Owner id from the delete broadcast. It is 0 when the extra is missing and is checked against
	 * the current user before the dialog is shown.
	 */
	private int mItemUserId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pager and adapter must exist before the receiver is registered, because most
		// receiver branches call mFeedPagerAdapter without a null check.
		initFragmentActivity();

		// 리시버 등록
		registerReceiver();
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
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops further broadcasts from reaching the adapter
		// while the activity is torn down.
		unRegisterReceiver();
		super.onDestroy();
	}

	public void initFragmentActivity() {
		setContentView(R.layout.tab_feed_fragment_activity_layout); // 레이아웃 설정.

		mFeedViewPager = (CustomViewPager) findViewById(R.id.FeedViewPager);
		mFeedPagerAdapter = new FeedViewPagerAdapter(getSupportFragmentManager());
		mFeedViewPager.setOnPageChangeListener(mPagerListener);
		mFeedViewPager.setAdapter(mFeedPagerAdapter); // 일단 첫 페이지로 셋팅.

		// Always starts on page 0; onActivated later moves to mLastFeedState.
		mFeedViewPager.setCurrentItem(0);

		settingViewPagerScroll(); // 스크롤 스피드 설정
	}

	/**
	 * Page selection is only logged and not stored. mLastFeedState therefore changes only through
	 * the feedstatechange broadcast.
	 */
	private ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			SmartLog.getInstance().i(TAG, " OnPageSelected:" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Replaces ViewPager's private mScroller field through reflection with a FixedSpeedScroller,
	 * which uses an accelerating interpolator and a 200 ms duration so page switches take a fixed
	 * time. If the field lookup or assignment throws, the exception is swallowed and the default
	 * scroller stays.
	 */
	private void settingViewPagerScroll() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateInterpolator();
			FixedSpeedScroller scroller = new FixedSpeedScroller(mFeedViewPager.getContext(), sInterpolator);
			scroller.setFixedDuration(200);
			mScroller.set(mFeedViewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key does not finish this activity here.
		// It is announced as a broadcast instead, for whatever listens to that action.
		sendBackKeyPressed();
	}

	public void sendBackKeyPressed() {
		Intent intent = new Intent("com.obrara.ovjet.action.backkeypressed");
		sendBroadcast(intent);
	}

	// ////////////////////////// BroadcastReceiver START //
	/** 리시버 Action 세팅
	 * 
	 */
	private void registerReceiver() {
		// Every action added here needs a matching branch in mFeedReceiver.onReceive; without one
		// the broadcast is received and ignored.
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.obrara.ovjet.action.feedstatechange");
		intentFilter.addAction("com.obrara.ovjet.action.refreshplacefeeddata");
		intentFilter.addAction("com.obrara.ovjet.action.refreshstarfeeddata");
		intentFilter.addAction("com.obrara.ovjet.action.reloadfeeddata");
		intentFilter.addAction("com.obrara.ovjet.addresschanged");

		intentFilter.addAction("com.obrara.ovjet.action.login");
		intentFilter.addAction("com.obrara.ovjet.action.logout");

		intentFilter.addAction("com.obrara.ovjet.action.objectinfoedited");
		intentFilter.addAction("com.obrara.ovjet.action.startnotilocbtn");
		intentFilter.addAction("com.obrara.ovjet.action.endnotilocbtn");
		intentFilter.addAction("com.obrara.ovjet.action.deletetagintoserver");
		intentFilter.addAction("com.obrara.ovjet.action.deletetagintoclient");

		registerAppReceiver(mFeedReceiver, intentFilter);
	}

	private void unRegisterReceiver() {
		if (mFeedReceiver != null) {
			unregisterReceiver(mFeedReceiver);
		}
	}

	BroadcastReceiver mFeedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.obrara.ovjet.action.feedstatechange".equals(intent.getAction())) {
				// The extra defaults to 1. State 1 selects page 0 and state 0 selects page 1; any
				// other value leaves mLastFeedState unchanged. For example, changestate1=0 sets
				// mLastFeedState to 1, which takes effect at the next onActivated.
				int state = intent.getIntExtra("com.obrara.ovjet.extra.changestate1", 1);
				if (state == 1) {
					mLastFeedState = 0;
				} else if (state == 0) {
					mLastFeedState = 1;
				}
			} else if ("com.obrara.ovjet.action.refreshplacefeeddata".equals(intent.getAction())) {
				mFeedPagerAdapter.refreshPlaceFeedData(intent);
			} else if ("com.obrara.ovjet.action.refreshstarfeeddata".equals(intent.getAction())) {
				mFeedPagerAdapter.refreshStarFeedData(intent);
			} else if ("com.obrara.ovjet.action.reloadfeeddata".equals(intent.getAction())) {
				mFeedPagerAdapter.reloadFeedParamValue();
			} else if ("com.obrara.ovjet.addresschanged".equals(intent.getAction())) {
				mFeedPagerAdapter.updateAddrBarStateInPlace();
			} else if ("com.obrara.ovjet.action.login".equals(intent.getAction()) || "com.obrara.ovjet.action.logout".equals(intent.getAction())) {
				mFeedPagerAdapter.updateAddrBarStateInStar();
			} else if ("com.obrara.ovjet.action.objectinfoedited".equals(intent.getAction())) {
				mFeedPagerAdapter.updateAddrBarStateInStar();
			} else if ("com.obrara.ovjet.action.startnotilocbtn".equals(intent.getAction())) {
				mFeedPagerAdapter.updateAddrBarStateInPlace();
			} else if ("com.obrara.ovjet.action.endnotilocbtn".equals(intent.getAction())) {
				mFeedPagerAdapter.updateAddrBarStateInPlace();
				// Defers the place-feed location refresh to the next onActivated.
				mLocChangedRefresh = true;
			} else if ("com.obrara.ovjet.action.deletetagintoserver".equals(intent.getAction())) {
				mItemUserId = intent.getIntExtra("ExtraId", 0);
				mItemTaginId = intent.getStringExtra("ExtraTaginId");
				// Both ids are stored either way, but the confirmation appears only for the user's
				// own tag-in with a non-null id.
				if (UserInfo.getInstance().isItMe(mItemUserId) && mItemTaginId != null) {
					showDialog(DIALOG_TAGIN_DELETE);
				}
			} else if ("com.obrara.ovjet.action.deletetagintoclient".equals(intent.getAction())) {
				// Removes the item from the adapter directly, without a server request.
				mItemTaginId = intent.getStringExtra("ExtraTaginId");
				removeTagin();
			}
		}
	};

	@Override
	public void onActivated() {
		/** Address bar 상태 갱신 **/
		if (mFeedPagerAdapter != null) {
			// Runs in a fixed order: address bar, then any pending location refresh, then the page
			// switch, then the log entry.
			mFeedPagerAdapter.updateAddrBarStateInPlace();
		}

		/** 피드 위치 변경사항 리프레쉬 해줌 **/
		if (mLocChangedRefresh && mFeedPagerAdapter != null) {
			mFeedPagerAdapter.refreshPlaceFeedLocation();
			// Clearing the flag makes the location refresh run once per endnotilocbtn broadcast.
			mLocChangedRefresh = false; // 리셋해줌.
		}

		/** 플레이스 or 별 피드 전환 **/
		if (mFeedViewPager != null) {
			// Passing false switches pages without the scroll animation.
			mFeedViewPager.setCurrentItem(mLastFeedState, false);
		}

		// 로그
		if (mLastFeedState == 0) {
			LogManager.getInstance().addLog((String) null, "feed_dp", "place", null, null);
		} else {
			LogManager.getInstance().addLog((String) null, "feed_dp", "star", null, null);
		}
	}
	
	// //////////////////////////  BroadcastReceiver END //

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TAGIN_DELETE:
			dialog = new CustomAlertDialogBuilder(this, DIALOG_TAGIN_DELETE)
					.setTitle(R.string.common_notice).setMessage(R.string.thread_confirm_delete)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// removeDialog discards the cached dialog, so the next showDialog
							// builds it again through onCreateDialog.
							TabFeedFragmentActivity.this.removeDialog(DIALOG_TAGIN_DELETE);

							showIndicator();
							// Sends the id held at click time; the result arrives in
							// mNetworkListener.
							NetworkManager.getInstance().reqDeleteTagin(mNetworkListener, mItemTaginId, null);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							TabFeedFragmentActivity.this.removeDialog(DIALOG_TAGIN_DELETE);
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {
		@Override
		public void onNetworkEvent(String name, int result, DataParser dataParser) {
			// On success the indicator is hidden, a toast is shown and the item is dropped from
			// the adapter. On failure mItemTaginId stays set and the adapter is left unchanged.
			if (name == "DeleteTaginSuccess") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.thread_delete_success, Toast.LENGTH_SHORT);

				removeTagin();
			} else if (name == "DeleteTaginFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.thread_delete_fail, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onProgress(DataParser dataParser, int progress) {

		}
	};

	/**
	 * 어댑터에서 태그인 제거
	 */
	private void removeTagin() {
		// The id is cleared whether or not the adapter was updated, so a second call does nothing.
		if (mFeedPagerAdapter != null && mItemTaginId != null) {
			mFeedPagerAdapter.removeTagin(mItemTaginId);
		}
		mItemTaginId = null;
	}

	/**
	 * 태그인 삭제를 클라이언트에 알림
	 */
	private void broadcastDeleteTaginToClient() {
		// Broadcasts the current id under deletetagintoclient, which this activity's own receiver
		// handles by calling removeTagin.
		Intent intent = new Intent("com.obrara.ovjet.action.deletetagintoclient");
		intent.putExtra("ExtraTaginId", mItemTaginId);
		sendBroadcast(intent);
	}
}
