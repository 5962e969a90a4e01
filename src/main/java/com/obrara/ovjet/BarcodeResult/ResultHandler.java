package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.obrara.ovjet.R;

/**
 * Base of the handlers that show a decoded barcode on BarcodeResultActivity: the title, the text
 * and up to three buttons, and what each button does.
 */
public abstract class ResultHandler {

    private final ParsedResult result;
    private final Activity activity;
    private final Result rawResult;

    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.result = result;
        this.activity = activity;
        this.rawResult = rawResult;
    }

    public ParsedResult getResult() {
        return result;
    }

    Activity getActivity() {
        return activity;
    }

    Result getRawResult() {
        return rawResult;
    }

    /**
     * The string ids of the buttons, at most three; null shows none.
     */
    public int[] getButtonStringIdList() {
        return null;
    }

    /**
     * @param index Button array index
     */
    public void handleButtonPress(int index) {
    }

    /**
     * The text shown under the title.
     */
    public CharSequence getDisplayContents() {
        return result.getDisplayResult().replace("\r", "");
    }

    /**
     * @return TypeDescription string id
     */
    public abstract int getDisplayTitle();

    /**
     * The app keeps no custom product search address, so there is none.
     */
    String parseCustomSearchURL() {
        return null;
    }

    void sendEmailFromUri(String uri, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        if (email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        }
        putExtra(intent, Intent.EXTRA_SUBJECT, subject);
        putExtra(intent, Intent.EXTRA_TEXT, body);
        launchIntent(intent);
    }

    void openURL(String url) {
        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void putExtra(Intent intent, String key, String value) {
        if (value != null && value.length() > 0) {
            intent.putExtra(key, value);
        }
    }

    void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.qrcode_failure_to_operation, Toast.LENGTH_SHORT).show();
        }
    }
}
