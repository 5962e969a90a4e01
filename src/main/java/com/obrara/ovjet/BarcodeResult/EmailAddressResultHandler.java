package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.obrara.ovjet.R;

/**
 * Thisd is Manages the email address format result handler.
 */
public final class EmailAddressResultHandler extends ResultHandler {

    /**
     * 생성자.
     * 
     * @param activity 부모 activity
     * @param result qrcode parsedResult
     * @param rawResult qrcode rawResult
     */
    public EmailAddressResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);

    }

    /**
     * Display string return
     * 
     * @return TypeDescription string id
     */
    @Override
    public int getDisplayTitle() {
        return R.string.qrcode_result_desc_email;
    }

    @Override
    public int[] getButtonStringIdList() {
        // One button, so handleButtonPress only acts on index 0.
        int[] btnList = { R.string.qrcode_result_email_btn_string };
        return btnList;
    }

    /**
     * Button click events.
     * 
     * @param index Button array index
     */
    @Override
    public void handleButtonPress(int index) {
        // The cast holds because the factory builds this handler only for EMAIL_ADDRESS results.
        EmailAddressParsedResult emailResult = (EmailAddressParsedResult) getResult();
        switch (index) {
            case 0:
                // Only the mailto URI and address are passed; subject and body are null.
                sendEmailFromUri(emailResult.getMailtoURI(), emailResult.getEmailAddress(), null, null);
                break;
        }

    }

}
