/*
 * Shared static helpers for the picker. Sort and view modes are kept in static fields and saved to
 * a private SharedPreferences file. Comparators order list entries and files. Image helpers decode
 * downscaled bitmaps, rotate them by EXIF orientation and cache thumbnails. Thumbnails flow from
 * getThumbnailByFilePath into saveThumbnailToCache, keyed by the MD5 hex of the source path, and
 * loadThumbnailFromCache reads the same key back. initAvailableMimeType must run before
 * getMimeType, because the map is null until then.
 */
package com.drarenor.mediatree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Common {

	private static final String TAG = "MediaPicker-Common";
	
	public static final String SD_CARD_DIR = "/mnt/sdcard";
	public static final String SD_CARD_EXT_DIR = "/mnt/sdcard-ext";
	public static final String ROOT_DIR = "/mnt";
	
	public static final int NAMESORT = 300;
	public static final int TIMESORT = 301;
	
	public static final int VIEW_MODE_GRID = 501;
	public static final int VIEW_MODE_LIST = 502;
	
	/**
	 * Cached sort mode. The no-argument getter returns this value, which reflects the stored
	 * preference only after getSortMode(ctx) or setSortMode has run in this process.
	 */
	private static int mSortMode = NAMESORT;
	
	private static int mViewMode = VIEW_MODE_GRID;
	
	private static boolean mIsTop = false;
	
	private static final String SETTINGS = "media_picker_settings";
	private static final String SORTMODE = "media_picker_sort_mode";
	private static final String VIEWMODE = "media_picker_view_mode";
	private static final String THUMB_CACHE_DIR = "mediapickercache";
	/**
	 * Maps a lower-cased extension, with its leading dot, to a MIME type; null until
	 * initAvailableMimeType runs.
	 */
	private static Map<String, String> mAvailableMimeTypes;
	
	
	public static boolean isOnTop() {
		return mIsTop;
	}
	
	public static void setTop(boolean isTop) {
		mIsTop = isTop;
	}
	
	
	
	public static int getSortMode() {
		return mSortMode;
	}
	
	public static int getSortMode(Context ctx) {
		// Mode 0 is Context.MODE_PRIVATE. A missing key falls back to NAMESORT, and the result
		// also refreshes the cached field.
		SharedPreferences setting = ctx.getSharedPreferences(SETTINGS, 0);
		mSortMode = setting.getInt(SORTMODE, NAMESORT);
		return mSortMode;
	}
	
	public static void setSortMode(Context ctx, int sortMode) {
		mSortMode = sortMode;
		
		//Save settings to shared preference
		SharedPreferences setting = ctx.getSharedPreferences(SETTINGS, 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(SORTMODE, sortMode);
		// commit writes synchronously, so the value is stored by the time this returns.
		editor.commit();
	}
	
	public static int getViewMode() {
		return mViewMode;
	}
	
	public static int getViewMode(Context ctx) {
		SharedPreferences setting = ctx.getSharedPreferences(SETTINGS, 0);
		// Falls back to VIEW_MODE_GRID when nothing has been stored, and refreshes the cached
		// field.
		mViewMode = setting.getInt(VIEWMODE, VIEW_MODE_GRID);
		return mViewMode;
	}
	
	public static void setViewMode(Context ctx, int viewMode) {
		mViewMode = viewMode;
		
		//Save viewmode to shared preference
		SharedPreferences setting = ctx.getSharedPreferences(SETTINGS, 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(VIEWMODE, viewMode);
		editor.commit();
	}
	
	
	/**
	 * Name sort helper
	 */
	public static Comparator<IconifiedText> NameSort = new Comparator<IconifiedText>() {
		public int compare(IconifiedText object1, IconifiedText object2) {
			if(object1 == null || object2 == null)
    			throw new IllegalArgumentException();
    		// Both texts are lower-cased before the locale collator compares them, so letter case
    		// never decides the order; null entries throw instead of being sorted.
    		Collator aCollator = Collator.getInstance();
	    	return aCollator.compare(object1.getText().toLowerCase(), object2.getText().toLowerCase());
		}
	};
	
	public static Comparator<IconifiedText> TimeSort = new Comparator<IconifiedText>() {
		public int compare(IconifiedText object1, IconifiedText object2) {
			if(object1 == null || object2 == null)
    			throw new IllegalArgumentException();
    		// The larger time sorts first, giving newest-first order; equal times compare as 0.
    		return (object1.getTime() > object2.getTime() ? -1 : (object1.getTime() == object2.getTime() ? 0 : 1));
		}
	};
	
	public static Comparator<File> FileTimeSort = new Comparator<File>() {
		public int compare(File object1, File object2) {
			if(object1 == null || object2 == null)
    			throw new IllegalArgumentException();
    		// Same newest-first order, applied to File.lastModified.
    		return (object1.lastModified() > object2.lastModified() ? -1 : (object1.lastModified() == object2.lastModified() ? 0 : 1));
		}
	};
	
	//////////Utility code for create thumbnails dynamically
	private static int IMAGE_MAX_SIZE = 512;
	/**
	 * Target box for getThumbnailByFilePath; the power-of-two sample size chosen there keeps the
	 * decoded thumbnail within these bounds.
	 */
	public static int thumbnailWidth = 160;
	public static int thumbnailHeight = 160;
	
	/**
	* Decode a downscaled bitmap and rotate it by its EXIF orientation.
	*/
	public static Bitmap decodeFile(File f) {
        Bitmap b = null;
    
        try {
        	//Decode image size
        	BitmapFactory.Options o = new BitmapFactory.Options();
        	// Bounds-only pass: fills outWidth and outHeight without allocating pixels. The stream
        	// is reopened afterwards because this pass consumes it.
        	o.inJustDecodeBounds = true;
        	
        	FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            
            int scale = 1;
            // The scale is 2 raised to the rounded number of halvings that bring the longer side
            // to 512. For 2048x1536: 512/2048 = 0.25, log(0.25)/log(0.5) = 2, so scale = 4 and the
            // decode is about 512x384. Because of rounding, a 700-pixel side keeps scale 1 and
            // stays above 512.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) 
            	scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
            			(double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
			e.printStackTrace();
		}
  
        // Orientation is read from the file separately. Rotation runs only when a bitmap was
        // decoded and EXIF asks for 90, 180 or 270 degrees, and createBitmap then returns a new,
        // filtered, rotated bitmap.
        int degree = getExifOrientation(f.getAbsolutePath());
        if (degree != 0 && b != null) {
        	Matrix mat = new Matrix();
        	mat.postRotate(degree);
        	b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
        }
        
        return b;
    }
	
	
	/**
	 * Create Mime type map
	 */
	public static void initAvailableMimeType() {
		// Each call replaces the map with a fresh one holding these five extensions.
		mAvailableMimeTypes = new HashMap<String, String>();
		mAvailableMimeTypes.put(".png", "image/png");
		mAvailableMimeTypes.put(".gif", "image/gif");
		mAvailableMimeTypes.put(".jpg", "image/jpg");
		mAvailableMimeTypes.put(".jpeg", "image/jpeg");
		mAvailableMimeTypes.put(".bmp", "image/bmp");
	}
	
	
	/**
	 * Return Mime type of specified file
	 * @param filePath
	 * @return image/png, image/gif, image/jpg, image/jpeg or image/bmp
	 */
	public static String getMimeType(String filePath) {
		if(filePath == null)
			return null;
		
		//Get extension
		String extension = "";
		// Only the text from the last dot on counts, lower-cased: photo.JPG maps to image/jpg. A
		// path with no dot looks up the empty string, which is not in the map, so it yields null.
		int dotPosition = filePath.lastIndexOf(".");
		if (dotPosition != -1)
			extension = filePath.substring(dotPosition).toLowerCase();

		return mAvailableMimeTypes.get(extension);
	}
	
	
	/**
	 * Check specified file is available image file.
	 * By judging extension.
	 * If allow another extension, add in here.
	 * @param filePath
	 * @return true when allowed extension, false else
	 */
	public static boolean isImageFile(String filePath) {
		if(filePath == null)
			return false;
		
		// The suffix is matched without a dot, so any path whose lower-cased text ends in one of
		// these letters passes, e.g. both a.PNG and apng.
		if(filePath.toLowerCase().endsWith("png") 
				|| filePath.toLowerCase().endsWith("bmp")
				|| filePath.toLowerCase().endsWith("gif")
				|| filePath.toLowerCase().endsWith("jpg")
				|| filePath.toLowerCase().endsWith("jpeg"))
			return true;
		
		return false;
	}
	
	
	/**
	 * Get Bitmap thumbnail by designated image path.
	 * Even though creating thumbnail from bitmap factory, some device rotate bitmap.
	 * @param content
	 * @param imagePath
	 * @return A thumbnail of target image
	 */
	public static Bitmap getThumbnailByFilePath(Context content, String imagePath) {
		Bitmap ret = null;  
		boolean hasThumbnail = false;;
		Cursor cursor = null;
		
		try {
			//Look up the image in MediaStore
			String selection = "_data LIKE ?";
			// The path is wrapped in % wildcards, so any MediaStore row whose _data contains it
			// matches.
			String[] selectionArgs = new String[] { "%" + imagePath + "%" };
			String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };
			cursor = content.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst(); 
				cursor.getLong(0);
			}
		} catch (UnsupportedOperationException e) {
    		e.printStackTrace();
		} finally {
	        // The cursor is closed in every case, including when the query throws.
	        if (cursor != null) {
	            cursor.close();
	        }
		}

		if(!hasThumbnail) {
			//Decode a downsampled bitmap from the file
			BitmapFactory.Options opts = new BitmapFactory.Options();           
			try {
				opts.inJustDecodeBounds = true;

	           //if original size is set, hold original size
	            opts.outWidth = 0;
	            opts.outHeight = 0;
	            
	            opts.inSampleSize = 1;
	        
	        	// With inJustDecodeBounds set, this call only fills outWidth and outHeight. They
	        	// stay 0 when the file cannot be decoded, which skips the pixel decode and leaves
	        	// ret null.
	        	BitmapFactory.decodeFile(imagePath, opts);
	        	
	        	if (opts.outWidth > 0 && opts.outHeight > 0) {
	        		// Ceiling division counts how many thumbnail sides fit: a 1000x800 image gives
	        		// (1000+159)/160 = 7 and (800+159)/160 = 6, so sample is 7.
	        		int widthSample = (opts.outWidth + thumbnailWidth - 1) / thumbnailWidth;
	        		int heightSample = (opts.outHeight + thumbnailHeight - 1) / thumbnailHeight;
	   
	        		int sample = Math.max(widthSample, heightSample);
	        		sample = Math.max(sample, 1);
	   
	        		opts.inSampleSize = 1;
	        		
	   				if (sample > 1) {
	           
	   					// Shifting sample right until it reaches zero doubles inSampleSize once
	   					// per bit, which gives the power of two above sample. For 7, sample goes
	   					// 3, 1, 0 while inSampleSize goes 2, 4, 8, so the 1000x800 image decodes
	   					// to about 125x100. A sample of exactly 8 would give 16.
	   					while (sample > 0) {
	           				sample = (sample >> 1);
	              			opts.inSampleSize = (opts.inSampleSize << 1);
	   					}
	        		}
	   
	        		opts.inJustDecodeBounds = false;
	        		// inPurgeable lets the system reclaim the pixel memory, and the 16 KB buffer
	        		// becomes the decoder's scratch storage.
	        		opts.inPurgeable = true;

	           		byte[] temp = new byte[16 * 1024];
	           		opts.inTempStorage = temp;

	           		ret = BitmapFactory.decodeFile(imagePath, opts);
	    		}
	   
	    	} catch(Exception e) {
	    		//skip files that fail to decode
	    		return ret;
	    	} catch(OutOfMemoryError outMemory) { 
	    		// Running out of memory returns null without rotating or caching.
	    		Log.e(TAG, "Thumbnail load from Bitmap Factory, out of memory");  
	    		ret = null;
	    		return ret;
	    	}
		}
		
		//Rotate by EXIF orientation
		int degree = getExifOrientation(imagePath);
		if (degree != 0) {
			Bitmap rotOne = null;
			try {
				Matrix mat = new Matrix();
				mat.postRotate(degree);
				rotOne = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), mat, true);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block frees the unrotated bitmap and swaps in the rotated one. If
				// createBitmap threw, ret becomes null and nothing is cached.
				if(ret != null)
					ret.recycle();
				ret = rotOne;
				rotOne = null;
			}
        }	
		
		//Save capture thumbs for later usage.
		if(ret != null) {
			// The cache key is the full image path, the same key loadThumbnailFromCache uses.
			saveThumbnailToCache(content, imagePath, ret);
			Log.i(TAG, "Image size : " +  ret.getWidth() + "x" + ret.getHeight());
			
		}
		return ret;
	}
	
	
	/**
	 * Save specified bitmap file to cache directory.
	 * @param ctx
	 * @param fileName
	 * @param image
	 */
	public static void saveThumbnailToCache(Context ctx, String fileName, Bitmap image){
		if(image != null) {
			// getFileStreamPath resolves inside the app's private files directory; the directory
			// is created on first use.
			File thumbDir = ctx.getFileStreamPath(THUMB_CACHE_DIR);
			if(!thumbDir.exists())
			{
				thumbDir.mkdir();
			}
			
			// Logs the current cache file count and total size.
			getCacheSize(ctx);
			
			//Cache file is named by the MD5 hash of the source path
			String md5String = getMD5HashString(fileName);
			String saveName = thumbDir.getAbsolutePath() + "/cache_" + md5String;
			try{
				FileOutputStream fos = new FileOutputStream(saveName);
				// Writes JPEG at quality 80 to cache_ followed by the MD5 of the path. An earlier
				// entry for the same path is overwritten, and write failures are swallowed.
				image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
			} catch(Exception e) {
				
			}
		}
	}
	
	
	/**
	 * Load cached thumbnail bitmap.
	 * @param ctx
	 * @param fileName
	 * @return bitmap in cache.
	 */
	public static Bitmap loadThumbnailFromCache(Context ctx, String fileName) {
		Bitmap ret = null;
		File thumbDir = ctx.getFileStreamPath(THUMB_CACHE_DIR);
		if(!thumbDir.exists())
		{
			thumbDir.mkdir();
		}
		
		String md5String = getMD5HashString(fileName);
		String readName = thumbDir.getAbsolutePath() + "/cache_" + md5String;
		
		File target = new File(readName);
		// A path that was never cached returns null, so a miss can be told apart from a hit.
		if(!target.exists())
			return null;
		
		ret = BitmapFactory.decodeFile(readName);
		return ret;
	}
	
	
	/**
	 * Return cache size
	 * @param ctx
	 * @return Total thumbnail file size (Byte)
	 */
	public static long getCacheSize(Context ctx) {
		long total = 0;
		File thumbDir = ctx.getFileStreamPath(THUMB_CACHE_DIR);
		if(thumbDir.exists()) {
			File[] cacheFiles = thumbDir.listFiles();
			int size = cacheFiles.length - 1;
			int i = size;
			while(i >= 0) {
				// Only files whose path contains cache_ are counted, so other files in the
				// directory are ignored.
				if(cacheFiles[i].getAbsolutePath().contains("cache_")) {
					total += cacheFiles[i].length();
				}
				i--;
			}
			
			Log.i(TAG, "Cache file count : " + size + " Total cache size : " + total);
		}
		return total;
	}
	
	
	/**
	 * Delete all cache from cache directory
	 * @param ctx
	 */
	public static void clearThumbnailCache(Context ctx) {
		File thumbDir = ctx.getFileStreamPath(THUMB_CACHE_DIR);
		if(thumbDir.exists()) {
			File[] cacheFiles = thumbDir.listFiles();
			int i = cacheFiles.length - 1;
			while(i >= 0) {
				// Only cache_ entries are deleted; the directory itself stays.
				if(cacheFiles[i].getAbsolutePath().contains("cache_")) {
					cacheFiles[i].delete();
				}
				i--;
			}
		}
	}
	
	
	/**
	 * Generate md5 hash string from input string
	 * @param fileName
	 * @return string
	 */
	public static String getMD5HashString(String fileName) {
		String output = "";
		try { 
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The digest covers the string's bytes. Each byte is masked to 0..255 and written as
			// two hex digits, with single digits padded by 0 (0x0a becomes 0a), so a successful
			// call returns 32 lowercase characters.
			md.update(new String(fileName.getBytes(), "UTF-8").getBytes()); 
			byte[] messageDigest = md.digest();
			
			StringBuffer hexString = new StringBuffer();
			for(int i = 0; i < messageDigest.length; i++) {
				String textPart = Integer.toHexString(0xFF & messageDigest[i]);
				if(textPart.length() == 1)
					textPart = "0" + textPart;
				hexString.append(textPart);
			}
			return hexString.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	
	
	/**
	 * get rotation degree from exif orientation
	 */
    private static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
        	Log.e(TAG, "cannot read exif", ex);
        }
        
        if (exif != null) {
        	// -1 marks a missing tag. Flips, transposes and the normal orientation fall through
        	// the switch and leave the degree at 0.
        	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        	if (orientation != -1) {
        		// We only recognize a subset of orientation tag values.
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    	degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
        	}
        }
        return degree;
    }
	
}
