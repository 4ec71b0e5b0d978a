/*
 * Keeps page navigation inside the WebView and, when a jump URL is given, points the element with
 * id 'main' at it after each page finishes loading and records the resources whose URL contains
 * it.
 */
package cn.jalvetix.matrix.train.widget;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClient12306 extends WebViewClient {

	private static final String tag = "WebViewClient12306";

	Context context;
	String jumpURL; // 关键页面页面的URL除去域名后半部分

	/**
	 * Last loaded resource URL containing jumpURL, with the WebView that loaded it; both stay null
	 * until such a resource loads.
	 */
	public String mLoadUrl;
	public WebView mView;

	public WebViewClient12306(Context c, String jurl) {
		super();
		context = c;
		jumpURL = jurl;
	}
    
	@Override
	public void onPageFinished(WebView view, String url) {
		if (jumpURL != null) {
			view.loadUrl("javascript:document.getElementById('main').src='"
					+ jumpURL + "'");
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (jumpURL != null) {
			if (url.contains(jumpURL)) {
				mLoadUrl = url;
				mView = view;
			}
		}
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		/* 访问HTTPS的SSL证书错误交给系统默认处理 */
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		/* 页面间的跳转交给WebView去处理，不跳转到外部浏览器 */
		view.loadUrl(url);
		return true;
	}
}
