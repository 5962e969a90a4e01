package com.obrara.mhm;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy Bitmap copies pixels to a buffer as Java ints (A,R,G,B); a device copies an
 * ARGB_8888 bitmap's memory, R,G,B,A per pixel, which is what native_filter reads and writes.
 */
@Implements(Bitmap.class)
public class RgbaBitmapShadow extends ShadowLegacyBitmap {
    @RealObject
    private Bitmap real;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        ByteBuffer b = (ByteBuffer) dst;
        int w = real.getWidth(), h = real.getHeight();
        int[] px = new int[w * h];
        real.getPixels(px, 0, w, 0, 0, w, h);
        for (int c : px) {
            b.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
    }

    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        ByteBuffer b = (ByteBuffer) src;
        int w = real.getWidth(), h = real.getHeight();
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int r = b.get() & 0xff, g = b.get() & 0xff, bl = b.get() & 0xff, a = b.get() & 0xff;
            px[i] = a << 24 | r << 16 | g << 8 | bl;
        }
        real.setPixels(px, 0, w, 0, 0, w, h);
    }
}
