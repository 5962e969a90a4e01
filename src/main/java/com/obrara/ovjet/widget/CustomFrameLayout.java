/*
 * Passes each size change of this layout to one listener, if one is set, after FrameLayout has
 * handled it. The listener gets the view itself and reads the new size from it.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that tells its listener when its size changes. */
public class CustomFrameLayout extends FrameLayout {
	public interface OnSizeChangedListener {
		void onSizeChanged(CustomFrameLayout view);
	}

	private OnSizeChangedListener mListener;

	public CustomFrameLayout(Context context) {
		super(context);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, changes go unreported, and setting one later does not replay an
		// earlier change.
		if (mListener != null) {
			mListener.onSizeChanged(this);
		}
	}
}
