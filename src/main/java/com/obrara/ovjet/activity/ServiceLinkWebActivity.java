/*
 * Links the current user to Twitter, me2day or Facebook inside a WebView. onCreate reads the
 * service type from the EXTRA_LINK_TYPE int extra, and initWidgets builds the WebView, clears
 * cookies, builds the start and callback URLs from NetworkManager's current API URL, and POSTs the
 * user id to the start URL. WebClient.onPageStarted watches for a page under the callback URL,
 * reads its query parameters, and shows a toast. On success it waits two seconds, sets the
 * matching preference flag and returns RESULT_OK with the type; on failure it finishes at once.
 * onDestroy detaches and destroys the WebView.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.widget.HeaderView;

import java.util.HashMap;
import java.util.Locale;

public class ServiceLinkWebActivity extends BaseActivity {
    private static final String TAG = ServiceLinkWebActivity.class.getSimpleName();

    /**
     * Relative paths appended to the current API URL: a LINK path is where the flow starts, and
     * its RETURN path is the prefix that marks the end of the flow.
     */
    private static final String TWITTER_LINK_URL = "/third/twitter";
    private static final String ME2DAY_LINK_URL = "/third/me2day";
    private static final String FACEBOOK_LINK_URL = "/third/facebook";
    private static final String TWITTER_RETURN_URL = "/third/twittercallback";
    private static final String ME2DAY_RETURN_URL = "/third/me2daycallback";
    private static final String FACEBOOK_RETURN_URL = "/third/facebookcallback";

    /**
     * Key of the intent extra read in onCreate and written back into the result intent on success.
     */
    public static final String EXTRA_LINK_TYPE = "ExtraType";
    public static final int TYPE_TWITTER = 1;
    public static final int TYPE_ME2DAY = 2;
    public static final int TYPE_FACEBOOK = 3;

    private WebView mWebView;
    private int mType;
    /**
     * Full callback prefix for the chosen service. It is set in initWidgets before the first load
     * and compared in onPageStarted.
     */
    private String mReturnPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_link_web_activity_layout);
        // A missing extra defaults to Twitter.
        mType = getIntent().getIntExtra(EXTRA_LINK_TYPE, TYPE_TWITTER);
        initWidgets();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    private void initWidgets() {
        ((HeaderView) findViewById(R.id.Header)).setOnButtonListener(new HeaderView.OnHeaderViewListener() {

            @Override
            public void onRightButtonClick(HeaderView view) {
            }

            @Override
            public void onLeftButtonClick(HeaderView view) {
                finish();
            }
        });
        // The WebView is created in code and added to the frame, so onDestroy can remove and
        // destroy it itself.
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setWebViewClient(new WebClient());

        WebSettings setting = mWebView.getSettings();
        setting.setSavePassword(false);
        // JavaScript is turned on only for me2day and Facebook; the Twitter page loads with it
        // off.
        if (mType == TYPE_ME2DAY || mType == TYPE_FACEBOOK) {
            setting.setJavaScriptEnabled(true);
        }
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Clears all stored cookies before the first request, so a session left over from an
        // earlier login is not sent.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        ((FrameLayout) findViewById(R.id.WebViewFrame)).addView(mWebView);

        String url = null;
        // Any type other than Twitter or me2day takes the Facebook branch for its URLs and title.
        if (mType == TYPE_TWITTER) {
            url = NetworkManager.getInstance().getCurrentAPIUrl() + TWITTER_LINK_URL;
            mReturnPageUrl = NetworkManager.getInstance().getCurrentAPIUrl() + TWITTER_RETURN_URL;
            ((HeaderView) findViewById(R.id.Header)).setTitleText(R.string.common_twitter);
        } else if (mType == TYPE_ME2DAY) {
            url = NetworkManager.getInstance().getCurrentAPIUrl() + ME2DAY_LINK_URL;
            mReturnPageUrl = NetworkManager.getInstance().getCurrentAPIUrl() + ME2DAY_RETURN_URL;
            ((HeaderView) findViewById(R.id.Header)).setTitleText(R.string.common_me2day);
        } else {
            url = NetworkManager.getInstance().getCurrentAPIUrl() + FACEBOOK_LINK_URL;
            mReturnPageUrl = NetworkManager.getInstance().getCurrentAPIUrl() + FACEBOOK_RETURN_URL;
            ((HeaderView) findViewById(R.id.Header)).setTitleText(R.string.common_facebook);
        }

        // The POST body carries only the user id; for example id 42 gives "user_id=42". Locale.US
        // keeps the digits in ASCII.
        String postData = String.format(Locale.US, "user_id=%d", UserInfo.getInstance().getUserId());
        mWebView.postUrl(url, postData.getBytes());
    }

    @Override
    protected void onDestroy() {
        ((FrameLayout) findViewById(R.id.WebViewFrame)).removeAllViews();
        mWebView.postUrl("", null);
        mWebView.clearCache(true);
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    /**
     * Most callbacks only log through SmartLog and defer to the default behaviour. Only
     * onPageStarted and onPageFinished add logic.
     */
    private class WebClient extends WebViewClient {

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            SmartLog.getInstance().d(TAG, "onFormResubmission : " + dontResend + " " + resend);
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SmartLog.getInstance().d(TAG, "Request URL : " + url);
            // The default returns false, so the WebView loads every URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            SmartLog.getInstance().d(TAG, "WebView Error : " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            SmartLog.getInstance().d(TAG, "WebView Load Resource : " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            SmartLog.getInstance().d(TAG, "onReceivedHttpAuthRequest");
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            SmartLog.getInstance().d(TAG, "onUnhandledKeyEvent");
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SmartLog.getInstance().d(TAG, "onPageStarted : " + url);
            // A page counts as the callback when its URL starts with mReturnPageUrl, so a query
            // string after the prefix still matches.
            if (url.startsWith(mReturnPageUrl)) {
                // exit is always true here. exitDelay is cleared on failure so failures close
                // immediately, while success leaves the toast showing for two seconds before the
                // activity closes.
                boolean exit = true;
                boolean exitDelay = true;
                boolean success = false;

                HashMap<String, String> params = LinkUtil.getParams(url);

                // Facebook succeeds when there is no "error" parameter, Twitter when "oauth_token"
                // is present, and me2day when "result" equals "true" ignoring case. For example, a
                // callback ending "?result=TRUE" counts as a me2day success.
                if (mType == TYPE_FACEBOOK) {
                    String errorMsg = params.get("error");
                    if (errorMsg != null) {
                        exitDelay = false;
                        ToastManager.getInstance().show(R.string.third_party_facebook_fail, 1);
                    } else {
                        success = true;
                        ToastManager.getInstance().show(R.string.third_party_facebook_success, 1);
                    }
                } else if (mType == TYPE_TWITTER) {
                    String oauthToken = params.get("oauth_token");
                    if (oauthToken == null) {
                        exitDelay = false;
                        ToastManager.getInstance().show(R.string.third_party_twitter_fail, 1);
                    } else {
                        success = true;
                        ToastManager.getInstance().show(R.string.third_party_twitter_success, 1);
                    }
                } else if (mType == TYPE_ME2DAY) {
                    String result = params.get("result");
                    if ("true".equalsIgnoreCase(result)) {
                        success = true;
                        ToastManager.getInstance().show(R.string.third_party_me2day_success, 1);
                    } else {
                        exitDelay = false;
                        ToastManager.getInstance().show(R.string.third_party_me2day_fail, 1);
                    }
                }

                if (exit) {
                    if (exitDelay) {
                        // Copied into a final local so the delayed Runnable can read it.
                        final boolean s = success;

                        // If mType matched none of the three branches, success stays false, and
                        // the activity closes after the delay without setting a result.
                        mWebView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (s) {
                                    setThirdpartyTaginStateOn(mType);
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_LINK_TYPE, mType);
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                finish();
                            }
                        }, 2000);
                    } else {
                        finish();
                    }
                }
            } else {
                // Ordinary pages show the indicator here, and onPageFinished hides it.
                showIndicator();
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SmartLog.getInstance().d(TAG, "onPageFinished : " + url);
            hideIndicator();
            super.onPageFinished(view, url);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            SmartLog.getInstance().d(TAG, "onTooManyRedirects : " + continueMsg);
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    /**
     * Handles the Facebook token save events. On success, after one second it shows the success
     * toast, sets the Facebook flag, returns RESULT_OK with the type and finishes. On failure it
     * only shows a toast and keeps the page open.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {

        @Override
        public void onProgress(DataParser parser, int progress) {
        }

        @Override
        public void onNetworkEvent(String eventName, int shortEventType, DataParser parser) {
            if (eventName == "SaveFacebookTokenSuccess") {
                mWebView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastManager.getInstance().show(R.string.third_party_facebook_success, 1);
                        setThirdpartyTaginStateOn(mType);
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_LINK_TYPE, mType);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, 1000);
            } else if (eventName == "SaveFacebookTokenFail") {
                ToastManager.getInstance().show(R.string.third_party_facebook_fail, 1);
            }
        }
    };

    /**
     * Maps a service type to its SharedPreferenceManager flag and only ever sets the flag to true.
     * An unknown type changes nothing.
     */
    private void setThirdpartyTaginStateOn(int type) {
        if(TYPE_FACEBOOK == type) {
            SharedPreferenceManager.getInstance().setFacebookOn(true);
        } else if (TYPE_ME2DAY == type) {
            SharedPreferenceManager.getInstance().setMe2DayOn(true);
        } else if (TYPE_TWITTER == type) {
            SharedPreferenceManager.getInstance().setTwitterOn(true);
        }		
    }
}
