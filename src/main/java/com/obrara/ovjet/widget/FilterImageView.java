/*
 * An ImageView that shows an image file after running it through a FilterManager filter, and draws
 * a frame over it that follows the selected state. setImageWithFilter sends the request, and
 * mFilterListener puts the result bitmap in place when it arrives. onLayout sizes both frames to
 * the view, and onDraw paints the matching frame after the image.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.FilterManager.FilterInfo;
import com.obrara.mhm.filter.FilterManager.FilterManagerListener;
import com.obrara.ovjet.R;

public class FilterImageView extends ImageView {

	private Drawable mSelectedFrame;
	private Drawable mNormalFrame;

	public FilterImageView(Context context) {
		super(context);
		initView();
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mSelectedFrame = this.getResources().getDrawable(
				R.drawable.edit_img_select);
		mNormalFrame = this.getResources().getDrawable(
				R.drawable.edit_img_frame);
	}

	public void setImageWithFilter(String file, int filterIndex) {
		// Any request queued with this view's listener is cancelled before the new one is made.
		FilterManager.getInstance().cancelFiltering(mFilterListener);
		FilterInfo filter = new FilterInfo();
		// filterIndex is passed to getFilter unchanged, and the source image is given by file
		// path.
		filter.mFilter = FilterManager.getInstance().getFilter(filterIndex);
		filter.mListener = mFilterListener;
		filter.mSrcPath = file;
		FilterManager.getInstance().reqFiltering(filter);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Frames are sized after super.onLayout so they cover the view's full current size.
		mNormalFrame.setBounds(0, 0, getWidth(), getHeight());
		mSelectedFrame.setBounds(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super.onDraw, so the frame lies on top of the image.
		if (isSelected()) {
			mSelectedFrame.draw(canvas);
		} else {
			mNormalFrame.draw(canvas);
		}
	}

	/**
	 * A field initializer, so it is set before any constructor body runs and exists for every
	 * request.
	 */
	private FilterManagerListener mFilterListener = new FilterManagerListener() {

		@Override
		public void onImageFilteringComplete(int state, FilterInfo data) {
			// state 1: filtering finished successfully
			if (state == 1) {
				// Calls ImageView's own setImageBitmap directly.
				FilterImageView.super.setImageBitmap(data.mResult);
			}
		}
	};
}
