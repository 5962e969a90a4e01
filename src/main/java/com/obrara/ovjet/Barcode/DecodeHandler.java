/*
 * Turns one raw camera frame into a barcode Result off the main thread. The constructor sets the
 * decoding hints once on a single MultiFormatReader. Each decode builds a luminance source for the
 * frame through CameraUtil, binarizes it, asks the reader, then posts the outcome to the
 * activity's handler. A decode that finishes sends exactly one reply, success or failure.
 */
package com.obrara.ovjet.Barcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obrara.ovjet.R;
import com.obrara.ovjet.Utilities.CameraUtil;
import com.obrara.ovjet.log.SmartLog;

import java.util.Hashtable;

/**
 * Runs on DecodeThread: decodes one preview frame per R.id.decode message (arg1 width, arg2 height,
 * obj the frame) and answers the activity's handler with R.id.decode_succeeded (obj the Result, the
 * frame's picture under DecodeThread.BARCODE_BITMAP) or R.id.decode_failed.
 */
final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final Handler activityHandler;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(Handler activityHandler, Hashtable<DecodeHintType, Object> hints) {
        this.activityHandler = activityHandler;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        // Other message codes are ignored.
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = CameraUtil.buildLuminanceSource(data, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decodeWithState reuses the hints set in the constructor instead of setting them
            // again on every frame.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no barcode in this frame
        } finally {
            // reset clears the reader's state in finally, so the next frame starts fresh whether
            // or not this one decoded.
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            SmartLog.getInstance().d(TAG, "Found barcode: " + rawResult.getText());
            Message message = Message.obtain(activityHandler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // The picture is built from the grey thumbnail pixels of the cropped frame, at its
            // thumbnail width and height.
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // Failure is reported too, as a message with no data.
            Message.obtain(activityHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
