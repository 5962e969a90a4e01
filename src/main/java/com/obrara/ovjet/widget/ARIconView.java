/*
 * Builds one AR marker: a round profile image above a balloon that holds a one-line tag and a
 * one-line name, filled from an ARItem. setARItem cancels this view's pending downloads and clears
 * the old images. It then picks the image source by object kind: promotion frames are downloaded
 * through ImageDownloadManager, stars use a resource image, and other objects load from a URL.
 * Downloaded bitmaps arrive through mImageListener and collect in mImages. When their count
 * matches the requested URLs, createAnimation turns them into a looping frame animation. The
 * balloon background and the tag and name text are chosen by the same object kinds.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ARItem;
import com.obrara.ovjet.data.PromotionObject;
import com.obrara.ovjet.data.StarObject;
import com.obrara.ovjet.data.TaginObject;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager.ImageInfo;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DensityUtil;

import java.util.ArrayList;

public class ARIconView extends LinearLayout {
    private static final String TAG = ARIconView.class.getSimpleName();

    private ProfileImageView mImageView;
    private LinearLayout mBalloon;
    private TextView mTag;
    private TextView mName;

    private ARItem mItem;

    /**
     * URLs requested for promotion frames; its size is the count that mImages must reach before
     * the animation is built.
     */
    private ArrayList<String> mAniImages = new ArrayList<String>();
    /**
     * Bitmaps in the order their downloads complete, which also becomes the frame order of the
     * animation.
     */
    private ArrayList<Bitmap> mImages = new ArrayList<Bitmap>();

    public ARIconView(Context context) {
        super(context);
        initView();
    }

    public ARIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        // Icon Image
        mImageView = new ProfileImageView(getContext());
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(
            DensityUtil.densityToPixel(getResources(), 59.3f), DensityUtil.densityToPixel(getResources(), 59.3f)));
        // The badge offset and the image size are given in dp and converted to pixels through
        // DensityUtil, like every size in this view.
        mImageView.setBadgeRightPadding(DensityUtil.densityToPixel(getResources(), 6.7f));
        mImageView.setShowBadgeLine(true);
        addView(mImageView);

        // Balloon
        mBalloon = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.densityToPixel(getResources(), 4f);
        mBalloon.setLayoutParams(params);
        mBalloon.setGravity(Gravity.CENTER);
        mBalloon.setOrientation(VERTICAL);
        // Only a starting background; setARItem replaces it for each object kind.
        mBalloon.setBackgroundResource(R.drawable.balloon01);
        addView(mBalloon);

        // Tag
        mTag = new FTextView(getContext());
        mTag.setTextColor(Color.WHITE);
        mTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.7f);
        // The max width, single line and end ellipsis keep a long tag from widening the balloon
        // past about 113dp.
        mTag.setMaxWidth(DensityUtil.densityToPixel(getResources(), 113f));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        mTag.setLayoutParams(params1);
        mTag.setEllipsize(TruncateAt.END);
        mTag.setSingleLine();
        mTag.setGravity(Gravity.CENTER);
        mBalloon.addView(mTag);

        // Text
        mName = new FTextView(getContext());
        mName.setTextColor(Color.WHITE);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
        mName.setMaxWidth(DensityUtil.densityToPixel(getResources(), 113f));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        mName.setLayoutParams(params2);
        mName.setEllipsize(TruncateAt.END);
        mName.setSingleLine();
        mName.setGravity(Gravity.CENTER);
        mBalloon.addView(mName);
    }

    /**
     * One listener is shared by every download this view requests, so setARItem can cancel all of
     * them at once by passing it to cancelDownload.
     */
    private ImageDownloadManager.ImageDownloadManagerListener mImageListener = new ImageDownloadManager.ImageDownloadManagerListener() {
        @Override
        public void onImageDownloadComplete(String taskName, ImageDownloadManager.ImageInfo _info) {
            if (taskName == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
                mImages.add(_info.bitmap);
                // Completions are only counted, not matched to URLs, so the animation is built
                // once the number received equals the number requested.
                if (mImages.size() == mAniImages.size()) {
                    createAnimation();
                    SmartLog.getInstance().i(TAG, "Image download complete");
                }
            }
        }
    };

    private void downloadImages() {
        ArrayList<ImageDownloadManager.ImageInfo> infos = new ArrayList<ImageDownloadManager.ImageInfo>();
        for (String url : mAniImages) {
            ImageInfo info = new ImageInfo();
            info.imageURL = url;
            info.imageSize = 2;
            info.decoding = true;
            info.caching = true;
            info.deleteAfterDecoding = false;
            // Each frame is requested decoded and cached, at 60dp square in pixels.
            info.width = DensityUtil.densityToPixel(getResources(), 60.0f);
            info.height = DensityUtil.densityToPixel(getResources(), 60.0f);
            info.listener = mImageListener;
            infos.add(info);
        }
        // All frames go to the manager in a single request list.
        ImageDownloadManager.getInstance().ReqDownload(infos);
    }

    public void setARItem(final ARItem item) {
        mItem = item;

        // Image
        ImageDownloadManager.getInstance().cancelDownload(mImageListener);
        mImages.clear();
        mImageView.setImageBitmap(null);
        mAniImages.clear();
        if (item.getObject().isPromotion()) {
            PromotionObject obj = (PromotionObject)item.getObject();
            if (obj.mImages != null) {
                for (String imgUrl : obj.mImages) {
                    // Empty URLs are skipped so they are never awaited; if all are empty, nothing
                    // is requested and no animation is built.
                    if (imgUrl.length() != 0) {
                        mAniImages.add(imgUrl);
                    }
                }
                downloadImages();
            } else {
                // A promotion without an image list falls back to a single URL image, using the
                // item's default index rather than the object's.
                mImageView.setImageUrl(item.getDefaultImageIndex(), item.getImageUrl());
            }
        } else {
            if (!item.getObject().isStar()) {
                mImageView.setImageUrl(item.getObject().getDefaultImageIndex(), item.getImageUrl());
            } else {
                mImageView.setImage(((StarObject)item.getObject()).mImageId);
            }
        }

        // Balloon
        if (item.getObject().isPromotion()) {
            mBalloon.setBackgroundResource(R.drawable.balloon05);
        } else if (item.getObject().isTagin()) {
            mBalloon.setBackgroundResource(R.drawable.balloon03);
        } else {
            // The badge is set only for objects that are neither promotions nor tagin objects.
            mImageView.setBadge(item.getObject().getBadge());
            if (item.getObject().getBadge() != null) {
                mBalloon.setBackgroundResource(R.drawable.balloon01);
            } else {
                mBalloon.setBackgroundResource(R.drawable.balloon01);
            }
        }

        // Tag
        if (item.getObject().isTagin()) {
            // For a tagin object, the tag line shows the visual name and the name line shows the
            // tagin content.
            mTag.setText(item.getVisualName());
            mTag.setVisibility(View.VISIBLE);
            mName.setText(((TaginObject)item.getObject()).mContent);
        } else {
            // Other objects hide the tag line when the tag name is null or empty and show the
            // visual name below it.
            if (item.getTagName() == null || item.getTagName().length() == 0) {
                mTag.setVisibility(View.GONE);
            } else {
                mTag.setText(item.getTagName());
                mTag.setVisibility(View.VISIBLE);
            }

            // Text
            mName.setText(item.getVisualName());
        }
    }

    public ARItem getARItem() {
        return mItem;
    }

    public boolean isStar() {
        // mItem stays null until setARItem runs, so calling this earlier throws
        // NullPointerException.
        return mItem.getObject().isStar();
    }

    public void releaseImage() {
        mImageView.setImageBitmap(null);
    }

    public void hideNameView() {
        mName.setVisibility(View.GONE);
    }

    /**
     * Reached only from the download listener, after setARItem's promotion branch, so the object
     * can be cast to PromotionObject. Every frame uses that object's mFrameDuration, and
     * setOneShot(false) makes the animation loop. start is posted 300 ms after the drawable is
     * set.
     */
    private void createAnimation() {
        final AnimationDrawable d = new AnimationDrawable();
        PromotionObject obj = (PromotionObject)mItem.getObject();
        int duration = obj.mFrameDuration;
        for (Bitmap i : mImages) {
            BitmapDrawable bd = new BitmapDrawable(i);
            d.addFrame(bd, duration);
            d.setOneShot(false);
        }
        mImageView.setImageDrawable(d);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                d.start();
            }
        }, 300);
    }
}
