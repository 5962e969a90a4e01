/*
 * Shows an intro banner image over a translucent, title-less window. onCreate reads the
 * IntroBanner parcel and builds the layout; 500 ms later it asks ImageDownloadManager for the
 * image. The listener decodes the downloaded file, scales it to the view's width at a 7:10
 * width-to-height ratio, and only then attaches the border with its close and hide-for-a-day
 * buttons. Every exit goes through finish(), which adds a fade-out. A tap on the image with a real
 * action finishes with RESULT_OK; the other exits leave the default canceled result.
 */
package com.obrara.ovjet.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.data.IntroBanner;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.bitmap.BitmapUtils;

public class BannerPopupActivity extends BaseActivity {
    private ViewGroup mParent;
    private LayoutInflater mInflater;
    private ViewGroup mBorderLayout;
    private ImageView mBannerImgView;
    private Handler mHandler = new Handler();

    private IntroBanner mBanner;
    private String mBannerUrl;

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (R.id.CloseBtn == id) {
                finish();

            } else if (R.id.DontVisibleBtn == id) {
                // The saved value is the moment of the tap, in milliseconds since the epoch.
                long date = System.currentTimeMillis();
                SharedPreferenceManager.getInstance()
                        .setDontVisiblePopupOneDay(date);
                finish();
                
            } else if (R.id.BannerImg == id) {
                final ClickAction action = mBanner.mAction;
                // A null action, or one of type none, leaves the popup open, so the tap does
                // nothing.
                if ((action != null)
                        && !ActionType.ATYPE_NONE
                                .equalsIgnoreCase(action.mActionType)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };

    private ImageDownloadManager.ImageDownloadManagerListener mImageListener = new ImageDownloadManager.ImageDownloadManagerListener() {
        @Override
        public void onImageDownloadComplete(String imageURL, ImageDownloadManager.ImageInfo info) {
            // Success is signalled by the literal completion marker in the URL argument, compared
            // with == (by reference). Any other value counts as a failure that hides the indicator
            // and closes the popup.
            if ("IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE" == imageURL) {
                hideIndicator();
                // If the activity is no longer in the foreground, the image is not shown and the
                // popup closes.
                if (isForeground()) {
                    releaseCover();
                    // Any exception while decoding, resizing or attaching the border closes the
                    // popup instead of showing a half-built banner.
                    try {
                        final int imgWidth = mBannerImgView.getWidth();
                        final int widthPerHeight = 10;// 7:10
                        final int faceDayNumber = 7;// 7:10
                        // Height follows the 7:10 ratio, with integer division first. A 720 px
                        // wide view gives 720 / 7 = 102, and 102 times 10 = 1020 px.
                        final int imgHeight = imgWidth / faceDayNumber
                                * widthPerHeight;

                        Bitmap orgImg = BitmapFactory.decodeFile(info.localPath);
                        Bitmap bitmap = BitmapUtils.resizeBitmap(orgImg, imgWidth,
                                imgHeight);
                        mBannerImgView.setImageBitmap(bitmap);
                        // The border is attached only now, so the close and hide buttons appear
                        // together with the image. Because the border was inflated without a
                        // parent, addView also gives it the default layout params that the next
                        // lines change.
                        mParent.addView(mBorderLayout);
                        // 75 dp, converted to pixels by DensityUtil, is added to the image height
                        // to size the border.
                        int addHeight = DensityUtil.densityToPixel(getResources(),
                                75.0F);
                        mBorderLayout.getLayoutParams().height = imgHeight
                                + addHeight;
                    } catch (Exception e) {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                hideIndicator();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        // Skips building the views when the activity is already finishing after the intent data is
        // loaded.
        if (!isFinishing()) {
            initWidgets();
        }
    }
    
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // force is true, so the translucent no-title style overrides the same attributes of the
        // activity's own theme.
        theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
    }

    private void initWidgets() {
        setContentView(R.layout.banner_popup_activity_layout);

        mBannerImgView = (ImageView) findViewById(R.id.BannerImg);
        mBannerImgView.setOnClickListener(mBtnClickListener);
        
        mParent = (ViewGroup) findViewById(R.id.Parent);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and kept detached until the image arrives. Its buttons are wired
        // now so they work once it is added.
        mBorderLayout = (ViewGroup) mInflater.inflate(
                R.layout.banner_popup_border_layout, null, false);

        mBorderLayout.findViewById(R.id.CloseBtn).setOnClickListener(
                mBtnClickListener);
        mBorderLayout.findViewById(R.id.DontVisibleBtn).setOnClickListener(
                mBtnClickListener);
        // The download starts 500 ms after the views are set up, posted through this activity's
        // handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadBanner();
            }
        }, 500);
    }
    
    @Override
    public void finish() {
        // Every close path, including those in the download listener, goes through here and gets
        // the fade-out transition.
        super.finish();
        overridePendingTransition(R.anim.dummy_ani, R.anim.fade_out_ani);
    }

    private void downloadBanner() {
        // A null or empty image URL skips the download. No indicator is shown, and the popup stays
        // open with no image and without the border buttons.
        if (mBannerUrl != null && mBannerUrl.length() > 0) {
            ImageDownloadManager.ImageInfo info = new ImageDownloadManager.ImageInfo();
            info.imageURL = mBannerUrl;
            info.imageSize = 6;
            // The manager is asked not to cache or decode. The listener decodes info.localPath
            // itself, and the file is kept after decoding.
            info.caching = false;
            info.deleteAfterDecoding = false;
            info.decoding = false;
            info.listener = mImageListener;
            showIndicator();
            ImageDownloadManager.getInstance().ReqDownload(info);
        }
    }

    private void releaseCover() {
        // Recycles the bitmap already in the view, if any, before a new one is set. The view is
        // cleared first so it no longer holds the bitmap being recycled. The cast assumes the
        // drawable is a BitmapDrawable.
        if (mBannerImgView.getDrawable() != null) {
            Bitmap bm = ((BitmapDrawable) mBannerImgView.getDrawable())
                    .getBitmap();
            mBannerImgView.setImageBitmap(null);
            if (bm != null) {
                bm.recycle();
                System.gc();
            }
        }
    }

    private void loadIntentData() {
        // The banner must be passed as the ExtraIntroBanner parcelable; without it mBanner is null
        // and reading mImage throws.
        mBanner = getIntent().getParcelableExtra("ExtraIntroBanner");
        mBannerUrl = mBanner.mImage;
    }
}
