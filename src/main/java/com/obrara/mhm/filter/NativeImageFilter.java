/*
 * Java entry points to the native_filter library, which loads when the class is first initialised.
 * Every method is static, and the singleton instance holds no state. Buffers come from
 * allocByteBuffer and go back through freeByteBuffer. Each processing call reads one buffer and
 * writes another, both width*height*4 bytes as FilterService allocates them.
 */
package com.obrara.mhm.filter;

import java.nio.ByteBuffer;

public class NativeImageFilter {
    private static final String TAG = "NATIVE_IMAGE_FILTER";

    static {
        // If the library cannot be found, class initialisation fails with UnsatisfiedLinkError, so
        // no method here can run.
        System.loadLibrary("native_filter");
    }

    private static NativeImageFilter sInstance = null;

    private NativeImageFilter() {
    }

    public static NativeImageFilter getInstance() {
        if (sInstance == null) {
            sInstance = new NativeImageFilter();
        }
        return sInstance;
    }

    /**
     * Returns Object, which callers cast to ByteBuffer.
     */
    public static native Object allocByteBuffer(int size);
    public static native void freeByteBuffer(ByteBuffer byteBuffer);
    public static native void grayProcessing(ByteBuffer original, ByteBuffer result, int width, int height);
    public static native void curveProcessing(ByteBuffer original, ByteBuffer result, int width, int height, short[] all, short[] red, short[] green, short[] blue);
    public static native void contrastProcessing(ByteBuffer original, ByteBuffer result, int width, int height, float data);
    public static native void brightnessProcessing(ByteBuffer original, ByteBuffer result, int width, int height, int data);
    public static native void saturationProcessing(ByteBuffer original, ByteBuffer result, int width, int height, float data);
    public static native void textureProcessing(ByteBuffer original, ByteBuffer result, ByteBuffer texture, int width, int height, int data);

    public static native short[] getSpline(short[] points);
}
