/*
 * A title-less dialog collects a feedback text and a contact, checks that both are filled in, and
 * submits them with device details through a service from ServiceFactory; the dialog is both the
 * download listener and the parse listener. onDataParse fills a fresh MTFeedbackAdapter from the
 * XML response and returns "Success" only when parsing completes. onHttpDownLoadDone hides the
 * loading view, closes the dialog and picks a toast from that result and the adapter's code. In
 * correction mode the title changes, with the hotel name when a hotel is given, and the message
 * carries the hotel id.
 */
package cn.jalvetix.matrix.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.param.MTFeedbackParams;
import cn.jalvetix.matrix.model.parser.MTFeedbackParser;
import cn.jalvetix.matrix.model.parser.adapter.MTFeedbackAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class FeedbackDialog extends Dialog implements View.OnClickListener,
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {
    /**
     * Values for type; the two-argument constructor accepts either, and the hotel constructor sets
     * CORRECTION_TYPE.
     */
    public static int FEEDBACK_TYPE = 0;
    public static int CORRECTION_TYPE = 1;

    private MatrixApplication mApp;
    private BasicSimpleService mFeedbackService;
    private MTFeedbackAdapter mFeedbackAdapter;
    private int type = FEEDBACK_TYPE;
    private HotelItem mHotelItem = null;

    public FeedbackDialog(Context context) {
        super(context);
        // requestFeature must run before content is added, and setContentView only happens later
        // in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    public FeedbackDialog(Context context, int type) {
        super(context);
        this.type = type;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    public FeedbackDialog(Context context, HotelItem hotel) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.type = CORRECTION_TYPE;
        mHotelItem = hotel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initView();
    }

    private void initView() {
        // Runs first so mApp is set before feedback() reads the uid and login state.
        initData();
        if (type == CORRECTION_TYPE) {
            TextView text = (TextView) findViewById(R.id.Feedback_title);
            if (mHotelItem != null) {
                text.setText(getContext().getString(R.string.correction_title)
                        + "-" + mHotelItem.getName());
            } else {
                text.setText(R.string.correction_title);
            }
        }
        findViewById(R.id.reset_button).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
    }

    private void initData() {
        mApp = (MatrixApplication) this.getContext().getApplicationContext();
    }

    private void feedback() {
        showLoading();
        mFeedbackService = (BasicSimpleService) ServiceFactory.instance()
                .createService(8);
        // The user name is sent only when logged in, otherwise null; passing the dialog as both
        // listeners routes the response through onDataParse and onHttpDownLoadDone.
        mFeedbackService.getDataFromService(new MTFeedbackParams(mApp.getUid(),
                constructFeedbackContent(),
                mApp.getLoginState() ? mApp.getLoginUserItem().getName() : null), this, this);
    }

    private void feedbackFailed() {
        Toast.makeText(getContext(), R.string.feedback_error,
                Toast.LENGTH_LONG).show();
    }

    private void feedbackFailed(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void feedbackSuccess() {
        Toast.makeText(getContext(), R.string.feedback_success,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_button:
                this.dismiss();
                break;
            case R.id.submit_button:
                if (check()) {
                    feedback();
                }
                break;
            default:
                break;
        }
    }

    // check the params, if selected data is right and good
    private boolean check() {
        EditText feedbackEdit = (EditText) findViewById(R.id.feedback_content_edit);
        String content = feedbackEdit.getText().toString();
        EditText contactEdit = (EditText) findViewById(R.id.contact_content_edit);
        String contact = contactEdit.getText().toString();
        // Content is checked before contact, so with both empty only the content error shows;
        // either failure stops the submit.
        if (StringUtils.isTextEmpty(content)) {
            Toast.makeText(getContext(), R.string.feedback_null_error,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isTextEmpty(contact)) {
            Toast.makeText(getContext(), R.string.feedback_contact_null_error,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        String result = null;
        try {
            // A new adapter for each response, so no code from an earlier submit carries over.
            mFeedbackAdapter = new MTFeedbackAdapter();
            Xml.parse(is, Xml.Encoding.UTF_8, new MTFeedbackParser(mFeedbackAdapter));
            result = "Success";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Loading is hidden and the dialog closed on every outcome, before any toast.
        endLoading();
        dismiss();
        if ("Success".equals(result)) {
            // A response code of "0" counts as success; any other code shows the server's error
            // description.
            if ("0".equals(mFeedbackAdapter.getCode())) {
                feedbackSuccess();
            } else {
                feedbackFailed(mFeedbackAdapter.getErrorDescription());
            }
        } else {
            feedbackFailed();
        }
    }

    public void showLoading() {
        View loadingView = findViewById(R.id.loading_view);
        ((TextView) loadingView.findViewById(R.id.loading_text))
                .setText(R.string.loading_feedback_notice);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void endLoading() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * Builds the text followed by tagged lines, e.g. "text\n[contact:c]\n[hotel
     * id:h]\n[NetworkType:n]\n[SystemVersion:v]\n[PhoneModel:m]\n"; the hotel line appears only
     * when a hotel was given.
     */
    public String constructFeedbackContent() {
        EditText feedbackEdit = (EditText) findViewById(R.id.feedback_content_edit);
        StringBuilder content = new StringBuilder(feedbackEdit.getText()
                .toString() + "\n");
        EditText contactEdit = (EditText) findViewById(R.id.contact_content_edit);
        String contact = contactEdit.getText().toString();
        // When reached through onClick, check has already required a contact, so this block is
        // present then.
        if (!StringUtils.isTextEmpty(contact)) {
            content.append("[contact:");
            content.append(contact);
            content.append("]\n");
        }

        // Hotel id
        if (mHotelItem != null) {
            content.append("[hotel id:");
            content.append(mHotelItem.getId());
            content.append("]\n");
        }
        // 客户端网络类型
        ConnectivityManager conMgr = (ConnectivityManager) this.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            String UsingNetworkType;
            String subNetworkType = networkInfo.getSubtypeName();
            // A subtype name is preferred; a null or empty one falls back to the type name, such
            // as WIFI.
            if (subNetworkType == null || "".equals(subNetworkType)) {
                UsingNetworkType = networkInfo.getTypeName();
            } else {
                UsingNetworkType = subNetworkType;
            }
            content.append("[NetworkType:");
            content.append(UsingNetworkType);
            content.append("]\n");
        } else {
            // Without an active network the type line is left out and a toast shows, but the
            // message is still built and submitted.
            Toast.makeText(getContext(), R.string.common_no_open_wifi_error,
                    Toast.LENGTH_SHORT).show();
        }
        // 客户端系统版本
        String SystemVersion = android.os.Build.VERSION.RELEASE;
        content.append("[SystemVersion:");
        content.append(SystemVersion);
        content.append("]\n");
        // 客户端手机型号
        String PhoneModel = android.os.Build.MODEL;
        content.append("[PhoneModel:");
        content.append(PhoneModel);
        content.append("]\n");

        return content.toString();
    }

}
