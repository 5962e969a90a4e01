/*
 * Plain-list counterpart of ColorFadeExpandableListView: each constructor sets the fading edge
 * length to 0, and getSolidColor reports the color given to setFadeColor.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ColorFadeListView extends ListView {
	/**
	 * Static, so setting it on one list changes the value for all ColorFadeListView instances.
	 */
	private static int mFadeColor = 0;
	
	public ColorFadeListView(Context context) {
		super(context);
		setFadingEdgeLength(0);
	}
	
	public ColorFadeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}
	
	public ColorFadeListView(Context context, AttributeSet attrs, int defStyle) {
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
