/*
 * Shows a page in a WebView, reusing RefundActivity's layout. The caller supplies both the url and
 * the action bar title as extras. JavaScript stays at the WebView default, and a missing url
 * leaves the view empty.
 */
package cn.jalvetix.matrix.common.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvetix.matrix.R;

/**
 * Shows an explanation page: the url comes in the extra EXPLAIN_URL, the title in WEBVIEW_TYPE.
 */
public class WebInfoActivity extends BaseActivity {

	public static final String EXTRA_EXPLAIN_URL = "EXPLAIN_URL";
	public static final String EXTRA_WEBVIEW_TYPE = "WEBVIEW_TYPE";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_web_page);
		mWebView = (WebView) findViewById(R.id.refund_webview);
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(EXTRA_EXPLAIN_URL);
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected String getActionBarTitle() {
		// Read from the intent each time, so the title is null when the caller omitted the extra.
		return getIntent().getStringExtra(EXTRA_WEBVIEW_TYPE);
	}
}
