/*
 * Keeps a single background thread that downloads images, optionally decodes and crops them, and
 * reports each result to a listener. Callers queue ImageInfo requests; the worker rewrites each
 * URL for the requested size, reuses an MD5-named file in the app cache directory or downloads it,
 * and may keep decoded bitmaps in a 30-entry first-in-first-out memory cache. Results are posted
 * through a Handler to notifyResult, which calls the request's listener unless the request was
 * canceled. Init must be called before any request is queued, because the worker reads mContext to
 * find the cache directory.
 */
package com.obrara.ovjet.imagedownloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.ovjet.util.bitmap.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloadManager {
    
    public static final String STATE_IMAGE_DOWNLOAD_COMPLETE = "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE";
    public static final String STATE_IMAGE_DOWNLOAD_ERROR = "IMAGE_MANAGER_IMAGE_DOWNLOAD_ERROR";
    
    public static final String IMAGE_THUMB_PREFIX = "thumb_";
    
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ImageDownloadManager sInstance;
    
    private static final String TAG = ImageDownloadManager.class.getSimpleName();
    
    /**
     * Created during construction, so it posts to the looper of whichever thread first calls
     * getInstance; every listener callback runs there.
     */
    private Handler mHandler = new Handler();
    
    private Context mContext = null;
    
    /**
     * Memory cache keyed by rewritten URL plus size suffix; both this map and the list below are
     * guarded by locking on this map.
     */
    private HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();
    /**
     * Keys in insertion order, used to evict the oldest entry when the cache is full.
     */
    private ArrayList<String> mImageCacheList = new ArrayList<String>();
    
    /**
     * Started in the constructor; it blocks on its empty queue until the first request arrives.
     */
    private DownloadProc mImageDownloadThread = new DownloadProc();
    
    private ImageDownloadManager() {
        mImageDownloadThread.start();
    }
    
    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads from each creating one.
     */
    public static ImageDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (ImageDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ImageDownloadManager();
                }
            }
        }
        return sInstance;
    }
    
    public boolean isInitialized() {
        return mContext != null;
    }
    
    public void Init(Context ctx) {
        mContext = ctx;
    }
    
    /**
     * A null listener is ignored, since matching on null would cancel every queued request that
     * has no listener.
     */
    public void cancelDownload(ImageDownloadManagerListener listener) {
        if (listener != null) {
            SmartLog.getInstance().i(TAG, "mImageDownloadThread.cancelDownload(listener);");
            mImageDownloadThread.cancelDownload(listener);
        }
    }
    
    public void cancelDownload(String url) {
        mImageDownloadThread.cancelDownload(url);
    }
    
    public Bitmap getCacheImage(String url, int size) {
        String imgUrl = getImageUrl(url, size);
        
        if (size == ImageInfo.IMAGE_SIZE_MIDDLE) {
            imgUrl += "_middle";
        }
        else if (size == ImageInfo.IMAGE_SIZE_THUMB) {
            imgUrl += "_thumb";
        }
        else if (size == ImageInfo.IMAGE_SIZE_MIDDLE2) {
            imgUrl += "_middle2";
        }
        
        return getCacheImage(imgUrl);
    }
    
    /**
     * Returns null when the key is absent.
     */
    private Bitmap getCacheImage(String url) {
        synchronized (mImageCache) {
            Bitmap bitmap = null;
            
            if (mImageCache.containsKey(url)) {
                bitmap = mImageCache.get(url);
            }
            
            return bitmap;
        }
    }
    
    /**
     * A key already present is left alone and keeps its place in the eviction order. With 30 keys
     * stored, adding a 31st drops the key at the head of the list, which is the one inserted
     * earliest.
     */
    private void addCacheImage(String url, Bitmap bitmap) {
        synchronized (mImageCache) {
            if (!mImageCache.containsKey(url)) {
                String tmpUrl;
                
                // 캐시가 가득 차면 가장 오래된 이미지 캐시를 삭제한다.
                if (mImageCacheList.size() >= 30) {
                    tmpUrl = mImageCacheList.get(0);
                    mImageCache.remove(tmpUrl);
                    mImageCacheList.remove(0);
                }
                
                mImageCache.put(url, bitmap);
                mImageCacheList.add(url);
            }
        }
    }
    
    public void clearImageCache() {
        synchronized (mImageCache) {
            // Map and list are cleared under the same lock so they stay in step.
            mImageCache.clear();
            mImageCacheList.clear();
        }
    }
    
    /**
     * Runs on the Handler's thread. A canceled request gets no callback, and its bitmap is
     * recycled only when caching is off, because a cached bitmap is still held by the memory
     * cache.
     */
    private void notifyResult(String state, ImageInfo info) {
        
        if (info.listener != null) {
            if (!info.canceled) {
                info.listener.onImageDownloadComplete(state, info);
            }
            else if (info.bitmap != null && !info.caching) {
                info.bitmap.recycle();
                info.bitmap = null;
            }
        }
    }
    
    public void ReqDownload(ArrayList<ImageInfo> list) {
        DownloadImage(list);
    }
    
    public void ReqDownload(ImageInfo info) {
        SmartLog.getInstance().i(TAG, "Request image download : " + info.imageURL);
        mImageDownloadThread.addImage(info);
    }
    
    private void DownloadImage(ArrayList<ImageInfo> list) {
        mImageDownloadThread.addImageList(list);
    }
    
    /**
     * 캐쉬 디렉토리에 지정한 이름의 비어있지 않은 파일이 있는지 검사한다. 
     */
    private boolean checkCacheFile(String fileName) {
        // Takes a name relative to the cache directory; a zero-length file counts as absent so it
        // will be downloaded again.
        boolean ret = false;
        
        File file = new File(mContext.getCacheDir(), fileName);
        if (file.exists() && file.length() != 0) {
            ret = true;
            SmartLog.getInstance().i(TAG, fileName + " file exist in cache dir");
        }
        
        return ret;
    }
    
    /**
     * 지정한 파일이 있고 비어있지 않은지 검사한다. 
     */
    private boolean checkValid(String fileName) {
        // Takes a full path, unlike checkCacheFile.
        boolean ret = false;
        
        File file = new File(fileName);
        if (file.exists() && file.length() != 0) {
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * 
     * 이미지 서버의 URL에서, 이미지 사이즈에 해당하는 부분을 변경해서 반환한다. 
     * 
     * @param url 원본 URL
     * @param imageSize 변경하고자 하는 이미지 사이즈
     * 
     * @return 이미지 사이즈에 따른 URL
     */
    public static String getImageUrl(String url, int imageSize) {
        String newUrl = url;
        String src;
        String dst;
        
        if (newUrl != null) {
            src = "/img/";
            if (newUrl.contains("/file/")) {
                src = "/file/";
            }
            
            dst = null;
            if (imageSize == ImageInfo.IMAGE_SIZE_MIDDLE) {
                dst = "/middle/";
            }
            else if (imageSize == ImageInfo.IMAGE_SIZE_THUMB) {
                dst = "/thumb/";
            }
            else if (imageSize == ImageInfo.IMAGE_SIZE_MIDDLE2) {
                dst = "/180x180/";
            }
            
            if (dst != null) {
                newUrl = newUrl.replace(src, dst);
            }
        }
        
        return newUrl;
    }
    
    /**
     * Carries both the request and its result: the worker reads the URL, size and flags, fills
     * localPath and bitmap, and hands the same object back to the listener.
     */
    public static class ImageInfo {
        public static final int IMAGE_SIZE_FULL = 0; // origin image size
        public static final int IMAGE_SIZE_THUMB = 1;
        public static final int IMAGE_SIZE_MIDDLE = 2;
        public static final int IMAGE_SIZE_MIDDLE2 = 3;
        public static final int IMAGE_SIZE_FULL_TIMELINE = 4;
        public static final int IMAGE_SIZE_FULL_RECOMMEND = 5;
        public static final int IMAGE_SIZE_BANNER = 6;
        
        public String imageURL = null;
        
        /**
         * Selects both the URL rewrite in getImageUrl and the file-name prefix and cache suffix
         * used by the worker.
         */
        public int imageSize = IMAGE_SIZE_FULL;
        
        public String localPath = null;
        
        /**
         * When false, only the file is fetched and localPath is reported, with no bitmap.
         */
        public boolean decoding = false;
        public Bitmap bitmap = null;
        
        /**
         * Removes the cached file after a successful decode, so the next request for the same
         * image downloads it again.
         */
        public boolean deleteAfterDecoding = false;
        
        /**
         * Enables both lookup in and storage to the memory cache, and stops notifyResult from
         * recycling a shared bitmap.
         */
        public boolean caching = false;
        
        public int width = 0;
        public int height = 0;
        
        public int param1 = 0;
        public String param2 = null;
        public Object param3 = null;
        
        public ImageDownloadManagerListener listener = null;
        
        public int feedHeight;
        
        public boolean forFeed = false;
        public boolean forRcmd = false;
        public boolean forCrop = false;
        
        public int cropWidth;
        public int cropHeight;
        
        /**
         * Set under the queue lock by cancelDownload, then read by the worker and by notifyResult.
         */
        public boolean canceled = false;
    }
    
    /**
     * Single consumer of the request queue. The head request stays in mList while it is processed
     * and is removed afterwards, so the queue's first entry is always the one in progress.
     */
    private class DownloadProc extends Thread {
        
        private ArrayList<ImageInfo> mList = new ArrayList<ImageInfo>();
        
        public DownloadProc() {
        }
        
        public void run() {
            SmartLog.getInstance().v(TAG, "ImageDownloadProc.run");
            
            while (true) {
                // Unlocked size check only chooses a branch; the head is read again under the
                // lock, and the loop continues if the queue was emptied meanwhile.
                if (mList.size() != 0) {
                    final ImageInfo info;
                    
                    synchronized (mList) {
                        if (mList.size() != 0) {
                            info = mList.get(0);
                        }
                        else {
                            continue;
                        }
                    }
                    
                    File tmpDir = mContext.getCacheDir();
                    
                    // A null URL is skipped without any callback but is still dequeued below.
                    String url = getImageUrl(info.imageURL, info.imageSize);
                    
                    if (url != null) {
                        boolean isOK = false;
                        boolean errorPosted = false;
                        
                        // The hash of the rewritten URL plus a size prefix gives a separate cached
                        // file for each size variant.
                        String fileName = Base64Coder.getMD5HashString(url);
    
                        // Must match the suffixes used in getCacheImage(String, int) so both build
                        // the same memory-cache key.
                        String memCacheAppender = "";
    
                        if (info.imageSize == ImageInfo.IMAGE_SIZE_MIDDLE) {
                            fileName = "middle_" + fileName;
    
                            memCacheAppender = "_middle";
                        }
                        else if (info.imageSize == ImageInfo.IMAGE_SIZE_THUMB) {
                            fileName = IMAGE_THUMB_PREFIX + fileName;
    
                            memCacheAppender = "_thumb";
                        }
                        else if (info.imageSize == ImageInfo.IMAGE_SIZE_MIDDLE2) {
                            fileName = "middle2_" + fileName;
    
                            memCacheAppender = "_middle2";
                        }
    
                        String filePath = tmpDir.getAbsolutePath() + "/" + fileName;
                        if (!checkCacheFile(fileName)) {
                            // 유효한 파일을 받을 때까지 최대 3번 다운로드를 시도한다.
                            int dwnCount = 0;
                            // A download call that fails posts an error and stops at once; retries
                            // happen only when the call succeeds but leaves a missing or empty
                            // file. After three such tries isOK stays false, and the error is
                            // posted further below.
                            while (dwnCount < 3) {
                                dwnCount++;
    
                                if (!BitmapUtils.DownloadBitmap(url, filePath)) {
                                    mHandler.post(new Runnable() {
    
                                        @Override
                                        public void run() {
                                            notifyResult(STATE_IMAGE_DOWNLOAD_ERROR, info);
    
                                        }
    
                                    });
                                    errorPosted = true;
                                    break;
                                }
                                else {
                                    if (checkValid(filePath)) {
                                        info.localPath = filePath;
                                        isOK = true;
                                        SmartLog.getInstance().i(TAG, "Image download complete : " + filePath);
                                        break;
                                    }
                                }
                            }
                        }
                        else {
                            info.localPath = filePath;
                            isOK = true;
                        }
    
                        if (isOK) {
                            info.localPath = filePath;
    
                            if (info.decoding) {
                                if (info.caching) {
                                    // A memory-cache hit skips decoding entirely.
                                    info.bitmap = getCacheImage(url + memCacheAppender);
                                }
    
                                if (info.bitmap == null) {
                                    try {
                                        // Decodes to the requested width and height. Feed images
                                        // are then cropped to width by width/6, e.g. 600 wide
                                        // gives 600x100; recommend images use cropWidth and
                                        // cropHeight.
                                        info.bitmap = BitmapUtils.decodingImage(filePath, info.width, info.height, false);
                                        if (info.forFeed) {
                                            info.bitmap = BitmapUtils.cropBitmap(info.bitmap, info.width, info.width / 6);
                                        }
                                        else if (info.forRcmd) {
                                            info.bitmap = BitmapUtils
                                                    .cropBitmap(info.bitmap, info.cropWidth, info.cropHeight);
                                        }
                                    }
                                    catch (OutOfMemoryError ex) {
                                        Intent intent = new Intent("com.obrara.ovjet.action.lowmemry");
                                        Global.getApplicationContext().sendBroadcast(intent);
                                    }
                                    catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
    
                                if (info.bitmap == null) {
                                    // Deleting the undecodable file stops the next request from
                                    // reusing it through checkCacheFile.
                                    File deleteFile = new File(filePath);
                                    deleteFile.delete();
                                    mHandler.post(new Runnable() {
    
                                        @Override
                                        public void run() {
                                            notifyResult(STATE_IMAGE_DOWNLOAD_ERROR, info);
    
                                        }
    
                                    });
                                }
                                else {
                                    SmartLog.getInstance().d(TAG, "Image Size : " + info.bitmap.getWidth() + "x" + info.bitmap.getHeight());
    
                                    if (info.caching) {
                                        // Stored under the same key the lookup above used.
                                        addCacheImage(url + memCacheAppender, info.bitmap);
                                    }
    
                                    if (info.deleteAfterDecoding) {
                                        File deleteFile = new File(filePath);
                                        deleteFile.delete();
                                    }
    
                                    mHandler.post(new Runnable() {
    
                                        @Override
                                        public void run() {
                                            notifyResult(STATE_IMAGE_DOWNLOAD_COMPLETE, info);
    
                                        }
    
                                    });
                                }
                            }
                            else {
                                // Without decoding, success only means localPath now names a
                                // non-empty file.
                                mHandler.post(new Runnable() {
    
                                    @Override
                                    public void run() {
                                        notifyResult(STATE_IMAGE_DOWNLOAD_COMPLETE, info);
    
                                    }
    
                                });
                            }
                        }
                        else if (!errorPosted) {
                            mHandler.post(new Runnable() {
    
                                @Override
                                public void run() {
                                    notifyResult(STATE_IMAGE_DOWNLOAD_ERROR, info);
    
                                }
    
                            });
                        }
                    }
    
                    // If the head was canceled while in progress, cancelDownload already removed
                    // it, so removing index 0 again would drop the next, unprocessed request.
                    synchronized (mList) {
                        if (!info.canceled) {
                            mList.remove(0);
                        }
                    }
                }
                else {
                    try {
                        // Size is rechecked under the lock, so a request added after the outer
                        // check is not missed before waiting.
                        synchronized (mList) {
                            if (mList.size() == 0) {
                                mList.wait();
                            }
                        }
                    }
                    catch (InterruptedException e) {
                        SmartLog.getInstance().e(TAG, e.toString());
                    }
                }
            }
        }
        
        /**
         * Appends in order under one lock with a single notify, which is enough because only one
         * thread waits.
         */
        public void addImageList(ArrayList<ImageInfo> list) {
            synchronized (mList) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    mList.add(list.get(i));
                }
                
                mList.notify();
            }
        }
        
        public void addImage(ImageInfo info) {
            synchronized (mList) {
                mList.add(info);
                mList.notify();
            }
        }
        
        /**
         * Matches by listener identity and walks backwards so removals do not shift indexes still
         * to be visited. It can also remove the head that the worker is processing, which the
         * worker handles when dequeuing.
         */
        public void cancelDownload(ImageDownloadManagerListener listener) {
            synchronized (mList) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    ImageInfo info = mList.get(i);
                    if (info.listener == listener) {
                        info.canceled = true;
                        mList.remove(i);
                    }
                }
            }
        }
        
        /**
         * Compares case-insensitively against the original imageURL, not the size-rewritten URL.
         */
        public void cancelDownload(String url) {
            synchronized (mList) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    ImageInfo info = mList.get(i);
                    if (info.imageURL != null && info.imageURL.equalsIgnoreCase(url)) {
                        info.canceled = true;
                        mList.remove(i);
                    }
                }
            }
        }
    }
    
    /**
     * Called on the Handler's thread with state set to one of the two STATE_ constants; on success
     * with decoding on, info.bitmap is set.
     */
    public interface ImageDownloadManagerListener {
        
        public void onImageDownloadComplete(String state, ImageInfo info);
    }
}
