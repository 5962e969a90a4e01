package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.obrara.ovjet.R;

/**
 * This is Manages the product format result handler.
 */
public final class ProductResultHandler extends ResultHandler {

    /**
     * Set once in the constructor from the base class.
     */
    private final String customProductSearch;

    /**
     * Constructor~!
     * 
     * @param activity Parent activity
     * @param result Qrcode parsedResult
     * @param rawResult Qrcode rawResult
     */
    public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);

        // The base class resolves the value once, when this handler is built.
        customProductSearch = parseCustomSearchURL();
    }

    /**
     * Display string return
     * 
     * @return TypeDescription string id
     */
    @Override
    public int getDisplayTitle() {
        return R.string.qrcode_result_desc_geo;
    }
}
