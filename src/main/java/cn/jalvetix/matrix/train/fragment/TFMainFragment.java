/*
 * Shows a fixed train web page inside a WebView hosted by the home activity. It keeps every link
 * inside that WebView and toggles a loading view as pages start, finish or fail. Each WebView
 * callback also invalidates the activity's front_page view so it redraws. A separate loading
 * dialog can be shown and dismissed by subclasses.
 */
package cn.jalvetix.matrix.train.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;

public class TFMainFragment extends Fragment {
	private HomeActivity mParentActivity;
	private View mRootView;
	private WebView mWebView;
	protected Dialog mProgressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity; any other activity makes this cast throw
		// ClassCastException.
		mParentActivity = (HomeActivity) activity;
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mx_train_view, null);
		mRootView = rootView;
		mWebView = (WebView) rootView.findViewById(R.id.train_webview);
		 // On API 11 and above the WebView is drawn in a software layer.
		 if (Build.VERSION.SDK_INT >= 11) {
			 mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		 }
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 设置绘制优先级
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 不使用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// DOM storage is turned on so page scripts can use localStorage.
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 在当前WebView中打开页面
				mParentActivity.findViewById(R.id.front_page).invalidate();
				showLoadingView();
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mParentActivity.findViewById(R.id.front_page).invalidate();
				closeLoadingView();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mParentActivity.findViewById(R.id.front_page).invalidate();
				closeLoadingView();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mParentActivity.findViewById(R.id.front_page).invalidate();
				showLoadingView();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				mParentActivity.findViewById(R.id.front_page).invalidate();
			}
			
			
		});
        
		String url = "http://open.example/site/page?partner_id=00117";
		mWebView.loadUrl(url);
		mParentActivity.findViewById(R.id.front_page).invalidate();
		return rootView;
	}
	
	/**
	 * Both loading helpers look the view up in mRootView, so they only work after onCreateView has
	 * set it.
	 */
	private void showLoadingView(){
		View loadingView = mRootView.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void closeLoadingView(){
		View loadingView = mRootView.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.GONE);
	}
	
	 /**
	  * Opens a new dialog only when none is showing, so repeated calls don't stack dialogs.
	  * endLoadingDialog dismisses it and clears the field, so the next show creates a fresh one.
	  */
	 protected void showLoadingDialog() {
	        if (mProgressDialog == null


	                || !mProgressDialog.isShowing()) {
	        	mProgressDialog = DisplayUtils.showLoadingDialog(this.getActivity(), false);
	        }
	    }

	    protected void endLoadingDialog() {
	        if (mProgressDialog != null 


	                && mProgressDialog.isShowing()) {
	        	mProgressDialog.dismiss();
	        	mProgressDialog = null;
	        }
	    }
}
