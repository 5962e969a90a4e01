/*
 * Shows a scanned calendar event with one button, which opens the calendar's insert screen filled
 * with the event's times, title, place and description.
 */
package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.google.zxing.Result;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.obrara.ovjet.R;

/**
 * This is Manages the calendar event format result handler: adds the event to the calendar.
 */
public final class CalendarResultHandler extends ResultHandler {

    public CalendarResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getDisplayTitle() {
        return R.string.qrcode_result_desc_cal;
    }

    @Override
    public int[] getButtonStringIdList() {
        int[] btnList = { R.string.qrcode_result_cal_btn_string };
        return btnList;
    }

    @Override
    public void handleButtonPress(int index) {
        CalendarParsedResult calResult = (CalendarParsedResult) getResult();
        switch (index) {
            // Only index 0, the single button, does anything.
            case 0:
                Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                // The begin time is always sent, as the event's start timestamp.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calResult.getStartTimestamp());
                // A negative end timestamp is not sent.
                if (calResult.getEndTimestamp() >= 0) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calResult.getEndTimestamp());
                }
                // The all-day flag follows the start only.
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, calResult.isStartAllDay());
                // The text fields pass through putExtra, which drops null or empty ones.
                putExtra(intent, CalendarContract.Events.TITLE, calResult.getSummary());
                putExtra(intent, CalendarContract.Events.EVENT_LOCATION, calResult.getLocation());
                putExtra(intent, CalendarContract.Events.DESCRIPTION, calResult.getDescription());
                // launchIntent turns a missing calendar app into a short message.
                launchIntent(intent);
                break;
        }
    }
}
