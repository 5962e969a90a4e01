/*
 * Expandable list whose constructors all set the fading edge length to 0 and whose getSolidColor
 * returns the stored fade color, 0 by default.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ColorFadeExpandableListView extends ExpandableListView {
	/**
	 * Static, so a value set through any instance is what every instance of this class returns.
	 */
	private static int mFadeColor = 0;
	
	public ColorFadeExpandableListView(Context context) {
		super(context);
		setFadingEdgeLength(0);
	}
	public ColorFadeExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}
	public ColorFadeExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFadingEdgeLength(0);
	}

	@Override
	public int getSolidColor() {
		return mFadeColor;
	}
	
	public void setFadeColor(int fadeColor){
		mFadeColor = fadeColor;
	}
	
	public int getFadeColor(){
		return mFadeColor;
	}
}
