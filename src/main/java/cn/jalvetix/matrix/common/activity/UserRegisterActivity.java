/*
 * Drives a sign-up screen: it checks the mobile number, password, confirmation and SMS code the
 * user typed, then sends either a verification-code request or a registration request through a
 * BasicSimpleService. The task ID of each request is kept so the shared callbacks can tell replies
 * apart. onDataParse parses the XML reply into that request's adapter and returns "Success" once
 * parsing finishes, and onHttpDownLoadDone then reads the adapter's code, where "0" counts as
 * success. Only registration shows a loading indicator, and a successful registration closes the
 * screen.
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
import cn.jalvetix.matrix.model.param.MTUserRegisterParams;
import cn.jalvetix.matrix.model.parser.MTUserInfoUpdateParser;
import cn.jalvetix.matrix.model.parser.MTUserRegisterParser;
import cn.jalvetix.matrix.model.parser.adapter.MTRegisterAdapter;
import cn.jalvetix.matrix.model.parser.adapter.MTUserInfoUpdateAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class UserRegisterActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener, View.OnClickListener {

    private Button mSubmitButton;
    private Button mVertiButton;
    private EditText mMobile;
    private EditText mPwd;
    private EditText mConfirmPwd;
    private EditText mVertiCode;
    private BasicSimpleService mVertiCodeService;
    /**
     * Filled by onDataParse for the verification-code reply and read afterwards by
     * onHttpDownLoadDone; a fresh adapter is made for every parsed reply.
     */
    private MTUserInfoUpdateAdapter mVertiCodeAdapter;
    private BasicSimpleService mRegisterService;
    private MTRegisterAdapter mRegisterAdapter;
    /**
     * Both IDs start at -1 and are overwritten by each new request, so only a reply whose ID
     * matches the latest request of its kind is handled; others fall through both callbacks
     * unhandled.
     */
    private int mVertiCodeTaskID = -1;
    private int mRegisterTaskID = -1;

    private MatrixApplication mApp;

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        superInitView();
        initView();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_common_register);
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
    
    private void initView() {
        initData();
        superInitView();
        mMobile = (EditText) findViewById(R.id.username_edit);
        mPwd = (EditText) findViewById(R.id.pwd_edit);
        mConfirmPwd = (EditText) findViewById(R.id.confirm_pwd_edit);
        mVertiCode = (EditText) findViewById(R.id.vertify_code_edit);
        mVertiButton = (Button) findViewById(R.id.sms_button);
        mVertiButton.setOnClickListener(this);
        mSubmitButton = (Button) findViewById(R.id.register_button);
        mSubmitButton.setOnClickListener(this);
        mSubmitButton.setText(R.string.mx_common_user_register);
    }

    private void initData() {
        mApp = (MatrixApplication)getApplication();
    }

    @Override
    public void onClick(View v) {
        // Each button runs its own validation first; a failed check only shows a toast and sends
        // nothing.
        switch(v.getId()) {
        case R.id.register_button:
            if(checkValid()) {
                register();
            }
            break;
        case R.id.sms_button:
            if(checkMobileValid()) {
                getVertiCode();
            }
            break;
        }
    }

    /**
     * Sends the typed mobile number with the app's uid; no loading indicator is shown, so the
     * outcome is reported only by the toast chosen in onHttpDownLoadDone.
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

    private void register() {
        // Shown before sending; every register branch of onHttpDownLoadDone ends it through
        // registerSuccess or registerFailed.
        showLoading();
        mRegisterService = (BasicSimpleService) ServiceFactory.instance()
                .createService(8);
        // The confirmation field is not sent; it only takes part in the equality check in
        // checkValid.
        mRegisterTaskID = mRegisterService.getDataFromService(
                new MTUserRegisterParams(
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
     * Shows the server's own error description, used when the reply parsed but its code was not
     * "0".
     */
    private void sendVertiCodeFailed(String msg) {
        Toast.makeText(this, msg,
            Toast.LENGTH_LONG).show();
    }

    private void registerSuccess() {
        endLoading();
        Toast.makeText(this, R.string.register_pwd_success,
                Toast.LENGTH_LONG).show();
        // Closes the screen after a successful registration, so the user returns to the screen
        // that launched it.
        finish();
    }

    private void registerFailed() {
        endLoading();
        Toast.makeText(this, R.string.register_pwd_error,
                Toast.LENGTH_LONG).show();
    }

    private void registerFailed(String msg) {
        endLoading();
        Toast.makeText(this, msg,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        // Stays null when the ID matches neither request or parsing throws, which
        // onHttpDownLoadDone treats as a failure.
        String result = null;
        
        if (id == mVertiCodeTaskID) {
            // parse send vertify code result
            try {
                mVertiCodeAdapter = new MTUserInfoUpdateAdapter();
                // Parses the stream as UTF-8 XML and the parser fills the adapter; an IOException
                // or SAXException is only printed, leaving result null.
                Xml.parse(is, Xml.Encoding.UTF_8,
                        new MTUserInfoUpdateParser(mVertiCodeAdapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } else if (id == mRegisterTaskID) {
            // parse register result
            try {
                mRegisterAdapter = new MTRegisterAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8,
                        new MTUserRegisterParser(mRegisterAdapter));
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
        // A parsed reply is judged by its adapter's code: "0" means success and anything else
        // shows the server's description. Any other result, such as null after a failed parse,
        // shows the generic register_pwd_error text.
        if (taskId == mRegisterTaskID) {
            // register
            if ("Success".equals(result)) {
                if ("0".equals(mRegisterAdapter.getCode())) {
                    // register success
                    registerSuccess();
                } else {
                    // register failed
                    registerFailed(mRegisterAdapter.getErrorDescription());
                }
            } else {
                // register failed
                registerFailed();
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
     * Example: an empty field shows mobile_null_error; a non-empty value rejected by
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
     * Checks run in order and stop at the first failure, so only one toast appears: mobile, then
     * non-empty password, then exact match with the confirmation, then non-empty code. For
     * example, "abc" and "abd" give err_conform_pwd_diff even when the code field is empty.
     */
    private boolean checkValid() {
        boolean result = false;
        if (checkMobileValid()) {
            if(StringUtils.isTextEmpty(mPwd.getText().toString())) {
                Toast.makeText(this, R.string.password_null_error,
                    Toast.LENGTH_LONG).show();
            } else if(!mPwd.getText().toString().equals(
                    mConfirmPwd.getText().toString())) {
                Toast.makeText(this, R.string.err_conform_pwd_diff,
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
