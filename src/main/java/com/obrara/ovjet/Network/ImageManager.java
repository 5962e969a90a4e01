/*
 * A singleton that queues image requests for one background thread, which is started as soon as
 * the instance is built. Each request is turned into a URL. An existing non-empty file in the
 * cache dir, named by the URL's MD5 hash, is reused; otherwise the image is downloaded. Completion
 * or error reaches registered observers through Handler posts. Init must run before the worker
 * handles any request, because the worker reads mContext; Init also chooses the dev or production
 * base URLs and creates the tmp folder. On success the observer receives the ImageInfo with
 * _localPath set to the file.
 */
package com.obrara.ovjet.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.obrara.ovjet.SettingInfoActivity;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.Base64Coder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImageManager {
	
	public static class ImageInfo {
		public int _imageType;
		public int _objID;
		public int _objType;
		public String _imageURL;
		public int _param1;
		public String _param2;
		public Object _param3;
		public String _localPath;
		public Class _class;
		
		public Object _owner;
		
		public boolean _profileImage = true;
		
		public boolean _thumbnail;
		public String _imageName;
		
		public ImageInfo() {}
		public ImageInfo(int t, int id, int ot, String url, int p1, String p2) {
			_imageType = t;
			_objID = id;
			_objType = ot;
			_imageURL = url;
			_param1 = p1;
			_param2 = p2;
		}
	}
	

	private static final String TAG = "ImageManager";
	private static final String IMAGE_THUMB_URL = "https://api.service.example/thumb/";
	private static final String IMAGE_URL = "https://api.service.example/image/";
	private static final String PROFILE_IMAGE_THUMB_URL = "https://api.service.example/profilethumb/";
	private static final String PROFILE_IMAGE_URL = "https://api.service.example/profileimage/";
	
	private static final String DEV_IMAGE_THUMB_URL = "http://dev.service.example:85/thumb/";
	private static final String DEV_IMAGE_URL = "http://dev.service.example:85/image/";
	private static final String DEV_PROFILE_IMAGE_THUMB_URL = "http://dev.service.example:85/profilethumb/";
	private static final String DEV_PROFILE_IMAGE_URL = "http://dev.service.example:85/profileimage/";
	
	
	private String mTmpPath;
	/**
	 * The handler is created while the static instance is built, so it binds to the looper of the
	 * thread that first loads this class. That thread must have a Looper, and all observer
	 * notifications run on it.
	 */
	private Handler mHandler = new Handler();
	private HashMap<Integer, Bitmap> mImageMap= null;
	private CacheData mCache = null;
	private Context mContext = null;
	private String mState;
	private Integer mParam;
	private List observers = new ArrayList();
	private DownloadProc mImageDownloadThread;
	private String mImageThumbURL;
	private String mImageURL;
	private String mProfileImageThumbURL;
	private String mProfileImageUrl;
	
	public static final String IMAGE_THUMB_PREFIX = "thumb_";
	
	/**
	 * Eager construction starts the download thread when the class loads, before Init has been
	 * called.
	 */
	private static ImageManager sInstance = new ImageManager();
	
	public static ImageManager getInstance() {
		return sInstance;
	}

	private ImageManager() {
		mImageDownloadThread = new DownloadProc();
		mImageDownloadThread.start();
	}

	public void Init(Context ctx) {
		mContext = ctx;
		mCache = new CacheData(ctx);
		mImageMap = new HashMap<Integer, Bitmap>();
		
		if (SettingInfoActivity.getDevServerMode(ctx)) {
			mImageThumbURL = DEV_IMAGE_THUMB_URL;
			mImageURL = DEV_IMAGE_URL;
			mProfileImageThumbURL = DEV_PROFILE_IMAGE_THUMB_URL;
			mProfileImageUrl = DEV_PROFILE_IMAGE_URL;
		} else {
			mImageThumbURL = IMAGE_THUMB_URL;
			mImageURL = IMAGE_URL;
			mProfileImageThumbURL = PROFILE_IMAGE_THUMB_URL;
			mProfileImageUrl = PROFILE_IMAGE_URL;
		}
		
		// The tmp folder sits under the app's private files dir. Downloads themselves go to the
		// cache dir instead.
		createTmpFolder();
	}
	
	private void createTmpFolder() {
		File tmpFolder = mContext.getFileStreamPath("tmp");
		
		if (!tmpFolder.exists()) {
			tmpFolder.mkdir();
		}
		
		String path = tmpFolder.getAbsolutePath();
		
		mTmpPath = path;
	}
	
	public String getTmpFolderPath() {
		return mTmpPath;
	}
	
	public void addObserver(iImageManagerObserver o) {
		observers.add(o);
	}
	
	public void removeObserver(iImageManagerObserver o) {
		observers.remove(o);
		
	}
	
	/**
	 * Observers must not add or remove observers from inside update, since the ArrayList iterator
	 * would then throw ConcurrentModificationException.
	 */
	private void notifyObservers(ImageInfo info) {
		iImageManagerObserver o;
		Iterator i = observers.iterator();
		while(i.hasNext()) {
			 o = (iImageManagerObserver) i.next();
			o.update(mState, info);
		}
	}
	
	public static final String STATE_IMAGE_DOWNLOAD_COMPLETE = "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE";
	public static final String STATE_IMAGE_DOWNLOAD_ERROR = "IMAGE_MANAGER_IMAGE_DOWNLOAD_ERROR";
	public String getState() { return mState; }
	public Integer getParam() { return mParam; }
	/**
	 * mState is set before observers run, so getState called inside update returns the state being
	 * reported.
	 */
	private synchronized void setState(String state, ImageInfo info) { 
		mState = state; 
		notifyObservers(info);
	}
	

	/**
	 * Returns the text after the last slash, for example "a/b/c.png" gives "c.png". There is no
	 * name when the URL has no slash or only a leading one; a trailing slash yields an empty
	 * string.
	 */
	private String GetNameFromURL(String url) {
		String name = null;
		
		Integer len = url.length();
		Integer pos = url.lastIndexOf('/');
        
        if(pos > 0 && pos < len) {
        	name = url.substring(pos + 1);
        }
        
        return name;
	}
	
	
	private class DownloadProc extends Thread {
		/**
		 * Serves both as the FIFO queue and as the monitor used for wait and notify.
		 */
		private ArrayList<ImageInfo> mList;
		
		public DownloadProc(ArrayList<ImageInfo> list) {
			mList = list;
		}
		
		public DownloadProc() {
			mList = new ArrayList<ImageInfo>();
		}
		
		public void run() {
			
			SmartLog.getInstance().v(TAG, "ImageDownloadProc.run");
			
			while(true) {
				ImageInfo info;
				
				// The size is checked again inside the lock before waiting. An item added between
				// the two checks is therefore seen, and its notify is not lost. An interrupt is
				// only logged, and the loop keeps running.
				if(mList.size() == 0) {
					try {
						synchronized(mList) {
							if (mList.size() == 0) {
								mList.wait();
							}
						}
					}
					catch(InterruptedException e) {
						SmartLog.getInstance().e(TAG, e.toString());
					}
				}
				else {
					synchronized (mList) {
						info = mList.get(0);
						mList.remove(0);
					}
				
					String downloadURL = null;
					File tmpDir = mContext.getCacheDir();
					boolean thumb = false;
					// Object, URL, message-owner and unknown types leave downloadURL null, so no
					// file is fetched and no observer is notified.
					if(info._imageType == IMAGE_TYPE_OBJECT || info._imageType == IMAGE_TYPE_URL) {
						// object and URL images are not downloaded here
					}
					else if(info._imageType == IMAGE_TYPE_MSG) {
						TweetMsg msg = NetDataManager.getInstance().getMsg(info._objID);
						// String.replace rewrites every "/img/" segment to "/thumb/", so the
						// thumbnail URL is requested.
						downloadURL = msg.mImageUrl.replace("/img/", "/thumb/");
						thumb = true;
					}
					else if (info._imageType == IMAGE_TYPE_NAME) {
						if (info._thumbnail) {
							thumb = true;
							downloadURL = info._imageName.replace("/img/", "/thumb/");
						} else {
							thumb = false;
							// Without the thumbnail flag, _imageName is used unchanged as the full
							// download URL.
							downloadURL = info._imageName;
						}
					}
					
					if(downloadURL != null) {
						boolean result = false;
						boolean errorPosted = false;
						// Thumbnails get the thumb_ prefix, so their files are named thumb_
						// followed by the hash. checkCacheFile looks in the same cache dir, so an
						// earlier non-empty download counts as a hit.
						String id = Base64Coder.getMD5HashString(downloadURL);
						if (thumb) {
							id = IMAGE_THUMB_PREFIX + id;
						}
								
						String path = tmpDir.getAbsolutePath() + "/" + id;
						
						if(checkCacheFile(id)) {
							info._localPath = path;
							result = true;
						}
						else {
							// up to three attempts until the downloaded file is not empty
							for (int i = 0; i < 3; i++) {
								// A false return from DownloadBitmap posts the error and stops
								// with no retry. Only a reported success that leaves a missing or
								// empty file leads to another attempt. After three such attempts
								// the error is posted below, so each request with a URL produces
								// exactly one notification.
								if (!BitmapUtils.DownloadBitmap(downloadURL, path)) {
									final ImageInfo finalInfo = info;
									mHandler.post(new Runnable() {
										public void run() {
											setState(STATE_IMAGE_DOWNLOAD_ERROR, finalInfo);
										}
									});
									errorPosted = true;
									break;
								}
								if (checkValid(path)) {
									info._localPath = path;
									result = true;
									break;
								}
							}
						}
		
						if(result) {
							Log.i(TAG, "Image download complete : " + path);
							info._localPath = path;
							
							final ImageInfo finalInfo = info;
							mHandler.post(new Runnable() {
								public void run() {
									setState(STATE_IMAGE_DOWNLOAD_COMPLETE, finalInfo);
								}
							});
						}
						else if (!errorPosted) {
							final ImageInfo finalInfo = info;
							mHandler.post(new Runnable() {
								public void run() {
									setState(STATE_IMAGE_DOWNLOAD_ERROR, finalInfo);
								}
							});
						}
					}
				}
			}
		}
		
		public void addImageList(ArrayList<ImageInfo> list) {
			synchronized(mList) {
				int count = list.size();
				for(int i = 0; i < count; ++i) {
					mList.add(list.get(i));
				}
				// A single notify is enough because only the one worker thread waits on this list.
				mList.notify();
			}
		}
		
		public void addImage(ImageInfo info) {
			synchronized(mList) {
				mList.add(info);
				mList.notify();
			}
		}
	}
	
	public void ReqDownload(ArrayList<ImageInfo> list) {
		DownloadImage(list);
	}
	
	public void ReqDownload(ImageInfo info) {
		mImageDownloadThread.addImage(info);
	}
	
	public Integer ReqDownload(String filePath) {
		Integer handle = HandleManager.getInstance().AcquireHandle();
		
		return handle;
	}
	
	private void DownloadImage(ArrayList<ImageInfo> list) {
		mImageDownloadThread.addImageList(list);
	}
	public final static int IMAGE_TYPE_OBJECT = 1;
	public final static int IMAGE_TYPE_URL = 2;
	public final static int IMAGE_TYPE_MSG = 3;
	public final static int IMAGE_TYPE_NAME = 4;
	public final static int IMAGE_TYPE_MSG_OWNER = 5;
	
	public interface iImageManagerObserver {
		void update(String state, ImageInfo info);
	}
	
	private boolean checkCacheFile(String id) {
		File cacheFile = new File(mContext.getCacheDir(), id);
		
		if(cacheFile.exists()) {
			// A zero-length file counts as missing, so an image whose earlier download came back
			// empty is fetched again.
			if (cacheFile.length() != 0) {
				SmartLog.getInstance().i(TAG, id + " file exist in cache dir");
				return true;
			}
		}
		
		return false;
	}

	private boolean checkValid(String path) {
		File cacheFile = new File(path);
		
		if(cacheFile.exists()) {
			if (cacheFile.length() != 0) {
				return true;
			}
		}
		
		return false;
	}
}
