/*
 * Map marker for a BaseObject that shows a default drawable until the object's image downloads,
 * then shows a composed thumbnail. The constructor requests the image only when a URL is present.
 * The download listener draws a frame, the scaled image and an optional badge into a new bitmap,
 * stores it in mImage and asks the registered listener to redraw the map. getMarker returns mImage
 * when it exists and otherwise picks a default by object type and gender. releaseBitmap discards
 * the composed image, so the marker falls back to its default.
 */
package com.obrara.ovjet.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager.ImageDownloadManagerListener;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager.ImageInfo;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DensityUtil;

public class ObjectOverlayItem extends OverlayItem {
    
    public static String TAG = ObjectOverlayItem.class.getSimpleName();
    
    private Context mContext;
    private BaseObject mObject;
    
    private Drawable mImage;
    private Drawable mObjectDef;
    private Drawable mMaleDef;
    private Drawable mFemaleDef;
    
    private ObjectOverlayItemListener mObjectOverlayItemListener;
    
    public ObjectOverlayItem(GeoPoint point, String title, String snippet, BaseObject object, Context context,
            Drawable objectDef, Drawable maleDef, Drawable femaleDef) {
        super(point, title, snippet);
        
        mContext = context;
        mObject = object;
        mObjectDef = objectDef;
        mMaleDef = maleDef;
        mFemaleDef = femaleDef;
        
        // With a null or empty URL nothing is requested, and the marker keeps its default drawable
        // for its whole life.
        if (object.getImageUrl() != null && object.getImageUrl().length() != 0) {
            ImageInfo info = new ImageInfo();
            info.imageSize = 2;
            info.imageURL = object.getImageUrl();
            info.deleteAfterDecoding = false;
            // The requested decode size is 60 dp square, converted to pixels for the current
            // screen density.
            info.width = DensityUtil.densityToPixel(mContext.getResources(), 60);
            info.height = DensityUtil.densityToPixel(mContext.getResources(), 60);
            info.caching = true;
            info.decoding = true;
            info.listener = mImageListener;
            ImageDownloadManager.getInstance().ReqDownload(info);
        }
    }
    
    /**
     * Replaces the defaults that getMarker returns while no composed image exists.
     */
    public void addDefaultMarkerDrawable(Drawable objectDef, Drawable maleDef, Drawable femaleDef) {
        mObjectDef = objectDef;
        mMaleDef = maleDef;
        mFemaleDef = femaleDef;
    }
    
    private ImageDownloadManagerListener mImageListener = new ImageDownloadManagerListener() {
        @Override
        public void onImageDownloadComplete(String status, ImageInfo info) {
            // Any other status is ignored, so a failed download leaves the default marker in
            // place.
            if (status == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
                createDrawableImage(info.bitmap);
            }
        }
    };
    
    /**
     * If the download finishes before a listener is set, the composed image is still stored but
     * the map is not asked to redraw.
     */
    public void setObjectOverlayItemListener(ObjectOverlayItemListener listener) {
        mObjectOverlayItemListener = listener;
    }
    
    public void releaseBitmap() {
        if (mImage != null) {
            // The cast relies on mImage being the BitmapDrawable built in createDrawableImage;
            // mImage is cleared before recycling, so getMarker returns a default instead of the
            // recycled bitmap.
            Bitmap bitmap = ((BitmapDrawable)mImage).getBitmap();
            mImage = null;
            bitmap.recycle();
        }
    }
    
    /**
     * Composes onto a canvas of 53.3 by 61 dp, the final marker size.
     */
    private void createDrawableImage(Bitmap bitmap) {
        int imageSizeWidth = DensityUtil.densityToPixel(mContext.getResources(), 53.3f);
        int imageSizeHeight = DensityUtil.densityToPixel(mContext.getResources(), 61);
        
        SmartLog.getInstance().i(TAG, "Create Image");
        
        try {
            // ARGB_4444 uses 16 bits per pixel, half the memory of ARGB_8888, with lower color
            // depth.
            Bitmap canvasBitmap = Bitmap.createBitmap(imageSizeWidth, imageSizeHeight, Config.ARGB_4444);
            
            Canvas canvas = new Canvas(canvasBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            
            Drawable frame = null;
            Drawable badge = null;
            
            // A null badge uses frame02. A tagin object uses the owner frame with no badge icon.
            // Otherwise "ceo" and "coupon" each get their own frame and icon, and any other badge
            // text uses frame02 alone.
            if (mObject.getBadge() != null) {
                if (mObject.isTagin() == false) {
                    if (mObject.getBadge().equals("ceo")) {
                        frame = mContext.getResources().getDrawable(R.drawable.mapview_owner);
                        badge = mContext.getResources().getDrawable(R.drawable.icon_ceo);
                    } else if (mObject.getBadge().equals("coupon")) {
                        frame = mContext.getResources().getDrawable(R.drawable.mapview_coupon);
                        badge = mContext.getResources().getDrawable(R.drawable.icon_coupon);
                    } else {
                        frame = mContext.getResources().getDrawable(R.drawable.ar_image_frame02);
                    }
                } else {
                    frame = mContext.getResources().getDrawable(R.drawable.mapview_owner);
                }
            } else {
                frame = mContext.getResources().getDrawable(R.drawable.ar_image_frame02);
            }
            
            // The frame is drawn at its intrinsic size from the top-left corner and is not scaled
            // to fit the canvas.
            int intrinsicWidth = frame.getIntrinsicWidth();
            int intrinsicHeight = frame.getIntrinsicHeight();
            frame.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            frame.draw(canvas);
            
            // The whole downloaded bitmap is scaled into a 45.3 dp square placed 4 dp from the
            // left and 3.3 dp from the top, inside the frame.
            int imageLeft = DensityUtil.densityToPixel(mContext.getResources(), 4);
            int imageTop = DensityUtil.densityToPixel(mContext.getResources(), 3.3f);
            int imageRight = imageLeft + DensityUtil.densityToPixel(mContext.getResources(), 45.3f);
            int imageBottom = imageTop + DensityUtil.densityToPixel(mContext.getResources(), 45.3f);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(imageLeft,
                    imageTop, imageRight, imageBottom), paint);
            
            if (badge != null) {
                // The badge is aligned with the image's top edge, and its right edge sits 2.7 dp
                // inside the image's right edge, because badgeLeft equals imageRight minus the
                // offset minus the badge width.
                int badgeOffset = DensityUtil.densityToPixel(mContext.getResources(), 2.7f);
                int badgeLeft = imageRight - badgeOffset - badge.getIntrinsicWidth();
                int badgeTop = imageTop;
                badge.setBounds(badgeLeft, badgeTop, badgeLeft + badge.getIntrinsicWidth(), badgeTop
                        + badge.getIntrinsicHeight());
                badge.draw(canvas);
            }
            
            mImage = new BitmapDrawable(canvasBitmap);
            // Centers the marker horizontally and puts its bottom edge on the point; for an 80 by
            // 92 pixel canvas the bounds are (-40, -92, 40, 0).
            mImage.setBounds(-(imageSizeWidth / 2), -imageSizeHeight, imageSizeWidth / 2, 0);
            
            if (mObjectOverlayItemListener != null) {
                mObjectOverlayItemListener.onInvalidateMap();
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }
    
    @Override
    public Drawable getMarker(int stateBitset) {
        // With no composed image, objects that are not an object, promotion or tagin get the male
        // or female default, and all others get the object default.
        if (mImage == null && mObject != null) {
            if (mObject.isObject() == false && mObject.isPromotion() == false && mObject.isTagin() == false) {
                if (mObject.isMale()) {
                    return mMaleDef;
                } else {
                    return mFemaleDef;
                }
            }
            return mObjectDef;
        }
        return mImage;
    }
    
    @Override
    public String getSnippet() {
        return super.getSnippet();
    }
    
    public BaseObject getObject() {
        return mObject;
    }
    
    public interface ObjectOverlayItemListener {
        public void onInvalidateMap();
    }
}
