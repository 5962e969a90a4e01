/*
 * Clips CustomMapView's drawing to a rounded rectangle over the whole view, with a 5 dp corner
 * radius.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obrara.ovjet.util.DensityUtil;

public class RoundRectMapView extends CustomMapView {
	
	public RoundRectMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		
		canvas.save();
		// Rebuilt on every draw, so the clip follows the current size.
		Path path = new Path();		
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), DensityUtil.densityToPixel(getResources(), 5f), DensityUtil.densityToPixel(getResources(), 5f), Path.Direction.CCW);
        canvas.clipPath(path);
		
		super.draw(canvas);
		
		// Restoring after super.draw keeps the clip from reaching whatever the parent draws next.
		canvas.restore();
	}
}
