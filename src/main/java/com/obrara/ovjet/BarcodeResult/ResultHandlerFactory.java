/*
 * Chooses the result handler for a decoded barcode: ZXing's ResultParser turns the raw Result into
 * a typed ParsedResult, and that type selects which ResultHandler subclass receives the activity,
 * the parsed result and the raw result. Callers use only the static method, and the class holds no
 * state.
 */
package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

/**
 * This class is used to produce the correct {@link ResultHandler} object given a
 * {@link ParsedResult}.
 */
public final class ResultHandlerFactory {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ResultHandlerFactory() {
    }

    /**
     * result format check to translate <Result> to <ParsedResult>
     * 
     * @param activity Parent Activity 
     * @param rawResult Result
     * @return ResultHandler
     */
    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        ParsedResultType type = result.getType();
        ResultHandler resultHandler;

        // Each branch pairs a type with its handler; the handlers shown cast getResult to the
        // matching parsed class, for example GEO to GeoParsedResult.
        if (type.equals(ParsedResultType.ADDRESSBOOK)) {
            resultHandler = new AddressBookResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
            resultHandler = new EmailAddressResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.PRODUCT)) {
            resultHandler = new ProductResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.URI)) {
            resultHandler = new URIResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.TEXT)) {
            resultHandler = new TextResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.GEO)) {
            resultHandler = new GeoResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.TEL)) {
            resultHandler = new TelResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.SMS)) {
            resultHandler = new SMSResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.CALENDAR)) {
            resultHandler = new CalendarResultHandler(activity, result, rawResult);
        } else if (type.equals(ParsedResultType.ISBN)) {
            resultHandler = new ISBNResultHandler(activity, result, rawResult);
        } else {
            // Any type not listed above, such as WIFI, falls back to the plain text handler.
            resultHandler = new TextResultHandler(activity, result, rawResult);
        }
        return resultHandler;
    }

    private static ParsedResult parseResult(Result rawResult) {
        // ResultParser tries ZXing's parsers in turn and returns a plain text result when none
        // matches, so a type is always present.
        return ResultParser.parseResult(rawResult);
    }

}
