/*
 * Presents the place-feed filter menu: a feed type (following or near), a distance radius, an
 * unreceived-only toggle and a two-way sort segment. On each activation the saved choices are read
 * from SharedPreferenceManager into the four int fields and pushed onto the widgets. While the
 * menu is open, the click listeners keep the boxes consistent with one another and consult
 * UserLocationManager before a distance can be chosen. Pressing Apply reads the boxes back into
 * the fields and preferences, then broadcasts a menu-close action and a refresh action carrying
 * the choices as extras. Sign-in, GPS and location problems are reported only by broadcast.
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
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.widget.SegmentedButtonView;

import java.util.ArrayList;

public class MenuFeedPlaceActivity extends BaseActivity implements
		BaseActivityInterface {
	/**
	 * Positions of the distance boxes in mCbDistances, in the order initWidgets adds them; these
	 * indexes are also the values stored as the distance preference.
	 */
	public final static int INDEX_RB_2_KM = 0;
	public final static int INDEX_RB_4_KM = 1;
	public final static int INDEX_RB_8_KM = 2;
	public final static int INDEX_RB_16_KM = 3;
	public final static int INDEX_RB_ALL_KM = 4;

	/**
	 * Positions of the feed-type boxes in mCbFeedType, also used as the stored feed-type values.
	 */
	public final static int INDEX_CB_FOLLOWING = 0;
	public final static int INDEX_CB_NEAR = 1;

	private ArrayList<CheckBox> mCbFeedType;
	private ArrayList<CheckBox> mCbDistances;
	private CheckBox mCbUnReceived;
	private SegmentedButtonView mSortingBtn;

	private ImageView mArrow;
	private AnimationDrawable mArrowAni;

	/**
	 * Working copies of the saved choices: sort is 0 or 1, type an INDEX_CB value, unreceived 0 or
	 * 1, distance an INDEX_RB value.
	 */
	private int mFeedSortVal = 0;
	private int mFeedTypeVal = 0;
	private int mFeedUnreceivedVal = 0;
	private int mFeedDisVal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_feed_place_activity_layout);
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
	 * Reloading preferences on every activation overwrites any box changes made without pressing
	 * Apply.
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

	private void initWidgets() {
		findViewById(R.id.ApplyBtn).setOnClickListener(mApplyBtnClickListener);

		mCbFeedType = new ArrayList<CheckBox>();
		mCbFeedType.add((CheckBox) findViewById(R.id.CbFollowing));
		mCbFeedType.add((CheckBox) findViewById(R.id.CbNear));

		mCbDistances = new ArrayList<CheckBox>();
		mCbDistances.add((CheckBox) findViewById(R.id.Radio2Km));
		mCbDistances.add((CheckBox) findViewById(R.id.Radio4Km));
		mCbDistances.add((CheckBox) findViewById(R.id.Radio8Km));
		mCbDistances.add((CheckBox) findViewById(R.id.Radio16Km));
		mCbDistances.add((CheckBox) findViewById(R.id.RadioAllKm));

		mCbUnReceived = (CheckBox) findViewById(R.id.RadioUnreceived);
		mCbUnReceived.setOnClickListener(mCbListener);

		mSortingBtn = (SegmentedButtonView) findViewById(R.id.SortingSegmentBtn);
		mSortingBtn.setOnSegmentedClickListener(mSegmentListener);

		mArrow = (ImageView) findViewById(R.id.Arrow);
	}

	/**
	 * Keeps the drawable so stopArrowAni can halt it; the arrow's background must be an
	 * AnimationDrawable or the cast fails.
	 */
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
	 * Segment id 100 means sort 0 and 200 means sort 1; any other id leaves the sort unchanged.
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
	 * Expects mFeedDisVal in 0..4, since it indexes mCbDistances directly. Following leaves every
	 * distance and the unreceived box cleared; near checks the saved distance and restores the
	 * unreceived box.
	 */
	private void setMenuValue() {
		for (CheckBox cb : mCbFeedType) {
			cb.setOnClickListener(mCbListener);
		}

		for (CheckBox cb : mCbDistances) {
			cb.setOnClickListener(mCbListener);
			cb.setChecked(false);
		}

		if (mFeedTypeVal == INDEX_CB_FOLLOWING) {
			mCbFeedType.get(INDEX_CB_FOLLOWING).setChecked(true);
			mCbFeedType.get(INDEX_CB_NEAR).setChecked(false);

			mCbDistances.get(mFeedDisVal).setChecked(false);
			mCbUnReceived.setChecked(false);
		} else {
			mCbFeedType.get(INDEX_CB_FOLLOWING).setChecked(false);
			mCbFeedType.get(INDEX_CB_NEAR).setChecked(true);

			mCbDistances.get(mFeedDisVal).setChecked(true);
			mCbUnReceived.setChecked(mFeedUnreceivedVal == 1);
		}

		if (mFeedSortVal == 0) {
			mSortingBtn.setSelectedId(100);
		} else {
			mSortingBtn.setSelectedId(200);
		}
	}

	/**
	 * Saving comes first because the refresh broadcast reads the fields that saveCbState updates.
	 */
	View.OnClickListener mApplyBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveCbState();
			sendBrdcstCloseMenu();
			sendBrdcstRefreshFeedData();
		}
	};

	/**
	 * Returns true only when a provider is enabled and a known location has a nonzero latitude;
	 * otherwise it broadcasts the matching popup and returns false.
	 */
	private boolean checkLoc() {
		boolean ret = false;
		if (!UserLocationManager.getInstance().isProviderEnabled()) {
			sendBrdcstGpsOnPopup();
		} else if (UserLocationManager.getInstance().getLocation() == null) {
			sendBrdcstUnknownLocPopup();
		} else if (UserLocationManager.getInstance().getLocation()
				.getLatitudeE6() == 0) {
			sendBrdcstUnknownLocPopup();
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Feed-type and unreceived ids go through the first chain, distance ids through the second,
	 * and each distance click also forces near as the type.
	 */
	private View.OnClickListener mCbListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.CbFollowing == id) {
				if (UserInfo.getInstance().isSignin()) {
					changeFeedTypeCbState(v);
					changeDistanceCbState(null);
					mCbUnReceived.setChecked(false);
				} else {
					// The click has already toggled the box, so it is unchecked again before the
					// sign-in request.
					mCbFeedType.get(INDEX_CB_FOLLOWING).setChecked(false);
					sendBrdcstLoginPupup();
				}
			} else if (R.id.CbNear == id) {
				changeFeedTypeCbState(v);
				// Choosing near starts at the 2 km radius, which itself passes through the
				// location check.
				changeDistanceCbState(mCbDistances.get(0));
				mCbUnReceived.setChecked(false);
			} else if (R.id.RadioUnreceived == id) {
				// Ticking unreceived while following is selected switches to near at 2 km.
				if (!isChecked(mCbFeedType.get(INDEX_CB_NEAR))) {
					changeDistanceCbState(mCbDistances.get(0));
					changeFeedTypeCbState(mCbFeedType.get(INDEX_CB_NEAR));
				}
			}

			if (R.id.Radio2Km == id) {
				changeDistanceCbState(v);
			} else if (R.id.Radio4Km == id) {
				changeDistanceCbState(v);
			} else if (R.id.Radio8Km == id) {
				changeDistanceCbState(v);
			} else if (R.id.Radio16Km == id) {
				changeDistanceCbState(v);
			} else if (R.id.RadioAllKm == id) {
				changeDistanceCbState(v);
			}

		}
	};

	/**
	 * With null, all distances end unchecked, as following needs. Otherwise the clicked box is
	 * checked when checkLoc passes, and All km is checked when it fails; either way near becomes
	 * the feed type. Example: tapping 8 km with the provider off checks All km and broadcasts the
	 * GPS popup.
	 */
	private void changeDistanceCbState(View v) {
		for (CheckBox cb : mCbDistances) {
			cb.setChecked(false);
		}

		if (v != null) {
			if (checkLoc()) {
				((CheckBox) v).setChecked(true);
				changeFeedTypeCbState(mCbFeedType.get(INDEX_CB_NEAR));
			} else {
				mCbDistances.get(INDEX_RB_ALL_KM).setChecked(true);
				changeFeedTypeCbState(mCbFeedType.get(INDEX_CB_NEAR));
			}
		}
	}

	/**
	 * Makes the given box the only checked feed type; v must be a CheckBox.
	 */
	private void changeFeedTypeCbState(View v) {
		for (CheckBox cb : mCbFeedType) {
			cb.setChecked(false);
		}
		((CheckBox) v).setChecked(true);
	}

	private boolean isChecked(CheckBox v) {
		if (v != null && v.isChecked())
			return true;

		return false;
	}

	/**
	 * Decides what to store from the boxes, not the fields. Following resets the distance to 2 km
	 * and unreceived to 0. Near stores the index of the first checked distance; if none is
	 * checked, the distance preference and mFeedDisVal keep their old values. If neither type is
	 * checked, only the sort is saved.
	 */
	private void saveCbState() {
		SharedPreferenceManager.getInstance().setFeedPlaceSorting(mFeedSortVal);

		if (mCbFeedType.get(INDEX_CB_FOLLOWING).isChecked()) {
			mFeedTypeVal = INDEX_CB_FOLLOWING;
			mFeedDisVal = INDEX_RB_2_KM;
			mFeedUnreceivedVal = 0;
			SharedPreferenceManager.getInstance().setFeedPlaceType(
					INDEX_CB_FOLLOWING);
			SharedPreferenceManager.getInstance().setFeedPlaceDistance(
					INDEX_RB_2_KM);
			// INDEX_RB_2_KM is 0, so unreceived is stored as 0.
			SharedPreferenceManager.getInstance().setFeedPlaceUnreceived(
					INDEX_RB_2_KM);
		} else if (mCbFeedType.get(INDEX_CB_NEAR).isChecked()) {
			mFeedTypeVal = INDEX_CB_NEAR;
			SharedPreferenceManager.getInstance().setFeedPlaceType(INDEX_CB_NEAR);
			int i = 0;
			for (CheckBox cb : mCbDistances) {
				if (cb.isChecked()) {
					SharedPreferenceManager.getInstance().setFeedPlaceDistance(i);
					mFeedDisVal = i;
					break;
				}
				i++;
			}

			if (mCbUnReceived.isChecked()) {
				mFeedUnreceivedVal = 1;
				SharedPreferenceManager.getInstance().setFeedPlaceUnreceived(1);
			} else {
				mFeedUnreceivedVal = 0;
				SharedPreferenceManager.getInstance().setFeedPlaceUnreceived(0);
			}
		}
	}

	/**
	 * Fills the fields that setMenuValue and the refresh broadcast read.
	 */
	private void loadCbState() {
		mFeedSortVal = SharedPreferenceManager.getInstance()
				.getFeedPlaceSorting();
		mFeedTypeVal = SharedPreferenceManager.getInstance().getFeedPlaceType();
		mFeedUnreceivedVal = SharedPreferenceManager.getInstance()
				.getFeedPlaceUnreceived();
		mFeedDisVal = SharedPreferenceManager.getInstance()
				.getFeedPlaceDistance();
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

	private void sendBrdcstGpsOnPopup() {
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.gpsonpopup");
		sendBroadcast(intent);
	}

	private void sendBrdcstUnknownLocPopup() {
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.unknownlocpopup");
		sendBroadcast(intent);
	}

	/**
	 * Extras 1 to 3 are booleans: sort is 1, type is near, unreceived is 1. Extra 4 turns the
	 * distance index into kilometres; for example INDEX_RB_8_KM (2) sends 8 and All sends -1. An
	 * index outside 0..4 adds no distance extra.
	 */
	private void sendBrdcstRefreshFeedData() {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.obrara.ovjet.action.refreshplacefeeddata");
		bcastIntent.putExtra("com.obrara.ovjet.extra.changestate1", mFeedSortVal == 1);
		bcastIntent.putExtra("com.obrara.ovjet.extra.changestate2", mFeedTypeVal == 1);
		bcastIntent.putExtra("com.obrara.ovjet.extra.changestate3",
				mFeedUnreceivedVal == 1);
		if (mFeedDisVal == INDEX_RB_2_KM) {
			bcastIntent.putExtra("com.obrara.ovjet.extra.changestate4", 2);
		} else if (mFeedDisVal == INDEX_RB_4_KM) {
			bcastIntent.putExtra("com.obrara.ovjet.extra.changestate4", 4);
		} else if (mFeedDisVal == INDEX_RB_8_KM) {
			bcastIntent.putExtra("com.obrara.ovjet.extra.changestate4", 8);
		} else if (mFeedDisVal == INDEX_RB_16_KM) {
			bcastIntent.putExtra("com.obrara.ovjet.extra.changestate4", 16);
		} else if (mFeedDisVal == INDEX_RB_ALL_KM) {
			bcastIntent.putExtra("com.obrara.ovjet.extra.changestate4", -1);
		}
		sendBroadcast(bcastIntent);
	}
}
