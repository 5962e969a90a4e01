/*
 * Checks the native pixel stages of NativeImageFilter on two-pixel, one-row images held in buffers
 * from allocByteBuffer. Each test fills src, runs a stage that writes dst from src, and reads the
 * dst bytes back as unsigned values. Because every stage reads the unchanged src, successive calls
 * in one test don't chain. freeByteBuffer releases the buffers after each test.
 */
package com.obrara.mhm.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native stages on R,G,B,A pixels. */
@RunWith(RobolectricTestRunner.class)
public class NativeImageFilterTest {
    private ByteBuffer src;
    private ByteBuffer dst;
    private ByteBuffer tex;

    /** Two pixels, R,G,B,A each. */
    private void pixels(int... rgba) {
        // Eight bytes: width 2 times height 1 times four channels.
        src = (ByteBuffer) NativeImageFilter.allocByteBuffer(8);
        dst = (ByteBuffer) NativeImageFilter.allocByteBuffer(8);
        for (int v : rgba) {
            src.put((byte) v);
        }
        // Rewinds after the relative puts so the buffer again starts at byte 0.
        src.position(0);
    }

    private int out(int i) {
        // Masks to 0..255, since bytes above 127 read back as negative.
        return dst.get(i) & 0xff;
    }

    @After
    public void free() {
        NativeImageFilter.freeByteBuffer(src);
        NativeImageFilter.freeByteBuffer(dst);
        // Only the texture test allocates tex; in the other tests it stays null.
        if (tex != null) {
            NativeImageFilter.freeByteBuffer(tex);
        }
    }

    @Test
    public void splineRunsThroughTheControlPointsAndIsFlatOutsideThem() {
        // Pairs of x,y control points: (40,20), (128,200), (220,240). The table must hit each y at
        // its x, stay at 20 below x 40 and at 240 above x 220, and never decrease.
        short[] lut = NativeImageFilter.getSpline(new short[] {40, 20, 128, 200, 220, 240});
        assertEquals(256, lut.length);
        assertEquals(20, lut[0]);
        assertEquals(20, lut[40]);
        assertEquals(200, lut[128]);
        assertEquals(240, lut[220]);
        assertEquals(240, lut[255]);
        for (int i = 1; i < 256; i++) {
            assertTrue("monotone at " + i, lut[i] >= lut[i - 1]);
        }
        short[] identity = NativeImageFilter.getSpline(new short[] {0, 0, 255, 255});
        for (int i = 0; i < 256; i++) {
            assertEquals(i, identity[i]);
        }
    }

    /** Each channel goes through its own curve, then through the ALL curve; alpha stays. */
    @Test
    public void curvesApplyChannelCurveThenAll() {
        pixels(10, 100, 200, 77, 255, 0, 128, 255);
        short[] invert = {0, 255, 255, 0};
        short[] identity = {0, 0, 255, 255};
        // With width 2 and height 1, the expected bytes fit the first curve being ALL and the
        // second being red's. Red goes through two inverting curves (10 to 245 to 10), while green
        // and blue go through identity and then inverting (100 to 155, 200 to 55, 128 to 127).
        NativeImageFilter.curveProcessing(src, dst, 2, 1, invert, invert, identity, identity);
        assertEquals(10, out(0));
        assertEquals(155, out(1));
        assertEquals(55, out(2));
        assertEquals(77, out(3));
        assertEquals(255, out(4));
        assertEquals(255, out(5));
        assertEquals(127, out(6));
        assertEquals(255, out(7));
    }

    /** Brightness, contrast and saturation clamp each channel to 0..255 and keep alpha. */
    @Test
    public void toneStagesClampChannelsAndKeepAlpha() {
        pixels(250, 128, 20, 99, 0, 60, 200, 255);
        // The expected bytes show an offset of 26 for a value of 10: 128 to 154, 20 to 46, and 250
        // clamped to 255.
        NativeImageFilter.brightnessProcessing(src, dst, 2, 1, 10);
        assertEquals(255, out(0));
        assertEquals(154, out(1));
        assertEquals(46, out(2));
        assertEquals(99, out(3));
        NativeImageFilter.brightnessProcessing(src, dst, 2, 1, -100);
        assertEquals(0, out(0));
        assertEquals(0, out(6));

        // The distance from 128 is scaled by 1.5: 200 becomes 128 + 108 = 236, 20 would become -34
        // and clamps to 0, and 250 clamps to 255.
        NativeImageFilter.contrastProcessing(src, dst, 2, 1, 1.5f);
        assertEquals(255, out(0));
        assertEquals(128, out(1));
        assertEquals(0, out(2));
        assertEquals(99, out(3));
        assertEquals(236, out(6));

        NativeImageFilter.saturationProcessing(src, dst, 2, 1, 0f);
        // Rounded weighted luminance of the first pixel: (74750 + 75136 + 2280 + 500) / 1000 =
        // 152.
        int gray = (299 * 250 + 587 * 128 + 114 * 20 + 500) / 1000;
        assertEquals(gray, out(0));
        assertEquals(gray, out(1));
        assertEquals(gray, out(2));
        assertEquals(99, out(3));
        // Factor 2 fits pushing each channel twice its distance from that gray: 152 + 196 clamps
        // to 255, and 152 - 264 clamps to 0.
        NativeImageFilter.saturationProcessing(src, dst, 2, 1, 2f);
        assertEquals(255, out(0));
        assertEquals(0, out(2));

        NativeImageFilter.grayProcessing(src, dst, 2, 1);
        assertEquals(gray, out(1));
        assertEquals(255, out(7));
    }

    @Test
    public void textureIsLaidOverWithTheGivenOpacity() {
        pixels(0, 100, 200, 50, 255, 255, 255, 255);
        tex = (ByteBuffer) NativeImageFilter.allocByteBuffer(8);
        tex.put(new byte[] {(byte) 200, 100, 0, 0, 0, 0, 0, 0});
        // At opacity 255 the colour channels take the texture's values, while alpha stays the
        // source's 50 even though the texture's alpha is 0; at opacity 0 the source comes through
        // unchanged.
        NativeImageFilter.textureProcessing(src, dst, tex, 2, 1, 255);
        assertEquals(200, out(0));
        assertEquals(0, out(2));
        assertEquals(50, out(3));
        assertEquals(0, out(4));
        NativeImageFilter.textureProcessing(src, dst, tex, 2, 1, 0);
        assertEquals(0, out(0));
        assertEquals(255, out(4));
    }
}
