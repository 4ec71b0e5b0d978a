/*
 * Signs the user in with a mobile number and password. The login button validates the input, sends
 * the credentials through a BasicSimpleService and parses the XML reply into a UserAdapter. A
 * reply code of "0" stores the returned user, its uid, the login state and a train login status,
 * then closes the screen. A tappable "auto login" text with a check icon decides whether the
 * credentials are saved for later. The forgot-password and register links open other screens.
 */
package cn.jalvetix.matrix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTUserLoginParams;
import cn.jalvetix.matrix.model.parser.MTUserParser;
import cn.jalvetix.matrix.model.parser.adapter.UserAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class UserLoginActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener,
        NetworkManager.OnDataParseListener, View.OnClickListener {

    private MatrixApplication mApp;

    private BasicSimpleService mUserLoginService;
    private UserAdapter mUserAdapter;
    /**
     * Task id of the latest login request, or -1 before any; replies with any other id are
     * ignored.
     */
    private int mUserLoginTaskID = -1;

    private TextView mAutoLoginText;
    /**
     * Starts checked; tapping the auto-login text flips it and swaps the icon to match.
     */
    private boolean isAutoLogin = true;

    private EditText mTelephoneEdit = null;
	private EditText mPasswordEdit = null;

	private Button	loginButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        mApp = (MatrixApplication) getApplication();
        superInitView();
        initView();
    };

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

        TextView forgetBtn = (TextView) findViewById(R.id.forget_pwd);
        forgetBtn.setOnClickListener(this);

        TextView registerButton = (TextView) findViewById(R.id.register_button);
        registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerButton.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        mAutoLoginText = (TextView) findViewById(R.id.auto_login_text);
        mAutoLoginText.setOnClickListener(this);

        mTelephoneEdit = (EditText) findViewById(R.id.mobile_edit);
        // Pre-fills the number saved by the last successful login, since loginSuccess always
        // stores it.
        String lastTimeUserName = mApp.getLoginUserMobilePhone();
        if (lastTimeUserName != null) {
            mTelephoneEdit.setText(lastTimeUserName);
        }

        mPasswordEdit = (EditText) findViewById(R.id.password_edit);

        Drawable loginDrawable;
        // Draws the initial icon to match isAutoLogin; the bounds must be set before
        // setCompoundDrawables or the icon has zero size.
        if (isAutoLogin) {
            loginDrawable = getResources().getDrawable(R.drawable.mx_checkon);
        } else {
            loginDrawable = getResources().getDrawable(R.drawable.mx_checkoff);
        }
        loginDrawable.setBounds(0, 0, loginDrawable.getIntrinsicWidth(),
                loginDrawable.getIntrinsicHeight());
        mAutoLoginText
                .setCompoundDrawables(loginDrawable, null, null, null);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_action_bar_title_login);
    };

    private void initData() {

    }

    private void register() {
        Intent intent = new Intent(this, UserRegisterActivity.class);
        startActivity(intent);
    }

    /**
     * A new service is created per attempt, and its task id replaces the previous one, so only the
     * latest attempt's reply is handled.
     */
    private void login() {
        showLoading();
        mUserLoginService = (BasicSimpleService) ServiceFactory.instance()
                .createService(8);
        mUserLoginTaskID = mUserLoginService.getDataFromService(
                new MTUserLoginParams(mApp.getUid(), mTelephoneEdit.getText()
                        .toString(), mPasswordEdit.getText().toString()), this,
                this);
    }

    /**
     * The uid is taken from the returned user, replacing the value sent with the request. The
     * phone number is always saved for pre-filling the next time. The name and password are saved
     * only when auto-login is checked, and the flag records that choice.
     */
    private void loginSuccess() {
        mApp.setLoginState(true);
        mApp.setLoginUserItem(mUserAdapter.getUser());
        mApp.setUid(mUserAdapter.getUser().getId());
        MatrixCache.setTrainLoginStatus(TrainUserLoginStatus.USER_IKA);
        mApp.saveLoginUserMobilePhone(mTelephoneEdit.getText().toString());
        if (isAutoLogin) {
            mApp.setAutoLoginFlag(true);
            mApp.saveUserLoginName(mTelephoneEdit.getText().toString());
            mApp.saveUserLoginPwd(mPasswordEdit.getText().toString());
        } else {
            mApp.setAutoLoginFlag(false);
        }
        endLoading();
        Toast.makeText(this, R.string.mx_tip_login_suc, Toast.LENGTH_LONG)
                .show();
        finish();
    }

    private void loginFailed() {
        endLoading();
        Toast.makeText(this,
                R.string.mx_login_network_error,
                Toast.LENGTH_LONG).show();
    }

    private void loginFailed(String msg) {
        endLoading();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_button:
            // The keyboard is hidden before validation, so it also closes when validation fails.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);

            // The analytics event is logged on every tap, before validation.
            UmengUtil.onEvent(this, "MainView_Account", "SignUp");
            if (checkValid()) {
                login();
            }
            break;
        case R.id.auto_login_text:
            // Flips the auto-login choice and swaps the icon, with the same bounds step as in
            // initView.
            Drawable loginDrawable;
            if (isAutoLogin) {
                loginDrawable = getResources().getDrawable(R.drawable.mx_checkoff);
                isAutoLogin = false;
            } else {
                loginDrawable = getResources().getDrawable(R.drawable.mx_checkon);
                isAutoLogin = true;
            }
            loginDrawable.setBounds(0, 0, loginDrawable.getIntrinsicWidth(),
                    loginDrawable.getIntrinsicHeight());
            mAutoLoginText
                    .setCompoundDrawables(loginDrawable, null, null, null);
            break;
        case R.id.forget_pwd:
            UserResetPwdActivity.launch(this);
            break;
        case R.id.register_button:
            UmengUtil.onEvent(this, "MainView_Account", "Register");
            register();
            break;
        }
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // A result other than "Success" means parsing failed and shows the network error. A parsed
        // reply with a code other than "0" shows the server's description instead.
        if (mUserLoginTaskID == taskId) {
            if ("Success".equals(result)) {
                if ("0".equals(mUserAdapter.getCode())) {
                    loginSuccess();
                } else {
                    loginFailed(mUserAdapter.getErrorDescription());
                }
            } else {
                loginFailed();
            }
        }
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        String result = null;
        if (mUserLoginTaskID == id) {
            try {
                mUserAdapter = new UserAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8, new MTUserParser(
                        mUserAdapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Checks stop at the first failure, in this order: empty number, badly formatted number, empty
     * password. For example, an invalid number with an empty password reports only the format
     * error.
     */
    private boolean checkValid() {
        boolean valid = false;
        if (StringUtils.isTextEmpty(mTelephoneEdit.getText().toString())) {
            Toast.makeText(this, R.string.mobile_null_error, Toast.LENGTH_LONG)
                    .show();
        } else if (!StringUtils.isValidMobilePhoneNum(mTelephoneEdit.getText()
                .toString())) {
            Toast.makeText(this, R.string.mobile_format_error,
                    Toast.LENGTH_LONG).show();
        } else if (StringUtils.isTextEmpty(mPasswordEdit.getText().toString())) {
            Toast.makeText(this, R.string.password_null_error,
                    Toast.LENGTH_LONG).show();
        } else {
            valid = true;
        }
        return valid;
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
