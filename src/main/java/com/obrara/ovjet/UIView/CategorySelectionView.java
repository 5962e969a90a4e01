/*
 * A row-major grid of category icons, six per row, with one tap-to-select listener. Each cell is a
 * fixed-size square that shows a normal bitmap, or the pressed bitmap while a finger is down on
 * it. onTouchEvent and onDraw share mCurrentIndex. A press highlights the cell, and lifting the
 * finger on that same cell reports its index through the listener.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;

public class CategorySelectionView extends View {
	private static final String TAG = CategorySelectionView.class.getSimpleName();
	private int mIconSize;
	/**
	 * Normal-state bitmaps, index-aligned with mImagesTou; the icon count is taken from this
	 * array, so the pressed array must hold at least as many entries.
	 */
	private Bitmap[] mImagesNor = null;
	private Bitmap[] mImagesTou = null;
	/**
	 * -1 when nothing is pressed; otherwise the grid index that was under ACTION_DOWN.
	 */
	private int mCurrentIndex = -1;	
	Paint mPaint;
	private CategorySelectionViewListener mListener;
	
	public interface CategorySelectionViewListener {
		void onIconClick(int pos);
	}
	
	public CategorySelectionView(Context context) {
		super(context);
		loadImages();
	}

	public CategorySelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadImages();
	}
	
	private void loadImages() {
		int[] norImageIndex = Global.CATEGORY_NOR_IMAGE_ARRAY;
		int[] touImageIndex = Global.CATEGORY_TOU_IMAGE_ARRAY;
		
		int count = norImageIndex.length;
		mImagesNor = new Bitmap[count];
		mImagesTou = new Bitmap[count];
		for( int i=0; i<count; i++ ) {
			mImagesNor[i] = BitmapFactory.decodeResource(getContext().getResources(), norImageIndex[i]);
			mImagesTou[i] = BitmapFactory.decodeResource(getContext().getResources(), touImageIndex[i]);
		}
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// One value serves as both the icon size and the grid step, so cells touch with no
		// spacing.
		mIconSize = (int) getContext().getResources().getDimension(R.dimen.thirty_dp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int count = mImagesNor.length;
		for( int i=0; i<count; i++ ) {
			// Cell position from the index: with a 90 px icon, index 8 sits in column 2 and row 1,
			// at (180, 90).
			int x = (i%6) * mIconSize;
			int y = (i/6) * mIconSize;

			// Draws the top-left square of the bitmap at the same size, so an icon is cropped
			// rather than scaled to fit the cell.
			Rect srcRect = new Rect(0, 0, mIconSize - 1, mIconSize  - 1);
			Rect dstRect = new Rect(x, y, x + mIconSize - 1, y + mIconSize  - 1);
			if( i == mCurrentIndex ) {
				canvas.drawBitmap(mImagesTou[i], srcRect, dstRect, mPaint);
			} else {
				canvas.drawBitmap(mImagesNor[i], srcRect, dstRect, mPaint);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MOVE is not handled, so the highlight stays on the cell first pressed even if the
		// finger slides away.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCurrentIndex = indexAt(event.getX(), event.getY());
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				int clickIndex = indexAt(event.getX(), event.getY());
				// A click needs both the press and the release on the same valid cell, so sliding
				// to another cell or off the grid cancels it.
				if( mCurrentIndex != -1 && mCurrentIndex == clickIndex ) {
					if( mListener != null ) {
						mListener.onIconClick(mCurrentIndex);
					}
				}				
				mCurrentIndex = -1;
				invalidate();				
				break;
			case MotionEvent.ACTION_CANCEL:
				mCurrentIndex = -1;
				invalidate();
				break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}
	
	private int indexAt(float x, float y) {
		// Rejects touches left of or above the grid and past its sixth column; rows below the last
		// icon are caught by the count check further down.
		if( x < 0 || y < 0 || x >= mIconSize * 6 ) {
			return -1;
		}
		// With a 90 px icon, a touch at (200, 100) gives row 1 and column 2, so index 1*6+2 = 8;
		// it is -1 if fewer than 9 icons exist.
		int index = ((int)y / mIconSize) * 6 + ((int)x / mIconSize);
		return index < mImagesNor.length ? index : -1;
	}
	
	public void setListener(CategorySelectionViewListener listener) {
		mListener = listener;
	}
}
