/*
 * Lets the signed-in user change one account field (mobile number, password, email or display
 * name), chosen by the integer "type" extra that launch puts on the intent. initView shows and
 * binds only the input rows that type needs. The submit button runs checkValid, then submit builds
 * the matching params object and hands it to a BasicSimpleService, with this activity as both the
 * parse listener and the completion listener. onDataParse fills an adapter from the XML reply and
 * returns the marker "Success"; onHttpDownLoadDone then reads that adapter to choose between
 * success and failure. The verification-code request keeps its own service, adapter and task id so
 * the two kinds of reply are routed apart.
 */
package cn.jalvetix.matrix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.param.MTSendVertiCodeParams;
import cn.jalvetix.matrix.model.param.MTUserEmailUpdateParams;
import cn.jalvetix.matrix.model.param.MTUserMobileUpdateParams;
import cn.jalvetix.matrix.model.param.MTUserProfileUpdateParams;
import cn.jalvetix.matrix.model.param.MTUserPwdUpdateParams;
import cn.jalvetix.matrix.model.parser.MTUserInfoUpdateParser;
import cn.jalvetix.matrix.model.parser.adapter.MTUserInfoUpdateAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class UserInfoModifyActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener,
        NetworkManager.OnDataParseListener, View.OnClickListener {

    private static final String TAG = UserInfoModifyActivity.class
            .getSimpleName();
    /**
     * Values for the "type" extra; each one selects which rows initView shows, which checks
     * checkValid runs, which params submit sends and what submitSuccess stores.
     */
    public static final int MOBILE = 0;
    public static final int PASSWORD = 1;
    public static final int EMAIL = 2;
    public static final int PROFILE = 3;

    private MatrixApplication mApp;

    private BasicSimpleService mUserInfoUpdateService;
    private MTUserInfoUpdateAdapter mMTUserInfoUpdateAdapter;
    /**
     * Task id returned by getDataFromService for the latest update request, or -1 before any
     * request; both callbacks compare incoming ids against it to route the reply.
     */
    private int mMTUserInfoUpdateID = -1;

    private BasicSimpleService mVertiCodeService;
    private MTUserInfoUpdateAdapter mVertiCodeAdapter;
    /**
     * Same role as mMTUserInfoUpdateID, but for the SMS verification-code request.
     */
    private int mVertiCodeTaskID = -1;

    private EditText mMainTypeEdit;
    private EditText mPasswordEdit;
    private EditText mVertiCodeEdit;
    private EditText mNewPwdEdit;
    private EditText mConfirmPwdEdit;

    /**
     * Which field is being edited; initData overwrites it from the intent extra, falling back to
     * MOBILE when the extra is absent.
     */
    private int type = MOBILE;

    /**
     * Any type other than MOBILE..PROFILE matches no case in initView or submit, and checkValid's
     * default branch accepts it.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, UserInfoModifyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_info);

        // Kept so submit and getVertiCode can read the uid and submitSuccess can update the stored
        // login user.
        mApp = (MatrixApplication) getApplication();
        superInitView();
        initView();
    };

    @Override
    protected String getActionBarTitle() {
        // Reads the type straight from the intent, so the title matches the requested edit whether
        // or not initData has run; for example, type 2 gives mx_modify_email, and an unknown value
        // falls back to the base title.
        type = getIntent().getIntExtra("type", MOBILE);

        String title = null;
        switch (type) {
        case MOBILE:
            title = getString(R.string.mx_modify_mobile);
            break;
        case PASSWORD:
            title = getString(R.string.mx_modify_pwd);
            break;
        case EMAIL:
            title = getString(R.string.mx_modify_email);
            break;
        case PROFILE:
            title = getString(R.string.mx_modify_profile);
            break;
        default:
            title = super.getActionBarTitle();
            break;
        }

        return title;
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
        // Must come first, because the switch below branches on type.
        initData();

        View submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Each case sets the visibility of all five rows explicitly. The EditText fields bound
        // here are the ones checkValid and submit later read for the same type.
        switch (type) {
        // Mobile change needs the new number, the current password and an SMS code, so this is the
        // only case that wires the send-code button.
        case MOBILE:
            View mTypeLayout = findViewById(R.id.main_type_layout);
            mTypeLayout.setVisibility(View.VISIBLE);
            mMainTypeEdit = (EditText) findViewById(R.id.main_type_edit);
            mMainTypeEdit.setSingleLine(true);
            mMainTypeEdit.setHint(R.string.mx_phone_num_title);

            View mPwdLayout = findViewById(R.id.old_pwd_layout);
            mPwdLayout.setVisibility(View.VISIBLE);
            mPasswordEdit = (EditText) findViewById(R.id.old_pwd_edit);

            View mVertiLayout = findViewById(R.id.vertify_code_layout);
            mVertiLayout.setVisibility(View.VISIBLE);
            mVertiCodeEdit = (EditText) findViewById(R.id.vertify_code_edit);

            View mNewPwdLayout = findViewById(R.id.new_pwd_layout);
            mNewPwdLayout.setVisibility(View.GONE);

            View mVertiButton = findViewById(R.id.sms_button);
            mVertiButton.setOnClickListener(this);

            View mConfirmPwdLayout = findViewById(R.id.new_pwd_confirm_layout);
            mConfirmPwdLayout.setVisibility(View.GONE);
            break;
        // Password change shows old, new and confirmation rows; the main input row is hidden.
        case PASSWORD:
            mTypeLayout = findViewById(R.id.main_type_layout);
            mTypeLayout.setVisibility(View.GONE);

            mPwdLayout = findViewById(R.id.old_pwd_layout);
            mPwdLayout.setVisibility(View.VISIBLE);
            mPasswordEdit = (EditText) findViewById(R.id.old_pwd_edit);
            mPasswordEdit.setHint(R.string.mx_common_old_pwd);

            mVertiLayout = findViewById(R.id.vertify_code_layout);
            mVertiLayout.setVisibility(View.GONE);

            mNewPwdLayout = findViewById(R.id.new_pwd_layout);
            mNewPwdLayout.setVisibility(View.VISIBLE);
            mNewPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);

            mConfirmPwdLayout = findViewById(R.id.new_pwd_confirm_layout);
            mConfirmPwdLayout.setVisibility(View.VISIBLE);
            mConfirmPwdEdit = (EditText) findViewById(R.id.new_pwd_confirm_edit);
            break;
        // Email change reuses the main input row, switching it to an email keyboard and adding an
        // email icon.
        case EMAIL:
            mTypeLayout = findViewById(R.id.main_type_layout);
            mTypeLayout.setVisibility(View.VISIBLE);
            mMainTypeEdit = (EditText) findViewById(R.id.main_type_edit);
            mMainTypeEdit.setHint(R.string.mx_customer_email_title);
            mMainTypeEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            Drawable emailDrawable = getResources().getDrawable(
                    R.drawable.mx_email);
            // setCompoundDrawables draws with the bounds already on the drawable, so they are set
            // to the intrinsic size first; without this the icon would have zero size.
            emailDrawable.setBounds(0, 0,
                    emailDrawable.getIntrinsicWidth(),
                    emailDrawable.getIntrinsicHeight());
            mMainTypeEdit.setCompoundDrawables(emailDrawable, null, null, null);

            mPwdLayout = findViewById(R.id.old_pwd_layout);
            mPwdLayout.setVisibility(View.GONE);
            mPasswordEdit = (EditText) findViewById(R.id.old_pwd_edit);

            mVertiLayout = findViewById(R.id.vertify_code_layout);
            mVertiLayout.setVisibility(View.GONE);

            mNewPwdLayout = findViewById(R.id.new_pwd_layout);
            mNewPwdLayout.setVisibility(View.GONE);

            mConfirmPwdLayout = findViewById(R.id.new_pwd_confirm_layout);
            mConfirmPwdLayout.setVisibility(View.GONE);
            break;
        // Profile change reuses the main input row for the display name, with a person-name
        // keyboard and icon.
        case PROFILE:
            mTypeLayout = findViewById(R.id.main_type_layout);
            mTypeLayout.setVisibility(View.VISIBLE);
            mMainTypeEdit = (EditText) findViewById(R.id.main_type_edit);
            mMainTypeEdit.setHint(R.string.mx_customer_name_title);
            mMainTypeEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            Drawable nameDrawable = getResources().getDrawable(
                    R.drawable.mx_person);
            nameDrawable.setBounds(0, 0, nameDrawable.getIntrinsicWidth(),
                    nameDrawable.getIntrinsicHeight());
            mMainTypeEdit.setCompoundDrawables(nameDrawable, null, null, null);

            mPwdLayout = findViewById(R.id.old_pwd_layout);
            mPwdLayout.setVisibility(View.GONE);

            mVertiLayout = findViewById(R.id.vertify_code_layout);
            mVertiLayout.setVisibility(View.GONE);

            mNewPwdLayout = findViewById(R.id.new_pwd_layout);
            mNewPwdLayout.setVisibility(View.GONE);

            mConfirmPwdLayout = findViewById(R.id.new_pwd_confirm_layout);
            mConfirmPwdLayout.setVisibility(View.GONE);
            break;
        }
    }

    private void initData() {
        type = getIntent().getIntExtra("type", MOBILE);
    }

    /**
     * A new service is created on every submit, and its task id replaces the previous one, so only
     * the reply to the latest submit is routed to the update handling.
     */
    private void submit() {
        LogUtils.d(TAG, "submit() -- start");
        // Hides the soft keyboard before the loading indicator appears; the submit button's window
        // token identifies the window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.submit).getWindowToken(),
                0);
        showLoading();
        mUserInfoUpdateService = (BasicSimpleService) ServiceFactory.instance()
                .createService(8);
        MTHttpParams param = null;
        switch (type) {
        case MOBILE:
            param = new MTUserMobileUpdateParams(mApp.getUid(),
                    mMainTypeEdit.getText().toString(), mPasswordEdit
                            .getText().toString(), mVertiCodeEdit.getText()
                            .toString());
            break;
        case PASSWORD:
            param = new MTUserPwdUpdateParams(mApp.getUid(), mPasswordEdit
                    .getText().toString(), mNewPwdEdit.getText().toString());
            break;
        case EMAIL:
            param = new MTUserEmailUpdateParams(mApp.getUid(),
                    mMainTypeEdit.getText().toString());
            break;
        case PROFILE:
            param = new MTUserProfileUpdateParams(mApp.getUid(),
                    mMainTypeEdit.getText().toString());
            break;
        }
        // The activity is passed twice: once to parse the response and once to receive the
        // completion callback.
        mMTUserInfoUpdateID = mUserInfoUpdateService.getDataFromService(param,
                this, this);
    }

    /**
     * Copies the accepted change into app state from the same EditTexts that were sent. A new
     * mobile number also becomes the saved login name when auto-login is on, because login uses
     * the phone number. A new password is saved only under auto-login. Email and name update only
     * the in-memory user. The screen then closes.
     */
    private void submitSuccess() {
        endLoading();
        Toast.makeText(this, R.string.modify_info_success, Toast.LENGTH_LONG)
                .show();
        switch (type) {
        case MOBILE:
            mApp.getLoginUserItem().setTelephone(
                    mMainTypeEdit.getText().toString());
            mApp.saveLoginUserMobilePhone(mMainTypeEdit.getText().toString());
            if (mApp.getAutoLoginFlag()) {
                mApp.saveUserLoginName(mMainTypeEdit.getText().toString());
            }
            break;
        case PASSWORD:
            if (mApp.getAutoLoginFlag()) {
                mApp.saveUserLoginPwd(mNewPwdEdit.getText().toString());
            }
            break;
        case EMAIL:
            mApp.getLoginUserItem().setEmail(mMainTypeEdit.getText().toString());
            break;
        case PROFILE:
            mApp.getLoginUserItem().setName(mMainTypeEdit.getText().toString());
            break;
        }

        finish();
    }

    /**
     * Used when parsing did not succeed, so no server message is available.
     */
    private void submitFailed() {
        endLoading();
        Toast.makeText(this, R.string.modify_info_error, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Shows the server's error description instead of the generic text.
     */
    private void submitFailed(String msg) {
        endLoading();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the number currently typed in the main row. No loading indicator is shown for this
     * request, so its result handlers do not call endLoading.
     */
    private void getVertiCode() {
        mVertiCodeService = (BasicSimpleService) ServiceFactory.instance()
                .createService(8);
        mVertiCodeTaskID = mVertiCodeService.getDataFromService(
                new MTSendVertiCodeParams(mApp.getUid(), mMainTypeEdit
                        .getText().toString()), this, this);
    }

    private void sendVertiCodeSuccess() {
        Toast.makeText(this, R.string.send_vertify_code_success,
                Toast.LENGTH_LONG).show();
    }

    private void sendVertiCodeFailed() {
        Toast.makeText(this, R.string.send_vertify_code_error, Toast.LENGTH_LONG)
                .show();
    }

    private void sendVertiCodeFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Picks the adapter by task id and creates a fresh one for each reply. It returns "Success"
     * only when Xml.parse finishes without an IOException or SAXException. On a parse error or an
     * unknown id it returns null.
     */
    @Override
    public String onDataParse(int id, InputStream is) {
        LogUtils.d(TAG, "onDataParse() -- start");
        String result = null;
        if (mMTUserInfoUpdateID == id) {
            try {
                mMTUserInfoUpdateAdapter = new MTUserInfoUpdateAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8, new MTUserInfoUpdateParser(
                        mMTUserInfoUpdateAdapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                // The update branch closes the stream whether or not parsing succeeded.
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == mVertiCodeTaskID) {
            try {
                mVertiCodeAdapter = new MTUserInfoUpdateAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8, new MTUserInfoUpdateParser(
                        mVertiCodeAdapter));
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
        LogUtils.d(TAG, "onHttpDownLoadDone() -- start");
        if (taskId == mMTUserInfoUpdateID) {
            if ("Success".equals(result)) {
                if ("0".equals(mMTUserInfoUpdateAdapter.getCode()) || "Y".equals(mMTUserInfoUpdateAdapter.getUpdate())) {
                    submitSuccess();
                } else {
                    submitFailed(mMTUserInfoUpdateAdapter.getErrorDescription());
                }
            } else {
                submitFailed();
            }
        } else if (taskId == mVertiCodeTaskID) {
            if ("Success".equals(result)) {
                if ("0".equals(mVertiCodeAdapter.getCode())) {
                    sendVertiCodeSuccess();
                } else {
                    sendVertiCodeFailed(mVertiCodeAdapter.getErrorDescription());
                }
            } else {
                sendVertiCodeFailed();
            }
        }
    }

    /**
     * The send-code button is wired only in the MOBILE layout, so that case fires only there.
     */
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick() -- start");
        switch (v.getId()) {
        case R.id.submit:
            LogUtils.d(TAG, "onClick() -- click R.id.submit");
            if (checkValid()) {
                submit();
            }
            break;
        case R.id.sms_button:
            if (checkMobileValid()) {
                getVertiCode();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast and returns false.
     * For example, with PASSWORD and both the old and new fields empty, only password_null_error
     * is shown. The new and confirmation passwords must match exactly; there is no trimming.
     */
    private boolean checkValid() {
        boolean valid = false;
        switch (type) {
        case MOBILE:
            if (checkMobileValid()) {
                if (StringUtils.isTextEmpty(mPasswordEdit.getText().toString())) {
                    Toast.makeText(this, R.string.password_null_error,
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isTextEmpty(mVertiCodeEdit.getText()
                        .toString())) {
                    Toast.makeText(this, R.string.vertify_code_null_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    valid = true;
                }
            }
            break;
        case PASSWORD:
            if (StringUtils.isTextEmpty(mPasswordEdit.getText().toString())) {
                Toast.makeText(this, R.string.password_null_error,
                        Toast.LENGTH_LONG).show();
            } else if (StringUtils.isTextEmpty(mNewPwdEdit.getText().toString())) {
                Toast.makeText(this, R.string.new_password_null_error,
                        Toast.LENGTH_LONG).show();
            } else if (!mNewPwdEdit.getText().toString()
                    .equals(mConfirmPwdEdit.getText().toString())) {
                Toast.makeText(this, R.string.err_new_conform_pwd_diff,
                        Toast.LENGTH_LONG).show();
            } else {
                valid = true;
            }
            break;
        case EMAIL:
            if (StringUtils.isTextEmpty(mMainTypeEdit.getText().toString())) {
                Toast.makeText(this, R.string.email_null_error,
                        Toast.LENGTH_LONG).show();
            } else if (!StringUtils.isValidEmail(mMainTypeEdit.getText()
                    .toString())) {
                Toast.makeText(this, R.string.email_format_error,
                        Toast.LENGTH_LONG).show();
            } else {
                valid = true;
            }
            break;
        case PROFILE:
            if (StringUtils.isTextEmpty(mMainTypeEdit.getText().toString())) {
                Toast.makeText(this, R.string.uname_null_error,
                        Toast.LENGTH_LONG).show();
            } else {
                valid = true;
            }
            break;
        default:
            valid = true;
            break;
        }

        return valid;
    }

    /**
     * Shared by submit validation and the send-code button: an empty number is reported before a
     * badly formatted one.
     */
    private boolean checkMobileValid() {
        boolean valid = false;
        if (StringUtils.isTextEmpty(mMainTypeEdit.getText().toString())) {
            Toast.makeText(this, R.string.mobile_null_error, Toast.LENGTH_LONG)
                    .show();
        } else if (!StringUtils.isValidMobilePhoneNum(mMainTypeEdit.getText()
                .toString())) {
            Toast.makeText(this, R.string.mobile_format_error,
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
