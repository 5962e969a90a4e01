/*
 * Static bitmap helpers for sampled thumbnail decoding, pixel conversion, rotation, and saving an
 * upright, downsized copy of a photo. saveImageTmpFile reads the JPEG EXIF orientation, uses
 * ImageDecoder.decodingImage to decode into an 800 by 800 box, turns the bitmap with rotateImage
 * and writes it as a JPEG into the app cache. Every call writes the same cache file, so a later
 * call overwrites the earlier result.
 */
package com.obrara.ovjet.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obrara.ovjet.log.SmartLog;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

public class BitmapUtil {
	private static String TMP_FILE =  "/temp_img.jpg";
	
	public static final Bitmap getThumbnailImage(String sourcePath,int destThumWid) {
		Bitmap image = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, options);
		if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
			return null;
		}
		int sampleSize = 0;
		// The longer side divided by the target gives the raw sample factor, which is then rounded
		// down to a power of two no larger than 32. The thresholds are strict, so 3264 wide into
		// 100 gives 32, which becomes 16.
		if(options.outWidth > options.outHeight) sampleSize = options.outWidth / destThumWid;
		else sampleSize = options.outHeight / destThumWid;
		
		if(sampleSize > 32) sampleSize = 32;
		else if(sampleSize > 16) sampleSize =  16;
		else if(sampleSize > 8) sampleSize =  8;
		else if(sampleSize > 4) sampleSize =  4;
		else if(sampleSize > 2) sampleSize =  2;
		else sampleSize = 1;
		
		options.inJustDecodeBounds = false;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = sampleSize;
		
		image =  BitmapFactory.decodeFile(sourcePath, options);
		
		if(image == null) return null;
		else{
		
			int nSrcWidth = image.getWidth();
			int nSrcHeight = image.getHeight();
			int nDestWidth = 0;
			int nDestHeight = 0;
			
			// Scales the decoded bitmap so its longer side equals destThumWid; in the example
			// above, the 204 by 153 decode becomes 100 by 75.
			if( nSrcWidth > nSrcHeight )
			{
				nDestWidth = destThumWid;
				nDestHeight = (int)(nSrcHeight * ((float)nDestWidth/nSrcWidth)); 
			}
			else
			{
				nDestHeight = destThumWid;
				nDestWidth = (int) (nSrcWidth * ((float)nDestHeight/nSrcHeight)); 
			}
			
			Bitmap resize = Bitmap.createScaledBitmap(image, nDestWidth, nDestHeight, true);
			image.recycle();
			
			return resize;
			
		}

	}
	
	public static final void deleteImage(String sourcePath){
		File image = new File(sourcePath);
		// The boolean result of delete is ignored, so a missing or undeletable file goes
		// unnoticed.
		image.delete();
	}
	
	/**
	 * Each of the low three 4-bit channels is repeated to fill a byte. The top nibble lands in the
	 * high half of the top byte, and the low half of that byte is forced to F, so 0xF123 becomes
	 * 0xFF112233.
	 */
	public static final int changeRGB4444ToRGB8888(short nRgb4444) {
		return (0x0F000000) |
                 ((nRgb4444 & 0xF000) << 16) |
                 ((nRgb4444 & 0x0F00) << 12) |
                 ((nRgb4444 & 0x0F00) << 8) |
                 ((nRgb4444 & 0x00F0) << 8) |
                 ((nRgb4444 & 0x00F0) << 4) |
                 ((nRgb4444 & 0x000F) << 4) |
                 (nRgb4444 & 0x000F);
    }
	
	public static String saveImageTmpFile(Context c, String abPath){

		File ori = new File(abPath);
		int    orientationValue = 0;
		int     rotateMode = 0;

		try {
			IImageMetadata metadata = Sanselan.getMetadata( ori );
			// A non-JPEG file makes this cast throw, and a missing orientation tag throws at
			// getIntValue; both land in the catch and leave the image unrotated.
			JpegImageMetadata  jMeta = ( JpegImageMetadata )metadata;
			if ( ( jMeta != null) && ( metadata instanceof org.apache.sanselan.formats.jpeg.JpegImageMetadata ) ) {
				JpegImageMetadata jpegMetadata = ( JpegImageMetadata )metadata;

				TiffField field = jpegMetadata.findEXIFValue( TiffConstants.EXIF_TAG_ORIENTATION );
				orientationValue = field.getIntValue();

				// EXIF orientations 6, 8 and 3 map to turns of 90, -90 and 180 degrees; any other
				// value, mirrored ones included, leaves rotateMode at 0.
				switch ( orientationValue ) {
				case 6:
					rotateMode = 90;
					break;
				case 8:
					rotateMode = -90;
					break;
				case 3:
					rotateMode = 180;
					break;
				case 1:
					rotateMode = 0;
					break;
				}    	
			}
		} catch (Exception e) {
			rotateMode = 0;
		} 

		Bitmap	bFileBitMap = ImageDecoder.decodingImage(abPath, 800, 800);

		if( rotateMode != 0 )
		{
			Bitmap bFileOut = rotateImage(bFileBitMap, rotateMode);
			// The rotated bitmap is a new object, so the unrotated one is recycled here to free
			// its memory.
			bFileBitMap.recycle();
			bFileBitMap = bFileOut;
		}

		File 	cacheDir = c.getCacheDir();
		String tmpFilePath = cacheDir.getAbsolutePath() + TMP_FILE;

		File 	imageFile = new File(tmpFilePath);

		try {
			SmartLog.getInstance().i("BitmapUtil", "Save resize image. " + bFileBitMap.getWidth() + " " + bFileBitMap.getHeight());
			FileOutputStream out = new FileOutputStream(imageFile);
			try {
				bFileBitMap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			
			bFileBitMap.recycle();
			bFileBitMap = null;
			
			if( imageFile.exists() )
			{
				SmartLog.getInstance().i("BitmapUtil", "Image Size : " + imageFile.length());
			}
		} catch (Exception e) {
			SmartLog.getInstance().e("BitmapUtil", e.toString());
			if (bFileBitMap != null) bFileBitMap.recycle();
			return null;
		}

		// Returns the fixed cache path after a successful write, or null when encoding or writing
		// threw.
		return tmpFilePath;
	}
	
	public static Bitmap rotateImage(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();

		matrix.postRotate(angle);

		Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

		return rotateBitmap;
	}
}
