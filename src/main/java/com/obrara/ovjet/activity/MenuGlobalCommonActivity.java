/*
 * Shows a slide-menu panel where the user picks one of three recommendation view modes (list, AR
 * or map), saves the choice to shared preferences and broadcasts it. The three clickable rows and
 * their checkboxes sit in two parallel lists whose index is the mode value, so a row click, the
 * stored preference and the broadcast extra all use the same number. The AR and map rows go
 * through a location check that requests a popup by broadcast instead of selecting when no usable
 * fix exists. Pressing apply saves the mode, asks the menu to close and announces the mode. The
 * host drives the arrow animation through onActivated and onDeactivated.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;

import java.util.ArrayList;

public class MenuGlobalCommonActivity extends Activity implements
		BaseActivityInterface {

	public static final int TYPE_PLACE = 0;
	public static final int TYPE_STAR = 1;

	
	/**
	 * These values double as indexes into mRadioMenuLayouts and mRadioMenuChecks and are the
	 * numbers stored by saveChkbxState and sent by sendBrdcstModeValue.
	 */
	public static final int MODE_LIST = 0;
	public static final int MODE_AR = 1;
	public static final int MODE_MAP = 2;

	/**
	 * Parallel lists filled in initWidget in the order 1, 2, 3, so the row at index i controls the
	 * checkbox at index i.
	 */
	private ArrayList<ViewGroup> mRadioMenuLayouts = new ArrayList<ViewGroup>();
	private ArrayList<CheckBox> mRadioMenuChecks = new ArrayList<CheckBox>();

	private ImageView mArrow;

	private AnimationDrawable mArrowAni;

	/**
	 * Changed only by selectCheckBox; apply reads it for both the saved preference and the
	 * broadcast extra.
	 */
	private int mViewMode = 0; // 0(place list), 1(AR), 2(map mode) 중 값으로 둠.
	private int mType = TYPE_PLACE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_global_common_activity_layout);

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

	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The list row needs no location, while the AR and map rows select only when checkLoc
			// passes; otherwise the current check stays as it was.
			if (view.getId() == R.id.RadioMenuLayout1) {
				selectCheckBox(0);
			} else if (view.getId() == R.id.RadioMenuLayout2) {
				if(checkLoc()){
					selectCheckBox(1);
				}
			} else if (view.getId() == R.id.RadioMenuLayout3) {
				if(checkLoc()){
					selectCheckBox(2);
				}
			} else if (view.getId() == R.id.ApplyBtn) {
				apply();
			}
		}

	};
	
	/**
	 * Returns true only when the provider is enabled and a location with a nonzero latitude
	 * exists. Each failing case sends exactly one popup broadcast: GPS-on when the provider is
	 * off, unknown-location otherwise. A latitude of exactly 0 counts as no fix.
	 */
	private boolean checkLoc(){
		boolean result = false;
		
		if (!UserLocationManager.getInstance().isProviderEnabled()) { // provider GPS
			sendBrdcstGpsOnPopup();
		} else {
			if (UserLocationManager.getInstance().getLocation() == null) {
				sendBrdcstUnknownLocPopup();
			} else {
				if (UserLocationManager.getInstance().getLocation()
						.getLatitudeE6() == 0) {
					sendBrdcstUnknownLocPopup();
				} else {
					result = true;
				}
			}
		}

		return result;
	}

	private void initWidget() {
		TextView v = (TextView) findViewById(R.id.RadioMenuText2);
		v.setText(R.string.slide_menu_ar);

		// The apply button shares the row listener, which tells them apart by view id.
		findViewById(R.id.ApplyBtn).setOnClickListener(mBtnClickListener);

		mRadioMenuLayouts.add((ViewGroup) findViewById(R.id.RadioMenuLayout1));
		mRadioMenuLayouts.add((ViewGroup) findViewById(R.id.RadioMenuLayout2));
		mRadioMenuLayouts.add((ViewGroup) findViewById(R.id.RadioMenuLayout3));

		for (ViewGroup vg : mRadioMenuLayouts) {
			vg.setOnClickListener(mBtnClickListener);
		}

		mRadioMenuChecks.add((CheckBox) findViewById(R.id.RadioMenu1));
		mRadioMenuChecks.add((CheckBox) findViewById(R.id.RadioMenu2));
		mRadioMenuChecks.add((CheckBox) findViewById(R.id.RadioMenu3));

		mArrow = (ImageView) findViewById(R.id.Arrow);

		// The default mode is written before loadCbState reads the stored mode and checks the
		// matching box.
		setModeDefaultState();
		loadCbState();
	}

	private void startArrowAni() {
		if (mArrow != null) {
			// The arrow's background must be an AnimationDrawable or this cast throws; the
			// instance is kept so stopArrowAni stops the same drawable.
			mArrowAni = (AnimationDrawable) mArrow.getBackground();
			mArrowAni.start();
		}
	}

	private void stopArrowAni() {
		// Null until startArrowAni has run, so deactivating before any activation does nothing.
		if (mArrowAni != null) {
			mArrowAni.stop();
		}
	}
	
	private void setModeDefaultState(){
		SharedPreferenceManager.getInstance()
				.setRecommendViewMode(0);
	}

	@Override
	public void setType(int type) {
		TextView v = (TextView) findViewById(R.id.RadioMenuText2);
		v.setText(R.string.slide_menu_ar);
	}

	@Override
	public void onActivated() {
		startArrowAni();
	}

	@Override
	public void onDeactivated() {
		stopArrowAni();
	}

	@Override
	public void registerHookingReceiver() {
	}

	@Override
	public void unregisterHookingReceiver() {

	}

	/**
	 * Order: persist the mode, ask the menu to close, then broadcast the mode as an int extra.
	 */
	private void apply() {
		saveChkbxState();
		sendBrdcstCloseMenu();
		sendBrdcstModeValue();
	}

	private void setAllFalseValue() {
		for (CheckBox cb : mRadioMenuChecks) {
			cb.setChecked(false);
		}
	}

	private void selectCheckBox(int select) {
		// Clicking the already checked box does nothing, so the user cannot end up with no box
		// checked. Otherwise all boxes are cleared and only the chosen one is checked. Example:
		// with 0 checked, selectCheckBox(2) clears every box, checks box 2 and sets mViewMode to
		// 2. Any index outside 0 to 2 throws.
		if (!mRadioMenuChecks.get(select).isChecked()) {
			setAllFalseValue();

			mRadioMenuChecks.get(select).toggle();

			mViewMode = select;
		}
	}

	private void loadCbState() {
		mViewMode = SharedPreferenceManager.getInstance()
				.getRecommendViewMode();

		// The stored value indexes mRadioMenuChecks directly, so it must be 0, 1 or 2.
		selectCheckBox(mViewMode);
	}

	private void saveChkbxState() {
		SharedPreferenceManager.getInstance().setRecommendViewMode(mViewMode);
	}

	private void sendBrdcstCloseMenu() {
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.closeslidemenu");
		sendBroadcast(intent);
	}

	private void sendBrdcstModeValue() {
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.recommendmodechange");
		intent.putExtra("com.obrara.ovjet.extra.changestate1", mViewMode);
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

	@Override
	public void setStarSurfaceViewListener(
			DiscoveryActivity.StarSurfaceViewListener starSurfaceViewListener) {

	}

	@Override
	public String getActivityName() {
		return null;
	}
}
