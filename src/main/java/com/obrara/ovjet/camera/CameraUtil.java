/*
 * Configures an android.hardware.Camera for preview and capture and keeps the result in static
 * fields shared by all callers. setCameraParameter sets the flash, picks a picture size matching
 * the wanted image ratio through getPictureSizeIndex, and picks the preview size closest to the
 * screen ratio. It applies everything in one setParameters call. It also records screen and
 * preview sizes and clears the cached framing rectangle, so getFramingRectInPreview must run after
 * it and is recomputed once per configuration.
 */
package com.obrara.ovjet.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrara.ovjet.log.SmartLog;

import java.util.Iterator;
import java.util.List;

public class CameraUtil {
    private static String TAG =CameraUtil.class.getSimpleName();
    
    /**
     * Preview size last chosen by setCameraParameter; it stays 0 until a preview size list has
     * been found.
     */
    private static int cameraPreviewWidth = 0;
    private static int cameraPreviewHeight = 0;
    /**
     * -1 marks that the preview format has not been read yet; it is read from the camera only
     * once.
     */
    private static int previewFormat = -1;
    private static String previewFormatString = "";
    /**
     * Cached result of getFramingRectInPreview; null means it must be recomputed.
     */
    private static Rect framingRectInPreview = null;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Returns the index of the largest size whose width-to-height ratio lies within 0.001 of the
     * wanted ratio and whose capped side fits the limit, or -1 if none does. Without
     * useScreenWidth the height is capped and the tallest size wins; with it, the width is. For
     * ratio 4/3 and a height limit of 800, 1600x1200 fails the cap and 1024x768 beats 640x480.
     */
    private static int getPictureSizeIndex(List<Camera.Size> sizeList, float screenRatio, boolean useScreenWidth, int cameraLimitMegaPixel) {
        
        Camera.Size size;
        float heightWidthRatio;
        
        int resultIndex = -1;
        
        int width = 0;
        int height = 0;
        
        int index = 0;
        
        final Iterator<Camera.Size> i = sizeList.iterator();
        while (i.hasNext()) {
            size = i.next();
            heightWidthRatio = Math.abs(screenRatio - (float) size.width / size.height);
            SmartLog.getInstance().i(TAG, "Supported image size : " + size.width + " " + size.height);
            
            if( !useScreenWidth ) {
                // A strict less-than keeps the first of several sizes with equal height.
                if (heightWidthRatio < 0.001f && size.height <= cameraLimitMegaPixel && height < size.height) {
                    width = size.width;
                    height = size.height;
                    resultIndex = index;
                }
            }else{
                if (heightWidthRatio < 0.001f && size.width <= cameraLimitMegaPixel && width < size.width) {
                    width = size.width;
                    height = size.height;
                    resultIndex = index;
                }
            }
            index++;
        }

        return resultIndex;
    }

    public static boolean setCameraParameter( DisplayMetrics display, Camera camera, boolean isTakingMode, boolean isVertical, boolean isFullScreen ) {
        
        final Camera.Parameters parameters = camera.getParameters();
        final List<Camera.Size> sizeList;
        
        // Read only on the first call; later calls keep the cached format and its string form.
        if ( previewFormat == -1 ) {
            previewFormat = parameters.getPreviewFormat();
            previewFormatString = parameters.get("preview-format");
        }

        float screenRatio,imageRatio;
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
        // Clearing the cached framing rectangle makes the next getFramingRectInPreview use the
        // sizes chosen below.
        framingRectInPreview = null;

        if( isTakingMode ) parameters.setFlashMode("auto");
        else parameters.setFlashMode("off");

        // 화면의 짧은 쪽 길이
        int screenShortSide;
        // screenShortSide ends as the smaller display dimension, so 720x1280 gives 720.
        if( display.widthPixels < display.heightPixels ) {
            screenShortSide = display.heightPixels;
            screenShortSide = display.widthPixels;
        } else {
            screenShortSide = display.widthPixels;
            screenShortSide = display.heightPixels;
        }

        // Windowed mode uses a fixed 4:3 ratio, or 3:4 when vertical, for both screen and picture.
        // Full screen keeps the picture ratio fixed but matches the preview to the display, so
        // 1280x720 gives 1.778.
        if( !isFullScreen ) {
            if( !isVertical ) {
                screenRatio = (float) 4 / 3;
                imageRatio = (float) 4 / 3;
            } else {
                screenRatio = (float) 3 / 4;
                imageRatio = (float) 3 / 4;
            }
        } else {
            if( !isVertical ) {
                imageRatio = (float) 4 / 3;
                screenRatio =  (float) display.widthPixels / display.heightPixels;
            }else{
                imageRatio = (float) 3 / 4;                
                screenRatio =  (float) display.widthPixels / display.heightPixels;
            }
            
        }

        int imageScaledIndex = -1;
        int imageWidth = 0;
        int imageHeight = 0;

        parameters.setPictureFormat(256);

        final List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
        int maxImageSize = 800;
        if (pictureSizeList != null) {
            // 비율이 같은 사진 크기 중 제한 이하에서 가장 큰 것을 찾는다.
            imageScaledIndex = getPictureSizeIndex(pictureSizeList, imageRatio, isVertical, maxImageSize);
            // 없으면 더 큰 제한으로 다시 찾는다.
            if (imageScaledIndex == -1) {
                imageScaledIndex = getPictureSizeIndex(pictureSizeList, imageRatio, isVertical, 1280);
            }
            // If neither limit matches, the camera's own picture size stays and imageWidth and
            // imageHeight remain 0.
            if (imageScaledIndex != -1) {
                imageWidth = pictureSizeList.get(imageScaledIndex).width;
                imageHeight = pictureSizeList.get(imageScaledIndex).height;
                parameters.setPictureSize(imageWidth, imageHeight);
            }

            SmartLog.getInstance().i(TAG, "Selected picture size : " + imageWidth + " " + imageHeight);
        }

        boolean cameraParameterChanged = true;

        sizeList = parameters.getSupportedPreviewSizes();
        if (sizeList != null) {

            final Iterator<Camera.Size> i = sizeList.iterator();
            while (i.hasNext()) {

                final Camera.Size size = i.next();
                SmartLog.getInstance().i(TAG, "Supported preview size : " + size.width + " " + size.height);
                
            }

            // The picture size seeds the preview size and is kept only when no listed preview size
            // passes the loop below.
            int maxScreenWidth = imageWidth;
            int maxScreenHeight = imageHeight;
            float heightWidthRatio;
            // A starting gap of 100 lets the first listed size win at once. A later size replaces
            // it only if it is strictly closer in ratio, or equally close with a height equal to
            // the screen's short side. For ratio 1.778 and short side 720, 1280x720 is kept over a
            // later 1920x1080.
            float screenGap = 100;

            // One device model in vertical mode skips the search and gets a fixed 240x320 preview.
            if( android.os.Build.MODEL.equalsIgnoreCase("IM-A740S") && isVertical ) {
                maxScreenWidth = 240;
                maxScreenHeight = 320;
            }else{
                for (int j = 0; j < sizeList.size(); j++) {
                    Camera.Size previewSize = sizeList.get(j);
                    heightWidthRatio = Math.abs(screenRatio - (float) previewSize.width / previewSize.height);
                    if ((heightWidthRatio < screenGap) || (heightWidthRatio == screenGap && previewSize.height == screenShortSide)) {
                        maxScreenWidth = previewSize.width;
                        maxScreenHeight = previewSize.height;
                        screenGap = heightWidthRatio;
                    }
                }
            }

            parameters.setPreviewSize(maxScreenWidth, maxScreenHeight);
            // Stored for the getters and for scaling the framing rectangle.
            cameraPreviewWidth = maxScreenWidth;
            cameraPreviewHeight = maxScreenHeight;
            SmartLog.getInstance().i(TAG, "Selected preview size : " + cameraPreviewWidth + " " + cameraPreviewHeight);
            cameraParameterChanged = true;

            // Flash, picture format and picture size take effect only with this call. It runs only
            // when preview sizes are listed; otherwise nothing is applied and false is returned.
            camera.setParameters(parameters);
            cameraParameterChanged = true;

        } else {
            // Preview size not found!
            cameraParameterChanged = false;

        }
            

        return cameraParameterChanged;
    }


    public static int getCameraPreviewWidth(){
        return cameraPreviewWidth;
    }
    public static int getCameraPreviewHeight(){
        return cameraPreviewHeight;
    }

    /**
     * Needs setCameraParameter to have set the screen and preview sizes; the result is cached
     * until the next configuration.
     */
    public static Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect;
            // Portrait insets a quarter of the width and an eighth of the height from each edge,
            // giving half the width and three quarters of the height; landscape does the reverse.
            if( screenWidth < screenHeight ) {
                int width = screenWidth;
                int height = screenHeight;

                int leftOffset = width / 4;
                int topOffset = height / 8;
                framingRect = new Rect(leftOffset, topOffset, width - leftOffset, height - topOffset);
            }else{
                int width = screenWidth;
                int height = screenHeight;

                int leftOffset = width / 8;
                int topOffset = height / 4;
                framingRect = new Rect(leftOffset, topOffset, width - leftOffset, height - topOffset);
            }

            Point cameraResolution = new Point(cameraPreviewWidth, cameraPreviewHeight);
            Point screenResolution = new Point(screenWidth, screenHeight);
            
            Rect convertedFramingRect = new Rect(framingRect);
            // Each edge is scaled by preview size over screen size on its own axis, using integer
            // division. With screen 720x1280 and preview 1280x720, left 180 becomes 320 and top
            // 160 becomes 90.
            convertedFramingRect.left = convertedFramingRect.left * cameraResolution.x / screenResolution.x;
            convertedFramingRect.right = convertedFramingRect.right * cameraResolution.x / screenResolution.x;
            convertedFramingRect.top = convertedFramingRect.top * cameraResolution.y / screenResolution.y;
            convertedFramingRect.bottom = convertedFramingRect.bottom * cameraResolution.y / screenResolution.y;
            framingRectInPreview = convertedFramingRect;

            Log.v(TAG, "Calculated preview rect: " + framingRectInPreview);
        }
        return framingRectInPreview;
    }
}
