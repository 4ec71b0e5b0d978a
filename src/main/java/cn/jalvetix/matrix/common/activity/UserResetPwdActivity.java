/*
 * Drives a password-reset screen that reuses the registration layout, changing only the password
 * hint and the button text. It checks the mobile number, new password, confirmation and SMS code,
 * then sends either a verification-code request or a reset request through a BasicSimpleService,
 * keeping each request's task ID. onDataParse parses each XML reply into a fresh
 * MTUserInfoUpdateAdapter and returns "Success" if parsing finishes. onHttpDownLoadDone then
 * treats code "0" as success. Only the reset request shows a loading indicator, and a successful
 * reset closes the screen.
 */
package cn.jalvetix.matrix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTSendVertiCodeParams;
import cn.jalvetix.matrix.model.param.MTUserPwdResetParams;
import cn.jalvetix.matrix.model.parser.MTUserInfoUpdateParser;
import cn.jalvetix.matrix.model.parser.adapter.MTUserInfoUpdateAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class UserResetPwdActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener, View.OnClickListener {

    private Button mSubmitButton;
    private Button mVertiButton;
    private EditText mMobile;
    private EditText mPwd;
    private EditText mConfirmPwd;
    private EditText mVertiCode;
    private BasicSimpleService mVertiCodeService;
    private MTUserInfoUpdateAdapter mVertiCodeAdapter;
    private BasicSimpleService mResetPwdService;
    /**
     * Same adapter type as the verification-code reply, because both replies are parsed by
     * MTUserInfoUpdateParser.
     */
    private MTUserInfoUpdateAdapter mResetPwdAdapter;
    /**
     * Start at -1 and are replaced on each new request, so only a reply whose ID matches the
     * latest request of its kind is acted on.
     */
    private int mVertiCodeTaskID = -1;
    private int mResetPwdTaskID = -1;

    private MatrixApplication mApp;

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, UserResetPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_common_find_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the registration layout; initView adjusts its hint and button label for
        // resetting.
        setContentView(R.layout.user_register);
        superInitView();
        initView();
    }

    private void initView() {
        initData();
        superInitView();
        mMobile = (EditText) findViewById(R.id.username_edit);
        mPwd = (EditText) findViewById(R.id.pwd_edit);
        mPwd.setHint(R.string.mx_common_new_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.confirm_pwd_edit);
        mVertiCode = (EditText) findViewById(R.id.vertify_code_edit);
        mVertiButton = (Button) findViewById(R.id.sms_button);
        mVertiButton.setOnClickListener(this);
        mSubmitButton = (Button) findViewById(R.id.register_button);
        mSubmitButton.setOnClickListener(this);
        mSubmitButton.setText(R.string.mx_common_find_password);
    }

    private void initData() {
        mApp = (MatrixApplication)getApplication();
    }

    @Override
    public void onClick(View v) {
        // The layout's register button acts as the reset button here; each button validates first
        // and sends nothing if its check fails.
        switch(v.getId()) {
        case R.id.register_button:
            if(checkValid()) {
                resetPwd();
            }
            break;
        case R.id.sms_button:
            if(checkMobileValid()) {
                getVertiCode();
            }
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    /**
     * Sends the typed mobile number with the app's uid and shows no loading indicator; the outcome
     * appears only as a toast from onHttpDownLoadDone.
     */
    private void getVertiCode() {
        mVertiCodeService = (BasicSimpleService) ServiceFactory.instance()
                .createService(8);
        mVertiCodeTaskID = mVertiCodeService.getDataFromService(
                new MTSendVertiCodeParams(
                        mApp.getUid(),
                        mMobile.getText().toString()),
                this, this);
    }

    private void resetPwd() {
        // Shown before sending; every reset branch of onHttpDownLoadDone ends it through
        // resetPwdSuccess or resetPwdFailed.
        showLoading();
        mResetPwdService = (BasicSimpleService) ServiceFactory.instance()
                .createService(8);
        // The typed password is sent as the new one; the confirmation field is only compared in
        // checkValid.
        mResetPwdTaskID = mResetPwdService.getDataFromService(
                new MTUserPwdResetParams(
                        mApp.getUid(),
                        mMobile.getText().toString(),
                        mPwd.getText().toString(),
                        mVertiCode.getText().toString()),
                this, this);
    }
    
    private void sendVertiCodeSuccess() {
        Toast.makeText(this, R.string.send_vertify_code_success,
            Toast.LENGTH_LONG).show();
    }

    private void sendVertiCodeFailed() {
        Toast.makeText(this, R.string.send_vertify_code_error,
            Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server's error description, used when the reply parsed but its code was not "0".
     */
    private void sendVertiCodeFailed(String msg) {
        Toast.makeText(this, msg,
            Toast.LENGTH_LONG).show();
    }

    private void resetPwdSuccess() {
        endLoading();
        Toast.makeText(this, R.string.reset_pwd_success,
                Toast.LENGTH_LONG).show();
        // Closes the screen once the reset succeeds, so the user returns to the screen that
        // launched it.
        finish();
    }

    private void resetPwdFailed() {
        endLoading();
        Toast.makeText(this, R.string.reset_pwd_error,
                Toast.LENGTH_LONG).show();
    }

    private void resetPwdFailed(String msg) {
        endLoading();
        Toast.makeText(this, msg,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        // Stays null when the ID matches neither request or parsing throws, and onHttpDownLoadDone
        // treats null as a failure.
        String result = null;
        
        if (id == mVertiCodeTaskID) {
            // parse send vertify code result
            try {
                mVertiCodeAdapter = new MTUserInfoUpdateAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8,
                        new MTUserInfoUpdateParser(mVertiCodeAdapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } else if (id == mResetPwdTaskID) {
            // parse reset password result
            try {
                mResetPwdAdapter = new MTUserInfoUpdateAdapter();
                // UTF-8 XML parse that fills mResetPwdAdapter; an IOException or SAXException is
                // only printed, so result stays null.
                Xml.parse(is, Xml.Encoding.UTF_8,
                        new MTUserInfoUpdateParser(mResetPwdAdapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // For a parsed reply, code "0" means success and any other code shows the server's
        // description; an unparsed reply shows the generic reset_pwd_error text.
        if (taskId == mResetPwdTaskID) {
            // reset password
            if ("Success".equals(result)) {
                if ("0".equals(mResetPwdAdapter.getCode())) {
                    // reset password success
                    resetPwdSuccess();
                } else {
                    // reset password failed
                    resetPwdFailed(mResetPwdAdapter.getErrorDescription());
                }
            } else {
                // reset password failed
                resetPwdFailed();
            }
        } else if (taskId == mVertiCodeTaskID) {
            // send vertify code
            if ("Success".equals(result)) {
                if ("0".equals(mVertiCodeAdapter.getCode())) {
                    // send vertify code success
                    sendVertiCodeSuccess();
                } else {
                    // send vertify code failed
                    sendVertiCodeFailed(mVertiCodeAdapter.getErrorDescription());
                }
            } else {
                // send vertify code failed
                sendVertiCodeFailed();
            }
        }
    }

    /**
     * Example: an empty field shows mobile_null_error; a non-empty number failing
     * StringUtils.isValidMobilePhoneNum shows mobile_format_error; only a value passing both
     * returns true.
     */
    private boolean checkMobileValid() {
        boolean result = false;
        if(StringUtils.isTextEmpty(mMobile.getText().toString())) {
            Toast.makeText(this, R.string.mobile_null_error,
                Toast.LENGTH_LONG).show();
        } else if(!StringUtils.isValidMobilePhoneNum(
                mMobile.getText().toString())) {
            Toast.makeText(this, R.string.mobile_format_error,
                Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Stops at the first failed check so only one toast appears, in the order mobile, non-empty
     * password, exact match with the confirmation, non-empty code. A mismatch shows
     * err_new_conform_pwd_diff, the reset wording, rather than the registration message.
     */
    private boolean checkValid() {
        boolean result = false;
        if (checkMobileValid()) {
            if(StringUtils.isTextEmpty(mPwd.getText().toString())) {
                Toast.makeText(this, R.string.password_null_error,
                    Toast.LENGTH_LONG).show();
            } else if(!mPwd.getText().toString().equals(
                    mConfirmPwd.getText().toString())) {
                Toast.makeText(this, R.string.err_new_conform_pwd_diff,
                        Toast.LENGTH_LONG).show();
            } else if (StringUtils.isTextEmpty(
                    mVertiCode.getText().toString())) {
                Toast.makeText(this, R.string.vertify_code_null_error,
                        Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return result;
    }
    
    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void endLoading() {
        super.endLoading();
    }
}
