/*
 * Checks that a preview-sized NV21 frame sent to DecodeThread's handler as an R.id.decode message
 * comes back to a main-looper handler, either as decode_succeeded carrying the text, the format
 * and a bitmap, or as decode_failed. setUpCamera reads the preview size that CameraUtil sets on
 * the Robolectric camera and sizes the window to match. decode then starts a fresh thread, waits
 * until its handler exists, posts one frame and pumps the main looper until a reply lands in
 * mReply.
 */
package com.obrara.ovjet.Barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.Utilities.CameraUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A preview frame goes through DecodeThread's handler and comes back decoded, or as a failure. */
@RunWith(RobolectricTestRunner.class)
public class DecodeThreadTest {

    /**
     * Preview size read in setUpCamera; each frame built here is mWidth by mHeight luminance bytes
     * followed by half as many chroma bytes.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Copy of the reply delivered to the main looper; it stays null if nothing arrives within
     * decode's wait, which the assertNotNull checks catch.
     */
    private Message mReply;

    @Before
    public void setUpCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera camera = Camera.open();
        CameraUtil.setCameraParameter(activity, camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera is released as soon as its preview size has been read; the tests need only
        // the dimensions.
        camera.release();
        mWidth = size.width;
        mHeight = size.height;
        // the screen as large as the preview, so the framing rectangle is the same in both
        Global.getInstance().SetWindowSize(mWidth, mHeight);
    }

    private Message decode(byte[] frame) throws Exception {
        Handler replies = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                mReply = Message.obtain(msg);
            }
        };
        DecodeThread thread = new DecodeThread(replies, null, "UTF-8", point -> { });
        thread.start();
        while (thread.getHandler() == null) Thread.sleep(5);
        thread.getHandler().obtainMessage(R.id.decode, mWidth, mHeight, frame).sendToTarget();
        // Up to 1000 rounds of 5 ms, about five seconds. Each round idles the main looper so the
        // reply handler gets to run.
        for (int i = 0; i < 1000 && mReply == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The worker's looper is quit whether or not a reply came, so the thread does not outlive
        // the test.
        thread.getHandler().getLooper().quit();
        return mReply;
    }

    /** A white NV21 frame (luminance plane, then chroma). */
    private byte[] blankFrame() {
        byte[] frame = new byte[mWidth * mHeight * 3 / 2];
        // 255 makes every luminance byte white. The chroma bytes after mWidth*mHeight are filled
        // as well, but the QR test writes only luminance.
        Arrays.fill(frame, (byte) 255);
        return frame;
    }

    @Test
    public void qrCodeInTheFramingRectangleIsDecoded() throws Exception {
        Rect frame = CameraUtil.getFramingRectInPreview();
        // The code is encoded at the framing rectangle's size, so it covers exactly the area the
        // decoder looks at.
        BitMatrix code = new QRCodeWriter().encode("tel:+15551234567", BarcodeFormat.QR_CODE, frame.width(), frame.height());
        byte[] data = blankFrame();
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // A dark module becomes luminance 0 at row frame.top+y, column frame.left+x. With
                // a 640-wide preview, frame.top 20 and frame.left 10, module (0,0) lands at index
                // 20*640+10 = 12810.
                if (code.get(x, y)) data[(frame.top + y) * mWidth + frame.left + x] = 0;
            }
        }

        Message reply = decode(data);

        assertNotNull(reply);
        assertEquals(R.id.decode_succeeded, reply.what);
        assertEquals("tel:+15551234567", ((Result) reply.obj).getText());
        assertEquals(BarcodeFormat.QR_CODE, ((Result) reply.obj).getBarcodeFormat());
        // A successful decode also attaches a bitmap under the BARCODE_BITMAP key of the reply's
        // data bundle.
        assertNotNull((Bitmap) reply.getData().getParcelable(DecodeThread.BARCODE_BITMAP));
    }

    @Test
    public void frameWithoutCodeFails() throws Exception {
        Message reply = decode(blankFrame());

        assertNotNull(reply);
        assertEquals(R.id.decode_failed, reply.what);
    }
}
