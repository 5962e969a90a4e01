/*
 * Bound service that applies a Filter's adjustments to an image file with native pixel routines
 * and returns the result as a Bitmap or as a PNG in the cache directory. Each request decodes the
 * file and copies its pixels into two native buffers. It then runs up to five stages in a fixed
 * order: gray, curves, saturation, brightness and contrast. Each stage reads one buffer and writes
 * the other, and the two are then swapped. The buffers are fields shared by all requests, so
 * processing is synchronized. A broadcast of the package name plus ".exit" stops the service, and
 * onDestroy ends the process.
 */
package com.obrara.mhm.filterservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.obrara.mhm.filter.CurvesPoint;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.NativeImageFilter;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DebugUtil;
import com.obrara.ovjet.util.PerformanceChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FilterService extends Service {
    private final static String TAG = FilterService.class.getSimpleName();

    /**
     * Between stages mOrigByteBuffer holds the current pixels and mResultByteBuffer is scratch for
     * the next stage; outside a request both are null.
     */
    private ByteBuffer mOrigByteBuffer;
    private ByteBuffer mResultByteBuffer;
    /**
     * mPaint2's alpha is overwritten on every applyImage call.
     */
    private Paint mPaint = new Paint();
    private Paint mPaint2 = new Paint();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mPaint2.setAntiAlias(true);
        mPaint2.setFilterBitmap(true);
        mPaint2.setDither(true);

        // Receiving this action stops the service. From API 33 the receiver is registered as not
        // exported, so other apps' broadcasts do not reach it.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".exit");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Errors from unregistering are ignored, so the process exit below still happens.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        SmartLog.getInstance().i(TAG, "Filter Service is destoryed.");
        // Ends the whole process, so the call after it is not reached.
        System.exit(1);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mFilterSerivceStub;
    }

    /**
     * Binder handed to every client; its calls arrive on binder threads, which is why processing
     * holds a lock.
     */
    IBinder mFilterSerivceStub = new IFilterService.Stub() {

        // Synchronized on the stub because every call shares the two buffer fields. Returns null
        // if the file cannot be decoded or any stage throws, and frees the buffers either way.
        private synchronized Bitmap processing(String bitmapFilename, Filter filter) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapFilename, op);
            Bitmap result = null;
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Frees any buffers left from an earlier request before allocating new ones.
                releaseBuffer();
                // Four bytes per ARGB_8888 pixel, so a 1000x800 image needs 3,200,000 bytes in
                // each buffer.
                mOrigByteBuffer = (ByteBuffer) NativeImageFilter.allocByteBuffer(width
                        * height * 4);
                mResultByteBuffer = (ByteBuffer) NativeImageFilter.allocByteBuffer(width
                        * height * 4);
                mOrigByteBuffer.position(0);
                bitmap.copyPixelsToBuffer(mOrigByteBuffer);
                mOrigByteBuffer.position(0);
                // The decoded bitmap is not needed once its pixels are in the native buffer, so it
                // is freed before the result bitmap is allocated.
                bitmap.recycle();
                System.gc();
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                PerformanceChecker pc = PerformanceChecker.newInstace(TAG);
                if (filter.mBWMode) {
                    NativeImageFilter.grayProcessing(mOrigByteBuffer, mResultByteBuffer, width,
                            height);
                    // Swapping after each stage keeps the newest pixels in mOrigByteBuffer, so
                    // stages can be skipped in any combination.
                    swapBuffer();
                }
                pc.printCurrentPeriodTime("BW");
                // Curves run if any channel has data; a channel without points gets the identity
                // curve from getCurveData.
                if (filter.mAll != null || filter.mRed != null || filter.mGreen != null
                        || filter.mBlue != null) {
                    short[] all = getCurveData(filter, "ALL");
                    short[] r = getCurveData(filter, "RED");
                    short[] g = getCurveData(filter, "GREEN");
                    short[] b = getCurveData(filter, "BLUE");
                    NativeImageFilter.curveProcessing(mOrigByteBuffer, mResultByteBuffer, width,
                            height, all, r, g, b);
                    swapBuffer();
                }
                pc.printCurrentPeriodTime("CURVE");
                // Runs for values from 0 to 2 except exactly 1; values outside that range skip the
                // stage.
                if (filter.mSaturation <= 2 && filter.mSaturation >= 0 && filter.mSaturation != 1) {
                    NativeImageFilter.saturationProcessing(mOrigByteBuffer, mResultByteBuffer,
                            width, height, filter.mSaturation);
                    swapBuffer();
                }
                pc.printCurrentPeriodTime("SATURATION");
                // Runs for values from -100 to 100 except 0.
                if (filter.mBrightness >= -100 && filter.mBrightness <= 100
                        && filter.mBrightness != 0) {
                    NativeImageFilter.brightnessProcessing(mOrigByteBuffer, mResultByteBuffer,
                            width, height, filter.mBrightness);
                    swapBuffer();
                }
                pc.printCurrentPeriodTime("BRIGHTNESS");
                // Runs for any value from 0.5 to 1.5 inclusive, 1.0 included; other values skip
                // it.
                if (filter.mContrast >= 0.5 && filter.mContrast <= 1.5) {
                    NativeImageFilter.contrastProcessing(mOrigByteBuffer, mResultByteBuffer,
                            width, height, filter.mContrast);
                    swapBuffer();
                }
                pc.printCurrentPeriodTime("CONTRAST");
                mOrigByteBuffer.position(0);
                // Reads from mOrigByteBuffer because the last swap left the final stage's output
                // there; if no stage ran, it still holds the decoded image.
                result.copyPixelsFromBuffer(mOrigByteBuffer);
                mOrigByteBuffer.position(0);

                DebugUtil.printNativeHeap(TAG);
                releaseBuffer();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                releaseBuffer();
                result = null;
            } catch (Throwable e) {
                e.printStackTrace();
                releaseBuffer();
                result = null;
            }
            return result;
        }

        // Writes the result to the cache PNG and returns its path, or null if processing or saving
        // fails.
        @Override
        public String processingImage(String bitmapFilename, Filter filter)
                throws RemoteException {
            String tmpImage = null;
            SmartLog.getInstance().i(TAG, "Start filtering");
            Bitmap result = processing(bitmapFilename, filter);
            if (result != null) {
                tmpImage = saveImageTmpFile(result);
                // Only results wider than 300 pixels are followed by a collection request after
                // recycling.
                boolean hasRecycle = result.getWidth() > 300;
                result.recycle();
                if (hasRecycle)
                    System.gc();
            }
            return tmpImage;
        }

        @Override
        public Bitmap processingImageBitmap(String bitmapFilename, Filter filter) throws RemoteException {
            SmartLog.getInstance().i(TAG, "Start filtering");
            Bitmap result = processing(bitmapFilename, filter);
            return result;
        }
    };

    /**
     * Positions are reset so that later pixel copies start at byte 0.
     */
    public void swapBuffer() {
        ByteBuffer t = mResultByteBuffer;
        mResultByteBuffer = mOrigByteBuffer;
        mOrigByteBuffer = t;
        mOrigByteBuffer.position(0);
        mResultByteBuffer.position(0);
    }

    /**
     * Flattens one channel's points into x,y pairs, so points (0,0), (128,150) and (255,255)
     * become [0,0,128,150,255,255].
     */
    private short[] getCurveData(Filter filter, final String CURVES_TYPE) {
        ArrayList<CurvesPoint> curvesPoints;
        short[] lines;
        curvesPoints = filter.getCurvesPoints(CURVES_TYPE);
        if (curvesPoints == null || curvesPoints.size() == 0) {
            // Identity curve: (0,0) to (255,255)
            lines = new short[4];
            lines[2] = 255;
            lines[3] = 255;
        } else {
            int size = curvesPoints.size();
            lines = new short[size * 2];
            int cnt = 0;
            for (int i = 0; i < size; i++) {
                CurvesPoint cp = curvesPoints.get(i);
                lines[cnt++] = cp.mX;
                lines[cnt++] = cp.mY;
            }
        }
        return lines;
    }

    /**
     * Scales cover to ori's full size and draws it on top with the given 0-255 alpha. ori must be
     * mutable for the Canvas, and cover is recycled, so callers cannot use it afterwards.
     */
    public void applyImage(Bitmap ori, Bitmap cover, int alpha) {
        int w = ori.getWidth();
        int h = ori.getHeight();
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Canvas c = new Canvas(ori);
        mPaint2.setAlpha(alpha);
        c.drawBitmap(cover, new Rect(0, 0, cover.getWidth(), cover.getHeight()), new Rect(0, 0, w, h), mPaint2);
        cover.recycle();
    }

    /**
     * Writes to one fixed file, mhtmp.png in the cache directory, replacing any earlier result.
     * PNG is lossless, so the quality argument has no effect. Returns null if compress reports
     * failure or any exception is thrown.
     */
    public String saveImageTmpFile(Bitmap image) {
        final String TMP_FILENAME = "/mhtmp.png";
        File f = this.getCacheDir();
        String tmp = f.getAbsolutePath() + TMP_FILENAME;
        File tmp_file = new File(tmp);
        try {
            FileOutputStream os = new FileOutputStream(tmp_file);
            try {
                if (!image.compress(Bitmap.CompressFormat.PNG, 100, os))
                    tmp = null;
            } finally {
                // Closed in finally, so the file is released even when compress fails or throws.
                os.close();
            }
        } catch (Exception e) {
            SmartLog.getInstance().e("BitmapUtil", e.toString());
            tmp = null;
        }
        return tmp;
    }

    /**
     * Each field is nulled after freeing, so repeated calls do nothing more.
     */
    private void releaseBuffer() {
        if (mOrigByteBuffer != null) {
            NativeImageFilter.freeByteBuffer(mOrigByteBuffer);
            mOrigByteBuffer = null;
        }
        if (mResultByteBuffer != null) {
            NativeImageFilter.freeByteBuffer(mResultByteBuffer);
            mResultByteBuffer = null;
        }
    }
}
