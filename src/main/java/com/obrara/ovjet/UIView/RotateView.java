package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the map and turns its drawing by a heading around this view's centre. Each child is made
 * as large as this view's diagonal and centred on it, so a turned map still covers every corner;
 * the child therefore reaches past this view by half the size difference on each side.
 */
public class RotateView extends ViewGroup {
	private float mHeading = 0.0f;

	public RotateView(Context context) {
		super(context);
	}

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turns the children's drawing by -deg around the centre, so a heading of deg degrees puts
	 * the map's north where the device points.
	 */
	public void setRotate(float deg) {
		mHeading = deg;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int side = (int) Math.ceil(Math.hypot(w, h));
		int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int left = (w - cw) / 2;
			int top = (h - ch) / 2;
			child.layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(-mHeading, getWidth() * 0.5f, getHeight() * 0.5f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
