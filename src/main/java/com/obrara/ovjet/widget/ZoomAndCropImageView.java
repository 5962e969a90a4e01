/*
 * An ImageView that shows a bitmap through a matrix, lets the user drag and pinch-zoom it, and
 * crops the visible part into a 640-pixel square. Every transform is rebuilt from the same three
 * pieces: a base translation that centers the unscaled bitmap in the view, a user offset in bitmap
 * pixels, and a scale about the view center. initMatrix fills in the image size, base zoom and
 * offset limits that translate, scale and cropBitmap read, using the view's current width and
 * height. Touch events drive translate and scale. Lifting the finger starts a timer that eases the
 * offset back inside its limits, a double tap starts one that eases back to base zoom, and both
 * post each tick to the UI thread.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.bitmap.BitmapUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ZoomAndCropImageView extends ImageView {

	private static final String TAG = ZoomAndCropImageView.class.getSimpleName();

	private Matrix mMatrix;
	private GestureDetector mGestureDetector;
	private Paint mPaint;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Gesture state set by onTouchEvent: DRAG after the first finger goes down, ZOOM once a second
	 * finger is far enough away, NONE after any finger lifts.
	 */
	private int mMode = NONE;

	/**
	 * Finger spacing at the previous pinch step, so each move applies only the ratio since the
	 * last event.
	 */
	private float mOldDist = 1f;
	private PointF mStart = new PointF();
	private PointF mMid = new PointF();

	/**
	 * Each timer drives one easing animation; null means it is not running, which stops a second
	 * copy from being started.
	 */
	private Timer mTimer;
	private Timer mMoveTimer;

	/**
	 * Offsets are in bitmap pixels because the translation is applied before the scale.
	 */
	private float mCurrentOffsetX;
	private float mCurrentOffsetY;
	private float mBaseX;
	private float mBaseY;

	/**
	 * Allowed offset range per axis is from minus to plus this value; it is zero when the current
	 * zoom equals the base zoom.
	 */
	private float mMaxOffsetX;
	private float mMaxOffsetY;
	private float mCurrentZoom;
	private float mBaseZoom;

	private float mImageWidth;
	private float mImageHeight;

	/**
	 * 1 when the offset passed the positive limit, 2 when it passed the negative one, 0 otherwise;
	 * reset after each clamp in translate.
	 */
	private int mStateX = 0;
	private int mStateY = 0;

	/**
	 * Extra overshoot allowed while dragging, a third of the view size in bitmap pixels.
	 */
	private float mTranslateLimitX = 0;
	private float mTranslateLimitY = 0;

	private Handler mHandler;

	public ZoomAndCropImageView(Context context) {
		super(context, null);
		setScaleType(ImageView.ScaleType.MATRIX);
		init();
	}

	public ZoomAndCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
		init();
	}

	private void init() {
		mHandler = new Handler();

		mMatrix = new Matrix();

		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public boolean onDoubleTapEvent(MotionEvent e) {
		        resetMatrix();
		        return super.onDoubleTapEvent(e);
		    }
		});

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(DensityUtil.densityToPixel(getResources(), 2));
	}

	public void initMatrix() {
		// A drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
		BitmapDrawable bmData = (BitmapDrawable) getDrawable();

		if(bmData != null && bmData.getBitmap() != null) {
			Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
			mImageWidth = bm.getWidth();
			mImageHeight = bm.getHeight();

			float scale0 = (float) getWidth() / mImageWidth;
			float scale1 = (float) getHeight() / mImageHeight;

			// Fit scale is the smaller ratio, so the whole bitmap fits. Example: a 1000x500 bitmap
			// in a 500x500 view gives 0.5 and 1, so scale is 0.5, mBaseX is -250 and mBaseY is 0.
			float scale = 0;
			if(scale0 < scale1) {
				scale = scale0;
			} else {
				scale = scale1;
			}

			mBaseX = -(mImageWidth - getWidth()) / 2f;
			mBaseY = -(mImageHeight - getHeight()) / 2f;

			// A bitmap narrower than the view starts at its width ratio so it fills the width.
			// Otherwise it starts at 1:1, and the base zoom is the fit scale.
			if(mImageWidth < getWidth()) {
				float realZoom = scale0;
				mBaseZoom = scale;
				mCurrentZoom = realZoom;
			} else {
				mBaseZoom = scale;
				mCurrentZoom = 1f;
			}

			SmartLog.getInstance().i(TAG, mBaseZoom + " crop  initMatrix mBaseZoom " + mImageWidth + ":" + getWidth());

			// Continuing the example: base 0.5 and zoom 1 give (1000 - 500) / 2 = 250 horizontally
			// and (500 - 250) / 2 = 125 vertically.
			mMaxOffsetX = (mImageWidth - (mImageWidth * (mBaseZoom / mCurrentZoom))) / 2;
			mMaxOffsetY = (mImageHeight - (mImageHeight * (mBaseZoom / mCurrentZoom))) / 2;

			mCurrentOffsetX = 0;
			mCurrentOffsetY = 0;
			mMatrix.reset();
			mMatrix.postTranslate(mBaseX, mBaseY);
			mMatrix.postScale(mCurrentZoom, mCurrentZoom, getWidth() / 2, getHeight() / 2);
			setImageMatrix(mMatrix);
		} else {
			mMatrix.reset();
			setImageMatrix(mMatrix);
			
			mCurrentZoom = 1f;
			mBaseZoom = 1f;
		}

		invalidate();
	}

	public Bitmap getOriginalBitmap() {
		BitmapDrawable bmData = (BitmapDrawable) getDrawable();

		if(bmData != null && bmData.getBitmap() != null) {
			Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
			return bm;
		}  else {
			return null;
		}
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
	}

	/**
	 * Every 10 ms each offset shrinks by 10% and the zoom moves 30% of the way to base. Example:
	 * zoom 2 with base 0.5 becomes 2 - 1.5 * 0.3 = 1.55. It stops when both offsets are under 10
	 * and the zoom is within 0.1 of base, snapping to the exact base state.
	 */
	public void resetMatrix() {
		if(mTimer == null) {
			mTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
					@Override
					public void run() {
						if(((Math.abs(mCurrentOffsetX) < 10) && (Math.abs(mCurrentOffsetY) < 10)) && (mCurrentZoom - mBaseZoom) < 0.1f) {
							mCurrentOffsetX = 0;
							mCurrentOffsetY = 0;
							mCurrentZoom = mBaseZoom;

							// With the limits at zero, the release animation later pulls any
							// offset other than zero back toward zero.
							mMaxOffsetX = 0;
							mMaxOffsetY = 0;

							mMatrix.reset();
							mMatrix.postTranslate(mBaseX, mBaseY);
							mMatrix.postScale(mBaseZoom, mBaseZoom, getWidth() / 2, getHeight() / 2);

							if(mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
						} else {
							// Ease offset and zoom back towards the base state
							mCurrentOffsetX *= 0.9f;
							mCurrentOffsetY *= 0.9f;
							mCurrentZoom = mCurrentZoom - (mCurrentZoom - mBaseZoom) * 0.3f;

							mMatrix.reset();
							mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY + mCurrentOffsetY);
							mMatrix.postScale(mCurrentZoom, mCurrentZoom, getWidth() / 2, getHeight() / 2);
						}

						setImageMatrix(mMatrix);
					}
					});
				}
			};
			mTimer.schedule(task, 10, 10);
		}
	}

	public void translate(float x, float y) {
		// Dividing by zoom converts the screen delta to bitmap pixels; a 30-pixel drag at zoom 2
		// moves the offset by 15.
		mCurrentOffsetX += x / mCurrentZoom;
		mCurrentOffsetY += y / mCurrentZoom;

		if(mCurrentOffsetX > mMaxOffsetX) {
			mStateX = 1;
		} else if(mCurrentOffsetX < -mMaxOffsetX) {
			mStateX = 2;
		}

		if(mCurrentOffsetY > mMaxOffsetY) {
			mStateY = 1;
		} else if(mCurrentOffsetY < -mMaxOffsetY) {
			mStateY = 2;
		}

		// Past a limit, the offset may still overshoot by the extra margin but no further.
		// Example: in a 600-pixel-wide view at zoom 2, the overshoot is 100 bitmap pixels beyond
		// mMaxOffsetX.
		if(mStateX != 0 || mStateY != 0) {
			mTranslateLimitX = getWidth() / mCurrentZoom / 3;
			mTranslateLimitY = getHeight() / mCurrentZoom / 3;

			if(Math.abs(mCurrentOffsetX) > mMaxOffsetX + mTranslateLimitX) {
				if(mStateX == 1) {
					mCurrentOffsetX = mMaxOffsetX + mTranslateLimitX;
				} else if(mStateX == 2) {
					mCurrentOffsetX = -mMaxOffsetX - mTranslateLimitX;
				}
			}

			if(Math.abs(mCurrentOffsetY) > mMaxOffsetY + mTranslateLimitY) {
				if(mStateY == 1) {
					mCurrentOffsetY = mMaxOffsetY + mTranslateLimitY;
				} else if(mStateY == 2) {
					mCurrentOffsetY = -mMaxOffsetY - mTranslateLimitY;
				}
			}

			mStateX = mStateY = 0;
		}

		mMatrix.reset();
		mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY + mCurrentOffsetY);
		mMatrix.postScale(mCurrentZoom, mCurrentZoom, getWidth() / 2, getHeight() / 2);
		setImageMatrix(mMatrix);
	}

	public void scale(float scale) {
		// The factor is the ratio since the last pinch step, so the zoom compounds; it is floored
		// at the base zoom.
		mCurrentZoom *= scale;

		if(mCurrentZoom < mBaseZoom) {
			mCurrentZoom = mBaseZoom;
		}

		// Limits are recomputed from the new zoom, and offsets are clamped to them without the
		// overshoot margin that translate allows. At base zoom the limit is 0, so the image snaps
		// back to center.
		mMaxOffsetX = (mImageWidth - (mImageWidth * (mBaseZoom / mCurrentZoom))) / 2;
		mMaxOffsetY = (mImageHeight - (mImageHeight * (mBaseZoom / mCurrentZoom))) / 2;

		if(mCurrentOffsetX > mMaxOffsetX) {
			mCurrentOffsetX = mMaxOffsetX;
		} else if(mCurrentOffsetX < -mMaxOffsetX) {
			mCurrentOffsetX = -mMaxOffsetX;
		}

		if(mCurrentOffsetY > mMaxOffsetY) {
			mCurrentOffsetY = mMaxOffsetY;
		} else if(mCurrentOffsetY < -mMaxOffsetY) {
			mCurrentOffsetY = -mMaxOffsetY;
		}

		mMatrix.reset();
		mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY + mCurrentOffsetY);
		mMatrix.postScale(mCurrentZoom, mCurrentZoom, getWidth() / 2, getHeight() / 2);
		setImageMatrix(mMatrix);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws a white stroke, 2 dp wide, around the view bounds on top of the image.
        Rect r = new Rect(0,0,getWidth(),getHeight());
        canvas.drawRect(r, mPaint);
    }

	public boolean isMinimumScale() {
		// Exact float equality; it holds after scale floors the zoom or resetMatrix snaps it.
		return mCurrentZoom == mBaseZoom;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			mStart.set(event.getX(), event.getY());
			mMode = DRAG;
			break;
			case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Spacing of 10 pixels or less is ignored so a near-zero old distance never becomes a
			// divisor.
			if(mOldDist > 10f) {
				midPoint(mMid, event);
				mMode = ZOOM;
			}
			break;
			case MotionEvent.ACTION_UP:
			// Falls through so releasing the last finger also clears the mode.
			moveMatrix();
			// falls through
			case MotionEvent.ACTION_POINTER_UP:
			mMode = NONE;
			break;
			case MotionEvent.ACTION_MOVE:
			if(mMode == DRAG) {
				translate(event.getX() - mStart.x, event.getY() - mStart.y);
				// Resetting the start point makes each move pass only the delta since the previous
				// event.
				mStart.set(event.getX(), event.getY());
			} else if(mMode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					float scale = newDist / mOldDist;
					mOldDist = newDist;
					scale(scale);
					mStart.set(event.getX(), event.getY());
				}
			}
			break;
		}
		// The detector sees every event so it can report the double tap that triggers resetMatrix.
		// Returning true keeps the rest of the gesture coming to this view.
		mGestureDetector.onTouchEvent(event);
		return true;
	}


	private void moveMatrix() {
		if(mMoveTimer == null) {
			mMoveTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
					public void run() {
						// Stops once both offsets are under 10 or both are within their limits.
						// Otherwise each out-of-range axis shrinks by 10% per 10 ms tick.
						if(((Math.abs(mCurrentOffsetX) < 10) && (Math.abs(mCurrentOffsetY) < 10)) || ((Math.abs(mCurrentOffsetX) <= mMaxOffsetX) && (Math.abs(mCurrentOffsetY) <= mMaxOffsetY))) {

							mMatrix.reset();
							mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY + mCurrentOffsetY);

							// The 15x zoom cap is applied only here, so a pinch can exceed it
							// until the finger lifts.
							if(mCurrentZoom > 15f) {
								mCurrentZoom = 15f;
							}

							mMatrix.postScale(mCurrentZoom, mCurrentZoom, getWidth() / 2, getHeight() / 2);

							if(mMoveTimer != null) {
								mMoveTimer.cancel();
								mMoveTimer = null;
							}
						} else {
							SmartLog.getInstance().i(TAG, "" + mCurrentZoom);
							// Pull the image back inside the allowed offset range
							if(mMaxOffsetX < Math.abs(mCurrentOffsetX)) {
								mCurrentOffsetX *= 0.9f;
							}

							if(mMaxOffsetY < Math.abs(mCurrentOffsetY)) {
								mCurrentOffsetY *= 0.9f;
							}

							mMatrix.reset();
							mMatrix.postTranslate(mBaseX + mCurrentOffsetX, mBaseY + mCurrentOffsetY);

							if(mCurrentZoom > 15f) {
								mCurrentZoom = 15f;
							}

							mMatrix.postScale(mCurrentZoom, mCurrentZoom, getWidth() / 2, getHeight() / 2);
						}

						setImageMatrix(mMatrix);
					}
					});
				}
			};
			mMoveTimer.schedule(task, 10, 10);
		}

	}

	private float spacing(MotionEvent event) {
		// Needs at least two pointers; it is called only on a second finger down or while in ZOOM
		// mode.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	 /**
	  * Returns null when there is no bitmap or it has been recycled.
	  */
	 public Bitmap cropBitmap() {
		BitmapDrawable bmData =  (BitmapDrawable) getDrawable();
		Bitmap crop = null;

		Bitmap cropBitmap = null;
		if(bmData != null) {
			cropBitmap = bmData.getBitmap();
		}
		

		if(cropBitmap != null && !cropBitmap.isRecycled()) {
			// Maps the bitmap bounds through the current matrix and divides by zoom to find where
			// the bitmap sits relative to the view.
			RectF rectf = new RectF(0, 0, mImageWidth, mImageHeight);
			mMatrix.mapRect(rectf);

			float sx = rectf.left / mCurrentZoom;
			float sy = rectf.top / mCurrentZoom;
			float ex = rectf.right / mCurrentZoom;
			float ey = rectf.bottom / mCurrentZoom;
			
			float cutW;
			float cutH;

			// This is minus the mapped left edge. A positive value counts bitmap pixels hidden to
			// the left. A negative value means a gap inside the view, so the source starts at
			// column 0.
			int sw = (int) (mImageWidth - (mImageWidth + sx));
			int sh = (int) (mImageHeight - (mImageHeight + sy));

			int ew = (int) (getWidth() / mCurrentZoom);
			int eh = (int) (getHeight() / mCurrentZoom);

			// With a gap, the crop takes the whole width if the scaled bitmap fits the view, or
			// the view width minus the gap otherwise.
			if(sw < 0) {
				if(mImageWidth * mCurrentZoom <= getWidth()) {
					ew = (int) mImageWidth;
				} else {
					ew = ew + sw;
				}
				
				sw = 0;
			}

			if(sh < 0) {
				if(mImageHeight * mCurrentZoom <= getHeight()) {
					eh = (int) mImageHeight;
				} else {
					eh = eh + sh;
				}
				
				sh = 0;
			}
			
			if((int) ex < ew) {
				ew = (int) ex;
			}
			
			if((int) ey < eh) {
				eh = (int) ey;
			}

			int size = 640;

			// Scales so the longer side becomes 640. Example: a 400x300 source gives 1.6 and a
			// 640x480 copy.
			float rage = 1f;
			if(ew > eh) {
				rage = size / (float) ew;
			} else {
				rage = size / (float) eh;
			}

			SmartLog.getInstance().d(TAG, "mFilepath : rage:" + rage);

			cutW = ew * rage;
			cutH = eh * rage;

			Bitmap copy = Bitmap.createBitmap((int) cutW, (int) cutH, Config.ARGB_8888);
			Canvas c = new Canvas(copy);
			Rect srcRect = new Rect(Math.abs(sw), Math.abs(sh), ew + Math.abs(sw), eh + Math.abs(sh));
			Rect destRect = new Rect(0, 0, (int) cutW, (int) cutH);

			c.drawBitmap(cropBitmap, srcRect, destRect, mPaint);

			// Center the scaled crop on a square black canvas
			if (copy.getWidth() == copy.getHeight()) {
				crop = BitmapUtils.resizeBitmap(copy, size, size);
				copy.recycle();
				copy = null;
				System.gc();
			} else if (copy.getWidth() > copy.getHeight()) {
				crop = Bitmap.createBitmap(size, size, Config.ARGB_8888);
				c = new Canvas(crop);
				c.drawColor(Color.BLACK);
				int diffWidth = (size - copy.getWidth());
				int diffHeight = (size - copy.getHeight());
				c.drawBitmap(copy, (diffWidth / 2), (diffHeight / 2), mPaint);

				// The intermediate copy is recycled once drawn; only the square result is
				// returned.
				copy.recycle();
				copy = null;
				System.gc();
			} else if (copy.getWidth() < copy.getHeight()) {
				System.gc();
				crop = Bitmap.createBitmap(size, size, Config.ARGB_8888);
				c = new Canvas(crop);
				c.drawColor(Color.BLACK);
				int diffWidth = (size - copy.getWidth());
				int diffHeight = (size - copy.getHeight());
				c.drawBitmap(copy, (diffWidth / 2), (diffHeight / 2), mPaint);

				copy.recycle();
				copy = null;
				System.gc();
			} else {
				copy.recycle();
				copy = null;
				System.gc();
			}
			
			
		}
		return crop;
	}
}
