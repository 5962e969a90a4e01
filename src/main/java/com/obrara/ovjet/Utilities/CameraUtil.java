/*
 * Configures the camera and maps the on-screen scan box into preview coordinates for barcode
 * decoding. setCameraParameter picks a picture size near 800 by 600 and a preview size based on
 * the screen, storing the chosen preview size in static fields. getFramingRect computes a square
 * box near the screen centre, and getFramingRectInPreview scales it by preview size over screen
 * size. buildLuminanceSource crops each preview frame to that scaled box. Both rects and the
 * preview format are computed once and cached in statics, so setCameraParameter must run before
 * the first frame is decoded.
 */
package com.obrara.ovjet.Utilities;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrara.ovjet.Barcode.PlanarYUVLuminanceSource;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.camera.CameraReflect;
import com.obrara.ovjet.log.SmartLog;

import java.util.List;

public class CameraUtil {

	private static String TAG = CameraUtil.class.getSimpleName();

	private static final int MIN_FRAME_WIDTH = 160;
	private static final int MIN_FRAME_HEIGHT = 160;

	private static final int MAX_FRAME_WIDTH = 240;
	private static final int MAX_FRAME_HEIGHT = 240;

	private static int cameraPreviewWidth = 0;
	private static int cameraPreviewHeight = 0;

	private static Rect framingRect = null;
	private static Rect framingRectInPreview = null;

	private	static	int	previewFormat = -1;
	private	static	String	previewFormatString = "";


	public static boolean setCameraParameter(Activity target, Camera camera)
	{
		Camera.Parameters 	params 		= camera.getParameters();
		DisplayMetrics 		dm 			= new DisplayMetrics();
		target.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The preview format is read only on the first call and kept for buildLuminanceSource.
		if (previewFormat == -1) {
			previewFormat = params.getPreviewFormat();
			previewFormatString = params.get("preview-format");
		}

		int preview_width = 100;
		int preview_height = 100;
		
		// A screen reporting 533 or 569 in either dimension gets a fixed preview of 800 by 480 or
		// 854 by 480; any other screen requests its own size in landscape order.
		if( dm.widthPixels == 533 || dm.heightPixels == 533 )
		{
			preview_width = 800;
			preview_height = 480;
		}
		else if( dm.widthPixels == 569 || dm.heightPixels == 569 )
		{
			preview_width = 854;
			preview_height = 480;
		}
		else
		{
			if( dm.widthPixels < dm.heightPixels )
			{
				preview_width = dm.heightPixels;
				preview_height = dm.widthPixels;
			}
			else
			{
				preview_width = dm.widthPixels;
				preview_height = dm.heightPixels;
			}
		}
		
		{
			float fMinGap = 100;
			int nSelectW = 0;
			int nSelectH = 0;
			// Picture setting (800*600)
			params.setPictureFormat(PixelFormat.JPEG);
			List<Camera.Size> sList = CameraReflect.getSupportedPictureSizes(params);
			if(sList != null){
				for(Camera.Size size : sList){

					// Scores each supported size by how far its width and height ratios stray from
					// 800 and 600. For example, 640 by 480 scores 0.2 plus 0.2, which beats 1024
					// by 768 at 0.28 plus 0.28.
					float nWidthRatio = size.width/(float)800;
					float nHeightRatio = size.height/(float)600;
					float fGap = Math.abs(1 - nWidthRatio) + Math.abs(1 - nHeightRatio);
					if( fGap < fMinGap )
					{
						fMinGap = fGap;
						nSelectW = size.width;
						nSelectH = size.height;
					}
				}
				params.setPictureSize(nSelectW, nSelectH);
				SmartLog.getInstance().i(TAG, "Selected picture size : " +  nSelectW + " " + nSelectH);
			}
			else
			{
				params.setPictureSize(800, 600);
				SmartLog.getInstance().i(TAG, "Selected picture size : " + 800 + " " + 600);
			}
			
			// Preview setting
			try
			{
				cameraPreviewWidth = preview_width;
				cameraPreviewHeight = preview_height;
				
				params.setPreviewSize(preview_width, preview_height);
				// The picture size chosen above is applied only by this setParameters call or by
				// the one in the fallback path.
				camera.setParameters(params);
			}
			catch(Exception ex)
			{
				// If the screen-sized preview is rejected, the closest supported preview size is
				// chosen with the same ratio score. This is the only path that can return false,
				// and only when no supported preview list is available.
				nSelectW = 0;
				nSelectH = 0;
				fMinGap = 100;
				List<Camera.Size> pList = CameraReflect.getSupportedPreviewSizes(params);
				if(pList != null){
					for(Camera.Size size : pList){
						float	nWidthRatio = (float)size.width/(float)preview_width;
						float	nHeightRatio = (float)size.height/(float)preview_height;
						float	fGap = Math.abs(1 - nWidthRatio)+Math.abs(1 - nHeightRatio);
						if( fGap < fMinGap )
						{
							fMinGap = fGap;
							nSelectW = size.width;
							nSelectH = size.height;
						}
					}

					params.setPreviewSize(nSelectW, nSelectH);
					cameraPreviewWidth = nSelectW;
					cameraPreviewHeight = nSelectH;
					
					SmartLog.getInstance().i(TAG, "Selected preview size : " +  nSelectW + " " + nSelectH);

					camera.setParameters(params);
				}
				else
				{
					return false;
				}
			}
		}

		return true;
	}
	
	public static Rect getFramingRect() {
		if (framingRect == null) {

			// Both sides come from the screen height, so the box is square. A 480 pixel height
			// gives 240, 800 gives 400 clamped to 240, and 300 gives 150 raised to 160.
			int width = Global.getInstance().Height() * 2/ 4;
			int height = Global.getInstance().Height() * 2/ 4;
			
			if(width < MIN_FRAME_WIDTH){
				width = MIN_FRAME_WIDTH;
				height = MIN_FRAME_HEIGHT;
			}
			
			else if(width > MAX_FRAME_WIDTH){
				width = MAX_FRAME_WIDTH;
				height = MAX_FRAME_HEIGHT;
			}
			
			int leftOffset = (Global.getInstance().Width() - width) / 2;
			// Centred horizontally, and placed 10 pixels above the vertical centre.
			int topOffset = (Global.getInstance().Height() - height ) / 2 -10;	
			
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
					topOffset + height);
			Log.v(TAG, "Calculated framing rect: " + framingRect);
		}
		return framingRect;
	}
	


	public static Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			// Scales each edge by preview size over screen size; a left edge of 280 on an 800-wide
			// screen with a 1280-wide preview becomes 448. The preview sizes start at 0, so the
			// rect depends on setCameraParameter having run before the first call.
			Rect rect = new Rect(getFramingRect());
			Point cameraResolution = new Point(cameraPreviewWidth, cameraPreviewHeight);
			Point screenResolution = new Point(Global.getInstance().Width(), Global.getInstance().Height());
			rect.left = rect.left * cameraResolution.x / screenResolution.x;
			rect.right = rect.right * cameraResolution.x / screenResolution.x;
			rect.top = rect.top * cameraResolution.y / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
			framingRectInPreview = rect;
			Log.v(TAG, "Calculated preview rect: " + framingRectInPreview);
		}
		return framingRectInPreview;
	}

	public static int getCameraPreviewWidth()
	{
		return cameraPreviewWidth;
	}
	
	public static int getCameraPreviewHeight()
	{
		return cameraPreviewHeight;
	}
	
	public static PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = null;
		Rect rect = getFramingRectInPreview();
		// NV16, NV21 and a preview reporting yuv420p all get the same crop to the preview-space
		// box; any other format throws IllegalArgumentException.
		switch (previewFormat) {
		case ImageFormat.NV16:
		case ImageFormat.NV21:
			source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
					rect.top, rect.width(), rect.height());
			break;
		default:
			if ("yuv420p".equals(previewFormatString)) {
				source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
						rect.top, rect.width(), rect.height());
				break;
			}
			throw new IllegalArgumentException("Unsupported picture format: " +
					previewFormat + '/' + previewFormatString);
		}
		return source;
	}

}
