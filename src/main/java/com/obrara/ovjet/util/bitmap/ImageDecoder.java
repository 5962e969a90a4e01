/*
 * Decodes image files into downsampled RGB_565 bitmaps that fit inside a maximum width and height.
 * One background DecoderThread, started when the singleton is built, takes requests from a queue,
 * waits while the queue is empty, and posts each outcome through a Handler so that registered
 * listeners receive onDecoderState on the Handler's thread. The static decodingImage does the same
 * sizing synchronously and returns the bitmap directly. Files that fail to decode are deleted, and
 * successful ones too when the request asks for it.
 */
package com.obrara.ovjet.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.obrara.ovjet.log.SmartLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageDecoder {
	private static final String TAG = ImageDecoder.class.getSimpleName();
	
	/**
	 * Eager creation starts the decoder thread and builds the Handler on whichever thread first
	 * loads this class, and that thread needs a Looper for new Handler() to succeed.
	 */
	private static ImageDecoder sInstance = new ImageDecoder();
	/**
	 * Raw list of ImageDecoderListener; addListener refuses duplicates, and the list is iterated
	 * only from runnables posted by notifyResult.
	 */
	private List mListeners		= new ArrayList();
	private DecoderThread mDecodingThread	= new DecoderThread();
	private Handler mHandler			= new Handler();

	public static final String ID_IMAGE_DECODING_COMPLETE	= "IMAGE_DECODING_COMPLETE";
	public static final String ID_IMAGE_DECODING_FAIL			= "IMAGE_DECODING_FAIL";
	
	private ImageDecoder() {
		// Thread begin
		mDecodingThread.start();
	}
	
	public static ImageDecoder getInstance() {
		return sInstance;
	}
	
	public void init() {
		
	}	
	
	public void addListener(ImageDecoderListener listener) {
		if (mListeners.contains(listener) == false)
			mListeners.add(listener);
	}
	
	public void removeListener(ImageDecoderListener listener) {
		mListeners.remove(listener);
	}

	private synchronized void setState(String state, ImageDecodingInfo info) {
		notifyObservers(state, info);
	}
	
	private void notifyObservers(String state, ImageDecodingInfo info) {
		Iterator it = mListeners.iterator();

		while (it.hasNext()) {
			ImageDecoderListener listener = (ImageDecoderListener) it.next();
			listener.onDecoderState(state, info);
		}
	}	
	
	/**
	 * Both request methods only enqueue and return at once; results arrive later through the
	 * listeners.
	 */
	public void reqImageDecoding(ArrayList<ImageDecodingInfo> list) {
		mDecodingThread.addImageList(list);
	}

	public void reqImageDeconding(ImageDecodingInfo info) {
		mDecodingThread.addImage(info);
	}

	/**
	 * Returns null when the bounds pass finds no image or the full decode fails; otherwise the
	 * bitmap keeps its aspect ratio within desiredWidth x desiredHeight, and a source already
	 * inside both limits keeps its own size.
	 */
	public static Bitmap decodingImage(String imagePath, int desiredWidth, int desiredHeight) {
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if(options.mCancel || options.outWidth == -1 || options.outHeight == -1)
			return null;
		// The factor comes from the smaller axis ratio, so the tighter axis stays at least as
		// large as its target; e.g. 4000x3000 into 800x800 gives ratios 5 and 3.75, factor 3.
		if (((float) options.outWidth / (float) desiredWidth) < ((float) options.outHeight / (float) desiredHeight)) {
			options.inSampleSize = (int) ((float) options.outWidth / (float) desiredWidth);
		} else {
			options.inSampleSize = (int) ((float) options.outHeight / (float) desiredHeight);
		}
		// Rounded down to a power of two capped at 32, so 3 becomes 2 and the decode above yields
		// 2000x1500 before final scaling.
		if (32 <= options.inSampleSize)
			options.inSampleSize = 32;
		else if (16 <= options.inSampleSize)
			options.inSampleSize = 16;
		else if (8 <= options.inSampleSize)
			options.inSampleSize = 8;
		else if (4 <= options.inSampleSize)
			options.inSampleSize = 4;
		else if (2 <= options.inSampleSize)
			options.inSampleSize = 2;
		else
			options.inSampleSize = 1;

		int realWidth = desiredWidth;
		int realHeight = desiredHeight;
		if (options.outWidth <= desiredWidth && options.outHeight <= desiredHeight) {
			realWidth = options.outWidth;
			realHeight = options.outHeight;
		} else if (((float) options.outWidth / (float) desiredWidth) > ((float) options.outHeight / (float) desiredHeight)) {
			realWidth = desiredWidth;
			realHeight = (int) (realWidth * ((float) options.outHeight / (float) options.outWidth));
		} else {
			realHeight = desiredHeight;
			realWidth = (int) (realHeight * ((float) options.outWidth / (float) options.outHeight));
		}

		options.inJustDecodeBounds = false;
		options.inDither = true;
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap orgBitmap = BitmapFactory.decodeFile(imagePath, options);

		if(orgBitmap != null) {
			result = Bitmap.createScaledBitmap(orgBitmap, realWidth, realHeight, true);
			// The sampled intermediate is released once the scaled copy is made.
			orgBitmap.recycle();
		}
		return result;
	}
	
	private class DecoderThread extends Thread {
		/**
		 * Pending requests in FIFO order; items are added and removed while holding this list's
		 * monitor, which also carries the wait/notify handshake with the add methods.
		 */
		private ArrayList<ImageDecodingInfo> mList = new ArrayList<ImageDecodingInfo>();
		public DecoderThread() {
		}
		
		public void run() {
			SmartLog.getInstance().v(TAG, "DecoderThread.run");
			
			// The loop never ends; an interrupt during wait is only logged and polling resumes.
			while (true) {
				if (mList.size() == 0) {
					try {
						synchronized (mList) {
							// Re-check under the lock so a notify between the check and wait is not lost
							if (mList.size() == 0) {
								mList.wait();
							}
						}
					} catch (InterruptedException e) {
						SmartLog.getInstance().e(TAG, e.toString());						
					}
				} else {
					ImageDecodingInfo info;
					
					synchronized (mList) {
						// Reading and removing the head inside one lock keeps the add methods from
						// interleaving with it.
						info = mList.get(0);
						mList.remove(0);
					}
					
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(info.mFilePath, options);
					// When the bounds pass fails, the file is deleted if present, failure is
					// reported, and the loop moves on to the next request.
					if(options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
						File file = new File(info.mFilePath);
						if(file.exists()) {
							file.delete();
						}
						notifyResult(ID_IMAGE_DECODING_FAIL, info);
						continue;
					}
					
					// Same sampling rule as decodingImage: smaller axis ratio, then rounded down
					// to a power of two capped at 32.
					if (((float) options.outWidth / (float) info.mMaxWidth) < ((float) options.outHeight / (float) info.mMaxHeight)) {
						options.inSampleSize = (int) ((float) options.outWidth / (float) info.mMaxWidth);
					} else {
						options.inSampleSize = (int) ((float) options.outHeight / (float) info.mMaxHeight);
					}
					
					if (32 <= options.inSampleSize)
						options.inSampleSize = 32;
					else if (16 <= options.inSampleSize)
						options.inSampleSize = 16;
					else if (8 <= options.inSampleSize)
						options.inSampleSize = 8;
					else if (4 <= options.inSampleSize)
						options.inSampleSize = 4;
					else if (2 <= options.inSampleSize)
						options.inSampleSize = 2;
					else
						options.inSampleSize = 1;
					
					options.inJustDecodeBounds = false;
					options.inDither = true;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					
					SmartLog.getInstance().i(TAG, "Image Sample Size : " + options.inSampleSize);
					
					Bitmap orgBitmap = BitmapFactory.decodeFile(info.mFilePath, options);
					if(orgBitmap == null){
						File file = new File(info.mFilePath);
						if(file.exists()) file.delete();
						notifyResult(ID_IMAGE_DECODING_FAIL, info);
						continue;
					}
					
					// Unlike decodingImage, the final size is derived from the sampled bitmap's
					// actual dimensions, e.g. a 2000x1500 decode into 800x800 becomes 800x600.
					int realWidth = orgBitmap.getWidth();
					int realHeight = orgBitmap.getHeight();
					if (realWidth <= info.mMaxWidth && realHeight <= info.mMaxHeight) {
						realWidth = orgBitmap.getWidth();
						realHeight = orgBitmap.getHeight();
					} else if (((float) realWidth / (float) info.mMaxWidth) > ((float) realHeight / (float) info.mMaxHeight)) {
						realWidth = info.mMaxWidth;
						realHeight = (int) (realHeight * ((float) realWidth / (float) orgBitmap.getWidth()));
					} else {
						realHeight = info.mMaxHeight;
						realWidth = (int) (realWidth * ((float) realHeight / (float) orgBitmap.getHeight()));
					}
					
					Bitmap result = Bitmap.createScaledBitmap(orgBitmap, realWidth, realHeight, true);
					
					SmartLog.getInstance().i(TAG, "Image Size : " + realWidth + "x" + realHeight);
					
					// The scaled bitmap reaches the listeners through info.mResult.
					info.mResult = result;
					orgBitmap.recycle();
					// On success the source file is removed only when the request asks for it,
					// whereas both failure paths delete it regardless.
					if(info.mDeleteImageAfterDecoding) {
						File file = new File(info.mFilePath);
						file.delete();
					}
					notifyResult(ID_IMAGE_DECODING_COMPLETE, info);
				}
			}
		}
		
		/**
		 * Posting to mHandler moves listener callbacks off the decoder thread onto the Handler's
		 * looper thread.
		 */
		private void notifyResult(final String state, final ImageDecodingInfo info) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setState(state, info);
				}
			});
		}
		
		public void addImageList(ArrayList<ImageDecodingInfo> list) {
			synchronized (mList) {
				int i;
				int count = list.size();
				
				for(i = 0; i < count; i++)
					mList.add(list.get(i));
				
				// A single notify is enough because the decoder thread is the only one that waits
				// on mList.
				mList.notify();
			}
		}
		
		public void addImage(ImageDecodingInfo info) {
			synchronized (mList) {
				mList.add(info);
				mList.notify();
			}
		}
	}
	
	/**
	 * Request and result record; the decoder reads only the path, the size limits and the delete
	 * flag and fills mResult, while the owner, class and param fields travel unread with the same
	 * object to listeners.
	 */
	public static class ImageDecodingInfo {
		public String				mFilePath;
		public int					mMaxWidth;
		public int					mMaxHeight;
		public Object				mOwner;
		public Class				mClassName;
		public String				mParam1;
		public int					mParam2;
		public int					mParam3;
		public Object				mParam4;
		public Bitmap				mResult;
		public boolean				mDeleteImageAfterDecoding = false;
	}
	
	/**
	 * state is ID_IMAGE_DECODING_COMPLETE with info.mResult set, or ID_IMAGE_DECODING_FAIL with no
	 * result assigned by the decoder.
	 */
	public interface ImageDecoderListener {
		void onDecoderState(String state, ImageDecodingInfo info);
	}
}
