/*
 * Plots geographic points as dots around a center location on a radar background. setPointList
 * turns each point into a distance scaled to the view and a bearing; onDraw rotates the canvas by
 * mRotation and then by each bearing, and draws the dot straight above the center. Dots whose
 * rotated angle lies within mViewAngle around 0 are drawn green, the others white. setCenter must
 * be called before setPointList, and the view must already have its size, because the scale is
 * taken from getWidth and getHeight at that moment.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.geo.GeoUtils;

import java.util.ArrayList;

public class RadarView extends View {
	private ArrayList<GeoPoint> mLocations = new ArrayList<GeoPoint>();
	private ArrayList<Float> mDistances = new ArrayList<Float>();
	private ArrayList<Float> mAngles = new ArrayList<Float>();
	private Drawable mRadar;
	private GeoPoint mCenterLoc;
	/**
	 * Full width of the highlighted sector in degrees, so 20 on either side of 0.
	 */
	private float mViewAngle = 40.0f;
	private Paint mPaint;
	private float mRotation;
	private float mUnit;
	
	public RadarView(Context context) {
		super(context);
		init();
	}
	
	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		mRadar = getResources().getDrawable(R.drawable.info_location_bg);
		mPaint = new Paint();
		mPaint.setStrokeWidth(DensityUtil.densityToPixel(getResources(), 1.5f));
		mPaint.setAntiAlias(true);
	}

	/**
	 * Overrides View.setRotation, so the view itself is not turned; the value only rotates what
	 * onDraw paints.
	 */
	@Override
	public void setRotation(float rotate) {
		mRotation = rotate;
		invalidate();
	}
	
	public void setCenter(GeoPoint loc) {
		mCenterLoc = loc;
	}
	
	public void clearList() {
		mLocations.clear();
		mAngles.clear();
		mDistances.clear();
	}
	
	public void setPointList(ArrayList<GeoPoint> list) {
		mLocations.clear();
		mDistances.clear();
		mAngles.clear();
		mLocations.addAll(list);
		
		// Without a center, only mLocations is filled and no dots are drawn.
		if (mCenterLoc != null) {
			float dis = 0;
			for (GeoPoint loc : list) {
				float tmp = (float)GeoUtils.distanceKm(mCenterLoc, loc);
				if (tmp > dis)
					dis = tmp;
			}
			// The farthest point maps to half the width minus 3 dp; for a width of 400, a 6 px
			// margin and a farthest distance of 2 km, the scale is 194 / 2 = 97 px per km.
			mUnit = dis > 0 ? (this.getWidth() / 2 - DensityUtil.densityToPixel(getResources(), 3.0f)) / dis : 0;
			
			for (GeoPoint loc : mLocations) {
				// Stored as a y coordinate measured from the top: with a height of 400 and 97 px
				// per km, a point 1 km away gives 200 - 97 = 103, above the center.
				mDistances.add((float)(this.getHeight() / 2 - (GeoUtils.distanceKm(mCenterLoc, loc) * mUnit)));
				mAngles.add((float)GeoUtils.bearing(mCenterLoc, loc));
			}
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Rect r = new Rect(0, 0, this.getWidth(), this.getHeight());
		mRadar.setBounds(r);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		mRadar.draw(canvas);
		
		canvas.save();
		canvas.rotate(mRotation, this.getWidth() / 2, this.getHeight() / 2);
		int size = mAngles.size();
		for (int i = 0 ; i < size ; i++) {
			float r = mAngles.get(i);
			float rotate = mRotation + r;
			// Negative sums get 360 added before the sector test; for example, -10 becomes 350,
			// which falls inside the 340 to 360 range.
			if (rotate < 0)
				rotate = 360 + rotate;
			
			if ((rotate >= 360 - (mViewAngle / 2) && rotate <= 360) || (rotate >= 0 && rotate <= mViewAngle / 2) )
				mPaint.setColor(0xff78c316);
			else				
				mPaint.setColor(Color.WHITE);
			
			canvas.save();
			// Turns the canvas by the point's bearing about the center, so a dot drawn straight
			// above the center lands on its bearing.
			canvas.rotate(r, this.getWidth() / 2, this.getHeight() / 2);
			
			canvas.drawPoint(this.getWidth() / 2, mDistances.get(i), mPaint);

			canvas.restore();
		}
		canvas.restore();
		
		super.onDraw(canvas);
	}
}
