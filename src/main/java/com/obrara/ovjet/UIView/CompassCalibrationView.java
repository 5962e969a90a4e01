/*
 * A horizontal gauge for a calibration reading. setValue stores the reading and triggers a redraw.
 * onDraw stretches a background image over the whole view and slides a pin image across it,
 * placing the pin in proportion to the reading.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obrara.ovjet.R;

public class CompassCalibrationView extends View {

	private static final String TAG = CompassCalibrationView.class.getSimpleName();
	
	/**
	 * Holds the negated input, so the pin moves opposite to the sign of the value passed in.
	 */
	private float mCalibrationValue = 0.f;
	private Bitmap mBgImage;
	private Bitmap mPinImage;
	Paint mPaint;
	
	public CompassCalibrationView(Context context) {
		super(context);
		loadImage();
	}
	
	public CompassCalibrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadImage();
	}
	
	private void loadImage() {
		mBgImage = BitmapFactory.decodeResource(getResources(), R.drawable.calibration_compass_bg);
		mPinImage = BitmapFactory.decodeResource(getResources(), R.drawable.calibration_compass_position);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	
	public void setValue(float value) {
		mCalibrationValue = -value;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();

		int bgWidth = mBgImage.getWidth();
		int bgHeight = mBgImage.getHeight();
		int pinWidth = mPinImage.getWidth();
		int pinHeight = mPinImage.getHeight();
		{
			Rect srcRect = new Rect(0, 0, bgWidth - 1, bgHeight - 1);
			// The background is stretched to the view's full size, whatever its aspect ratio.
			Rect dstRect = new Rect(0, 0, width - 1, height - 1);
			canvas.drawBitmap(mBgImage, srcRect, dstRect, mPaint);
		}
		
		{
			int range = width - pinWidth;
			// The stored value from -90 to 90 maps to 0 to width minus pin width. Example: width
			// 400 and pin 40 give a range of 360, and setValue(-45) stores 45, so x = 2*135 = 270.
			// Values outside that band push the pin past the edges.
			int x = (int) (range/180.f * (mCalibrationValue + 90.f)); 
			// The pin's vertical position is a fixed offset from the top, independent of the
			// reading.
			int y = (int) getContext().getResources().getDimension(R.dimen.ten_dp);

			Rect srcRect = new Rect(0, 0, pinWidth - 1, pinHeight - 1);
			Rect dstRect = new Rect(x, y, x + pinWidth - 1, y + pinHeight - 1);
			canvas.drawBitmap(mPinImage, srcRect, dstRect, mPaint);
		}
	}
}
