/*
 * ImageView that shows an image from a URL, optionally composited through a mask and a cover. The
 * setImageUrl variants record the placeholder, mask, cover and padding, then setImage(String,int)
 * maps the size constant to a download manager code and shows a cached bitmap at once, or a
 * placeholder while a download is requested whose listener calls setImage(Bitmap). That method
 * either builds a composite with createCoverImage or shows the bitmap directly, optionally
 * resizing the layout to its aspect. mReleaseBitmap records whether the shown bitmap belongs to
 * the view, so releaseBitmap may recycle it; hiding or detaching releases it and cancels the
 * download, and showing reloads from mImageUrl. onDraw clips to the padded area and draws an
 * optional caption.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.cache.ProfileImageCache;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.bitmap.BitmapUtils;

public class DownloadImageView extends ImageView {
	
	private static final String TAG = DownloadImageView.class.getSimpleName();
	
	/**
	 * setImage(String,int) maps these to download manager codes: THUMB to 1, MIDDLE to 2, MIDDLE2
	 * to 3, FULL_TIMELINE to 4, FULL_RECOMMEND to 5, and FULL or any other value to 0, which
	 * leaves the URL unchanged.
	 */
	public static final int IMAGE_SIZE_THUMB = 1;
	public static final int IMAGE_SIZE_MIDDLE = 2;
	public static final int IMAGE_SIZE_FULL = 3;
	public static final int IMAGE_SIZE_MIDDLE2 = 4;
	public static final int IMAGE_SIZE_FULL_TIMELINE = 5;
	public static final int IMAGE_SIZE_FULL_RECOMMEND = 6;
	
	
	public static final int STRETCHABLE_NONE = 0;
	public static final int STRETCHABLE_WIDTH = 1;
	public static final int STRETCHABLE_HEIGHT = 2;
	
	/**
	 * Unresized source URL of the current image, empty when there is none; each finished download
	 * is compared with it to drop results for an earlier URL.
	 */
	private String mImageUrl = "";

	/**
	 * Placeholder resource shown while loading or for an empty URL; when 0, mDefaultImage is
	 * tried, then no image.
	 */
	private int mDefaultResId = 0;

	/**
	 * A nonzero mask or cover makes setImage(Bitmap) show a composite from createCoverImage
	 * instead of the bitmap itself.
	 */
	private int mMaskResId = 0;
	private int mCoverImageId = 0;

	/**
	 * Inset in pixels of the source inside the composite; applied only by createCoverImage.
	 */
	private int mPadding = 0;
	private TextPaint mPaint;
	private int mAlpha = 255;
	private int mCaptionSize;

	private Bitmap mDefaultImage;

	/**
	 * True while the shown bitmap belongs to this view and must be recycled by releaseBitmap;
	 * every release clears it.
	 */
	private boolean mReleaseBitmap = false;
	/**
	 * When true, composites are stored in and read from ProfileImageCache under mCacheType, and
	 * the download manager's cache is skipped.
	 */
	private boolean mCacheCreateImage = false;
	/**
	 * Passed as the download's caching flag for codes 1 and 2; when false, createCoverImage
	 * recycles the source after compositing.
	 */
	private boolean mCacheImage = true;
	/**
	 * Shared paint for compositing; its flags, shader and mode are reset after each use so the
	 * next composite starts plain.
	 */
	private Paint mPaint2 = new Paint();
	private DownloadCompleteListener mCompleteListener;
	/**
	 * Last requested size constant, kept so onVisible can reload the same image.
	 */
	private int mImageSize;
	private int mCacheType;
	private int mStretchable = STRETCHABLE_NONE;
	private String mCaption;
	
	private boolean mForFeed = false;
	private boolean mForRcmd = false;
	
	private boolean mForCrop = false;
	private int mCropWidth = 0;
	private int mCropHeight = 0;
	
	public DownloadImageView(Context context) {
		super(context);
		init();
	}

	public DownloadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Caption paint draws centred text, so onDraw passes the horizontal middle as x.
	 */
	private void init() {
		mPaint = new TextPaint();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mCaptionSize = getResources().getDimensionPixelSize(R.dimen.eleven_dp);
		mPaint.setTextSize(mCaptionSize);
	}

	public void setCacheCreateImage(boolean cache, int cacheType) {
		mCacheType = cacheType;
		mCacheCreateImage = cache;
	}

	public void setCacheImage(boolean cache) {
		mCacheImage = cache;
	}
	
	public void setForFeed(boolean forFeed) {
		mForFeed = forFeed;
	}
	
	public void setForRcmd(boolean forRcmd) {
		mForRcmd = forRcmd;
	}
	
	public void setForCrop(boolean forCrop, int width, int height) {
		mForCrop = forCrop;
		mCropWidth = width;
		mCropHeight = height;
	}

	/**
	 * Only a BitmapDrawable flagged as owned is recycled, and it is detached from the view first
	 * so a recycled bitmap is never drawn.
	 */
	public void releaseBitmap() {
		if (mReleaseBitmap) {
			Drawable d = getDrawable();
			if (d != null && d instanceof BitmapDrawable) {
				super.setImageBitmap(null);

				Bitmap b = ((BitmapDrawable) d).getBitmap();
				if (b != null) {
					b.recycle();
				}
			}
		}
		mReleaseBitmap = false;
	}
	
	public void setDownloadCompListener(DownloadCompleteListener Listener) {
		mCompleteListener = Listener;
	}

	/**
	 * Acts only when a URL is set, so directly set images survive hiding; the URL is kept so
	 * onVisible can request it again.
	 */
	private void onNotVisible() {
		if (mImageUrl != null && mImageUrl.length() != 0) {
			releaseBitmap();
			ImageDownloadManager.getInstance().cancelDownload(mImageListener);
			super.setImageBitmap(null);
		}
	}

	private void onVisible() {
		if (mImageUrl != null && mImageUrl.length() != 0) {
			setImage(mImageUrl, mImageSize);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		onNotVisible();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Hidden windows free their bitmap and stop the download; becoming visible requests the
		// image again, often served from cache.
		if (visibility == VISIBLE) {
			onVisible();
		} else {
			onNotVisible();
		}

		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		onVisible();
		super.onAttachedToWindow();
	}

	/**
	 * Output size comes from the mask, else the cover, else the source. E.g. a 100x100 mask with
	 * padding 5 scales the source into (5,5)-(95,95), then DST_IN keeps those pixels only as far
	 * as the mask is opaque, and the cover is drawn on top unscaled.
	 */
	private Bitmap createCoverImage(Bitmap srcImg) {
		Bitmap mask = null;
		if (mMaskResId != 0) {
			mask = BitmapFactory.decodeResource(getResources(), mMaskResId);
		}

		Bitmap cover = null;
		if (mCoverImageId != 0) {
			cover = BitmapFactory.decodeResource(getResources(), mCoverImageId);
		}

		int width = 0;
		int height = 0;

		if (mask != null) {
			width = mask.getWidth();
			height = mask.getHeight();
		} else if (cover != null) {
			width = cover.getWidth();
			height = cover.getHeight();
		} else {
			width = srcImg.getWidth();
			height = srcImg.getHeight();
		}

		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		
		// Cropping happens after the output size is chosen, so it only changes which part of the
		// source is scaled into the inner rectangle.
		if(mForCrop) {
			srcImg = BitmapUtils.cropBitmap(srcImg, mCropWidth, mCropHeight);
		}

		Canvas canvas = new Canvas(ret);
		Rect rectSrc = new Rect(0, 0, srcImg.getWidth(), srcImg.getHeight());
		Rect rectDstInner = new Rect(mPadding, mPadding, width - mPadding,
				height - mPadding);
		
		mPaint2.setAntiAlias(true);
		mPaint2.setDither(true);
		mPaint2.setFilterBitmap(true);

		if (srcImg.isRecycled()) {
			SmartLog.getInstance().i(TAG, "image is recycled!!");
		} else {
			canvas.drawBitmap(srcImg, rectSrc, rectDstInner, mPaint2);
		}
		mPaint2.setAntiAlias(false);
		mPaint2.setDither(false);
		mPaint2.setFilterBitmap(false);
		
		if (mask != null) {
			BitmapShader shader = new BitmapShader(mask, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);

			mPaint2.setShader(shader);
			mPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(new Rect(0, 0, width, height), mPaint2);

			mPaint2.setShader(null);
			mPaint2.setXfermode(null);

			mask.recycle();
		}

		if (cover != null) {
			Rect rectDst = new Rect(0, 0, width, height);
			canvas.drawBitmap(cover, rectDst, rectDst, mPaint2);
			cover.recycle();
		}

		// A cached composite is owned by the cache, which is why setImage does not flag it for
		// release.
		if (mCacheCreateImage && mImageUrl != null) {
			ProfileImageCache.getInstance().put(mCacheType, mImageUrl, ret);
		}
		
		if (!mCacheImage) {
			srcImg.recycle();
		}

		return ret;
	}

	/**
	 * Releases any owned bitmap first; a new composite is flagged as owned unless it was put in
	 * the composite cache.
	 */
	private void setImage(Bitmap bitmap) {
		releaseBitmap();
		
		if (bitmap != null && !bitmap.isRecycled()) {
			SmartLog.getInstance().d(TAG, "setImage() Bitmap is : " + bitmap.toString());
			try {
				if (mMaskResId != 0 || mCoverImageId != 0) {
					super.setImageBitmap(createCoverImage(bitmap));
					if (!mCacheCreateImage && mImageUrl != null) {
						mReleaseBitmap = true;
					}
				} else {
					// Needs laid-out size and non-null layout params. E.g. height 200, no padding
					// and a 400x300 bitmap give aspect 1.333 and width 266; before layout the
					// height is 0 and the width shrinks to the padding.
					if (mStretchable == STRETCHABLE_WIDTH) {
						float aspect = (float) bitmap.getWidth()
								/ bitmap.getHeight();
						int width = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) * aspect)
								+ getPaddingLeft() + getPaddingRight();
						getLayoutParams().width = width;
						requestLayout();
					} else if(mStretchable == STRETCHABLE_HEIGHT) {
						float aspect = (float) bitmap.getHeight()
								/ bitmap.getWidth();
						int height = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * aspect)
								+ getPaddingTop() + getPaddingBottom();
						getLayoutParams().height = height;
						requestLayout();
					}
					super.setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError e) {
				Intent lowmemory = new Intent("com.obrara.ovjet.action.lowmemry");
				Global.getApplicationContext().sendBroadcast(lowmemory);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the complete state whose URL still matches mImageUrl is applied; the completion
	 * listener below is told after every callback, including stale or other states.
	 */
	private ImageDownloadManager.ImageDownloadManagerListener mImageListener = new ImageDownloadManager.ImageDownloadManagerListener() {

		@Override
		public void onImageDownloadComplete(String state, ImageDownloadManager.ImageInfo info) {

			if (state == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
				
				SmartLog.getInstance()
						.i(TAG, "STATE_IMAGE_DOWNLOAD_COMPLETE");
				
				if (mImageUrl.equals(info.imageURL)) {
					
					SmartLog.getInstance()
							.i(TAG, "mImageUrl.equals(info.imageURL) == true");
					
					setImage(info.bitmap);
					SmartLog.getInstance().e("TEST","bit Width :" + info.bitmap.getWidth());
					SmartLog.getInstance().e("TEST","bit Height :" + info.bitmap.getHeight());
					
					// Set after setImage, which clears the flag; downloads with imageSize 0, 3 or
					// 4 become owned by the view, unless a cached composite is shown.
					if ((info.imageSize == 0
							|| info.imageSize == 4 || info.imageSize == 3)
							&& !(mCacheCreateImage && (mMaskResId != 0 || mCoverImageId != 0))) {
						mReleaseBitmap = true;
					}
				}
			}
			
			if(mCompleteListener != null) {
				mCompleteListener.onDownloadComplete();
			}
		}

	};

	/**
	 * mImageSize keeps the requested constant, so a reload repeats the density downgrade. E.g. at
	 * density 1.0 MIDDLE2 becomes MIDDLE, so code 2 is used.
	 */
	private void setImage(String url, int imageSize) {
		mImageSize = imageSize;

		releaseBitmap();

		try {
			if (getResources().getDisplayMetrics().density < 1.1f && imageSize == IMAGE_SIZE_MIDDLE2) {
				imageSize = IMAGE_SIZE_MIDDLE;
			}
			
			// A null or empty URL clears the URL and padding and shows the placeholder without
			// downloading.
			if (url == null || url != null && url.length() == 0) {
				mImageUrl = "";
				mPadding = 0;

				if (mDefaultResId != 0) {
					super.setImageResource(mDefaultResId);
				} else if (mDefaultImage != null) {
					super.setImageBitmap(mDefaultImage);
				} else {
					super.setImageBitmap(null);
				}
			} else {	
				// size is the download manager's size code
				int size = 0;
				String imgURL = url;
				if (imageSize == IMAGE_SIZE_THUMB) {
					size = 1;
					imgURL = ImageDownloadManager.getImageUrl(url, size);
				} else if (imageSize == IMAGE_SIZE_MIDDLE) {
					size = 2;
					imgURL = ImageDownloadManager.getImageUrl(url, size);
				} else if (imageSize == IMAGE_SIZE_MIDDLE2) {
					size = 3;
					imgURL = ImageDownloadManager.getImageUrl(url, size);
				}else if (imageSize == IMAGE_SIZE_FULL_TIMELINE) {
					size = 4;
					imgURL = url;
				}else if (imageSize == IMAGE_SIZE_FULL_RECOMMEND) {
					size = 5;
					imgURL = url;
				}
				SmartLog.getInstance().d(TAG, "download img url : " + imgURL);
				
				mImageUrl = url;
				
				// The composite cache is keyed by the unresized URL; a hit is shown directly and
				// not flagged as owned.
				if (mCacheCreateImage) {
					Bitmap b = ProfileImageCache.getInstance().get(mCacheType, url);
					if (b != null) {
						super.setImageBitmap(b);
						return;
					}
				}

				Bitmap image = null;
				if (!mCacheCreateImage) {
					image = ImageDownloadManager.getInstance().getCacheImage(
							imgURL, size);
				}
				
				// Cancels any earlier request from this view so an older download cannot replace
				// the image chosen now.
				ImageDownloadManager.getInstance().cancelDownload(mImageListener);				

				if (image != null) {
					setImage(image);
				} else {
					SmartLog.getInstance().d(TAG, "setImage : image is NULL! ");
					
					// The placeholder stays up until the download listener calls setImage(Bitmap).
					if (mDefaultResId != 0) {
						super.setImageResource(mDefaultResId);
					} else if (mDefaultImage != null) {
						super.setImageBitmap(mDefaultImage);
					} else {
						super.setImageBitmap(null);
					}

					ImageDownloadManager.ImageInfo info = new ImageDownloadManager.ImageInfo();
					info.imageSize = size;
					info.imageURL = url;
					info.deleteAfterDecoding = false;
					
					if(mForFeed) {
						info.forFeed = true;
					} else if(mForRcmd) {
						info.forRcmd = true;
					} else if(mForCrop) {
						info.forCrop = true;
					}

					// Decode bounds by code: 1 gives 20dp, 2 gives 60dp, 4 gives 300dp, 5 gives
					// 270dp, 3 gives 120dp and 0 gives 320dp; only codes 1 and 2 take caching from
					// mCacheImage.
					if (size != 0) {
						info.caching = mCacheImage;
						if (size == IMAGE_SIZE_THUMB) {
							info.width = DensityUtil.densityToPixel(getResources(), 20f);
							info.height = DensityUtil.densityToPixel(getResources(), 20f);
						} else if (size == IMAGE_SIZE_MIDDLE) {
							info.width = DensityUtil.densityToPixel(getResources(), 60f);
							info.height = DensityUtil.densityToPixel(getResources(), 60f);
						} else if (size == IMAGE_SIZE_MIDDLE2) {
							info.caching = false;
							info.width = DensityUtil.densityToPixel(getResources(), 300f);
							info.height = DensityUtil.densityToPixel(getResources(), 300f);	
						} else if (size == IMAGE_SIZE_FULL_TIMELINE) {
							info.caching = false;
							info.width = DensityUtil.densityToPixel(getResources(), 270f);
							info.height = DensityUtil.densityToPixel(getResources(), 270f);
						} else {
							info.caching = false;
							info.width = DensityUtil.densityToPixel(getResources(), 120f);
							info.height = DensityUtil.densityToPixel(getResources(), 120f);
						}
					} else {
						info.caching = false;
						info.width = DensityUtil.densityToPixel(getResources(), 320f);
						info.height = DensityUtil.densityToPixel(getResources(), 320f);
					}
					
					// Recommendation images, when not also marked for feed, also get a 270x65dp
					// crop.
					if(!mForFeed && mForRcmd) {
						info.cropWidth = DensityUtil.densityToPixel(getResources(), 270f);
						info.cropHeight = DensityUtil.densityToPixel(getResources(), 65f);
					}
					
					info.decoding = true;
					info.listener = mImageListener;
					
					ImageDownloadManager.getInstance().ReqDownload(info);
				}
			}
		} catch (Throwable t) {
			SmartLog.getInstance().i(TAG, "Image decoding fail. Out of memory!!");
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mMaskResId = 0;
		mCoverImageId = 0;
		mImageUrl = "";
		
		ImageDownloadManager.getInstance().cancelDownload(mImageListener);
		releaseBitmap();

		try {
			super.setImageBitmap(bm);
		} catch (Throwable t) {
			
		}
	}
	
	/**
	 * Same resets as setImageBitmap, then shows any drawable, such as an animation.
	 */
	public void setAnimationDrawable(Drawable d) {
		mMaskResId = 0;
		mCoverImageId = 0;
		mImageUrl = "";
		
		ImageDownloadManager.getInstance().cancelDownload(mImageListener);
		releaseBitmap();

		try {
			super.setImageDrawable(d);
		} catch (Throwable t) {
			
		}
	}

	@Override
	public void setImageResource(int resid) {
		mMaskResId = 0;
		mCoverImageId = 0;
		mImageUrl = "";
		
		ImageDownloadManager.getInstance().cancelDownload(mImageListener);
		releaseBitmap();

		try {
			super.setImageResource(resid);
		} catch (Throwable t) {
			
		}
	}

	/**
	 * Clears mask, cover and both placeholders before loading, so settings from an earlier call do
	 * not carry over.
	 */
	public void setImageUrl(String url, int imageSize) {
		mMaskResId = 0;
		mCoverImageId = 0;

		mDefaultResId = 0;
		mDefaultImage = null;
		setImage(url, imageSize);
	}

	public void setImageUrl(String url, int imageSize, int defaultImageRes) {
		mMaskResId = 0;
		mCoverImageId = 0;

		mDefaultResId = defaultImageRes;
		mDefaultImage = null;
		setImage(url, imageSize);
	}

	/**
	 * mastId is used as the mask resource.
	 */
	public void setImageUrl(String url, int imageSize, int defaultImageRes,
			int mastId) {
		mMaskResId = mastId;
		mCoverImageId = 0;

		mDefaultResId = defaultImageRes;
		mDefaultImage = null;
		setImage(url, imageSize);
	}

	public void setImageUrl(String url, int imageSize, Bitmap defaultImage,
			int mastId) {
		mMaskResId = mastId;
		mCoverImageId = 0;

		mDefaultResId = 0;
		mDefaultImage = defaultImage;
		setImage(url, imageSize);
	}

	/**
	 * Cover variants also reset padding to 0, so the source fills the whole composite.
	 */
	public void setImageUrlWithCover(String url, int imageSize,
			int defaultImageRes, int maskId, int coverImageId) {
		mDefaultResId = defaultImageRes;

		mMaskResId = maskId;
		mCoverImageId = coverImageId;
		mPadding = 0;
		mDefaultImage = null;
		setImage(url, imageSize);
	}

	public void setImageUrlWithCover(String url, int imageSize,
			int defaultImageRes, int coverImageId) {
		mDefaultResId = defaultImageRes;

		mMaskResId = 0;
		mCoverImageId = coverImageId;
		mPadding = 0;
		mDefaultImage = null;
		setImage(url, imageSize);
	}

	/**
	 * Padding insets the source inside the mask and cover, which still fill the composite.
	 */
	public void setImageUrlWithCoverPadding(String url, int imageSize,
			int defaultImageRes, int maskId, int coverImageId, int padding) {
		mDefaultResId = defaultImageRes;

		mMaskResId = maskId;
		mCoverImageId = coverImageId;
		mPadding = padding;
		mDefaultImage = null;

		setImage(url, imageSize);
	}

	public void setImageUrlWithCoverPadding(String url, int imageSize,
			int defaultImageRes, int coverImageId, int padding) {
		mDefaultResId = defaultImageRes;

		mMaskResId = 0;
		mCoverImageId = coverImageId;
		mPadding = padding;
		mDefaultImage = null;

		setImage(url, imageSize);
	}

	/**
	 * Composites a given bitmap under a cover without downloading; mImageUrl is left as is, so the
	 * cache and ownership checks use the last URL set.
	 */
	public void setImageWithCover(Bitmap srcImage, int coverImageId) {
		mDefaultResId = 0;

		mMaskResId = 0;
		mCoverImageId = coverImageId;
		mPadding = 0;
		mDefaultImage = null;

		setImage(srcImage);
	}

	public String getImageUrl() {
		return mImageUrl;
	}
	
	/**
	 * Applies only to images shown without mask or cover.
	 */
	public void setStretchable(int stretchable) {
		mStretchable = stretchable;
	}
	
	public void setCaption(String caption) {
		mCaption = caption;
		invalidate();
	}

	public void setCaptionSize(int size) {
		mCaptionSize = size;
		mPaint.setTextSize(mCaptionSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		Path clipPath = new Path();
		RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());
		clipPath.addRect(rect, Path.Direction.CCW);

		canvas.save();
		try {
			canvas.clipPath(clipPath);
		} catch (UnsupportedOperationException e) { }
		catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDraw(canvas);
		canvas.restore();
		// Shows at most the first six characters, centred, with the baseline 2dp (rounded) plus
		// 1px above the bottom; e.g. at density 2 the padding is 4, giving a baseline of h-5.
		if (mCaption!= null && mCaption.length() != 0) {								
			int w = getWidth();
			int h = getHeight();			
			int padding = (int) ((2 * getResources().getDisplayMetrics().density) + 0.5f);
						
			mPaint.setColor(-1610612736);
			String cap = null;
			if(mCaption.length() > 6){
				cap = mCaption.substring(0, 6);
			} else {
				cap = mCaption;
			}
			// The shadow is skipped in layout edit mode.
			if(!isInEditMode()) {
				mPaint.setShadowLayer(1.0f, 1.0f, 1.0f, android.graphics.Color.BLACK);
			}
			mPaint.setColor(android.graphics.Color.WHITE);
			canvas.drawText(cap, w / 2, h-padding-1, mPaint);
		}
		
	}
	
	/**
	 * Called after every callback from the download manager, whether or not an image was applied.
	 */
	public interface DownloadCompleteListener {
		public void onDownloadComplete();
	}
	
	
}
