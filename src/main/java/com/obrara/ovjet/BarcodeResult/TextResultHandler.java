package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.obrara.ovjet.R;
import com.obrara.ovjet.UIView.HerbToastManager;

/**
 * This is Manages the text format result handler.
 */
public final class TextResultHandler extends ResultHandler {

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
    public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
        customProductSearch = parseCustomSearchURL();
    }

    @Override
    public int[] getButtonStringIdList() {
        // A single copy button, so handleButtonPress only acts on index 0.
        int[] btnList = { R.string.qrcode_result_copy_clipboard };
        return btnList;
    }

    /**
     * Button click event.
     * 
     * @param index Button array index
     */
    @Override
    public void handleButtonPress(int index) {
        // The cast holds for results of type TEXT.
        TextParsedResult result = (TextParsedResult) getResult();
        switch (index) {
            case 0:
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces the current clipboard contents with the decoded text as plain text.
                cm.setText(result.getText());

                // Short toast confirming the copy.
                HerbToastManager.getInstance().Show(R.string.qrcode_copy_to_clipboard, Toast.LENGTH_SHORT);

                break;
        }
    }

    /**
     * Display string return
     * 
     * @return TypeDescription string id
     */
    @Override
    public int getDisplayTitle() {
        return R.string.qrcode_result_desc_text;
    }

}
