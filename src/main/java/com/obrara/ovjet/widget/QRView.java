/*
 * Draws a scanner overlay: it dims everything outside a centered window, draws white corner
 * brackets on the window's edges and writes a caption in the middle. onSizeChanged computes the
 * window that onDraw uses, so a size must be known before drawing.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DensityUtil;

public class QRView extends View {
	
	private Paint mPaint;
	private Rect mVisibleRect;
	private int mVisibleWidth;
	private int mVisibleHeight;
	private TextPaint mTextPaint;

	public QRView(Context context) {
		super(context);
		initView();
	}
	
	public QRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		mPaint = new Paint();
		mPaint.setStrokeWidth(DensityUtil.densityToPixel(getResources(), 3.0f));

		mTextPaint = new TextPaint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(DensityUtil.densityToPixel(getResources(), 13.3f));
		mTextPaint.setShadowLayer(1.0f, DensityUtil.densityToPixel(getResources(), 1.0f),
				DensityUtil.densityToPixel(getResources(), 1.0f), Color.BLACK);
		mTextPaint.setAntiAlias(true);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// In landscape the window takes half the width and three quarters of the height; for
		// w=800, h=400: x=200, y=50, giving Rect(200, 50, 600, 350), 400 by 300.
		if (w > h ) {
			int x = w / 4;
			int y = h / 8;
			mVisibleRect = new Rect(x, y, x + (x * 2), y + (y * 6));
			mVisibleWidth = x * 2;
			mVisibleHeight = y * 6;
		} else {
			int x = w / 8;
			int y = h / 4;
			mVisibleRect = new Rect(x, y, x + (x * 6), y + (y * 2));
			mVisibleWidth = x * 6;
			mVisibleHeight = y * 2;
		}		
		super.onSizeChanged(w, h, oldw, oldh);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.save();
		// DIFFERENCE leaves out the window, so only the area around it is darkened.
		canvas.clipRect(mVisibleRect, Region.Op.DIFFERENCE);
		mPaint.setColor(0x4C000000);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		canvas.restore();
		
		// Two DIFFERENCE clips remove the middle of each edge, leaving brackets clipW long at each
		// corner; for a width of 400, clipW is 66, also used on the vertical edges.
		int clipW = mVisibleWidth / 6;
		canvas.save();
		canvas.clipRect(mVisibleRect.left + clipW, 0, mVisibleRect.right - clipW, this.getHeight(), Region.Op.DIFFERENCE);
		canvas.clipRect(0, mVisibleRect.top + clipW, this.getWidth(), mVisibleRect.bottom - clipW, Region.Op.DIFFERENCE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mVisibleRect, mPaint);
		canvas.restore();
		
		// Align.CENTER centers the text on x, and y is its baseline at half the view's height.
		canvas.drawText(getResources().getString(R.string.discovery_qr_desc), this.getWidth() / 2, this.getHeight() / 2, mTextPaint);
		
		super.onDraw(canvas);
	}
}
