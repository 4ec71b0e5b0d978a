/*
 * Loads a payment gateway page in a WebView by POSTing stored payment fields after copying the
 * app's general cookie store into the WebView's cookies. It also shows a progress bar and a close
 * button for stacked pop-up windows. The constructor prepares the progress and new-window
 * listeners. onCreate finds the views, configures the main WebView, attaches the shared clients
 * and listeners, syncs cookies, and then issues the POST. Every WebView, including pop-ups, shares
 * one WebChromeClient12306 and one WebViewClient12306.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.train.widget.WebChromeClient12306;
import cn.jalvetix.matrix.train.widget.WebViewClient12306;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class TFWebPayActivity extends BaseActivity {

    WebView browse;
    Button closePage;
    ViewGroup container;
    ProgressBar progressBar;

    private static final String tag = "PayActivity";

    private String mWhichPage = null;
    private String mLoadUrl = null;

    private final int MSG_FILL_REFUND_RESIGN_PAGE = 1;
    /**
     * Re-posts MSG_FILL_REFUND_RESIGN_PAGE every 1000 ms until the progress bar reads 100.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FILL_REFUND_RESIGN_PAGE:
                    if(TFWebPayActivity.this.progressBar.getProgress() != 100){
                        mHandler.sendEmptyMessageDelayed(MSG_FILL_REFUND_RESIGN_PAGE, 1000);
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private WebViewClient12306 mWebClient;
    private WebChromeClient12306 mChromeClient = new WebChromeClient12306();

    /**
     * The listeners are final fields, so they are created here. They dereference views and
     * mWebClient only when invoked, after onCreate has set them.
     */
    public TFWebPayActivity(){
        progressChnageListener = new WebChromeClient12306.ProgressChnageListener() {

            @Override
            public void onProgressChange(int progress) {
                // Visible during loading and hidden once progress hits 100. A later load makes the
                // bar visible again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if(progress == 100){
                    progressBar.setVisibility(View.GONE);
                }
            }

        };
        createNewWindowListener = new WebChromeClient12306.CreateNewWindowListener() {

            @Override
            public boolean onCreateNewWindow(WebView view, boolean dialog,
                                             boolean userGesture, Message resultMsg) {
                // Each pop-up copies the main view's settings and clients and is added on top of
                // the container, making the close button visible.
                WebView webView = new WebView(TFWebPayActivity.this);
                webView.requestFocusFromTouch();
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(true);
                webView.setWebChromeClient(mChromeClient);
                webView.setWebViewClient(mWebClient);
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                closePage.setVisibility(View.VISIBLE);
                container.addView(webView);
                // resultMsg's WebViewTransport returns the new view to the opening page.
                // sendToTarget finishes creation, and true reports that a window was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                return true;
            }
        };
    }

    private final WebChromeClient12306.ProgressChnageListener progressChnageListener;
    private final WebChromeClient12306.CreateNewWindowListener createNewWindowListener;

    public static final String REFUND= "refund";
    public static final String RESIGN = "resign";
    public static final String ORDER = "order";

    public static final String IS_COMPLETE_ORDER = "is_complete_order";

    /**
     * is_complete selects the complete-orders URI for mWebClient instead of the uncomplete-orders
     * one, which is the default when the extra is missing.
     */
    public static void launch(Activity prev, boolean is_complete){
        Intent intent = new Intent(prev, TFWebPayActivity.class);
        intent.putExtra(IS_COMPLETE_ORDER, is_complete);
        prev.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_browser);

        container = (ViewGroup) findViewById(R.id.container);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closePage = (Button) findViewById(R.id.close);
        closePage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the first child. Each click removes the most recently added pop-up, and
                // the button hides when the removal leaves one child (count was 2).
                int count = container.getChildCount();
                if(count > 1){
                    container.removeViewAt(count - 1);
                    if(count == 2){
                        closePage.setVisibility(View.GONE);
                    }
                }
            }
        });
        closePage.setVisibility(View.GONE);
        String uri = mApp.mConfigStorage.getConfigItem("uri_12306_uncomplete_orders");
        boolean is_complete_order = getIntent().getBooleanExtra(IS_COMPLETE_ORDER,false);
        if(is_complete_order){
            uri = mApp.mConfigStorage.getConfigItem("uri_12306_complete_orders");
        }
        // Created before the WebViews so the main view and every later pop-up get this same
        // instance.
        mWebClient = new WebViewClient12306(this, uri);
        browse = (WebView) findViewById(R.id.browse);

        browse.getSettings().setJavaScriptEnabled(true);
        browse.getSettings().setSupportMultipleWindows(true);
        browse.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browse.getSettings().setBuiltInZoomControls(true);
        browse.getSettings().setSupportZoom(true);
        browse.setWebViewClient(mWebClient);
        browse.setWebChromeClient(mChromeClient);
        mChromeClient.setCreateNewWindowListener(createNewWindowListener);
        mChromeClient.setProgressChnageListener(progressChnageListener);

        String cookieString = null;
        List<Cookie> cookies = null;

        CookieSyncManager syncManager = null;

        // The list is read once and reused below. cookieString being null, from a missing store or
        // an empty list, skips cookie copying.
        if (getHtmlService().get12306CookieStore() != null) {
            cookies = getHtmlService().get12306CookieStore().getCookies();
            cookieString = appCookie2String(cookies);
        }
        LogUtils.e("web", "cookieString set: " + (cookieString != null));
        if (cookieString != null) {
            syncManager = CookieSyncManager.createInstance(this);
            // setCookie accepts one cookie per call, so each cookie is converted and set
            // separately for the gateway URL.
            for (Cookie cookie : cookies) {
                CookieManager.getInstance().setCookie(
                        "https://epay.12306.cn/pay/payGateway",
                        appCookie2String(Collections.singletonList(cookie)));
            }
            // Syncing before postUrl makes the cookies available to the first request.
            syncManager.sync();
        }
        mLoadUrl = "https://epay.12306.cn/pay/payGateway";
        browse.postUrl(mLoadUrl, initPostFormData().getBytes());
    }

    /**
     * Produces a form-encoded body with appId, interfaceName, interfaceVersion, merSignMsg,
     * tranData and transType, each URL-encoded as UTF-8 and joined by "&", with no trailing
     * separator. A null stored item makes URLEncoder.encode throw NullPointerException.
     */
    private String initPostFormData() {
        String appId = mApp.mDataSource.getDataItemString("res_pay_appid");
        try {
            appId = URLEncoder.encode(appId, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringBuilder formBuilder = new StringBuilder();
        formBuilder.append("appId=").append(appId).append("&");
        String interfaceName = mApp.mDataSource.getDataItemString("res_pay_interface_name");
        try {
            interfaceName = URLEncoder.encode(interfaceName, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("interfaceName=").append(interfaceName).append("&");
        String interfaceVersion = mApp.mDataSource.getDataItemString("res_pay_interface_version");
        try {
            interfaceVersion = URLEncoder.encode(interfaceVersion, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("interfaceVersion=").append(interfaceVersion).append("&");
        String merSignMsg = mApp.mDataSource.getDataItemString("res_pay_mer_sign_msg");
        try {
            merSignMsg = URLEncoder.encode(merSignMsg, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("merSignMsg=").append(merSignMsg).append("&");
        String tranData = mApp.mDataSource.getDataItemString("res_pay_tran_data");
        try {
            tranData = URLEncoder.encode(tranData, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("tranData=").append(tranData).append("&");
        String transType = mApp.mDataSource.getDataItemString("res_pay_trans_type");
        try {
            transType = URLEncoder.encode(transType, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("transType=").append(transType);
        return formBuilder.toString();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.trainfinder2_title_web_pay_title);
    }

    /**
     * Formats each cookie as name=value; path=...; secure and joins them with ", ". For example,
     * x=5 at / gives "x=5; path=/; secure". It returns null for a null or empty list, which
     * onCreate relies on.
     */
    private String appCookie2String(List<Cookie> cookies) {
        String copyCookieStr = null;
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Cookie cookie : cookies) {
                sb.append(cookie.getName()).append("=");
                sb.append(cookie.getValue()).append("; ");
                sb.append("path=").append(cookie.getPath()).append("; ");
                sb.append("secure");
                sb.append(", ");
            }
            // Removes the final ", " appended after the last cookie.
            sb.setLength(sb.length() - 2);
            copyCookieStr = sb.toString();
        }
        return copyCookieStr;
    }

    /**
     * Empty: this screen ignores the base class's download callbacks.
     */
    @Override
    public void onHttpDownLoadDone(int task_id, String result) {
    }

    @Override
    public void onHttpDownLoadDoneNext(int task_id, String result) {
    }

    /**
     * No action-list key is provided for this screen.
     */
    @Override
    protected String provideActionListKey() {
        return null;
    }
}
