/*
 * Holds two process-wide LRU bitmap caches keyed by string, set up with init(30) and init(20) and
 * chosen by the type constants. put ignores any other type, and get returns null for it. The
 * singleton is built lazily with double-checked locking on a volatile field.
 */
package com.obrara.ovjet.cache;

import android.graphics.Bitmap;

import com.obrara.ovjet.util.LRUCache;

public class ProfileImageCache {

	private static final String TAG = ProfileImageCache.class.getSimpleName();
	
	public static final int CACHE_TYPE_1 	= 1;
	public static final int CACHE_TYPE_2	= 2;
	
	/**
	 * volatile makes a thread that skips the lock see a fully built instance.
	 */
	private static volatile ProfileImageCache sInstance = null;

	private LRUCache<String, Bitmap> mCache1;
	private LRUCache<String, Bitmap> mCache2;

	private ProfileImageCache() {
		mCache1 = new LRUCache<String, Bitmap>();
		mCache2 = new LRUCache<String, Bitmap>();
		mCache1.init(30);
		mCache2.init(20);
	}

	public static ProfileImageCache getInstance() {
		
		if (sInstance == null) {
			synchronized (ProfileImageCache.class) {
				if (sInstance == null) {
					sInstance = new ProfileImageCache();
				}
			}
		}

		return sInstance;
	}

	public void put(int type, String key, Bitmap value) {
		if (type == CACHE_TYPE_1) {
			mCache1.put(key, value);
		} else if (type == CACHE_TYPE_2) {
			mCache2.put(key, value);
		}
	}

	public Bitmap get(int type, String key) {
		if (type == CACHE_TYPE_1) {
			return mCache1.get(key);
		} else if (type == CACHE_TYPE_2) {
			return mCache2.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Empties both caches together; neither can be cleared alone.
	 */
	public void clear() {
		mCache1.clear();
		mCache2.clear();
	}

}
