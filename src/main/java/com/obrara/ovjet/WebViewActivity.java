/*
 * Shows a web page in a WebView, loading the "WebUrl" extra by POST when "PostData" bytes are
 * given and by GET otherwise. The page client keeps same-host links inside the view and hands
 * other links to outside apps. It shows a progress bar while a page loads. On a load error it
 * covers the page and opens a dialog that closes the activity. Page script can call back into the
 * app through an object registered as OvjetInterface.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;

public class WebViewActivity extends Activity {
	private static final String TAG = WebViewActivity.class.getSimpleName();

	/**
	 * Only part of a URL: any history entry whose URL contains it counts as the start page, and
	 * there back is not handled inside the WebView.
	 */
	private final static String OVJET_QR_START_PAGE_URL = "ovjet.com/qr/info/id";

	private final static int DIALOG_NONE = 0;
	private final static int DIALOG_ERROR = 1;

	private String mUrl;
	/**
	 * Null when the intent has no "PostData" extra; onCreate then loads the URL with GET instead
	 * of POST.
	 */
	private byte[] mPostData;

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private View mErrorCover;
	private Button mCloseBtn;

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
		setContentView(R.layout.webview_layout);

		mWebView = (WebView) findViewById(R.id.WebView);
		mCloseBtn = (Button) findViewById(R.id.CloseBtn);
		mCloseBtn.setOnClickListener(mButtonListener);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(true);

		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressBar.setVisibility(View.GONE);

		mErrorCover = findViewById(R.id.BlackView);
		mErrorCover.setVisibility(View.GONE);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}

		// Both extras are read once; without "WebUrl" the activity ends before any WebView setup,
		// so the clients and the script interface are attached only when a URL exists.
		mUrl = intent.getStringExtra("WebUrl");
		mPostData = intent.getByteArrayExtra("PostData");

		if (mUrl == null) {
			finish();
			return;
		}

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new OvjetWebClient());
		mWebView.setWebChromeClient(new OvjetWebChromeClient());
		// Page script reaches this object under the name OvjetInterface, for example
		// OvjetInterface.search(word) opens the search screen.
		mWebView.addJavascriptInterface(new OvjetJavaScriptInterface(), "OvjetInterface");

		if (mPostData != null) {
			mWebView.postUrl(mUrl, mPostData);
		} else {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Back steps through WebView history unless the current entry is the start page. If the
	 * current URL contains the start-page path, or there is no history, control falls through into
	 * default and the key goes to Activity. On any other page with history, the cover is hidden,
	 * goBack runs and the key counts as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (mWebView.canGoBack() == true) {
				WebBackForwardList list = mWebView.copyBackForwardList();
				WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex());

				if (item.getUrl().contains(OVJET_QR_START_PAGE_URL) == false) {
					// Hidden so that a page reached by going back is not left under the cover
					// shown by onReceivedError.
					mErrorCover.setVisibility(View.GONE);
					mWebView.goBack();
					result = true;
					break;
				}
			}
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Builds the dialog the first time showDialog asks for an id; only DIALOG_ERROR yields one and
	 * any other id gives null. Both OK and cancel remove the dialog, so it is not kept for reuse,
	 * and then close the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ERROR: {
			dialog = new HerbAlertDialogBuilder(this).setMessage(R.string.web_error)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialog(DIALOG_ERROR);
							finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(DIALOG_ERROR);
							finish();
						}
					}).create();
		}
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * Logs each callback and passes it to the default client; beyond logging it decides which
	 * links stay, drives the progress bar and reacts to load errors.
	 */
	private class OvjetWebClient extends WebViewClient {
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			SmartLog.getInstance().d(TAG, "onFormResubmission : " + dontResend + " " + resend);

			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;

			SmartLog.getInstance().d(TAG, "Request URL : " + url);

			// A page of another site opens in the browser, so only the given site's pages can
			// reach OvjetInterface.
			Uri uri = Uri.parse(url);
			// A URL whose host parses to null stays here; hosts are compared ignoring case, so a
			// host that differs only in letter case also stays.
			if (uri.getHost() != null && !uri.getHost().equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			// The default returns false, so the WebView itself loads a same-host URL.
			result = super.shouldOverrideUrlLoading(view, url);

			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			SmartLog.getInstance().d(TAG, "WebView Error : " + description);
			// Hides the failed page behind the error dialog; the cover stays until back navigation
			// clears it or the dialog closes the activity.
			mErrorCover.setVisibility(View.VISIBLE);
			WebViewActivity.this.showDialog(DIALOG_ERROR);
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
			// Shown at each page start and hidden in onPageFinished; the bar gets no progress
			// values.
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			SmartLog.getInstance().d(TAG, "onPageFinished : " + url);
			mProgressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			SmartLog.getInstance().d(TAG, "onTooManyRedirects : " + continueMsg);
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
	}

	/**
	 * Only logs JavaScript dialogs, title and progress events; every result comes from the default
	 * chrome client.
	 */
	private class OvjetWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			SmartLog.getInstance().d(TAG, "onJsAlert : " + url);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			SmartLog.getInstance().d(TAG, "onJsConfirm : " + url);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			SmartLog.getInstance().d(TAG, "onJsPrompt : " + url);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			SmartLog.getInstance().d(TAG, "onReceivedTitle : " + title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			SmartLog.getInstance().d(TAG, "onProgressChanged : ");
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Each public method here can be called by page script through OvjetInterface, and each one
	 * starts another screen.
	 */
	class OvjetJavaScriptInterface {
		public void search(String keyword) {
			SmartLog.getInstance().i(TAG, "Start Search : " + keyword);

			Intent i = new Intent(getApplicationContext(), SearchBaseActivity.class);
			// The search screen reads the keyword from the "SearchKeyword" extra.
			i.putExtra("SearchKeyword", keyword);
			startActivity(i);
		}

		public void playVideo(String url) {
			SmartLog.getInstance().i(TAG, "Play video : " + url);

			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Limits the intent to one package; if that app is missing, startActivity throws
				// and the catch drops the request without notice.
				i.setPackage("com.google.android.youtube");
				startActivity(i);
			} catch (Exception e) {
				return;
			}
		}
	}
}
