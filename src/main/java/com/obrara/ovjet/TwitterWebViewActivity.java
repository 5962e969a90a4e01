/*
 * Signs the stored user into the server's mobile login page inside a web view by posting the user
 * id and password from NetDataManager as form fields; the close button finishes the activity.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.obrara.ovjet.Network.NetDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 저장된 아이디와 비밀번호를 서버에 POST 하여 웹뷰에서 로그인한다.
 */
public class TwitterWebViewActivity extends Activity {

    private static final String TAG = LogInActivity.class.getSimpleName();
    private WebView twitterWebView = null;
    private Button mCloseBtn = null;


    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mCloseBtn) {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.twitter_web_layout);

        //close버튼 만들기..
        mCloseBtn = (Button) findViewById(R.id.Close);
        mCloseBtn.setOnClickListener(mButtonListener);



        //트위터 웹뷰 만들기..
        twitterWebView = (WebView) findViewById(R.id.twitter_web_view);
        WebSettings set = twitterWebView.getSettings();
        // Scripts may run, but pages cannot open new windows and form data is not saved;
        // LOAD_NO_CACHE fetches each page from the server instead of the cache.
        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(false);
        set.setSupportMultipleWindows(false);
        set.setPluginsEnabled(false);
        set.setLightTouchEnabled(false);
        set.setSaveFormData(false);
        set.setSupportZoom(true);
        set.setNeedInitialFocus(false);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        twitterWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        twitterWebView.setWebViewClient(new TwitterWebViewClient());

        String url = Global.getServerUrl() + "/account/loginmobile";

        StringBuilder sb = new StringBuilder();
        // Each value is encoded before it is joined, so the body stays two fields; the encoded
        // text is ASCII only, so the default-charset getBytes below keeps it unchanged.
        sb.append(String.format("name=%s",encodeFormValue(NetDataManager.getInstance().getUserIdString())));
        sb.append(String.format("&password=%s",encodeFormValue(NetDataManager.getInstance().getPasswordString())));

        // postUrl sends the body as a POST to the login address built from the server URL.
        twitterWebView.postUrl(url,sb.toString().getBytes());


    }

    // 폼 값에 포함된 '&', '=' 등이 다른 파라미터로 해석되지 않도록 인코딩한다.
    private static String encodeFormValue(String value) {
        // String.valueOf turns a null value into the text "null", so the encoder never receives
        // null.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
