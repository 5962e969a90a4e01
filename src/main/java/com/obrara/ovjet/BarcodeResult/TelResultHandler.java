package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.obrara.ovjet.R;

/**
 * This is Manages the telephone number format result handler: call, send a message, add a contact.
 */
public final class TelResultHandler extends ResultHandler {

    public TelResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getDisplayTitle() {
        return R.string.qrcode_result_desc_tel;
    }

    @Override
    public int[] getButtonStringIdList() {
        int[] btnList = { R.string.qrcode_result_tel_btn_string_1, R.string.qrcode_result_tel_btn_string_2,
                R.string.qrcode_result_tel_btn_string_3 };
        return btnList;
    }

    @Override
    public CharSequence getDisplayContents() {
        return PhoneNumberUtils.formatNumber(((TelParsedResult) getResult()).getNumber());
    }

    @Override
    public void handleButtonPress(int index) {
        TelParsedResult telResult = (TelParsedResult) getResult();
        switch (index) {
            case 0:
                launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(telResult.getTelURI())));
                break;
            case 1:
                launchIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telResult.getNumber())));
                break;
            case 2:
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, telResult.getNumber());
                launchIntent(intent);
                break;
        }
    }
}
