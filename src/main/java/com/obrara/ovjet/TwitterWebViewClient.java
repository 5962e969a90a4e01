package com.obrara.ovjet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrara.ovjet.log.SmartLog;

/**
 * Keeps the pages of the web sign-in that TwitterWebViewActivity opens inside its WebView.
 */
public class TwitterWebViewClient extends WebViewClient {
	private static final String TAG = TwitterWebViewClient.class.getSimpleName();

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		SmartLog.getInstance().d(TAG, "Request URL : " + url);
		view.loadUrl(url);
		return true;
	}
}
