/*
 * Holds one search result as an icon with a name label, together with its compass bearing from the
 * viewer, its height angle, its distance and a focus state. setObject must run after inflation,
 * since it looks up the child icon and name views. It computes the bearing once, from
 * mLocalLocation or else the user location. setState maps the state constants onto the selected
 * flag, which the parent layout reads when handling taps.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.Network.SearchResultObjectInfo;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.UserStatus;

public class SearchObjectPreviewView extends RelativeLayout {

	private static final String TAG = SearchObjectPreviewView.class.getSimpleName();
	private GeoPoint mLocalLocation = null;
	public static final int OBJECT_STATE_NORMAL = 0;
	public static final int OBJECT_STATE_FOCUSED = 1;
	public static final int OBJECT_STATE_CAPTURED = 2;
	public static final int OBJECT_STATE_WILL_BE_FOCUSED = 3;
	public static final int OBJECT_STATE_WILL_BE_OUT_OF_FOCUS = 4;

	private ImageView mIcon;
	private TextView mObjectName;
	private View mMainObjectBtn;
	private float mObjectTheta;
	private float mAngle;
	private double mDis;
	/**
	 * Starting as WILL_BE_OUT_OF_FOCUS makes the first layout pass settle the view to NORMAL and
	 * reinsert it at its saved index.
	 */
	private int mState = OBJECT_STATE_WILL_BE_OUT_OF_FOCUS;
	private boolean mLogoMode = false;
	/**
	 * Child position assigned by the parent layout and used to put the view back after it was
	 * brought to front.
	 */
	private int mIndex = 0;
	/**
	 * Nothing in this class changes it from true.
	 */
	private boolean mValid = true;

	private int mAbsPosX = 0;
	private int mAbsPosY = 0;
	private SearchResultObjectInfo mObject;

	public SearchObjectPreviewView(Context context) {
		super(context);
	}

	public SearchObjectPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocalLocation(GeoPoint location) {
		mLocalLocation = location;
	}
	public SearchResultObjectInfo getObject() {
		return mObject;
	}

	public void setAbsPos(int x, int y) {
		mAbsPosX = x;
		mAbsPosY = y;
	}

	public int getAbsPosX() {
		return mAbsPosX;
	}

	public int getAbsPosY() {
		return mAbsPosY;
	}

	/**
	 * Also dims the background to alpha 180, the unfocused level the parent layout uses.
	 */
	public void setObject(SearchResultObjectInfo obj) {
		mObject = obj;
		mIcon = (ImageView) findViewById(R.id.icon);
		mObjectName = (TextView) findViewById(R.id.ObjectName);
		mObjectName.setText(obj.mName);
		getBackground().setAlpha(180);
		GeoPoint location;
		if (mLocalLocation != null) {
			location = mLocalLocation;
		} else {
			location = UserStatus.getInstance().getUserLocation();
		}
		// Type 2 picks its image from the category array by mIconIndex, and type 4 with index 1
		// swaps the drawable; other types keep the icon from their layout.
		if (obj.mType == 2) {
			mIcon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[obj.mIconIndex]);
		} else if(obj.mType == 4 && obj.mIconIndex == 1) {
			mIcon.setImageResource(R.drawable.btn_drawable_object_woman_icon);
		}
		float angle = 0;
		// The bearing stays 0 when either location is missing.
		if (location != null && obj.getLocation() != null) {
			angle = (float)GeoUtils.bearing(location, obj.getLocation());
		}
		// The height angle may later be shifted by setTheta to spread out overlapping icons.
		mObjectTheta = obj.mHeightAngle;
		mAngle = angle;
		mDis = obj.mDistance;
	}

	public void setTheta(float theta) {
		mObjectTheta = theta;
	}

	public int getType() {
		return mObject.mType;
	}
	public float getTheta() {
		return mObjectTheta;
	}

	public double getDistance() {
		return mDis;
	}

	public void setIndex(int index) {
		mIndex = index;
	}
	public int getIndex() {
		return mIndex;
	}

	public boolean isValid() {
		return mValid;
	}

	public void setLogoMode(boolean mode) {
		mLogoMode = mode;
		changeViewLayout();
	}

	public boolean isLogoMode() {
		return mLogoMode;
	}

	/**
	 * Before setObject only the state is stored; the selection is not changed.
	 */
	public void setState(int state) {
		mState = state;
		if (mObject != null) {
			changeViewLayout();
		}
	}

	public int getState() {
		return mState;
	}

	public float getAngle() {
		return mAngle;
	}

	/**
	 * CAPTURED leaves the selected flag unchanged.
	 */
	private void changeViewLayout() {
		if (mState == OBJECT_STATE_NORMAL || mState == OBJECT_STATE_WILL_BE_OUT_OF_FOCUS) {
			setSelected(false);
		} else if (mState == OBJECT_STATE_WILL_BE_FOCUSED || mState == OBJECT_STATE_FOCUSED) {
			setSelected(true);
		}
	}

	/**
	 * Runnable that starts the icon's drawable, but only when it is exactly an AnimationDrawable.
	 */
	class AnimationStarter implements Runnable {
		@Override
		public void run() {
			ImageView icon = (ImageView) findViewById(R.id.icon);
			Drawable d = icon.getDrawable();
			if (d.getClass() == AnimationDrawable.class) {
				SmartLog.getInstance().i(TAG, "Start Animation");
				((AnimationDrawable) d).start();
			}
		}
	}

	/**
	 * Runnable that stops the icon's drawable under the same exact-class check.
	 */
	class AnimationStopper implements Runnable {
		@Override
		public void run() {
			ImageView icon = (ImageView) findViewById(R.id.icon);
			Drawable d = icon.getDrawable();
			if (d.getClass() == AnimationDrawable.class) {
				SmartLog.getInstance().i(TAG, "Start Animation");
				((AnimationDrawable) d).stop();
			}
		}
	}

}
