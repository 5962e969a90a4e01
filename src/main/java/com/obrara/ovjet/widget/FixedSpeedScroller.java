/*
 * Replaces whatever scroll duration the caller asks for with mDuration. For example, a 1000-pixel
 * scroll and a 10-pixel scroll both last 250 ms unless setFixedDuration changes that.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A Scroller whose scrolls all take setFixedDuration's time, whatever the distance. */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * Takes effect from the next startScroll; a scroll already under way keeps its duration.
	 */
	public void setFixedDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
