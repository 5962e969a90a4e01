/*
 * Runs image filters away from the calling thread. Requests go into a queue served by one worker
 * thread, which hands each image to a bound filter service and reports back through a Handler.
 * setContext must run first, because the worker field stays null until then. It binds the service
 * within the app's own package, loads the filter list from a raw JSON resource and starts the
 * worker. Callers take presets with getFilter, fill a FilterInfo and pass it to reqFiltering, and
 * the listener is called on the thread whose Looper the manager's Handler was built with. release
 * stops the worker, unbinds the service and drops the singleton.
 */
package com.obrara.mhm.filter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import com.obrara.mhm.filterservice.IFilterService;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DebugUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FilterManager {
    private static final String TAG = FilterManager.class.getSimpleName();

    /**
     * Result codes passed to FilterManagerListener: COMPLETE means mResult holds the filtered
     * bitmap, and ERROR means the worker left mResult unset.
     */
    public final static int IMAGE_FILTERING_COMPLETE = 1;
    public final static int IMAGE_FILTERING_ERROR = 2;

    private static FilterManager sInstance = null;

    private Context mGlobalContext;

    /**
     * This field is static, so it outlives any one instance. release ends the thread but leaves
     * the field set until the next setContext replaces it.
     */
    private static FilterProcess mFilteringThread = null;
    /**
     * Built with the Looper of the thread that constructs the singleton, so every listener
     * callback runs on that thread; building it on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler();

    /**
     * One filtering request and its outcome: the worker reads mFilter and mSrcPath, writes
     * mResult, and passes this same object back to mListener.
     */
    public static class FilterInfo {
        public Filter mFilter;
        public Bitmap mResult;
        public String mSrcPath;
        public FilterManagerListener mListener;
    }

    public interface FilterManagerListener {
        public void onImageFilteringComplete(int result, FilterInfo filtedImage);
    }

    private FilterManager() {
    }

    /**
     * Lazy singleton: the first call also fixes the callback thread, through the Handler created
     * with the instance.
     */
    public static FilterManager getInstance() {
        if (sInstance == null) {
            sInstance = new FilterManager();
        }
        return sInstance;
    }

    /**
     * Filled by initFilters in the order the JSON lists the filters; getFilter indexes into it.
     */
    private ArrayList<Filter> mFilters = new ArrayList<Filter>();

    /**
     * Only the first non-null context takes effect, and later calls are ignored until release
     * clears mGlobalContext. Binding is asynchronous, so mFilterService stays null until
     * onServiceConnected runs, and requests processed before then end in IMAGE_FILTERING_ERROR.
     */
    public void setContext(Context context) {
        if (mGlobalContext == null) {
            mGlobalContext = context;
            Intent serviceIntent = new Intent(IFilterService.class.getName());
            serviceIntent.setPackage(mGlobalContext.getPackageName());
            mGlobalContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            initFilters();
            mFilteringThread = new FilterProcess();
            mFilteringThread.start();
        }
    }

    /**
     * Expects a top-level object and reads only its FilterList field, matched ignoring case. Each
     * array element is handed to Filter.parse with the parser on that element's first token. An
     * exception is printed and keeps whatever filters were already parsed. Each call appends, so
     * calling it again duplicates the list.
     */
    public void initFilters() {
        InputStream is = mGlobalContext.getResources().openRawResource(R.raw.defaultfilter2);
        try {
            JsonFactory f = new JsonFactory();
            JsonParser jp = f.createJsonParser(is);
            // Steps onto the opening START_OBJECT so the loop below starts at the first field
            // name.
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fn = jp.getCurrentName();
                // Moves to the field's value; for FilterList this is START_ARRAY, and the inner
                // loop's nextToken then reaches each element.
                jp.nextToken();
                if (fn.equalsIgnoreCase("FilterList")) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        Filter filter = new Filter();
                        filter.parse(jp);
                        mFilters.add(filter);
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an index past the end, for example 5 with five filters; a negative index
     * still reaches ArrayList.get and throws.
     */
    public Filter getFilter(int i) {
        return mFilters.size() > i ? mFilters.get(i) : null;
    }

    /**
     * Only enqueues: the request is processed later in FIFO order and its listener is called
     * through mHandler. It needs setContext to have started the worker.
     */
    public void reqFiltering(FilterInfo filterInfo) {
        mFilteringThread.addFilterData(filterInfo);
    }

    /**
     * Runs on mHandler's thread; a request without a listener is still processed, but its result
     * goes nowhere.
     */
    public void notifyResult(int result, FilterInfo filterInfo) {
        if (filterInfo.mListener != null)
        filterInfo.mListener.onImageFilteringComplete(result, filterInfo);
    }

    /**
     * Drops queued requests only; the one the worker has already taken off the queue still
     * finishes and notifies its listener.
     */
    public void cancelFiltering() {
        mFilteringThread.cancelFiltering();
    }

    /**
     * Removes every queued request whose listener is this exact object, compared by reference, and
     * leaves the rest in order.
     */
    public void cancelFiltering(FilterManagerListener listener) {
        mFilteringThread.cancelFiltering(listener);
    }

    /**
     * Sets the worker's end flag and wakes it; release is its only caller.
     */
    private void clearThread() {
        mFilteringThread.clearThread();
    }

    /**
     * Null until the binding connects and null again after a disconnect; the worker reads it
     * without a lock.
     */
    private IFilterService mFilterService;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFilterService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFilterService = IFilterService.Stub.asInterface(service);
        }
    };

    /**
     * The single consumer of mThreadQueue. The queue object is also the monitor for every queue
     * change, for the end flag and for the idle wait.
     */
    private class FilterProcess extends Thread {
        private final String TAG = FilterProcess.class.getSimpleName();

        private boolean mEndFlag = false;
        /**
         * FIFO of pending requests: added at the tail and taken from index 0.
         */
        private ArrayList<FilterInfo> mThreadQueue = new ArrayList<FilterInfo>();

        public FilterProcess() {
        }

        public void addFilterData(FilterInfo ori) {
            synchronized (mThreadQueue) {
                mThreadQueue.add(ori);
                // Wakes the worker if it is waiting on an empty queue.
                mThreadQueue.notify();
            }
        }

        public void cancelFiltering() {
            synchronized (mThreadQueue) {
                mThreadQueue.clear();
            }
        }

        public void cancelFiltering(FilterManagerListener listener) {
            synchronized (mThreadQueue) {
                // Walks backwards so that removing index i does not shift the entries still to be
                // checked.
                for (int i = mThreadQueue.size() - 1; i >= 0; i--) {
                    FilterInfo info = mThreadQueue.get(i);
                    if (info.mListener == listener) mThreadQueue.remove(i);
                }
            }
        }

        public void clearThread() {
            synchronized (mThreadQueue) {
                // Checked at the top of each loop pass, so the worker exits after its current
                // request; requests still queued get no callback.
                mEndFlag = true;
                mThreadQueue.notify();
            }
        }

        /**
         * Each pass takes at most one request and processes it outside the lock, so callers can
         * keep enqueuing, then waits only if the queue is empty. A request with no Filter is
         * dropped without any callback.
         */
        public void run() {
            while (!mEndFlag) {
                FilterInfo data = null;
                synchronized (mThreadQueue) {
                    if (mThreadQueue.size() != 0) {
                        data = mThreadQueue.get(0);
                        mThreadQueue.remove(0);
                    }
                }
                if (data != null) {
                    long t = System.currentTimeMillis();
                    Filter filter = data.mFilter;
                    if (filter != null) {
                        try {
                            BitmapFactory.Options op = new BitmapFactory.Options();
                            // Decodes only the dimensions; an unreadable file leaves outWidth at
                            // -1 and so takes the Bitmap path below.
                            op.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(data.mSrcPath, op);
                            // Large images are passed back through a temp file instead of the binder
                            if (op.outWidth > 480) {
                                // Returns the path to read back, or null on failure. For example,
                                // a 640-wide source comes here, and a 480-wide one takes the
                                // Bitmap branch.
                                String temp = mFilterService.processingImage(data.mSrcPath, data.mFilter);
                                if (temp != null) {
                                    // Read back at once, because the service writes every result
                                    // to the same temp file and the next request would overwrite
                                    // it.
                                    Bitmap bitmap = BitmapFactory.decodeFile(temp);
                                    data.mResult = bitmap;
                                    // data is assigned twice in the loop, so it is not effectively
                                    // final; the anonymous Runnable needs this final copy.
                                    final FilterInfo info = data;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyResult(IMAGE_FILTERING_COMPLETE, info);
                                        }
                                    });
                                    DebugUtil.printNativeHeap(TAG);
                                    SmartLog.getInstance().i(TAG, "Filtering time : " + (System.currentTimeMillis() - t));
                                } else {
                                    final FilterInfo info = data;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyResult(IMAGE_FILTERING_ERROR, info);
                                        }
                                    });
                                }
                            } else {
                                // Images 480 pixels wide or less come back as a Bitmap through the
                                // binder call.
                                Bitmap result = mFilterService.processingImageBitmap(data.mSrcPath, data.mFilter);
                                if (result != null) {
                                    data.mResult = result;
                                    final FilterInfo info = data;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyResult(IMAGE_FILTERING_COMPLETE, info);
                                        }
                                    });
                                    SmartLog.getInstance().i(TAG, "Filtering time : " + (System.currentTimeMillis() - t));
                                } else {
                                    final FilterInfo info = data;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyResult(IMAGE_FILTERING_ERROR, info);
                                        }
                                    });
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // Out of memory still produces an error callback, and the loop carries
                            // on with later requests.
                            System.gc();
                            final FilterInfo info = data;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyResult(IMAGE_FILTERING_ERROR, info);
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                            final FilterInfo info = data;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyResult(IMAGE_FILTERING_ERROR, info);
                                }
                            });
                        }
                    }
                }
                DebugUtil.printNativeHeap(TAG);
                synchronized (mThreadQueue) {
                    try {
                        if (mThreadQueue.size() == 0) {
                            // Woken by addFilterData or clearThread. The size is checked under the
                            // same lock, so a request added after the poll above means no wait
                            // happens. An interrupt is logged and the loop continues.
                            mThreadQueue.wait();
                        }
                    } catch (InterruptedException e) {
                        SmartLog.getInstance().e(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * Needs setContext to have run, since clearThread uses the worker. Clearing sInstance makes
     * the next getInstance build a new manager with a fresh Handler and an empty filter list.
     */
    public void release() {
        clearThread();
        if (mGlobalContext != null) {
            mGlobalContext.unbindService(serviceConnection);
            mGlobalContext = null;
        }
        if (sInstance != null)
            sInstance = null;
    }
}
