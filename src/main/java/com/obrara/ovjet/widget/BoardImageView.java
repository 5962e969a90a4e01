/*
 * Shows up to four images side by side in a row of square slots; tapping a slot whose image has
 * downloaded animates that image from its slot to the centre of the view, and the next tap shrinks
 * it back. setImages cancels earlier requests, recycles old bitmaps and asks ImageDownloadManager
 * for new ones, and mImageListener puts each result into the slot named by param1. onLayout builds
 * the slot rectangles, so it must run before anything is drawn or hit-tested. mFocusIndex,
 * mDuration and mZoomIn hold the animation state that onDraw, onTouchEvent, zoomIn and zoomOut
 * share.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrara.ovjet.R;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;

import java.util.ArrayList;

public class BoardImageView extends View {
	private static final int ANI_DURATION = 200;
	private static final int ANI_PERIOD = 5;

	private ArrayList<String> mImageUrl = new ArrayList<String>();
	/**
	 * Downloaded bitmaps, one per slot; when an entry is null, onDraw draws the placeholder from
	 * mDefaultImages instead.
	 */
	private Bitmap[] mImages = new Bitmap[4];
	/**
	 * Size the focused image reaches at full zoom, set by the download listener.
	 */
	private Size[] mImageSize = new Size[4];
	private Bitmap[] mDefaultImages = new Bitmap[4];
	private ArrayList<Rect> mBoundList = new ArrayList<Rect>();

	private Paint mPaint = new Paint();
	/**
	 * Slot being zoomed, or -1 when none; while set, that slot is left out of the row and drawn by
	 * the animation instead.
	 */
	private int mFocusIndex = -1;
	/**
	 * Animation progress, starting at 0 and advanced by 20 per frame; values above ANI_DURATION
	 * (200) mean the animation has ended.
	 */
	private int mDuration = 0;
	/**
	 * Direction of the animation: true grows the image toward the centre, false shrinks it back to
	 * its slot.
	 */
	private boolean mZoomIn = false;

	public BoardImageView(Context context) {
		super(context);
		initView();
	}

	public BoardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Replaces the shown images, but only the first four URLs are requested; each request carries
	 * its slot index in param1 so the listener knows where to store the bitmap.
	 */
	public void setImages(ArrayList<String> imageUrls) {
		// Cancelling first keeps results from the previous list out of the slots of the new one.
		ImageDownloadManager.getInstance().cancelDownload(mImageListener);
		mImageUrl.clear();
		mFocusIndex = -1;
		mZoomIn = false;
		
		release();
		
		mImageUrl.addAll(imageUrls);
		
		int index = 0;
		ArrayList<ImageDownloadManager.ImageInfo> reqList = new ArrayList<ImageDownloadManager.ImageInfo>();
		for (String imageUrl : mImageUrl) {
			if (index >= mImages.length) break;
			ImageDownloadManager.ImageInfo imageInfo = new ImageDownloadManager.ImageInfo();
			imageInfo.imageURL = imageUrl;
			imageInfo.imageSize = 0; // 식별할 필요가 없다.
			imageInfo.decoding = true; // 디코딩 시켜야 한다.
			imageInfo.caching = false; // 캐싱할 필요가 없다.
			imageInfo.listener = mImageListener; // 결과를 받고자 하는 것.
			// Both decode limits use the screen width, which gives a square bound.
			imageInfo.width = getResources().getDisplayMetrics().widthPixels;
			imageInfo.height = getResources().getDisplayMetrics().widthPixels;
			imageInfo.deleteAfterDecoding = true;
			imageInfo.param1 = index;
			reqList.add(imageInfo);
			
			index++;
		}
		
		if (reqList.size() != 0) {
			// 이미지 다운로드를 요청한다.
			ImageDownloadManager.getInstance().ReqDownload(reqList);
		}
		
		invalidate();
	}
	
	// 모든 이미지를 해제한다.
	public void releaseAll() {
		// Placeholders are only created in initView, so after this a slot without a downloaded
		// image draws nothing.
		release();

		int index = 0;
		for (Bitmap bitmap : mDefaultImages) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			mDefaultImages[index] = null;

			index++;
		}
		
		System.gc();
	}

	// 다운로드 이미지를 해제한다.
	public void release() {
		// Pending downloads are cancelled before the bitmaps are recycled, and the emptied slots
		// fall back to the placeholders on the next draw.
		ImageDownloadManager.getInstance().cancelDownload(mImageListener);
		
		int index = 0;
		for (Bitmap bitmap : mImages) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			mImages[index] = null;

			index++;
		}
		
		System.gc();
	}
	
	private void initView() {
		Resources res = getResources();
		// Every slot starts with the same placeholder resource.
		mDefaultImages[0] = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		mDefaultImages[1] = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		mDefaultImages[2] = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		mDefaultImages[3] = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		
		// Clickable so that the view gets the full touch sequence ending in ACTION_UP.
		setClickable(true);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Example: a width of 1000 gives 250-pixel squares at y 30, with left edges 0, 250, 500
		// and 750, e.g. Rect(0, 30, 249, 279).
		mBoundList.clear();

		int width = (int)(getWidth() * 0.25f);
		int height = width;
		
		int x = 0;
		int y = (int)(getWidth() * 0.02975f + 0.5f);
		
		mBoundList.add(new Rect(x, y, x + width - 1, y + height - 1));
		x = (int)(getWidth() * 0.25f + 0.5f);
		mBoundList.add(new Rect(x, y, x + width - 1, y + height - 1));
		x = (int)(getWidth() * 0.5f + 0.5f);
		mBoundList.add(new Rect(x, y, x + width - 1, y + height - 1));
		x = (int)(getWidth() * 0.75f + 0.5f);
		mBoundList.add(new Rect(x, y, x + width - 1, y + height - 1));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Slots exist only after onLayout, so nothing is drawn before it.
		if (mBoundList.size() == 0) return;
		
		// Bitmap filtering is off during animation frames and back on for still pictures.
		if (mFocusIndex != -1 && mDuration < ANI_DURATION) {
			mPaint.setAntiAlias(false);
			mPaint.setDither(false);
			mPaint.setFilterBitmap(false);
		} else {
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setFilterBitmap(true);
		}
		
		int index = 0;
		for (Rect rect : mBoundList) {
			if (index == mFocusIndex) {
				index++;
				continue;
			}
			
			if (mImages[index] != null) {
				canvas.save();
				canvas.drawBitmap(mImages[index], new Rect(0, 0, mImages[index].getWidth(), mImages[index].getHeight()), rect, mPaint);
				canvas.restore();
			} else if (mDefaultImages[index] != null) {
				canvas.save();
				canvas.drawBitmap(mDefaultImages[index], new Rect(0, 0, mDefaultImages[index].getWidth(), mDefaultImages[index].getHeight()), rect, mPaint);
				canvas.restore();
			}
			index++;
		}
		
		if (mFocusIndex != -1) {
			Size bitmapSize = mImageSize[mFocusIndex];
			// Each frame moves the centre and the size linearly by duration / ANI_DURATION, and
			// zoom-out runs that fraction backwards. For slot 0 in a 1000-wide view the centre
			// starts at (124, 154); halfway through a zoom-in, x is 124 + (500 - 124) * 0.5 = 312.
			if (mDuration <= ANI_DURATION) {
				float startAngle, endAngle = 0.0f;
				if (mFocusIndex == 0) {
					startAngle = -2.1f;
				} else if (mFocusIndex == 1) {
					startAngle = 1.5f;
				} else if (mFocusIndex == 2) {
					startAngle = 2.2f;
				} else {
					startAngle = -1.7f;
				}
				
				int startCenterX = mBoundList.get(mFocusIndex).right + mBoundList.get(mFocusIndex).left;
				startCenterX = startCenterX / 2;
				int startCenterY = mBoundList.get(mFocusIndex).bottom + mBoundList.get(mFocusIndex).top;
				startCenterY = startCenterY / 2;
				int centerX = getWidth() / 2;
				int centerY = getHeight() / 2;
				
				int duration = 0;
				if (mZoomIn) {
					duration = mDuration;
				} else {
					duration = ANI_DURATION - mDuration;
				}
				
				int width = mBoundList.get(mFocusIndex).right - mBoundList.get(mFocusIndex).left + 1;
				int height = mBoundList.get(mFocusIndex).bottom - mBoundList.get(mFocusIndex).top + 1;
				int moveX = (int)(startCenterX + (centerX - startCenterX) * ((float)duration / ANI_DURATION));
				int moveY = (int)(startCenterY + (centerY - startCenterY) * ((float)duration / ANI_DURATION));
				int moveW = (int)(width + (bitmapSize.width - width) * ((float)duration / ANI_DURATION));
				int moveH = (int)(height + (bitmapSize.height - height) * ((float)duration / ANI_DURATION));
				float moveA = startAngle + (endAngle - startAngle) * ((float)duration / ANI_DURATION);
				
				Rect descRect = new Rect(moveX - moveW / 2, moveY - moveH / 2, moveX + moveW / 2, moveY + moveH / 2);
				
				if (mImages[mFocusIndex] != null) {
					canvas.save();
					canvas.drawBitmap(mImages[mFocusIndex], new Rect(0, 0, mImages[mFocusIndex].getWidth(), mImages[mFocusIndex].getHeight()), descRect, mPaint);
					canvas.restore();
				}
				
				// Eleven frames (0 through 200) are drawn about 10 ms apart; after the last
				// zoom-out frame the focus is cleared, so the next draw shows the full row again.
				mDuration += 20;
				if (mDuration > ANI_DURATION && !mZoomIn) {
					mFocusIndex = -1;
				}
				
				postDelayed(new Runnable() {
					public void run() { invalidate(); }
				}, 10);
				
				return;
			}

			// After zoom-in ends, the image stays centred at full size until the next tap.
			if (mZoomIn && mImages[mFocusIndex] != null) {
				int centerX = getWidth() / 2;
				int centerY = getHeight() / 2;
				
				Rect descRect = new Rect(centerX - bitmapSize.width / 2, centerY - bitmapSize.height / 2, centerX + bitmapSize.width / 2, centerY + bitmapSize.height / 2);

				canvas.drawBitmap(mImages[mFocusIndex], new Rect(0, 0, mImages[mFocusIndex].getWidth(), mImages[mFocusIndex].getHeight()), descRect, mPaint);
			}
		}
	}
	
	private void zoomIn(int index) {
		// Does nothing when the slot has no downloaded image or another slot is already focused.
		if (mImages[index] == null || mFocusIndex != -1) return;
		
		mFocusIndex = index;
		mDuration = 0;
		mZoomIn = true;
		
		invalidate(); // 확대 애니메이션을 시작한다.
	}
	
	private void zoomOut() {
		mDuration = 0;
		mZoomIn = false;
		
		invalidate(); // 축소 애니메이션을 시작한다.
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP acts, and taps during an animation are ignored; with nothing focused the
		// tap zooms in the slot under it, otherwise any tap zooms out.
		if (event.getAction() != MotionEvent.ACTION_UP) return true;
		if (mFocusIndex != -1 && mDuration < ANI_DURATION) return true;
		
		if (mFocusIndex == -1) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			int index = 0;
			for (Rect rect : mBoundList) {
				if (rect.contains(x, y)) {
					zoomIn(index);
					return true;
				}
				
				index++;
			}
			
			return true;
		}
		
		zoomOut();
		
		return true;
	}
	
	private ImageDownloadManager.ImageDownloadManagerListener mImageListener = new ImageDownloadManager.ImageDownloadManagerListener() {
		@Override
		public void onImageDownloadComplete(String type, ImageDownloadManager.ImageInfo info) {
			if (type == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
				mImages[info.param1] = info.bitmap; // 이미지 비트맵을 받는다.
				
				// The longer side is scaled to the view width: in a 1000-wide view an 800x600
				// bitmap becomes 1000x750, and a 600x800 one becomes 750x1000.
				if (info.bitmap.getWidth() > info.bitmap.getHeight()) {
					int width = BoardImageView.this.getWidth();
					int height = (int)(width * ((float)info.bitmap.getHeight() / info.bitmap.getWidth()) + 0.5f);
					mImageSize[info.param1] = new Size(width, height);
				} else {
					int height = BoardImageView.this.getWidth();
					int width = (int)(height * ((float)info.bitmap.getWidth() / info.bitmap.getHeight()) + 0.5f);
					mImageSize[info.param1] = new Size(width, height);
				}
				
				invalidate();
			}
		}
	};
	
	private class Size {
		int width;
		int height;
		
		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
