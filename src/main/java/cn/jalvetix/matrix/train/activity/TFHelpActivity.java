/*
 * Shows a help page in a WebView. onCreate sets the layout, then initView clears the WebView cache
 * and loads a remote help URL carrying the channel id and the current time in milliseconds. The
 * time value makes each request URL different. The plain WebViewClient keeps link navigation
 * inside the view instead of handing it to another app.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;

import java.util.Calendar;

/**
 * 帮助
 */
public class TFHelpActivity extends BaseActivity {
	private MatrixApplication mApp;
	private WebView browser;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, TFHelpActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_help);
		mApp = (MatrixApplication) getApplication();
		initView();
	}

	private void initView() {
		initData();

		browser = (WebView) findViewById(R.id.browse);
		browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		browser.setWebViewClient(new WebViewClient());
		// Passing true also removes cached files on disk, so the page is fetched again rather than
		// served from storage.
		browser.clearCache(true);
		String mUrl = "http://help.example/trainfinder/help/tip?client_agent=Android&market="
				+ getString(R.string.channel_id)
				+ "&rand="
				+ Calendar.getInstance().getTimeInMillis();
		LogUtils.e("TFHelpActivity", "mUrl="+mUrl);
		browser.loadUrl(mUrl);
	}

	private void initData(){
		
	}
	
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.trainfinder2_title_help);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
	}

	@Override
	protected String provideActionListKey() {
		return null;
	}
}
