/*
 * Shows a profile picture in a RelativeLayout that builds all of its children in code: a masked
 * main image, a bottom caption with an optional strip image behind it, an upload progress bar, a
 * delete button, a corner label with a small icon, and a badge with an optional colored line. The
 * border type read from XML, or padding-edge when the view is built from Java, picks the mask, the
 * corner label and which shared set of placeholder bitmaps is used. Image calls are passed to a
 * DownloadImageView. uploadImage, retryUpload and cancelUpload drive a NetworkManager request
 * whose listener updates the bar, the caption and the upload flags. setIcon and setBadge both
 * adjust the badge and line margins, so the final layout depends on which of them ran last and on
 * setShowBadgeLine having been called before them.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.ImageUploadParser;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.bitmap.BitmapUtils;

import java.util.HashMap;

public class ProfileImageView extends RelativeLayout {

	@SuppressWarnings("unused")
	private static final String TAG = ProfileImageView.class.getSimpleName();

	// 차일드뷰 id를 강제할당하지 않음
	private DownloadImageView mImage;
	/**
	 * Bottom strip, 31.3dp tall, drawn behind the caption; the setText and setTextShadow methods
	 * show it only while the caption has text and mTextShadow is true.
	 */
	private ImageView mShadow;
	private TextView mName;
	private ProgressBar mUploadBar;
	private ImageView mBadge;
	private ImageView mCover;
	private DownloadImageView mIcon;
	private ImageView mDelete;
	private View mBadgeLine;
	/**
	 * Must be set before setIcon or setBadge; both read it when computing margins and deciding
	 * whether the line is shown, and changing it later does not redo that layout.
	 */
	private boolean mShowBadgeLine = false;

	// 기본이미지
	public static final int DEFAULT_IMAGE_MALE = 1;
	public static final int DEFAULT_IMAGE_FEMALE = 2;
	public static final int DEFAULT_IMAGE_OBJECT = 3;
	public static final int DEFAULT_IMAGE_STAR = 4;

	// 이미지 경계처리 타입
	private static final String ATTR_TYPE = "type";
	private static final String TYPE_PADDING_EDGE = "paddingEdge";
	private static final String TYPE_IN_SLIDE = "inslide";
	private static final String TYPE_NORMAL = "normal";
	/**
	 * Defaults to padding-edge, which only survives when the view is built without attributes;
	 * with attributes, a missing or unknown type becomes normal.
	 */
	private String mType = TYPE_PADDING_EDGE;
	// 기본적으로 가지고 있는 이미지
	private static final String ATTR_SHADOW = "shadow";
	/**
	 * Governs both the strip and the caption's text shadow, and is read again on every setText
	 * call.
	 */
	private boolean mTextShadow = true;

	/**
	 * Static placeholder bitmaps shared by every instance, built once by createDefaultImages when
	 * mMaleDefault is still null. This set uses frame_mask_a and serves padding-edge views.
	 */
	private static Bitmap mMaleDefault;
	private static Bitmap mFemaleDefault;
	private static Bitmap mObjectDefault;
	private static Bitmap mStarDefault;

	/**
	 * The same four pictures masked with frame_mask_b, used for normal views and any type other
	 * than padding-edge or in-slide.
	 */
	private static Bitmap mMaleDefault2;
	private static Bitmap mFemaleDefault2;
	private static Bitmap mObjectDefault2;
	private static Bitmap mStarDefault2;

	/**
	 * Taller pd_long pictures masked with frame_mask_c, used for in-slide views.
	 */
	private static Bitmap mMaleDefault3;
	private static Bitmap mFemaleDefault3;
	private static Bitmap mObjectDefault3;
	private static Bitmap mStarDefault3;

	private static final String ATTR_IMAGE = "image";
	private static final String ATTR_FRAME = "frame";
	private static final String ATTR_COVER = "cover";

	private String mObjectType;
	private int mId;

	/**
	 * Local path of the file being uploaded; it stays non-null from uploadImage until cancelUpload
	 * and is resent by retryUpload.
	 */
	private String mImageFile;
	/**
	 * Holds either the URL passed to setImageUrl or, after a successful upload, the URL the parser
	 * returned; getUploadImageUrl returns whichever was written last.
	 */
	private String mImageUrl;

	/**
	 * One parser instance is passed to every upload request, so the success branch reads the
	 * result from this field rather than from the callback argument.
	 */
	private ImageUploadParser mParser = new ImageUploadParser();
	private boolean mIsUploadComplete = false;
	private boolean mIsUploadFailed = false;
	private NetworkEventListener mNetworkListener = new NetworkEventListener() {
		@Override
		public void onProgress(DataParser parser, int progress) {
			// Applied as is; init sets the bar's maximum to 100.
			mUploadBar.setProgress(progress);
		}

		@Override
		public void onNetworkEvent(String eventName, int errCode,
				DataParser parser) {
			// Success and failure each swap the bar back for the caption. Only success records the
			// returned URL, and only failure enables retryUpload.
			if (eventName == "ImageUploadSuccess") {
				mIsUploadComplete = true;
				mImageUrl = mParser.mImageUrl;
				setText(R.string.image_upload_success);
				mName.setVisibility(View.VISIBLE);
				mUploadBar.setVisibility(View.INVISIBLE);
			} else if (eventName == "ImageUploadFail") {
				setText(R.string.image_upload_fail);
				mName.setVisibility(View.VISIBLE);
				mUploadBar.setVisibility(View.INVISIBLE);
				mIsUploadFailed = true;
			}
		}
	};

	/**
	 * Values stored by setClickLog; the others map is kept by reference, not copied.
	 */
	HashMap<String, String> mLogValues;
	String mLogCid;
	String mLogName;
	String mLogW1;
	String mLogW2;

	/**
	 * Inflate 로 추가된 항목임
	 * 
	 * @param context
	 *            컨텍스트
	 * @param attrs
	 *            view의 속성
	 */
	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	/**
	 * Java 로 추가된 항목임
	 * 
	 * @param context
	 *            컨텍스트
	 */
	public ProfileImageView(Context context) {
		super(context);

		init(null);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		// The main image is sized as a square from the width alone: a width of 120px gives a
		// 120x120 image whatever the height, and a MATCH_PARENT (-1) width yields MATCH_PARENT in
		// both directions.
		int defaultSize = params.width;
		mImage.setLayoutParams(new RelativeLayout.LayoutParams(defaultSize,
				defaultSize));
	}

	private void init(AttributeSet attrs) {
		// The default bitmaps are static, so only the first view to reach this line decodes them.
		// In edit mode nothing is decoded, and the check repeats for each view.
		if (mMaleDefault == null) {
			createDefaultImages();
		}

		float density = getResources().getDisplayMetrics().density;
		// 3dp side padding for the caption; the variable is reused later for the delete button's
		// 5dp inset.
		int padding = DensityUtil.densityToPixel(getResources(), 3.0f);

		mImage = new DownloadImageView(getContext());
		mImage.setScaleType(ScaleType.FIT_XY);
		mImage.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		mName = new FTextView(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		mName.setLayoutParams(lp);
		// 10.7 scaled by density, so 10.7dp expressed in pixels, for example 32.1px at density 3.
		mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.7f * density);
		mName.setTextColor(0xffffffff);
		mName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mName.setSingleLine();
		mName.setPadding(padding, 0, padding, 0);

		// 아이콘 표시용 라벨
		mCover = new ImageView(getContext());
		mCover.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mCover.setVisibility(View.GONE);
		
		mIcon = new DownloadImageView(getContext());
		mIcon.setLayoutParams(new RelativeLayout.LayoutParams(
				DensityUtil.densityToPixel(getResources(), 13.3f),
				DensityUtil.densityToPixel(getResources(), 13.3f)));
		mIcon.setVisibility(View.GONE);
		mIcon.setScaleType(ScaleType.FIT_XY);

		mUploadBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		// A 6.7dp bar pinned to the bottom over the caption area; uploads hide the caption while
		// the bar shows.
		lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.densityToPixel(getResources(), 6.7f));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		mUploadBar.setLayoutParams(lp);
		mUploadBar.setMax(100);
		mUploadBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_small_bar));
		mUploadBar.setVisibility(View.INVISIBLE);

		mShadow = new ImageView(getContext());
		mShadow.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.densityToPixel(getResources(), 31.3f)));
		((LayoutParams) mShadow.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
		mShadow.setImageResource(R.drawable.frame_effect);
		mShadow.setScaleType(ScaleType.FIT_XY);
		mShadow.setVisibility(View.GONE);

		mDelete = new ImageView(getContext());
		mDelete.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		((LayoutParams) mDelete.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
		// Gives the delete button 5dp of padding on its left and bottom, enlarging it from its
		// top-right corner.
		padding = DensityUtil.densityToPixel(getResources(), 5.0f);
		mDelete.setPadding(padding, 0, 0, padding);
		mDelete.setVisibility(View.GONE);
		mDelete.setImageResource(R.drawable.delete_box);
		// Field initializers run before the constructor body, so mListener is already assigned
		// here even though it is declared at the bottom of the class.
		mDelete.setOnClickListener(mListener);

		mBadgeLine = new View(getContext());
		lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.densityToPixel(getResources(), 4.0f));
		mBadgeLine.setLayoutParams(lp);
		mBadgeLine.setVisibility(View.GONE);

		mBadge = new ImageView(getContext());
		lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.topMargin = DensityUtil.densityToPixel(getResources(), 4.0f);
		mBadge.setLayoutParams(lp);
		mBadge.setVisibility(View.GONE);

		// Children are added in drawing order, so the cover and icon sit above the badge and line,
		// which sit above the image, strip and caption. In the layout editor no child is added.
		if (isInEditMode() == false) {
			addView(mImage);
			addView(mShadow);
			addView(mName);
			addView(mUploadBar);
			addView(mDelete);
			addView(mBadgeLine);
			addView(mBadge);
			addView(mCover);
			addView(mIcon);
		}

		// Attributes come from a custom namespace. The shadow attribute defaults to true, and an
		// image attribute of 0 leaves the main image unset.
		if (attrs != null) {
			boolean shadow = attrs.getAttributeBooleanValue(
					"http://schemas.obrara.com/kiwi", ATTR_SHADOW, true);
			mTextShadow = shadow;
			if (shadow) {
				mName.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
			}

			String type = attrs.getAttributeValue(
					"http://schemas.obrara.com/kiwi", ATTR_TYPE);
			if (type != null) {
				if (TYPE_PADDING_EDGE.equals(type)) {
					mType = type;
				} else if (TYPE_IN_SLIDE.equals(type)) {
					mType = type;
				} else {
					mType = TYPE_NORMAL;
				}
			} else {
				mType = TYPE_NORMAL;
			}

			int image = attrs.getAttributeResourceValue(
					"http://schemas.obrara.com/kiwi", ATTR_IMAGE, 0);
			if (image != 0) {
				setImage(image);
			}
		} else {
			// Without attributes mType is still padding-edge, for which getDefMascId falls back to
			// frame_mask_b.
			setImage(getDefMascId());
		}

		mImage.setCacheImage(false);
		// Normal views get label_b with the icon inset 3dp from the top and left. Other types get
		// label_a with the icon at the corner.
		if (mType.equals(TYPE_NORMAL)) {
			mCover.setImageResource(R.drawable.label_b);
			int p = DensityUtil.densityToPixel(getResources(), 3.0f);
			((LayoutParams) mIcon.getLayoutParams()).leftMargin = p;
			((LayoutParams) mIcon.getLayoutParams()).topMargin = p;
			mImage.setCacheCreateImage(true, 2);
		} else {
			mImage.setCacheCreateImage(true, 1);
			mCover.setImageResource(R.drawable.label_a);
		}
	}

	/**
	 * Description : 기본이미지 타입에 따른 기본 이미지의 Asset ID를 반환한다.
	 * 
	 * @return the def masc id
	 */
	private int getDefMascId() {
		// Padding-edge and any unmatched type share frame_mask_b with normal; only in-slide gets
		// frame_mask_c.
		if (mType.equals(TYPE_NORMAL)) {
			return R.drawable.frame_mask_b;
		} else if (mType.equals(TYPE_IN_SLIDE)) {
			return R.drawable.frame_mask_c;
		}
		return R.drawable.frame_mask_b;
	}

	private void createDefaultImages() {

		Bitmap temp;
		// Each source is decoded, masked into a new bitmap and then recycled, so only the masked
		// copies stay in memory. That gives twelve results: four pictures for each of three masks.
		if (isInEditMode() == false) {
			// 기본이미지 생성
			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_03);
			mMaleDefault = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_a, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_02);
			mFemaleDefault = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_a, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_01);
			mObjectDefault = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_a, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_04);
			mStarDefault = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_a, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_03);
			mMaleDefault2 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_b, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_02);
			mFemaleDefault2 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_b, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_01);
			mObjectDefault2 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_b, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_04);
			mStarDefault2 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_b, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_long_03);
			mMaleDefault3 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_c, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_long_02);
			mFemaleDefault3 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_c, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_long_01);
			mObjectDefault3 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_c, temp);
			temp.recycle();

			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pd_long_04);
			mStarDefault3 = BitmapUtils.createMaskImage(getContext()
					.getApplicationContext(), R.drawable.frame_mask_c, temp);
			temp.recycle();
		}
		/**
		 * for GC
		 */
		System.gc();
	}

	public void setShowBadgeLine(boolean showLine) {
		mShowBadgeLine = showLine;
	}
	
	public void setImageUrl(int asset, String url) {

		Bitmap temp = null;
		// Picks the placeholder from the asset code and the view type. An unknown code leaves temp
		// null, so an empty URL then clears the image.
		if (asset == DEFAULT_IMAGE_MALE) {
			if (TYPE_PADDING_EDGE.equals(mType)) {
				temp = mMaleDefault;
			} else if (TYPE_IN_SLIDE.equals(mType)) {
				temp = mMaleDefault3;
			} else {
				temp = mMaleDefault2;
			}
		} else if (asset == DEFAULT_IMAGE_FEMALE) {
			if (TYPE_PADDING_EDGE.equals(mType)) {
				temp = mFemaleDefault;
			} else if (TYPE_IN_SLIDE.equals(mType)) {
				temp = mFemaleDefault3;
			} else {
				temp = mFemaleDefault2;
			}
		} else if (asset == DEFAULT_IMAGE_OBJECT) {
			if (TYPE_PADDING_EDGE.equals(mType)) {
				temp = mObjectDefault;
			} else if (TYPE_IN_SLIDE.equals(mType)) {
				temp = mObjectDefault3;
			} else {
				temp = mObjectDefault2;
			}
		} else if (asset == DEFAULT_IMAGE_STAR) {
			if (TYPE_PADDING_EDGE.equals(mType)) {
				temp = mStarDefault;
			} else if (TYPE_IN_SLIDE.equals(mType)) {
				temp = mStarDefault3;
			} else {
				temp = mStarDefault2;
			}
		}

		// A null or empty URL shows the placeholder at once without a download; otherwise the
		// placeholder and the type's mask are handed to the download call.
		if (url == null || url.length() == 0) {
			mImage.setImageBitmap(temp);
		} else {
			if (TYPE_IN_SLIDE.equals(mType)) {
				mImage.setForRcmd(true);
				mImage.setImageUrl(url, 6, temp, getDefMascId());
			} else {
				mImage.setImageUrl(url, 2, temp, getDefMascId());
			}
		}
		// Stored even when null or empty, which overwrites any URL left by a finished upload.
		mImageUrl = url;
	}

	public void setImageUrl(String url) {
		if (url == null || url.length() == 0) {
			// Unlike the asset overload, this one uses the mask drawable itself as the
			// placeholder.
			mImage.setImageResource(getDefMascId());
		} else {
			if (TYPE_IN_SLIDE.equals(mType)) {
				mImage.setForRcmd(true);
				mImage.setImageUrl(url, 6, getDefMascId(), getDefMascId());
			} else {
				mImage.setImageUrl(url, 2, getDefMascId(), getDefMascId());
			}
		}
		mImageUrl = url;
	}
	
	public void setIcon(String url) {
		if (url != null) {
			// The margin and padding shift happens only when the corner label goes from hidden to
			// visible, so repeated calls do not stack it. Outside normal, the image moves 2.7dp
			// right and down and the strip 2.7dp right to clear the label. The badge drops to
			// 6.7dp with the line, or 2.7dp without it.
			if (mCover.getVisibility() != View.VISIBLE) {
				if (mType.equals(TYPE_NORMAL)) {
					((LayoutParams) mBadgeLine.getLayoutParams()).leftMargin = DensityUtil.densityToPixel(getResources(), 2.7f);
					((LayoutParams) mBadge.getLayoutParams()).topMargin = 0;
				} else {
					int padding = DensityUtil.densityToPixel(getResources(), 2.7f);
					mImage.setPadding(padding, padding, 0, 0);
					mShadow.setPadding(padding, 0, 0, 0);
					
					if (mShowBadgeLine) {
						((LayoutParams) mBadge.getLayoutParams()).topMargin = DensityUtil.densityToPixel(getResources(), 6.7f);
					} else {
						((LayoutParams) mBadge.getLayoutParams()).topMargin = DensityUtil.densityToPixel(getResources(), 2.7f);
					}
					((LayoutParams) mBadgeLine.getLayoutParams()).topMargin = padding;
				}
			}
			mCover.setVisibility(View.VISIBLE);
			mIcon.setImageUrl(url, 1);
			mIcon.setVisibility(View.VISIBLE);
		} else {
			// Undoes the shift only if the label was showing. The badge returns to 4dp from the
			// top when the line is enabled, and to 0 otherwise.
			if (mCover.getVisibility() == View.VISIBLE) {
				mImage.setPadding(0, 0, 0, 0);
				mShadow.setPadding(0, 0, 0, 0);
				((LayoutParams) mBadgeLine.getLayoutParams()).leftMargin = 0;
				if (mShowBadgeLine) {
					((LayoutParams) mBadge.getLayoutParams()).topMargin = DensityUtil.densityToPixel(getResources(), 4.0f);
				} else {
					((LayoutParams) mBadge.getLayoutParams()).topMargin = 0;
				}
				((LayoutParams) mBadgeLine.getLayoutParams()).topMargin = 0;
			}
			mCover.setVisibility(View.GONE);
			mIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Follows the same layout rules as setIcon(String), with a resource id where 0 means no icon.
	 */
	public void setIcon(int resId) {
		if (resId != 0) {
			if (mCover.getVisibility() != View.VISIBLE) {
				if (mType.equals(TYPE_NORMAL)) {
					((LayoutParams) mBadgeLine.getLayoutParams()).leftMargin = DensityUtil.densityToPixel(getResources(), 2.7f);
					((LayoutParams) mBadge.getLayoutParams()).topMargin = 0;
				} else {
					int padding = DensityUtil.densityToPixel(getResources(), 2.7f);
					mImage.setPadding(padding, padding, 0, 0);
					mShadow.setPadding(padding, 0, 0, 0);
					if (mShowBadgeLine) {
						((LayoutParams) mBadge.getLayoutParams()).topMargin = DensityUtil.densityToPixel(getResources(), 6.7f);
					} else {
						((LayoutParams) mBadge.getLayoutParams()).topMargin = DensityUtil.densityToPixel(getResources(), 2.7f);
					}
					((LayoutParams) mBadgeLine.getLayoutParams()).topMargin = padding;
				}
			}
			mCover.setVisibility(View.VISIBLE);
			mIcon.setImageResource(resId);
			mIcon.setVisibility(View.VISIBLE);
		} else {
			if (mCover.getVisibility() == View.VISIBLE) {
				mImage.setPadding(0, 0, 0, 0);
				mShadow.setPadding(0, 0, 0, 0);
				((LayoutParams) mBadgeLine.getLayoutParams()).leftMargin = 0;
				if (mShowBadgeLine) {
					((LayoutParams) mBadge.getLayoutParams()).topMargin = DensityUtil.densityToPixel(getResources(), 4.0f);
				} else {
					((LayoutParams) mBadge.getLayoutParams()).topMargin = 0;
				}
				((LayoutParams) mBadgeLine.getLayoutParams()).topMargin = 0;
			}
			mCover.setVisibility(View.GONE);
			mIcon.setVisibility(View.GONE);
		}
	}

	public void setImage(int drawable_id) {
		// Resource images switch the main image to FIT_CENTER. Nothing in this class sets FIT_XY
		// again, so later bitmaps keep that scale type.
		mImage.setImageResource(drawable_id);
		mImage.setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImageBitmap(Bitmap bm) {
		mImage.setImageBitmap(bm);
	}

	public void setImageDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	public void setImageBackgroundColor(int color) {
		mImage.setBackgroundColor(color);
	}

	public void setImageBackgroundDrawable(Drawable d) {
		mImage.setBackgroundDrawable(d);
	}

	public void setText(String text) {
		// Empty text hides the strip whatever mTextShadow says. Non-empty text shows the strip
		// when mTextShadow is true and leaves it unchanged when it is false.
		if (text == null || text.length() == 0) {
			mShadow.setVisibility(View.GONE);
		} else if (mTextShadow) {
			mShadow.setVisibility(View.VISIBLE);
		}
		mName.setText(text);
	}

	public void setText(int str_id) {
		// An id of 0 is treated as no text and clears the caption.
		if (str_id == 0) {
			mShadow.setVisibility(View.GONE);
			mName.setText("");
		} else {
			if (mTextShadow) {
				mShadow.setVisibility(View.VISIBLE);
			}
			mName.setText(str_id);
		}
	}

	public void setTextShadow(boolean shadow) {
		mTextShadow = shadow;
		if (!shadow) {
			mShadow.setVisibility(View.GONE);
			// A zero radius removes the shadow layer.
			mName.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		} else {
			// The strip comes back only if the caption already has text.
			if (mName.getText().length() != 0) {
				mShadow.setVisibility(View.VISIBLE);
			}
			mName.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
		}
	}

	public String getText() {
		return mName.getText().toString();
	}

	public void setTextColor(int color) {
		mName.setTextColor(color);
	}

	public void setTextSize(float textSize) {
		mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public void setObject(String type, int id) {
		// A non-null type makes the whole view clickable with the shared listener. A null type
		// removes the click handling but keeps the previous mId.
		if (type != null) {
			mObjectType = type;
			mId = id;
			setOnClickListener(mListener);
			setClickable(true);
		} else {
			mObjectType = null;
			setOnClickListener(null);
			setClickable(false);
		}
	}

	/*
	 * imageURL 이미지 업로드와 함께 진행도를 표시합니다. imageURL 이미지 업로드의 성공/실패를 춮력합니다.
	 * cancelUpload 업로드를 중단하고 이미지를 초기화 합니다.
	 */
	public void uploadImage(String imageUrl) {
		// Cancelling first resets the flags, drops the previous file and stops any request on the
		// shared listener, so late progress or results from an earlier upload cannot land on this
		// one. It must come before mImageFile is set, because it clears that field.
		cancelUpload(0);

		// The preview is decoded to the main image's current size, which is 0 by 0 before the
		// first layout.
		Bitmap bitmap = BitmapUtils.decodingImage(imageUrl, mImage.getWidth(),
				mImage.getHeight(), false);
		setImageBitmap(bitmap);
		mImageFile = imageUrl;
		// Stays cleared until the success event supplies the uploaded URL.
		mImageUrl = null;

		mUploadBar.setVisibility(View.VISIBLE);
		mUploadBar.setProgress(0);
		mName.setVisibility(View.INVISIBLE);

		mIsUploadComplete = false;
		mIsUploadFailed = false;
		NetworkManager.getInstance().reqUploadImage(mNetworkListener,
				imageUrl, mParser);
	}

	public void retryUpload() {
		// Acts only after a failure event; in any other state, including while an upload is
		// running, the call does nothing.
		if (mIsUploadFailed) {
			mIsUploadComplete = false;
			mIsUploadFailed = false;
			mUploadBar.setVisibility(View.VISIBLE);
			mUploadBar.setProgress(0);
			mName.setVisibility(View.INVISIBLE);
			NetworkManager.getInstance().reqUploadImage(mNetworkListener,
					mImageFile, mParser);
		}
	}

	/**
	 * Resets to a no-upload state: flags off, file and URL cleared, bar and caption hidden. A
	 * non-zero resource becomes the image; otherwise the image is cleared.
	 */
	public void cancelUpload(int resource) {
		mIsUploadComplete = false;
		mIsUploadFailed = false;
		mImageFile = null;
		mImageUrl = null;
		mUploadBar.setVisibility(View.INVISIBLE);
		mName.setVisibility(View.INVISIBLE);
		if (resource != 0) {
			setImage(resource);
		} else {
			setImageBitmap(null);
		}

		// Cancels by listener, and every upload from this view shares that listener.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
	}

	public boolean hasUploadImage() {
		// Stays true after a failed upload, until cancelUpload runs.
		return mImageFile != null;
	}

	public boolean isUploadComplete() {
		return mIsUploadComplete;
	}

	public boolean isUploadFailed() {
		return mIsUploadFailed;
	}

	public String getUploadImageUrl() {
		return mImageUrl;
	}

	public void showDeleteIcon(boolean show) {
		if (show) {
			mDelete.setVisibility(View.VISIBLE);
		} else {
			mDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes only the right margin; setBadge and setIcon manage the top margin.
	 */
	public void setBadgeRightPadding(int padding) {
		((LayoutParams) mBadge.getLayoutParams()).rightMargin = padding;
	}

	public void setBadge(String badgeType) {
		// The line is hidden first so that only coupon, ceo and master can turn it on, and only
		// when mShowBadgeLine is set. New and hot show the badge without a line.
		if (badgeType == null) {
			mBadge.setImageBitmap(null);
			mBadge.setVisibility(View.GONE);
			mBadgeLine.setVisibility(View.GONE);
		} else {
			mBadgeLine.setVisibility(View.GONE);
			mBadge.setVisibility(View.VISIBLE);
			if (badgeType.equals("new")) {
				mBadge.setImageResource(R.drawable.icon_category_new);
			} else if (badgeType.equals("hot")) {
				mBadge.setImageResource(R.drawable.icon_category_hot);
			} else if (badgeType.equals("coupon")) {
				mBadgeLine.setBackgroundColor(0xfff13813);
				mBadge.setImageResource(R.drawable.icon_coupon);
				if (mShowBadgeLine) {
					mBadgeLine.setVisibility(View.VISIBLE);
				}
			} else if (badgeType.equals("ceo")) {
				mBadgeLine.setBackgroundColor(0xff66cccc);
				mBadge.setImageResource(R.drawable.icon_ceo);
				if (mShowBadgeLine) {
					mBadgeLine.setVisibility(View.VISIBLE);
				}
			} else if (badgeType.equals("master")) {
				mBadgeLine.setBackgroundColor(0xfff15a24);
				mBadge.setImageResource(R.drawable.icon_master3);
				if (mShowBadgeLine) {
					mBadgeLine.setVisibility(View.VISIBLE);
				}
			} else {
				// Unrecognized types hide the badge as null does, though the top margin below is
				// still recomputed.
				mBadge.setImageBitmap(null);
				mBadge.setVisibility(View.GONE);
			}
			
			if (!mType.equals(TYPE_NORMAL)) {
				// Line visibility is settled above, so the margin can include it. Outside normal
				// the line sits 2.7dp down when the corner label shows, and the badge goes below
				// it: 2.7 + 4.0 = 6.7dp with both.
				int topMargin = 0;
				if (mCover.getVisibility() == View.VISIBLE) {
					topMargin = DensityUtil.densityToPixel(getResources(), 2.7f);
				}
				
				((LayoutParams) mBadgeLine.getLayoutParams()).topMargin = topMargin;
				if (mBadgeLine.getVisibility() == View.VISIBLE) {
					topMargin = topMargin + DensityUtil.densityToPixel(getResources(), 4.0f);
				}
				((LayoutParams) mBadge.getLayoutParams()).topMargin = topMargin;
			} else {
				((LayoutParams) mBadge.getLayoutParams()).topMargin = 0;
			}
		}
	}

	/**
	 * Called when the delete button is tapped, with this view as the argument.
	 */
	public interface OnDeleteClickListener {
		public void onDeleteClick(ProfileImageView v);
	}

	/**
	 * Holds a single listener: a later call replaces it, and null stops delete taps from being
	 * forwarded.
	 */
	private OnDeleteClickListener mDeleteListener;

	public void setOnDeleteClickListener(OnDeleteClickListener l) {
		mDeleteListener = l;
	}

	public void setClickLog(String ctid, String tname, String w1, String w2,
			HashMap<String, String> others) {
		mLogCid = ctid;
		mLogName = tname;
		mLogW1 = w1;
		mLogW2 = w2;
		mLogValues = others;
	}

	// 리스너 등록
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the delete button leads anywhere. Clicks on the view itself, registered through
			// setObject, end here, and delete taps are dropped while no listener is set.
			if (v == ProfileImageView.this) {
				// 뷰 자체 클릭은 처리하지 않음
			} else if (v == mDelete && mDeleteListener != null) {
				mDeleteListener.onDeleteClick(ProfileImageView.this);
			}
		}
	};
}
