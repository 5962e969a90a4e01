/*
 * Makes both touch paths of the ViewPager depend on one flag. While the flag is false, the pager
 * neither takes touches from its children nor handles its own, so swipes never change the page.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose paging by touch can be turned off. */
public class CustomViewPager extends ViewPager {
	private boolean mScrollEnable = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so a disabled pager skips ViewPager's handling entirely and its
		// children keep their touches.
		return mScrollEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollEnable && super.onTouchEvent(ev);
	}
}
