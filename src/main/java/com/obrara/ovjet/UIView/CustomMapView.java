/*
 * A map view that can rotate incoming touches to match a rotated map, and that reports touch-down
 * and touch-up to a listener. setRotate and setMapMode configure onTouchEvent. In rotate mode each
 * event is rebuilt with coordinates turned about the screen centre before the map handles it; in
 * preview mode events pass through unchanged.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.log.SmartLog;

public class CustomMapView extends MapView {
	private static final String TAG = CustomMapView.class.getSimpleName();
	
	/**
	 * Shared instance built by getInstance; later calls return it and ignore their context and key
	 * arguments.
	 */
	private static CustomMapView sInstance = null;
	private CustomMapViewListener mListener = null;
	
	public static final int CUSTOM_MAP_MODE_ROTATE = 1;
	public static final int CUSTOM_MAP_MODE_PREVIEW = 2;

	private float mRotate = 0;
	/**
	 * Rotate mode is the default, so touches are transformed unless setMapMode switches to
	 * preview.
	 */
	private int mMapMode = CUSTOM_MAP_MODE_ROTATE;
	
	public CustomMapView(Context context, String apiKey) {
		super(context, apiKey);
	}
	
	public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static CustomMapView getInstance(Context context, String apiKey) {
		if (sInstance == null) {
			sInstance = new CustomMapView(context, apiKey);
		}
		return sInstance;
	}
	
	public interface CustomMapViewListener {
		public void onTouchUpEvent();
		public void onTouchDownEvent();
		public void onTap(int x, int y);
	}
	
	public void setListener(CustomMapViewListener listener) {
		mListener = listener;
	}
	
	public void setMapMode(int mapMode) {
		mMapMode = mapMode;
	}
	
	public void setRotate(float deegree) {
		// Stored in radians, and onTouchEvent feeds it straight to the trigonometric functions.
		mRotate = (float) Math.toRadians(deegree);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Exceptions thrown while the map draws are logged and dropped, so that frame is skipped
		// rather than crashing the view.
		try {
			super.draw(canvas);
		} catch(Exception ex) {
			SmartLog.getInstance().e(TAG, "Error in MapView:" + Log.getStackTraceString(ex));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		if(mMapMode ==CUSTOM_MAP_MODE_ROTATE)
		{
			// Rotate the touch point around the screen center to match the rotated map
			float x = ev.getRawX();
			float y = ev.getRawY();
			// Screen centre from Global. The vertical half is negated because y is flipped below,
			// so the rotation works in a y-up frame.
			int width = Global.getInstance().Width()/2;
			int height = -(Global.getInstance().Height()/2);
			float rotate;
			if( mRotate > 360.0f ) {
				rotate = -(mRotate - 360.0f);
			} else {
				rotate = - mRotate;
			}
			// Rotates by -mRotate, which holds radians from setRotate. Example: after
			// setRotate(90), a touch 100 px right of centre gives a point 100 px below centre in the
			// new event.
			float tempX = (float) ((x-width) * Math.cos(rotate) - (-y - height) * Math.sin(rotate));
			float tempY = (float) ((x-width) * Math.sin(rotate) + (-y -height) * Math.cos(rotate));
			// Adds the centre back and flips y back to screen direction. The new event keeps the
			// original times, action and meta state.
			ev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), tempX + width, -tempY - height, ev.getMetaState()); 
					
		}
		result =super.onTouchEvent(ev);
		// Listeners hear about down and up only when the map itself handled the event.
		if (result) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {					
				if (mListener != null) {
					mListener.onTouchUpEvent();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (mListener != null) {
					mListener.onTouchDownEvent();
				}
			}
		}
		return result;
	}
}
