/*
 * Opens a payment page inside a WebView by POSTing a form built from stored order data to a fixed
 * epay endpoint, after copying cookies from the app's epay cookie store into the WebView's
 * CookieManager. The constructor creates two listeners that are attached to the shared
 * WebChromeClient12306 in onCreate. One drives the progress bar. The other stacks pop-up windows
 * as extra WebViews in the container, which the close button removes one at a time. All WebViews
 * share the same chrome and view clients, so every page's progress feeds the one progress bar.
 * Back navigation returns to HomeActivity.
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

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.widget.WebChromeClient12306;
import cn.jalvetix.matrix.train.widget.WebViewClient12306;

import com.actionbarsherlock.view.MenuItem;
import com.jalvetix.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class TFWebAlipayActivity extends BaseActivity {

    WebView browse;
    Button closePage;
    ViewGroup container;
    ProgressBar progressBar;

    private static final String tag = "PayActivity";

    private String mWhichPage = null;
    private String mLoadUrl = null;

    private final int MSG_FILL_REFUND_RESIGN_PAGE = 1;
    /**
     * Polls once a second: while the progress bar is below 100, each MSG_FILL_REFUND_RESIGN_PAGE
     * message posts another one 1000 ms later, so the loop stops on the first tick after a page
     * finishes loading.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FILL_REFUND_RESIGN_PAGE:
                    if(TFWebAlipayActivity.this.progressBar.getProgress() != 100){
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
     * The listeners are built here because they are final fields. They read progressBar,
     * closePage, container and mWebClient only when called, and those are assigned in onCreate
     * before the listeners are attached.
     */
    public TFWebAlipayActivity(){
        progressChnageListener = new WebChromeClient12306.ProgressChnageListener() {

            @Override
            public void onProgressChange(int progress) {
                // Shows the bar on every update and hides it at exactly 100, so a new load after
                // completion makes it reappear.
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
                // Builds the pop-up with the same settings and the same shared clients as the main
                // view, so pop-ups can open further pop-ups that also report progress.
                WebView webView = new WebView(TFWebAlipayActivity.this);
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
                // The WebViewTransport in resultMsg carries the new view back to the opener.
                // sendToTarget completes the window creation, and returning true tells the chrome
                // client the window was handled.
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
     * The flag chooses which configured orders URI is passed to WebViewClient12306 in onCreate. It
     * defaults to false, the uncomplete-orders URI, when the extra is absent.
     */
    public static void launch(Activity prev, boolean is_complete){
        Intent intent = new Intent(prev, TFWebAlipayActivity.class);
        intent.putExtra(IS_COMPLETE_ORDER, is_complete);
        prev.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and drops the activities above
        // it instead of stacking a new one. finish then ends this screen even if it was not in
        // that stack.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.e("onCreate() -- start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_browser);

        container = (ViewGroup) findViewById(R.id.container);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closePage = (Button) findViewById(R.id.close);
        closePage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Treats the first child as permanent. With count 3 the top pop-up is removed and
                // the button stays visible. With count 2 the last pop-up goes and the button
                // hides. With count 1 nothing happens.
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
        // Must be assigned before any pop-up opens, since onCreateNewWindow hands this same client
        // to each new WebView.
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

        CookieSyncManager syncManager = null;

        // appCookie2String returns null for a missing or empty cookie list, so cookieString being
        // non-null is the test for whether there is anything to copy.
        if (getHtmlService().get12306EpayCookieStore() != null) {
            cookieString = appCookie2String(getHtmlService()
                    .get12306EpayCookieStore().getCookies());
        }
        Logger.e("cookieString set: " + (cookieString != null));
        if (cookieString != null) {
            syncManager = CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The variable is reused here as the URL the cookies are set for, after its configured
            // value was already given to mWebClient.
            uri = "https://epay.12306.cn/pay/webBusiness";
            for (Cookie cookie : getHtmlService().get12306EpayCookieStore().getCookies()) {
                // Each cookie is set on its own, because setCookie takes one cookie string per
                // call and the joined multi-cookie form would not split into separate cookies.
                cookieManager.setCookie(uri, appCookie2String(Collections.singletonList(cookie)));
            }
            // Cookies are flushed before postUrl so the first POST already carries them.
            syncManager.sync();
        }
        mLoadUrl = "https://epay.12306.cn/pay/webBusiness";
        browse.postUrl(mLoadUrl, initPostFormData().getBytes());
    }

    /**
     * Builds an application/x-www-form-urlencoded body in a fixed field order, each field followed
     * by "&", including the last. Each stored item is URL-encoded as UTF-8; URLEncoder.encode
     * throws NullPointerException on a null item.
     */
    private String initPostFormData() {
        String tranData = mApp.mDataSource.getDataItemString("res_submit_success_tran_data");
        try {
            tranData = URLEncoder.encode(tranData, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringBuilder formBuilder = new StringBuilder();
        formBuilder.append("tranData=").append(tranData).append("&");
        String transType = mApp.mDataSource.getDataItemString("res_submit_success_trans_type");
        try {
            transType = URLEncoder.encode(transType, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("transType=").append(transType).append("&");
        String channelId = mApp.mDataSource.getDataItemString("res_submit_success_channel_id");
        try {
            channelId = URLEncoder.encode(channelId, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("channelId=").append(channelId).append("&");
        String appId = mApp.mDataSource.getDataItemString("res_pay_appid");
        try {
            appId = URLEncoder.encode(appId, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("appId=").append(appId).append("&");
        String merSignMsg = mApp.mDataSource.getDataItemString("res_submit_success_mer_sign_msg");
        try {
            merSignMsg = URLEncoder.encode(merSignMsg, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("merSignMsg=").append(merSignMsg).append("&");
        String orderTimeoutDate = mApp.mDataSource.getDataItemString("res_submit_success_order_time_out_date");
        try {
            orderTimeoutDate = URLEncoder.encode(orderTimeoutDate, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        formBuilder.append("orderTimeoutDate=").append(orderTimeoutDate).append("&");
        // Unlike the fields above, bankId comes from the launching Intent's bank_code extra, and
        // it and merCustomIp are appended without encoding. A null value appends the text "null".
        String bankId = getIntent().getStringExtra("bank_code");
        formBuilder.append("bankId=").append(bankId).append("&");
        String merCustomIp = mApp.mDataSource.getDataItemString("res_submit_success_mer_custom_ip");
        formBuilder.append("merCustomIp=").append(merCustomIp).append("&");
        Logger.e("initPostFormData() -- formBuilder.toString is " + formBuilder.toString());
        return formBuilder.toString();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.trainfinder2_title_web_alipay);
    }

    /**
     * Joins cookies as name=value; path=...; secure entries separated by ", ". For example, a=1 at
     * / and b=2 at /x give "a=1; path=/; secure, b=2; path=/x; secure". A null or empty list
     * yields null.
     */
    private String appCookie2String(List<Cookie> cookies) {
        String copyCookieStr = null;
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Cookie cookie : cookies) {
                sb.append(cookie.getName()).append("=");
                // The name and value are copied as is.
                sb.append(cookie.getValue()).append("; ");
                sb.append("path=").append(cookie.getPath()).append("; ");
                sb.append("secure");
                sb.append(", ");
            }
            // Drops the trailing ", " left by the last entry.
            sb.setLength(sb.length() - 2);
            copyCookieStr = sb.toString();
        }
        return copyCookieStr;
    }

    /**
     * Empty: download results from the base class are ignored on this screen.
     */
    @Override
    public void onHttpDownLoadDone(int task_id, String result) {
    }

    @Override
    public void onHttpDownLoadDoneNext(int task_id, String result) {
    }

    /**
     * Returns null, so this screen supplies no action-list key.
     */
    @Override
    protected String provideActionListKey() {
        return null;
    }
}
