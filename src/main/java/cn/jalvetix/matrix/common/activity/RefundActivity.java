/*
 * Opens a url in an embedded WebView with JavaScript enabled. launch packs the url into EXTRA_URL,
 * and onCreate loads it once. Back first walks the page history and closes the screen only when
 * none is left.
 */
package cn.jalvetix.matrix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvetix.matrix.R;

/**
 * Shows a web page inside the app: the user's cash-back (refund) page from the account screen,
 * or the foreign hotel page from the city list header.
 */
public class RefundActivity extends BaseActivity {

	public static final String EXTRA_URL = "extra_url";

	private WebView mWebView;

	/**
	 * Adds no intent flags, so the context must be an activity; Android requires
	 * FLAG_ACTIVITY_NEW_TASK from other contexts.
	 */
	public static void launch(Context context, String url) {
		Intent intent = new Intent(context, RefundActivity.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_web_page);
		mWebView = (WebView) findViewById(R.id.refund_webview);
		// Enabled here; WebInfoActivity leaves JavaScript at the WebView default.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view, not in the browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.refund_page_title);
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
