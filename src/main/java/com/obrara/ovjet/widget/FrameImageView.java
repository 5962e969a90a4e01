/*
 * Builds an image tile from stacked child views: a downloadable image, a cover overlay, a
 * single-line white caption, a thin upload progress bar and a corner badge. uploadImage decodes a
 * local file into the image, shows the bar and sends the file through the shared NetworkManager.
 * mNetworkListener then moves the bar on progress events. On a success or failure event it records
 * the outcome, swaps the bar for a status caption and, on success, keeps the returned URL. The
 * upload flags, file path and URL are shared state: cancelUpload and each new upload reset them,
 * and the upload getters read them.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class FrameImageView extends RelativeLayout {
    private static final String  TAG                  = FrameImageView.class.getSimpleName();

    private DownloadImageView    mImage;
    private ImageView            mCover;
    private TextView             mName;
    private ImageView            mBadge;
    private ProgressBar          mUploadBar;

    /**
     * Both flags start false, and every upload start, retry or cancel resets them together. Only
     * mNetworkListener sets either one to true.
     */
    private boolean              mIsUploadComplete    = false;
    private boolean              mIsUploadFailed      = false;
    /**
     * Local path of the file last passed to uploadImage. retryUpload resends this same path, and
     * non-null means an upload was started and not cancelled.
     */
    private String               mImageFile;
    /**
     * Holds the last URL given to setImageUrl or, after a successful upload, the URL read from
     * mParser. Starting or cancelling an upload clears it.
     */
    private String               mImageUrl;
    /**
     * A single parser instance is reused for every upload request, and onNetworkEvent reads the
     * resulting URL from it.
     */
    private ImageUploadParser    mParser              = new ImageUploadParser();

    /**
     * Only the cover attribute set to false turns this off. When off, setText keeps the cover
     * hidden whatever the text.
     */
    private boolean              mShowCover           = true;
    /**
     * Set by setObject together with mId while a click listener is installed.
     */
    private String               mObjectType;
    private int                  mId;

    /**
     * Four density-independent pixels converted to screen pixels, for example 8 at density 2.
     * setLayoutParams subtracts it from both sides of the children.
     */
    private int                  mPadding;

    private static final String ATTR_FRAME    = "frame";
    private static final String ATTR_DEF_PADDING = "defPadding";
    private static final String ATTR_COVER       = "cover";
    private static final String ATTR_SHADOW      = "shadow";
    private static final String ATTR_IMAGE       = "image";

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FrameImageView(Context context) {
        super(context);
        init(null);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Children are sized as a square from the given width minus mPadding on each side. At
        // density 2, mPadding is 8, so a 200px width gives 184x184. This expects an exact pixel
        // width; match_parent or wrap_content leaves the children matching the parent.
        final int lpWidth = params.width >= 0 ? params.width - (mPadding * 2) : LayoutParams.MATCH_PARENT;
        mImage.setLayoutParams(new RelativeLayout.LayoutParams(lpWidth, lpWidth));
        mCover.setLayoutParams(new RelativeLayout.LayoutParams(lpWidth, lpWidth));
    }

    private void init(AttributeSet attrs) {
        // The display density serves as the scale factor for the padding, caption size and the
        // default padding below.
        float index = getResources().getDisplayMetrics().density;
        mPadding = (int) (index * 4);

        mImage = new DownloadImageView(getContext());
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImage.setLayoutParams(lp);
        mName = new FTextView(getContext());
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        mName.setLayoutParams(lp);
        // The size is given in raw pixels as density times 10.7, for example 21.4px at density 2,
        // which equals 10.7dp.
        mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, index * 10.7f);
        mName.setTextColor(Color.WHITE);
        mName.setGravity(Gravity.CENTER);
        mName.setSingleLine();
        mCover = new ImageView(getContext());
        mCover.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCover.setScaleType(ImageView.ScaleType.FIT_XY);

        // Horizontal bar with a maximum of 100, so progress values are percentages. It stays
        // invisible until an upload starts.
        mUploadBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mUploadBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.densityToPixel(getResources(), 6.7f)));
        ((RelativeLayout.LayoutParams) mUploadBar.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
        mUploadBar.setMax(100);
        mUploadBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_small_bar));
        mUploadBar.setVisibility(View.INVISIBLE);
        
        mBadge = new ImageView(getContext());
        mBadge.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) mBadge.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
        mBadge.setVisibility(View.GONE);
        
        // The order of addView sets the drawing order: the image at the bottom, then cover,
        // caption, progress bar, and the badge on top. The caption and bar both sit on the bottom
        // edge, and the upload methods toggle which one shows.
        addView(mImage);
        addView(mCover);
        addView(mName);
        addView(mUploadBar);
        addView(mBadge);

        if (attrs != null) {
            // the frame attribute is read but has no effect
            attrs.getAttributeBooleanValue("http://schemas.obrara.com/kiwi", ATTR_FRAME, true);

            // Defaults to true when the attribute is absent, so inflated views get the same 4dp
            // padding as views built in code unless defPadding is false.
            boolean defPadding = attrs.getAttributeBooleanValue("http://schemas.obrara.com/kiwi", ATTR_DEF_PADDING, true);
            if (defPadding) {
                int padding = (int) (index * 4);
                setPadding(padding, padding, padding, padding);
            }

            boolean showCover = attrs.getAttributeBooleanValue("http://schemas.obrara.com/kiwi", ATTR_COVER, true);
            if (!showCover) {
                mShowCover = false;
            }
            // In this branch the cover starts hidden whatever showCover says, and setText later
            // decides its visibility. Views built in code without attributes keep the cover
            // visible.
            mCover.setVisibility(View.GONE);

            boolean useShadow = attrs.getAttributeBooleanValue("http://schemas.obrara.com/kiwi", ATTR_SHADOW, true);
            if (useShadow) {
                mName.setShadowLayer(1, 1, 1, Color.BLACK);
            }

            // A value of 0 means the attribute is absent, so no image is set.
            int imgRes = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_IMAGE, 0);
            if (imgRes != 0) {
                setImage(imgRes);
            }
            
        } else {
            int padding = (int) (index * 4);
            setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Sets visibility directly and ignores mShowCover, unlike setText.
     */
    public void showCover(boolean b) {
        if (b) {
            mCover.setVisibility(View.VISIBLE);
        } else {
            mCover.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty URL clears the bitmap instead of requesting anything; otherwise type 2 is
     * passed to the image view. The stored URL is what getUploadImageUrl returns even when no
     * upload took place.
     */
    public void setImageUrl(String url) {
        if (url == null || url.length() == 0) {
            mImage.setImageBitmap(null);
        } else {
            mImage.setImageUrl(url, 2);
        }

        mImageUrl = url;
    }
    
    /**
     * Same as the one-argument form, but the caller chooses the type.
     */
    public void setImageUrl(String url, int type) {
        if (url == null || url.length() == 0) {
            mImage.setImageBitmap(null);
        } else {
            mImage.setImageUrl(url, type);
        }

        mImageUrl = url;
    }

    public void setImage(int resId) {
        mImage.setImageResource(resId);
    }
    
    public void setImageBitmap(Bitmap bm) {
        mImage.setImageBitmap(bm);
    }
    
    public void setImageBackgroundColor(int color) {
        mImage.setBackgroundColor(color);
    }
    
    @SuppressWarnings("deprecation")
    public void setImageBackgroundDrawable(Drawable d) {
        mImage.setBackgroundDrawable(d);
    }

    public void setBadge(int rid) {
        if (rid == 0) {
            mBadge.setImageBitmap(null);
            mBadge.setVisibility(View.GONE);
        } else {
            mBadge.setImageResource(rid);
            mBadge.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The strings new, hot, coupon and ceo each map to a drawable. Any other string hides the
     * badge the same way null does.
     */
    public void setBadge(String badgeType) {
        if (badgeType == null) {
            mBadge.setImageBitmap(null);
            mBadge.setVisibility(View.GONE);
        } else {
        	mBadge.setVisibility(View.VISIBLE);
            if (badgeType.equals("new")) {
                mBadge.setImageResource(R.drawable.icon_category_new);
            } else if (badgeType.equals("hot")) {
                mBadge.setImageResource(R.drawable.icon_category_hot);
            } else if (badgeType.equals("coupon")) {
    			mBadge.setImageResource(R.drawable.icon_coupon);
    			
    		} else if (badgeType.equals("ceo")) {
    			mBadge.setImageResource(R.drawable.icon_ceo);
    			
            } else { // none
            	mBadge.setImageBitmap(null);
                mBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cover visibility follows the caption: it shows only when mShowCover is on and the text is
     * non-empty.
     */
    public void setText(String txt) {
        if (!mShowCover || txt == null || txt.length() == 0) {
            mCover.setVisibility(View.GONE);
        } else {
            mCover.setVisibility(View.VISIBLE);
        }

        mName.setText(txt);
    }

    /**
     * A rid of 0 hides the cover the same way empty text does.
     */
    public void setText(int rid) {
        if (!mShowCover || rid == 0) {
            mCover.setVisibility(View.GONE);
        } else {
            mCover.setVisibility(View.VISIBLE);
        }

        mName.setText(rid);
    }

    public String getText() {
        return mName.getText().toString();
    }

    public void setTextColor(int color) {
        mName.setTextColor(color);
    }
    
    public void setTextSize(float size) {
        mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * A non-null type records the type and id and installs mListener as the click handler. Null
     * removes the handler and leaves mId unchanged.
     */
    public void setObject(String objectType, int id) {
        if (objectType != null) {
            mObjectType = objectType;
            mId = id;
            setOnClickListener(mListener);
        } else {
            mObjectType = null;
            setOnClickListener(null);
        }
    }

    /**
     * cancelUpload(0) runs first, so earlier upload state is cleared, the image is blanked and
     * requests tied to mNetworkListener are cancelled. The preview is then decoded at mImage's
     * current width and height.
     */
    public void uploadImage(String file) {
        cancelUpload(0);
        Bitmap bitmap = BitmapUtils.decodingImage(file, mImage.getWidth(), mImage.getHeight(), false);
        setImageBitmap(bitmap);
        mImageFile = file;
        mImageUrl = null;
        mUploadBar.setVisibility(View.VISIBLE);
        mUploadBar.setProgress(0);
        mName.setVisibility(View.INVISIBLE);

        mIsUploadComplete = false;
        mIsUploadFailed = false;

        // The outcome arrives through mNetworkListener, and mParser receives the returned URL.
        NetworkManager.getInstance().reqUploadImage(mNetworkListener, file, mParser);
    }

    public void showProgressBar() {
        mUploadBar.setVisibility(View.VISIBLE);
        mName.setVisibility(View.INVISIBLE);
    }

    public void hideProgressBar() {
        mUploadBar.setVisibility(View.INVISIBLE);
        mName.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        mUploadBar.setProgress(progress);
    }

    /**
     * Acts only after a failure. It resends mImageFile without decoding the preview again and does
     * nothing while an upload is running or after one succeeded.
     */
    public void retryUpload() {
        if (mIsUploadFailed) {
            mIsUploadComplete = false;
            mIsUploadFailed = false;
            mUploadBar.setVisibility(View.VISIBLE);
            mUploadBar.setProgress(0);
            mName.setVisibility(View.INVISIBLE);
            NetworkManager.getInstance().reqUploadImage(mNetworkListener, mImageFile, mParser);
        }
    }

    /**
     * Resets all upload state and hides both the bar and the caption. A defaultImageId of 0 leaves
     * the image empty. Cancellation is keyed on this view's mNetworkListener.
     */
    public void cancelUpload(int defaultImageId) {
        mIsUploadComplete = false;
        mIsUploadFailed = false;
        mImageFile = null;
        mImageUrl = null;
        mUploadBar.setVisibility(View.INVISIBLE);
        mName.setVisibility(View.INVISIBLE);
        if (defaultImageId != 0) {
            setImage(defaultImageId);
        } else {
            setImageBitmap(null);
        }
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
    }

    /**
     * True from uploadImage until cancelUpload, including after success or failure.
     */
    public boolean hasUploadImage() {
        return mImageFile != null;
    }

    public boolean isUploadComplete() {
        return mIsUploadComplete;
    }

    public boolean isUploadFailed() {
        return mIsUploadFailed;
    }

    /**
     * After success this is the uploaded URL. It can also be a URL set through setImageUrl, and it
     * is null while an upload is running.
     */
    public String getUploadImageUrl() {
        return mImageUrl;
    }

    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
                                                      @Override
                                                      public void onProgress(DataParser parser, int progress) {
                                                          // The value goes straight to the bar, whose maximum
                                                          // is 100.
                                                          mUploadBar.setProgress(progress);
                                                      }

                                                      @Override
                                                      public void onNetworkEvent(String event, int id, DataParser parser) {
                                                          // On success the URL is copied from mParser and the
                                                          // caption is set through setText, which may also
                                                          // show the cover. The caption is made visible again
                                                          // because the upload start hid it.
                                                          if (event == "ImageUploadSuccess") {
                                                              mIsUploadComplete = true;
                                                              mImageUrl = mParser.mImageUrl;
                                                              setText(R.string.image_upload_success);
                                                              mName.setVisibility(View.VISIBLE);
                                                              mUploadBar.setVisibility(View.INVISIBLE);

                                                          } else if (event == "ImageUploadFail") {
                                                              // mImageFile is kept, so retryUpload can resend the
                                                              // same file.
                                                              setText(R.string.image_upload_fail);
                                                              mName.setVisibility(View.VISIBLE);
                                                              mUploadBar.setVisibility(View.INVISIBLE);
                                                              mIsUploadFailed = true;

                                                          }
                                                      }
                                                  };

    private OnClickListener mListener       = new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            };
}
