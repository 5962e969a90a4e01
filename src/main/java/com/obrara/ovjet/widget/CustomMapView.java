/*
 * Map view that, on Gingerbread or later, reports a maximum zoom one below the underlying map's,
 * and shortly after each touch is lifted pulls the zoom back inside that reduced maximum and up to
 * a floor of 3.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.obrara.ovjet.Global;

/**
 * Customixzed for some issues
 */
public class CustomMapView extends MapView{
	
	private static final String TAG = CustomMapView.class.getSimpleName();

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {			
		boolean t = super.onTouchEvent(e);
		if (e.getAction() == MotionEvent.ACTION_UP) {
			// The check runs 10 ms after the lift, after the superclass has handled the gesture;
			// e.g. with an underlying maximum of 21, a zoom that reached 21 is set back to 20, and
			// a zoom of 2 is raised to 3.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Global.isGingerbreadOrMore()) {
						// Compares against the superclass maximum, not the reduced one this class
						// reports.
						if (getZoomLevel() == CustomMapView.super.getMaxZoomLevel()) {
							getController().setZoom(getMaxZoomLevel());
						}
						
						if (getZoomLevel() < 3) {
							getController().setZoom(3);
						} 
					}
				}
			}, 10);
		}
				
		return t;
	}
	
	/**
	 * On gingerbread or later, the max zoom level is restricted to one less than the map's maxZoomLevel.
	 */
	@Override
	public int getMaxZoomLevel() {
		return Global.isGingerbreadOrMore() ? super.getMaxZoomLevel() - 1 : super.getMaxZoomLevel();
	}

}
