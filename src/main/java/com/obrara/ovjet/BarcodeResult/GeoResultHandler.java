/*
 * Presents a decoded geo barcode: it builds the title, the display text and the button list from
 * the parsed coordinates and the raw text, and turns a button press into an activity launch.
 * Whether the raw text contains "q=" decides both whether a second search button is offered and
 * whether a search line is added to the display text, so the button indices and getSearchQuery
 * stay in step. Coordinates are passed on as integer microdegrees.
 */
package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.obrara.ovjet.R;
import com.obrara.ovjet.SearchBaseActivity;
import com.obrara.ovjet.ServiceMapActivity;

/**
 * This is Manages the geo format result handler.
 */
public final class GeoResultHandler extends ResultHandler {

    /**
     * Constructor~!
     * 
     * @param activity Parent activity
     * @param result Qrcode parsedResult
     * @param rawResult Qrcode rawResult
     */
    public GeoResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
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

    @Override
    public int[] getButtonStringIdList() {
        int[] btnList;
        // A second button appears only when the raw text carries a search query; handleButtonPress
        // maps index 0 to the map screen and index 1 to the search screen, so this order must
        // match that switch.
        if (isIncludeSearchQuery()) {
            btnList = new int[] { R.string.qrcode_result_geo_btn_string_2, R.string.qrcode_result_geo_btn_string_1 };
        } else {
            btnList = new int[] { R.string.qrcode_result_geo_btn_string_2 };
        }

        return btnList;
    }

    /**
     * String splite to keywords set.
     * 
     * @return is exist
     */
    public boolean isIncludeSearchQuery() {
        Result geoResult = getRawResult();
        // Checks the raw barcode text rather than the parsed result, so a "q=" anywhere in the
        // text counts.
        return geoResult.getText().contains("q=");
    }

    /**
     * String splite to keywords
     * 
     * @return keyword string or empty string
     */
    public String getSearchQuery() {
        String s;
        if (isIncludeSearchQuery()) {
            Result geoResult = getRawResult();
            // For "geo:37.5,127.0?q=cafe" the split yields ["geo:37.5,127.0?", "cafe"] and the
            // query is "cafe"; with a trailing "q=" the split drops the empty tail and leaves one
            // element, hence the length check; text after a second "q=" is dropped.
            String[] list = geoResult.getText().split("q=");
            if (list.length >= 2) {
                s = list[1];
            } else {
                s = "";
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Change display text contents
     * 
     * @return String (geo)
     */
    @Override
    public CharSequence getDisplayContents() {
        String s;
        GeoParsedResult geoResult = (GeoParsedResult) getResult();

        String contents = geoResult.getDisplayResult();

        geoResult.getGeoURI();
        // Carriage returns are removed so CRLF line breaks show as single newlines.
        contents = contents.replace("\r", "");

        if (isIncludeSearchQuery()) {
            StringBuilder builder = new StringBuilder();
            builder.append(contents);
            builder.append("\n");
            // Appends a new line made of the localized label, a colon and the query, for example
            // label:cafe.
            builder.append(getActivity().getText(R.string.qrcode_search_word)).append(":").append(getSearchQuery());
            s = builder.toString();
        } else {
            s = contents.replace("\r", "");
        }
        return s;
    }

    /**
     * Button click event
     * 
     * @param index Button array index
     */
    @Override
    public void handleButtonPress(int index) {
        GeoParsedResult geoResult = (GeoParsedResult) getResult();

        switch (index) {
            case 0:
                Intent intent = new Intent(getActivity().getApplicationContext(), ServiceMapActivity.class);

                intent.putExtra("JustShowPosition", true);
                // Degrees are scaled to integer microdegrees: 37.5665 becomes 37566500, with the
                // fraction truncated toward zero.
                intent.putExtra("Latitude", (int) (geoResult.getLatitude() * 1E6));
                intent.putExtra("Longitude", (int) (geoResult.getLongitude() * 1E6));
                intent.putExtra("MapServiceTitleName", "");

                getActivity().startActivity(intent);
                break;

            case 1:
                Intent i = new Intent(getActivity().getApplicationContext(), SearchBaseActivity.class);
                // The keyword is sent together with the coordinates, so the search screen gets
                // both the query and the position.
                i.putExtra("SearchKeyword", getSearchQuery());
                i.putExtra("Latitude", (int) (geoResult.getLatitude() * 1E6));
                i.putExtra("Longitude", (int) (geoResult.getLongitude() * 1E6));

                getActivity().startActivity(i);
                break;
        }

    }
}
