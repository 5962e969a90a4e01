/*
 * Presents the star-feed filter menu with two exclusive choices, following stars or all stars,
 * plus a two-way sort segment. On activation the saved sort and type are loaded from
 * SharedPreferenceManager and shown on the widgets. Clicks on the two groups change the boxes and
 * mFeedTypeVal at once. Apply saves both values, then broadcasts a menu-close action and a
 * star-feed refresh that carries them as extras.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.widget.SegmentedButtonView;

public class MenuFeedStarActivity extends BaseActivity implements
		BaseActivityInterface {
	/**
	 * Stored star-type values, compared against mFeedTypeVal.
	 */
	public static int INDEX_FOLLOWING_STAR = 0;
	public static int INDEX_ALL_STAR = 1;

	private CheckBox mRadioFStar;
	private CheckBox mRadioAllStar;
	private SegmentedButtonView mSortingBtn;

	private ImageView mArrow;
	private AnimationDrawable mArrowAni;

	/**
	 * Sort is 0 or 1 and type an INDEX value; both are replaced from preferences on each
	 * activation.
	 */
	private int mFeedSortVal;
	private int mFeedTypeVal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_feed_star_activity_layout);
		initWidgets();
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
	 * Reloading here discards choices made without pressing Apply.
	 */
	@Override
	public void onActivated() {
		loadCbState();
		setMenuValue();
		startArrowAni();
	}

	@Override
	public void onDeactivated() {
		stopArrowAni();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initWidgets() {
		findViewById(R.id.ApplyBtn).setOnClickListener(mViewClickListener);
		findViewById(R.id.FollowingStarGroup).setOnClickListener(
				mViewClickListener);
		findViewById(R.id.AllStarGroup).setOnClickListener(mViewClickListener);
		
		mRadioFStar = (CheckBox) findViewById(R.id.RadioFStar);
		mRadioAllStar = (CheckBox) findViewById(R.id.RadioAllStar);

		mSortingBtn = (SegmentedButtonView) findViewById(R.id.SortingSegmentBtn);
		mSortingBtn.setOnSegmentedClickListener(mSegmentListener);

		mArrow = (ImageView) findViewById(R.id.Arrow);
	}

	private void startArrowAni() {
		if (mArrow != null) {
			mArrowAni = (AnimationDrawable) mArrow.getBackground();
			mArrowAni.start();
		}
	}

	private void stopArrowAni() {
		if (mArrowAni != null) {
			mArrowAni.stop();
		}
	}

	/**
	 * Id 100 selects sort 0 and 200 sort 1; other ids leave it unchanged.
	 */
	private SegmentedButtonView.OnSegmentedClickListener mSegmentListener = new SegmentedButtonView.OnSegmentedClickListener() {
		@Override
		public void onClick(View v, int btnId) {
			if (100 == btnId) {
				mFeedSortVal = 0;
			} else if (200 == btnId) {
				mFeedSortVal = 1;
			}
		}
	};

	/**
	 * Any stored type other than INDEX_FOLLOWING_STAR shows all stars.
	 */
	private void setMenuValue() {
		if (mFeedTypeVal == INDEX_FOLLOWING_STAR) {
			mRadioFStar.setChecked(true);
			mRadioAllStar.setChecked(false);
		} else {
			mRadioFStar.setChecked(false);
			mRadioAllStar.setChecked(true);
		}

		if (mFeedSortVal == 0) {
			mSortingBtn.setSelectedId(100);
		} else {
			mSortingBtn.setSelectedId(200);
		}
	}

	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// Following stars needs a signed-in user; without one, only the login popup broadcast
			// is sent and nothing changes. Clicking a choice that is already checked does nothing.
			if (R.id.FollowingStarGroup == id) {
				if (UserInfo.getInstance().isSignin()) {
					if (!mRadioFStar.isChecked()) {
						mRadioFStar.setChecked(true);
						mRadioAllStar.setChecked(false);
						mFeedTypeVal = INDEX_FOLLOWING_STAR;
					}
				} else {
					sendBrdcstLoginPupup();
				}				
			} else if (R.id.AllStarGroup == id) {
				if (!mRadioAllStar.isChecked()) {
					mRadioAllStar.setChecked(true);
					mRadioFStar.setChecked(false);
					mFeedTypeVal = INDEX_ALL_STAR;
				}
			} else if (R.id.ApplyBtn == id) {
				saveCbState();
				sendBrdcstCloseMenu();
				sendBrdcstRefreshFeedData();
			}
		}
	};

	private void saveCbState() {
		SharedPreferenceManager.getInstance().setFeedStarSorting(mFeedSortVal);
		SharedPreferenceManager.getInstance().setFeedStarGetType(mFeedTypeVal);
	}

	private void loadCbState() {
		mFeedSortVal = SharedPreferenceManager.getInstance()
				.getFeedStarSorting();
		mFeedTypeVal = SharedPreferenceManager.getInstance()
				.getFeedStarGetType();
	}

	private void sendBrdcstLoginPupup() {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.obrara.ovjet.action.showloginpopup");
		sendBroadcast(bcastIntent);
	}

	private void sendBrdcstCloseMenu() {
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.closeslidemenu");
		sendBroadcast(intent);
	}

	/**
	 * changestate1 is true for sort 1, and changestate2 is true for the all-stars type.
	 */
	private void sendBrdcstRefreshFeedData() {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.obrara.ovjet.action.refreshstarfeeddata");
		bcastIntent.putExtra("com.obrara.ovjet.extra.changestate1", mFeedSortVal == 1);
		bcastIntent.putExtra("com.obrara.ovjet.extra.changestate2", mFeedTypeVal == 1);
		sendBroadcast(bcastIntent);
	}
}
