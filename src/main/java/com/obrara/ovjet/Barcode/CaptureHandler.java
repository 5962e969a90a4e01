package com.obrara.ovjet.Barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obrara.ovjet.PreviewMainActivity;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureHandler extends Handler {
    /**
     * Log tag; the class's simple name.
     */
    private static final String TAG = CaptureHandler.class.getSimpleName();

    private final PreviewMainActivity activity;
    private final DecodeThread decodeThread;
    /**
     * Set to SUCCESS at construction, PREVIEW after a failed decode and DONE by
     * quitSynchronously().
     */
    private State state;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    /**
     * 생성자
     * Start ZXing threads to decode images that match mode string.
     * 
     * @param activity QR코드 스캔 Activity
     * @param decodeFormats barcode type 사용 유무
     * @param characterSet 디코딩시 character set
     * @param beginScanning 사용 하지 않음
     */
    public CaptureHandler(PreviewMainActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
                          boolean beginScanning) {
        this.activity = activity;
        // The decode thread gets this handler as its reply target, so decode results come back
        // here as decode_succeeded or decode_failed.
        this.decodeThread = new DecodeThread(this, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        this.decodeThread.start();
        // Starts in SUCCESS, not PREVIEW.
        state = State.SUCCESS;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.auto_focus: {
                // Only a local is set here; the handler's state is left unchanged
                State state = State.PREVIEW;
                break;
            }
            case R.id.restart_preview:
                //-- 프리뷰 다시 시작
                this.restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                //-- 디코딩 성공
                state = State.SUCCESS;
                // The bundle may be null; the activity then receives a null bitmap.
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                SmartLog.getInstance().i(TAG, "Barcode decoding success" + message.obj);
                break;
            //-- 디코딩 실패시에 프리뷰를 다시 시작.
            case R.id.decode_failed:
                // Asks the activity for another preview frame so scanning continues after a frame
                // that could not be decoded.
                state = State.PREVIEW;
                activity.startBarcodePreviewCallback();
                SmartLog.getInstance().i(TAG, "Barcode decoding fail");
                break;
            //-- QR 코드에 URL 유형의 주소를 기기의 Internet브라우저와 연계해주는 기능.
            case R.id.launch_product_query:
                String url = (String) message.obj;

                // The message object must be the URL as a String.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_DOCUMENT gives the browser its own entry in the recent-apps list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                activity.startActivity(intent);
                break;
            //-- 결과 리턴
            case R.id.return_scan_result:
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;

            default:
        }
    }

    /**
     * Send a decode request for realtime barcode scanning.
     * 
     * @param data Preview frame data
     * @param width 가로 픽셀
     * @param height 세로 픽셀
     */
    public void decodePreviewData(byte[] data, int width, int height) {
        // Width goes in arg1, height in arg2 and the frame in obj; the decode thread's handler
        // processes it.
        Message message = decodeThread.getHandler().obtainMessage(R.id.decode, width, height, data);
        message.sendToTarget();
    }

    public void quitSynchronously() {
        // Pending results are removed so none reaches the activity after quitting; a decode
        // already running is not stopped.
        state = State.DONE;
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Ends the decode thread; called once when the scanning screen is destroyed.
     */
    public void quitDecodeThread() {
        decodeThread.getHandler().getLooper().quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void restartPreviewAndDecode() {
    }

}
