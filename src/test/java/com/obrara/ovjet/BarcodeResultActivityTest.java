/*
 * Drives BarcodeResultActivity and WebViewActivity under Robolectric. It checks the labels and
 * buttons shown for each kind of scanned content, the intents those buttons start, and the handler
 * class that ResultHandlerFactory picks for each result. Each test sets the static scan result
 * with setScanResult before buildActivity, because the activity takes it from there. The
 * service-code tests first sign a user in against OldServer, then fetch the page the web screen
 * would show by replaying its WebUrl and PostData through page().
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obrara.ovjet.BarcodeResult.AddressBookResultHandler;
import com.obrara.ovjet.BarcodeResult.CalendarResultHandler;
import com.obrara.ovjet.BarcodeResult.EmailAddressResultHandler;
import com.obrara.ovjet.BarcodeResult.GeoResultHandler;
import com.obrara.ovjet.BarcodeResult.ISBNResultHandler;
import com.obrara.ovjet.BarcodeResult.ProductResultHandler;
import com.obrara.ovjet.BarcodeResult.ResultHandler;
import com.obrara.ovjet.BarcodeResult.ResultHandlerFactory;
import com.obrara.ovjet.BarcodeResult.SMSResultHandler;
import com.obrara.ovjet.BarcodeResult.TelResultHandler;
import com.obrara.ovjet.BarcodeResult.TextResultHandler;
import com.obrara.ovjet.BarcodeResult.URIResultHandler;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.util.Base64Coder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeResultActivityTest {

    /**
     * Wraps the text as a QR_CODE result with null raw bytes and null result points.
     */
    private static Result qr(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void phoneNumberCodeShowsItsButtonsAndDials() {
        BarcodeResultActivity.setScanResult(qr("tel:+15551234567"));
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class).setup().get();

        assertEquals(activity.getString(R.string.qrcode_result_desc_tel), ((TextView) activity.findViewById(R.id.Desc)).getText().toString());
        assertEquals(activity.getString(R.string.qrcode_result_tel_btn_string_3), ((TextView) activity.findViewById(R.id.Btn3)).getText().toString());
        // On a phone-number result Btn1 dials, and the dial intent carries the scanned tel: text
        // unchanged as its data.
        activity.findViewById(R.id.Btn1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15551234567", dial.getDataString());
    }

    @Test
    public void eachKindOfCodeGetsItsHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row pairs a result with the handler class expected for it. The two non-QR rows are
        // chosen by barcode format: an EAN_13 with a 978 book prefix maps to ISBN, a UPC_A to
        // product. The last row has no recognised prefix, so it falls back to plain text.
        Object[][] cases = {
            { qr("http://example.org/a"), URIResultHandler.class },
            { qr("mailto:someone@example.org"), EmailAddressResultHandler.class },
            { qr("geo:37.5,127.0?q=cafe"), GeoResultHandler.class },
            { qr("SMSTO:5551234:hello"), SMSResultHandler.class },
            { qr("tel:5551234"), TelResultHandler.class },
            { qr("BEGIN:VCARD\nN:Kim;Ann\nTEL:5551234\nEND:VCARD"), AddressBookResultHandler.class },
            { qr("BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART:20260101T100000Z\nEND:VEVENT"), CalendarResultHandler.class },
            { new Result("9780201633610", null, null, BarcodeFormat.EAN_13), ISBNResultHandler.class },
            { new Result("012345678905", null, null, BarcodeFormat.UPC_A), ProductResultHandler.class },
            { qr("just some words"), TextResultHandler.class },
        };
        for (Object[] c : cases) {
            // The scanned text is the assertion message, so a failing row names the content that
            // got the wrong handler.
            assertSame(((Result) c[0]).getText(), c[1], ResultHandlerFactory.makeResultHandler(activity, (Result) c[0]).getClass());
        }
    }

    @Test
    public void locationWithQueryOffersSearchAndOpensTheSearchScreen() {
        BarcodeResultActivity.setScanResult(qr("geo:37.5,127.0?q=cafe"));
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.Btn2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Btn3).getVisibility());
        // The message body ends with the query text taken from after q= in the geo URI.
        assertTrue(((TextView) activity.findViewById(R.id.MsgBody)).getText().toString().endsWith(":cafe"));
        activity.findViewById(R.id.Btn2).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchBaseActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("cafe", search.getStringExtra("SearchKeyword"));
        // Latitude is passed as an integer in millionths of a degree, so 37.5 in the URI becomes
        // 37500000.
        assertEquals(37500000, search.getIntExtra("Latitude", 0));
    }

    @Test
    public void serviceCodeSignsInOnTheServersPageNamingTheUser() throws Exception {
        OldServer.start();
        // The password goes to signup as its MD5 hash string. setUser receives the same string, so
        // the sign-in below matches the stored account.
        String pwd = Base64Coder.getMD5HashString("secret1");
        OldServer.post("signup", "Name", "scanner", "Password", pwd, "EMail", "scanner@example.com", "Sex", "0");
        NetDataManager.getInstance().setUser("scanner", pwd);
        NetDataManager.getInstance().reqUserAuthorization();
        // Authorization runs asynchronously, so await polls until the manager's state shows
        // success before the activity is built.
        OldServer.await(() -> NetDataManager.getInstance().getState() == "NETWORK_S_AUTH_SUCCESS");
        BarcodeResultActivity.setScanResult(qr("http://qr-service.example/qr/id/42"));
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class).setup().get();
        // The user and the user id are cleared right after the activity is built, so later tests
        // start signed out. The started intent already holds the sign-in data.
        NetDataManager.getInstance().setUser(null, null);
        UserStatus.getInstance().setUserId(0);

        // the web screen posts the sign-in to the page it is given
        String page = page(shadowOf(activity).getNextStartedActivity());
        // The page text is the assertion message, so a failure shows what the server actually
        // returned.
        assertTrue(page, page.contains("Code 42: signed in as scanner."));
    }

    @Test
    public void serviceCodeWithAQuerySendsItsWholeId() throws Exception {
        OldServer.start();
        // Only a non-zero user id is set, with no name, so the assertion checks the text only up
        // to "signed in as ".
        UserStatus.getInstance().setUserId(7);
        BarcodeResultActivity.setScanResult(qr("http://qr-service.example/qr/id/42?from=poster&at=door"));
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class).setup().get();
        UserStatus.getInstance().setUserId(0);

        String page = page(shadowOf(activity).getNextStartedActivity());
        // The query after the id is sent as part of the id, and the returned page escapes its & as
        // &amp;.
        assertTrue(page, page.contains("Code 42?from=poster&amp;at=door: signed in as "));
    }

    @Test
    public void serviceWebPageOpensLinksToOtherSitesInTheBrowser() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WebUrl", "http://qr-service.example/account/loginqr");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView view = (WebView) web.findViewById(R.id.WebView);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A link on the service's own host returns false, so the WebView loads it itself. Any
        // other host returns true and opens in the browser as ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://qr-service.example/qr/menu"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://elsewhere.example/page"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/page", browser.getDataString());
    }

    /**
     * Replays what WebViewActivity would load: it opens WebUrl, POSTs the PostData bytes
     * (setDoOutput turns the request into a POST) and returns the body decoded as UTF-8.
     */
    private static String page(Intent web) throws Exception {
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        HttpURLConnection c = (HttpURLConnection) new URL(web.getStringExtra("WebUrl")).openConnection();
        c.setDoOutput(true);
        // Closing the stream ends the request body before getInputStream reads the response.
        try (OutputStream out = c.getOutputStream()) {
            out.write(web.getByteArrayExtra("PostData"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void emailCodeSendsToItsAddress() {
        BarcodeResultActivity.setScanResult(qr("mailto:someone@example.org"));
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class).setup().get();

        activity.findViewById(R.id.Btn1).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getScheme());
        // The address reaches the mail app without its mailto: prefix, as the first EXTRA_EMAIL
        // entry.
        assertEquals("someone@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void openedWithoutAScanResultClosesAtOnce() {
        BarcodeResultActivity.setScanResult(null);
        // Only create() is run, and the check is that the activity is already finishing once
        // onCreate finds no scan result.
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class).create().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void productCodeHasNoButtons() {
        BarcodeResultActivity.setScanResult(new Result("012345678905", null, null, BarcodeFormat.UPC_A));
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class).setup().get();

        // A UPC_A product result hides both of the first two buttons.
        assertEquals(View.GONE, activity.findViewById(R.id.Btn1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Btn2).getVisibility());
    }
}
