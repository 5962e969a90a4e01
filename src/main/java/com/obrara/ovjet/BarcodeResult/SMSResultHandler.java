package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.obrara.ovjet.R;

/**
 * This is Manages the SMS format result handler: writes the message to the first number.
 */
public final class SMSResultHandler extends ResultHandler {

    public SMSResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getDisplayTitle() {
        return R.string.qrcode_result_desc_tel;
    }

    @Override
    public int[] getButtonStringIdList() {
        int[] btnList = { R.string.qrcode_result_tel_btn_string_2 };
        return btnList;
    }

    @Override
    public void handleButtonPress(int index) {
        SMSParsedResult smsResult = (SMSParsedResult) getResult();
        switch (index) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsResult.getNumbers()[0]));
                putExtra(intent, "subject", smsResult.getSubject());
                putExtra(intent, "sms_body", smsResult.getBody());
                launchIntent(intent);
                break;
        }
    }
}
