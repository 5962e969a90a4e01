package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.obrara.ovjet.R;

/**
 * This is Manages the uri format result handler.
 */
public final class URIResultHandler extends ResultHandler {

    /**
     * Compared as a prefix, so scheme, host and trailing slash must match exactly.
     */
    private static final String OVJET_QRCODE_URL = "http://qr-service.example/qr/";

    /**
     * Constructor~!
     * 
     * @param activity Parent activity
     * @param result Qrcode parsedResult
     * @param rawResult Qrcode rawResult
     */
    public URIResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    /**
     * check market url (market://)
     * 
     * @return boolean
     */
    private boolean isMarketURI() {

        URIParsedResult uriResult = (URIParsedResult) getResult();
        return uriResult.getURI().startsWith("market://");
    }

    /**
     * Display string return
     * 
     * @return TypeDescription string id
     */
    @Override
    public int getDisplayTitle() {
        if (isMarketURI()) {
            return R.string.qrcode_result_desc_market;
        } else {
            return R.string.qrcode_result_desc_url;
        }
    }

    /**
     * check OVJET URL
     * 
     * @return boolean
     */
    public boolean isOvjetQRCodeUrl() {
        URIParsedResult uriResult = (URIParsedResult) getResult();
        return uriResult.getURI().startsWith(OVJET_QRCODE_URL);
    }

    /**
     * URL get.
     * 
     * @return uri
     */
    public String getUrl() {
        URIParsedResult uriResult = (URIParsedResult) getResult();
        return uriResult.getURI();
    }

    /**
     * Button click event
     * 
     * @param index Button array index
     */
    @Override
    public void handleButtonPress(int index) {
        URIParsedResult uriResult = (URIParsedResult) getResult();
        String uri = uriResult.getURI();

        switch (index) {
            case 0:
                // The URI is opened exactly as decoded.
                openURL(uri);
                break;
        }
    }

    @Override
    public int[] getButtonStringIdList() {
        // Button index 0 here maps to the open-URL case in handleButtonPress.
        int[] btnList = { R.string.qrcode_result_url_btn_string };
        return btnList;
    }

}
