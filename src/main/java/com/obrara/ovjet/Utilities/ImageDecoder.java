/*
 * Decodes image files into bitmaps bounded by a maximum width and height, either synchronously
 * through the static decodingImage or in the background through a singleton with one worker
 * thread. reqImageDecoding and reqImageDeconding append requests to the worker's list. The worker
 * waits while the list is empty, then decodes the oldest entry and posts the outcome through the
 * Handler. Each registered ImageDecoderListener then receives a complete or fail state, along with
 * the same ImageDecodingInfo it passed in, with mResult set on success.
 */
package com.obrara.ovjet.Utilities;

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
	public static final String ID_IMAGE_DECODING_COMPLETE	= "IMAGE_DECODING_COMPLETE";
	public static final String ID_IMAGE_DECODING_FAIL		= "IMAGE_DECODING_FAIL";

	
	private List mListeners;
	/**
	 * Built when the class is first loaded, which also starts the worker. The no-argument Handler
	 * binds to the Looper of that loading thread, so the class must first be touched from a thread
	 * that has one.
	 */
	private static ImageDecoder sInstance = new ImageDecoder();
	private DecoderThread mDecodingThread;
	private Handler mHandler;

	private ImageDecoder()
	{
		mListeners = new ArrayList();
		mDecodingThread = new DecoderThread();
		mHandler = new Handler();
		
		mDecodingThread.start();
	}

	public static ImageDecoder getInstance()
	{
		return sInstance;
	}

	public void init()
	{
		
	}

	public void addListener(ImageDecoderListener listener)
	{
		// Registering the same listener twice has no effect, so it is notified once per result.
		if( !mListeners.contains(listener) )
		{
			mListeners.add(listener);
		}
	}

	public void removeListener(ImageDecoderListener listener)
	{
		mListeners.remove(listener);
	}

	private synchronized void setState(String state, ImageDecodingInfo result)
	{
		notifyObservers(state, result);
	}

	private void notifyObservers(String state, ImageDecodingInfo result)
	{
		Iterator i = mListeners.iterator();
		while (i.hasNext())
		{
			ImageDecoderListener o = (ImageDecoderListener) i.next();
			o.onDecoderState(state, result);
		}
	}
	
	
	public interface ImageDecoderListener
	{
		public void onDecoderState(String state, ImageDecodingInfo result);
	}
	
	public void reqImageDecoding(ArrayList<ImageDecodingInfo> infoList)
	{
		mDecodingThread.addImageList(infoList);
	}
	
	public void reqImageDeconding(ImageDecodingInfo info)
	{
		mDecodingThread.addImage(info);
	}
	
	public static Bitmap decodingImage(String sourcePath, int destWid, int destHei)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, options);
		Bitmap image = null;
		if( options.mCancel || options.outWidth == -1 || options.outHeight == -1)
		{
			return null;
		}
		
		float wFact = ((float)options.outWidth / (float)destWid);
		float	hFact = ((float)options.outHeight / (float)destHei);
		// The smaller of the two shrink ratios is rounded down to a power of two no larger than
		// 32, so sampling never drops below the target box. For example, a 3264 by 2448 file into
		// 800 by 800 gives ratios 4.08 and 3.06, so the factor is 3, which becomes 2.
		int		factor = (wFact < hFact)? (int)wFact : (int)hFact;
		int nSizeW = destWid;
		int nSizeH = destHei;
		
		if(factor >= 32) factor = 32;
		else if(factor >= 16) factor =  16;
		else if(factor >= 8) factor =  8;
		else if(factor >= 4) factor =  4;
		else if(factor >= 2) factor =  2;
		else factor = 1;
		
		// The output always fits the box, filling it along the side with the larger ratio, and it
		// is enlarged when needed. The example above ends at 800 by 600, and a 400 by 300 file
		// also becomes 800 by 600.
		if( wFact > hFact )
		{
			nSizeW = destWid;
			float fScale = (float)options.outHeight/options.outWidth;
			nSizeH = (int)(destWid * fScale);
		}
		else
		{
			nSizeH = destHei;
			float fScale = (float)options.outWidth/options.outHeight;
			nSizeW = (int)(destHei * fScale);
		}
	
		options.inJustDecodeBounds = false;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = factor;
		
		image =  BitmapFactory.decodeFile(sourcePath, options);
		if(image == null) return null;
		else{
			Bitmap resize = Bitmap.createScaledBitmap(image, nSizeW, nSizeH, true);
			image.recycle();
			return resize;
		}
	}
	
	private class DecoderThread extends Thread
	{
		private ArrayList<ImageDecodingInfo> mList = new ArrayList<ImageDecodingInfo>();

		public DecoderThread()
		{
		}

		public void run()
		{
			SmartLog.getInstance().v(TAG, "DecoderThread.run");
			
			while(true)
			{
				if( mList.size() == 0 )
				{
					try
					{
						// The size is checked again under the lock so that a request added after
						// the first check is not slept through. An interrupt is only logged, and
						// the loop carries on.
						synchronized(mList)
						{
							if( mList.size() == 0 )
							{
								mList.wait();
							}
						}
					}
					catch(InterruptedException e)
					{
						SmartLog.getInstance().e(TAG, e.toString());
					}
				}
				else
				{
					ImageDecodingInfo info = null;
					synchronized(mList)
					{
						info = mList.get(0);
						mList.remove(0);
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(info.mFilePath, options);
					// A file that cannot be read as an image is deleted whether or not
					// mDeleteImageAfterDecoding is set, and a fail state is sent.
					if( options.mCancel || options.outWidth == -1 || options.outHeight == -1){
						File image = new File(info.mFilePath);
						if( image.exists() )
						{
							image.delete();
						}
						notifyResult(ID_IMAGE_DECODING_FAIL, info);
						continue;
					}
					
					float wFact = ((float)options.outWidth / (float)info.mMaxWidth);
					float	hFact = ((float)options.outHeight / (float)info.mMaxHeight);
					int		factor = (wFact < hFact)? (int)wFact : (int)hFact;
					if(factor >= 32) factor = 32;
					else if(factor >= 16) factor =  16;
					else if(factor >= 8) factor =  8;
					else if(factor >= 4) factor =  4;
					else if(factor >= 2) factor =  2;
					else factor = 1;
					
					options.inJustDecodeBounds = false;
					options.inDither = true;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = factor;
					
					int	nDestWidth = 0;
					int	nDestHeight = 0;
					
					SmartLog.getInstance().i(TAG, "Image Sample Size : " + factor);
					
					Bitmap image =  BitmapFactory.decodeFile(info.mFilePath, options);
					
					if( image == null )
					{
						File imageFile = new File(info.mFilePath);
						if(imageFile.exists()) imageFile.delete();
						
						notifyResult(ID_IMAGE_DECODING_FAIL, info);
						continue;
					}
					else
					{
						int nSrcWidth = image.getWidth();
						int nSrcHeight = image.getHeight();
						
						// The bitmap is resized only when sampling was applied; with factor 1 the
						// decoded size is kept, so a 1500 by 1500 file with an 800 by 800 limit
						// stays 1500 by 1500.
						if( factor > 1 )
						{
							if( wFact > hFact )
							{
								nDestWidth = info.mMaxWidth;
								float fScale = (float)nDestWidth/nSrcWidth;
								nDestHeight = (int)(nSrcHeight * fScale); 
							}
							else
							{
								nDestHeight = info.mMaxHeight;
								float fScale = (float)nDestHeight/nSrcHeight;
								nDestWidth = (int)(nSrcWidth * fScale); 
							}
						}
						else
						{
							nDestWidth = nSrcWidth;
							nDestHeight = nSrcHeight;
						}
						
						Bitmap resize = Bitmap.createScaledBitmap(image, nDestWidth, nDestHeight, true);
						SmartLog.getInstance().i(TAG, "Image Size : " + nDestWidth + "x" + nDestHeight);
						
						info.mResult = resize;
						image.recycle();
						
						if(info.mDeleteImageAfterDecoding)
						{
							File imageFile = new File(info.mFilePath);
							imageFile.delete();
						}
					
						notifyResult(ID_IMAGE_DECODING_COMPLETE, info);
						continue;
					}
				}
			}
		}
		
		private void notifyResult(final String state, final ImageDecodingInfo result)
		{
			// Posting through the Handler runs setState and every listener on the Handler's thread
			// rather than on the worker.
			mHandler.post(new Runnable(){
				public void run()
				{
					setState(state, result);
				}
			});
		
		}
		
		public void addImageList(ArrayList<ImageDecodingInfo> infoList)
		{
			synchronized(mList)
			{
				int count = infoList.size();
				for (int i = 0; i < count; i++)
				{
					mList.add(infoList.get(i));
				}
				// Wakes the worker once, after the whole batch has been appended.
				mList.notify();
			}
		}

		public void addImage(ImageDecodingInfo info)
		{
			synchronized(mList)
			{
				mList.add(info);
				mList.notify();
			}
		}
		
	}
	
	public static class ImageDecodingInfo
	{
		public	ImageDecodingInfo()
		{
			mDeleteImageAfterDecoding = false;
		}
		
		/**
		 * The decoder never reads mOwner through mParam4; they travel back to listeners unchanged.
		 */
		public Object mOwner;
		public Class mClassName;
		public String mParam1;
		public int mParam2;
		public int mParam3;
		public Object mParam4;
		
		public String mFilePath;
		public int mMaxWidth;
		public int mMaxHeight;
		
		/**
		 * When true, the source file is deleted after a successful decode; a failed decode deletes
		 * it regardless.
		 */
		public boolean mDeleteImageAfterDecoding;
		
		public Bitmap mResult;
	}
}
