package com.obrara.ovjet.Barcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

    /**
     * Bundle key CaptureHandler reads the decoded barcode bitmap from.
     */
    public static final String BARCODE_BITMAP = "barcode_bitmap";
    private final Handler activityHandler;
    private final Hashtable<DecodeHintType, Object> hints;

    /**
     * 디코딩을 위한 Hints 값 생성자
     * 
     * @param activity 핸들러
     * @param decodeFormats qrcode 지원하는 포맷을 담은 벡터
     * @param characterSet 디코딩시 character set
     * @param resultPointCallback view에 그려 줄 위치정보 설정하는 인터페이스
     */
    DecodeThread(Handler activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {

        this.activityHandler = activity;
        //-- hints 생성
        hints = new Hashtable<DecodeHintType, Object>(3);

        // A null or empty list uses the flags below; with them as set, only the QR-code branch
        // runs.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            boolean decode1D = false;
            boolean decodeQR = true;

            if (decode1D && decodeQR) {
                //-- qr, 일반적인 1차원, 2차원 코드 지원 
                hints.put(DecodeHintType.POSSIBLE_FORMATS, Contents.ALL_FORMATS);
            }
            //-- 일반적인 1차원, 2차원 코드 지원
            else if (decode1D) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, Contents.ONE_D_FORMATS);
            }
            //-- qr 코드 지원(default)
            else if (decodeQR) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, Contents.QR_CODE_FORMATS);
            }
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        // Without this hint the decoder uses its own default character set.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Passes the callback as a hint so that points the decoder finds can be drawn on the
        // viewfinder.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * Null until run() has created the handler on this thread.
     */
    Handler getHandler() {
        return handler;
    }

    private Handler handler;

    @Override
    public void run() {
        // The looper must exist before the handler is built, so the handler binds to this thread;
        // loop() then blocks, handling messages.
        Looper.prepare();
        handler = new DecodeHandler(activityHandler, hints);
        Looper.loop();
    }

}
