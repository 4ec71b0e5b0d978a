/*
 * Drives a login screen for a train-ticket account and keeps the local rule set current. At
 * creation the activity asks a server for the rule version, either at once when the application
 * already holds action lists or later when the rule-initialisation broadcast arrives. It compares
 * that version with the local one, downloads and merges newer rules, then resumes the base class's
 * queued actions. The login itself is a fixed chain of hand-run actions that all report through
 * the htmlServiceId branch of onHttpDownLoadDone: check verify code, pre-login, login. Each step
 * exchanges values with the next through keyed DataItems in mApp.mDataSource, and the chain ends
 * by saving the remembered credentials and finishing.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.item.train.TFCheckRandCodeResult;
import cn.jalvetix.matrix.model.item.train.TFLoginSuggestResult;
import cn.jalvetix.matrix.model.item.train.TFUserItem;
import cn.jalvetix.matrix.model.param.train.TFRuleVersionParams;
import cn.jalvetix.matrix.model.param.train.TFRuleXmlParams;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRuleVersionParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.service.TFRulesService;

import com.ant.liao.GifView;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录页面
 * 
 */
public class TFUserLoginActivity extends BaseActivity implements
        NetworkManager.OnDataParseListener, View.OnClickListener {

    /* 页面元素 */
    private EditText mUserEdit;
    private EditText mPasswordEdit;
    private GifView mVerifyCodeGifView;
    private EditText mVerifyCodeInput;
    private Button mLogin;
    private View mVerifyCodeLoading;
    private TextView mVerfyCodeText;
    private ImageView mVerifyCodeImageView;
    private CheckBox mRememberUserNameBox;
    private CheckBox mRememberPasswordBox;

    // 本地持久数据
    private static final String SHARED_PRE_SAVE_DATA = "shared_pre_save_data";
    /**
     * The remembered user name, stored only while the user-name box is checked at the moment of a
     * successful login.
     */
    private static final String PREFER_KEY_USER_NAME = "user_name"; // 记住的用户名
    private static final String PREFER_KEY_PASSWORD = "password"; // 记住的密码
    /**
     * The remember flags are written on every successful login, so they reflect the last
     * successful attempt.
     */
    private static final String PREFER_KEY_USER_NAME_CHECK = "is_user_name_remember";
    private static final String PREFER_KEY_PASS_WORD_CHECK = "is_password_remember";

    /**
     * Read once from the launching intent; when set, a successful login reports RESULT_OK to the
     * caller before finishing.
     */
    private boolean mIsFromTicketList;
    private boolean mIsFromOrderList;

    // for update
    private ItemAdapter mAdapter;
    /**
     * Created lazily on the first version request and reused for every later one, including
     * requests triggered by the broadcast receiver.
     */
    private BasicSimpleService mGetRuleVersionService;

    /**
     * -1 means no version request is pending; onHttpDownLoadDone and onDataParse match incoming
     * task ids against this value, and it is reset to -1 once the response is handled.
     */
    private int mGetRuleVersionTaskId = -1;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks.
     */
    private FinishInitRuleReceiver mFinishInitRuleReceiver = new FinishInitRuleReceiver();

    // when there is a new version on the server, mServerRuleVersion is the new
    // version
    private float mServerRuleVersion = 0;
    /**
     * Created lazily by getRuleFromXML and kept so the downloaded adapter can be read when its
     * task completes.
     */
    private TFRulesService ruleService;
    /**
     * Task id of the rule download, -1 when none is pending; matched in onHttpDownLoadDone and
     * then reset.
     */
    private int mRuleTaskId = -1;

    /**
     * Supplies the key this screen hands to BaseActivity for its action list.
     */
    @Override
    protected String provideActionListKey() {
        return "list_action_login";
    }

    /**
     * Sets up the layout, listens for the rule-initialisation broadcast, reads the launch flags
     * and binds the views before any network work starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_user_login);

        // regiter the broadcast receiver for receiving the initializing action
        // list's finish event
        registerReceiver(mFinishInitRuleReceiver, new IntentFilter(
                "cn.jalvetix.matrix.action_finish_init_rule"));

        // Must run before initView and before any response arrives, since the response handlers
        // read the two flags it sets.
        initData();

        initView();

        // Only checks the version straight away when rules are already loaded; otherwise the
        // broadcast receiver starts the same request once initialisation finishes.
        if (mApp != null) {
            if (mApp.mRules != null && mApp.mRules.mActionListMap != null
                    && mApp.mRules.mActionListMap.size() > 0) {
                requestRuleVersionFromServer();
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return "12306账号登录";
    }

    /**
     * Reads the two launch flags, both defaulting to false when the extra is absent.
     */
    private void initData() {
        Intent intent = this.getIntent();
        mIsFromTicketList = intent.getBooleanExtra(
                "is_from_ticket_list", false);
        mIsFromOrderList = intent.getBooleanExtra(
                "from_order_list", false);

    }

    /**
     * Binds every view, wires the click handlers, fills the remembered credentials and builds the
     * clickable agreement text.
     */
    private void initView() {

        mVerifyCodeGifView = (GifView) findViewById(R.id.gifview_verify_code);
        mVerifyCodeGifView.setShowDimension(getResources()
                .getDimensionPixelSize(R.dimen.canteen_detail_logo_width),
                getResources().getDimensionPixelSize(R.dimen.mx_button_height_3));
        mVerifyCodeImageView = (ImageView) findViewById(R.id.imageView_verify_code);
        mVerfyCodeText = (TextView) findViewById(R.id.imageView_verify_code_text);
        mVerifyCodeLoading = findViewById(R.id.login_verify_code_loading);
        mVerifyCodeLoading.setVisibility(View.VISIBLE);
        mVerifyCodeInput = (EditText) findViewById(R.id.verify_text);

        mLogin = (Button) findViewById(R.id.login_button);
        mLogin.setOnClickListener(this);

        mUserEdit = (EditText) findViewById(R.id.username_text);
        mPasswordEdit = (EditText) findViewById(R.id.password_text);

        mRememberUserNameBox = (CheckBox) findViewById(R.id.save_user_name);
        mRememberPasswordBox = (CheckBox) findViewById(R.id.save_user_password);

        // Both boxes start checked on every launch, whatever flags were saved earlier.
        mRememberUserNameBox.setChecked(true);
        mRememberPasswordBox.setChecked(true);

        // set the change event for the two checkboxes
        mRememberUserNameBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking the user-name box also clears the password box, so a password is
                // never remembered without its user name.
                if (!mRememberUserNameBox.isChecked()) {
                    mRememberPasswordBox.setChecked(false);
                }
            }
        });

        mRememberPasswordBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the password box forces the user-name box on, keeping the same rule
                // from the other side.
                if (mRememberPasswordBox.isChecked()) {
                    mRememberUserNameBox.setChecked(true);
                }
            }
        });

        // The whole verify-code area is clickable; onClick handles it by requesting a fresh code
        // image.
        findViewById(R.id.imageView_verify_code_parent_layout)
                .setOnClickListener(this);

        // Missing keys give null, and both null and empty strings leave the field blank through
        // setText(null).
        SharedPreferences sharedPreferences = getSharedPreferences(
                SHARED_PRE_SAVE_DATA, 0);
        boolean isUserNameRemember = sharedPreferences.getBoolean(
                PREFER_KEY_USER_NAME_CHECK, false);
        boolean isPasswordRemember = sharedPreferences.getBoolean(
                PREFER_KEY_PASS_WORD_CHECK, false);

        String userName = sharedPreferences
                .getString(PREFER_KEY_USER_NAME, null);

        String password = sharedPreferences.getString(PREFER_KEY_PASSWORD,
                null);

        if (StringUtils.isNotEmpty(userName)) {
            mUserEdit.setText(userName);
        } else {
            mUserEdit.setText(null);
        }

        if (StringUtils.isNotEmpty(password)) {
            mPasswordEdit.setText(password);
        } else {
            mPasswordEdit.setText(null);
        }

        TextView serviceAgreementTipText = (TextView) findViewById(R.id.service_agreement_link);
        // Set the text view's SpannableString and its onClickListener
        serviceAgreementTipText.setMovementMethod(LinkMovementMethod
                .getInstance());
        // Opens the licence dialog and draws the span in the theme's link colour with no
        // underline.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showUserLisenceDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Only the last four characters of the tip become the link; for a 20-character tip the
        // span covers indices 16 to 20, so the string needs at least four characters.
        String serviceTip = getString(R.string.trainfinder2_service_agreement_tip);
        SpannableStringBuilder builder = new SpannableStringBuilder(
                getString(R.string.trainfinder2_service_agreement_tip));
        // set the username agreement link with a different style
        builder.setSpan(span, serviceTip.length() - 4, serviceTip.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceAgreementTipText.setText(builder);

    }

    /**
     * Shows the licence text in a modal dialog whose single button only dismisses it.
     */
    private void showUserLisenceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trainfinder2_title_user_lisence);
        builder.setMessage(R.string.trainfinder2_tip_user_lisence);
        builder.setPositiveButton(R.string.trainfinder2_title_agree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Dispatches on the task id: the rule-version check, the rule download, or one of the login
     * actions run under htmlServiceId. Within that last branch the current action's key picks the
     * handling, and each successful step starts the next action.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

        Logger.e("onHttpDownLoadDone() -- taskId is " + taskId);
        Logger.e("onHttpDownLoadDone() -- mGetRuleVersionTaskId is "
                + mGetRuleVersionTaskId);
        Logger.e("onHttpDownLoadDone() -- htmlServiceId is " + htmlServiceId);

        // Version check response: compare the server version from mAdapter with the local
        // adapter's version.
        if (taskId == mGetRuleVersionTaskId) {
            mGetRuleVersionTaskId = -1;
            // Proceeds only when the result equals the "Success" string onDataParse returns after
            // a clean parse and the adapter was built.
            if ("Success".equals(result)
                    && mAdapter != null) {
                // check out the current version
                TFActionAdapter tfActionAdapter = mApp.getTFActionAdapter();
                // An unparsable local version stays 0, so any positive server version then counts
                // as newer.
                float localRuleVersion = 0;
                try {
                    localRuleVersion = Float.valueOf(tfActionAdapter
                            .getVersion());
                } catch (Exception e) {

                }
                Logger.e("onHttpDownloadDone() -- mAdapter.getVersion() is "
                        + mAdapter.getVersion());
                // An unparsable server version stays 0 and never exceeds the local value, so no
                // rule download follows.
                float serverRuleVersion = 0;
                try {
                    serverRuleVersion = Float
                            .valueOf(mAdapter.getVersion());
                } catch (Exception e) {

                }

                Logger.e("onHttpDownloadDone() -- localRuleVersion is "
                        + localRuleVersion);
                Logger.e("onHttpDownloadDoen() -- serverRuleVersion is "
                        + serverRuleVersion);

                // Example: local "1.2" and server "1.3" give 1.3 > 1.2, so the server value is
                // kept in mServerRuleVersion and the rule XML is fetched; equal or lower values go
                // straight to the next queued action.
                if (serverRuleVersion > localRuleVersion) {
                    mServerRuleVersion = serverRuleVersion;
                    Logger.e("onHttpDownloadDone() -- serverRuleVersion>localRuleVersion");
                    // if there is a new version, get the new rules
                    getRuleFromXML();
                } else {
                    // Every path that does not download rules still resumes the action queue, so a
                    // failed or current check never stalls the screen.
                    executeNextActionIfExist();
                }
            } else {
                // if the version check failed, continue
                executeNextActionIfExist();
            }
        } else if (taskId == mRuleTaskId) {
            Logger.e("onHttpDownloadDone() -- taskId == mRuleTaskId");
            mRuleTaskId = -1;
            // The rule download counts as a success only with a non-empty adapter; in any other
            // case neither the version is saved nor the queue resumed here.
            if ("Success".equals(result)
                    && ruleService != null
                    && ruleService.getAdapter() != null
                    && ruleService.getAdapter().size() > 0) {
                Logger.e("onHttpDownloadDone() -- error_none");

                TFActionAdapter adapter = ruleService.getAdapter();

                if (adapter != null && adapter.size() > 0) {
                    for (int i = 0; i < adapter.size(); i++) {
                        TFActionListItem actionListItem = adapter.get(i);
                        if (actionListItem != null) {
                            // Each downloaded list replaces the entry with the same list key in
                            // the shared map, and keys absent from the download keep their old
                            // lists.
                            mApp.mRules.mActionListMap.put(
                                    actionListItem.getListKey(),
                                    actionListItem.getActionList());
                        }
                    }
                    // Get rule from server success
                    // save the version
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            SHARED_PRE_SAVE_DATA, 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Persists the server version recorded by the version check, so that value
                    // must be set before getRuleFromXML runs.
                    editor.putFloat("rule_version", mServerRuleVersion);
                    editor.commit();

                    float version = sharedPreferences.getFloat(
                            "rule_version", 0);
                    Logger.e("onHttpDownloadDone() -- version is " + version);
                    Logger.e("onHttpDownloadDone() -- get rule from server success");
                    // Only after the new lists are merged does the queued action run, so it sees
                    // the updated rules.
                    executeNextActionIfExist();
                }

            }

        } else if (taskId == htmlServiceId) {

            // The running action's key says which step of the login chain just completed.
            String key = getCurrentRunningAction().actionKey;
            if (key != null && key.equals("action_login")) {
                Logger.e("onHttpDownloadDone() -- key is ACTION_LOGIN");
                DataItem data = mApp.mDataSource
                        .getDataItem("res_login_login_name");

                Logger.e("onHttpDownloadDone() -- data is " + data);
                // Login succeeded only when the login-name item holds a non-empty string array;
                // its first element becomes the user's real name.
                if (data != null && data.dataType == 5) {
                    if (data.getStringArrayData() != null
                            && data.getStringArrayData().length > 0) {
                        Logger.e("onHttpDownloadDone() -- data.getStringData().length()>0");
                        TFUserItem user = new TFUserItem();
                        DataItem userName = mApp.mDataSource
                                .getDataItem("input_login_user_name");
                        DataItem userPassword = mApp.mDataSource
                                .getDataItem("input_login_user_password");
                        // User name and password are copied from the input items that onClick
                        // stored before starting the chain.
                        user.userName = userName.getStringData();
                        user.password = userPassword.getStringData();
                        user.realName = data.getStringArrayData()[0];
                        mApp.setUser(user);
                        mApp.setTrainFinderLogin(true);
                        // Marks the app as logged in and records the login kind in MatrixCache
                        // before the preferences are written.
                        updateLoginStatus();

                        // save the login status
                        boolean isRememberUserName = mRememberUserNameBox
                                .isChecked();
                        boolean isRememberPassword = mRememberPasswordBox
                                .isChecked();

                        // Writes both remember flags, then stores each credential when its box is
                        // checked or removes it when not.
                        SharedPreferences sharedPreferences = getSharedPreferences(
                                SHARED_PRE_SAVE_DATA, 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(PREFER_KEY_USER_NAME_CHECK,
                                isRememberUserName);
                        editor.putBoolean(PREFER_KEY_PASS_WORD_CHECK,
                                isRememberPassword);
                        if (isRememberUserName) {
                            editor.putString(PREFER_KEY_USER_NAME, mUserEdit
                                    .getText().toString());
                        } else {
                            editor.remove(PREFER_KEY_USER_NAME);
                        }

                        if (isRememberPassword) {
                            editor.putString(PREFER_KEY_PASSWORD,
                                    mPasswordEdit.getText().toString());
                        } else {
                            editor.remove(PREFER_KEY_PASSWORD);
                        }

                        editor.commit();

                        // The ticket list expects RESULT_OK; the order list instead gets a fresh
                        // order list screen started before this one finishes.
                        if (mIsFromTicketList) {
                            setResult(Activity.RESULT_OK);
                        }

                        mVerifyCodeGifView.showCover();

                        if (mIsFromOrderList) {
                            Intent intent = new Intent(this,
                                    TFOrderListActivity.class);
                            startActivity(intent);
                        }
                        // Finishing here means the notUsedInPage call below still runs during this
                        // same callback.
                        finish();
                    } else // data.getStringData is empty
                    {
                        Logger.e("onHttpDownloadDone() -- data.getStringData is empty");
                        // An empty array or a missing or wrong-typed item is treated as a failed
                        // login and shown through loginFail.
                        loginFail();
                    }

                } else // data is empty
                {
                    Logger.e("onHttpDownloadDone() -- data is empty");
                    loginFail();
                }
                // Runs after both success and failure so the inputs and results of this attempt
                // are cleared from the shared data source.
                notUsedInPage();
            } else if (key != null && key.equals("action_verify_code")) {

                // A verify-code response is expected to carry the image as an input stream.
                DataItem verifyData = mApp.mDataSource
                        .getDataItem("res_login_verify_code");

                if (verifyData != null
                        && verifyData.dataType == 3) {

                    Logger.e("onHttpDownloadDone9) -- verifyData is not null");
                    // The stream is copied in 1024-byte chunks; on an IOException the buffer keeps
                    // whatever was read before the error.
                    InputStream inputStream = verifyData.getInputStreamData();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    byte[] data = new byte[1024];
                    int nRead;
                    try {
                        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                            buffer.write(data, 0, nRead);
                        }
                        buffer.flush();
                        buffer.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // toByteArray never returns null, so the null check below always passes and
                    // only the header test chooses the branch.
                    byte[] picture = buffer.toByteArray();

                    // gif
                    if (picture != null) {
                        // When the first three bytes match the header tested here, the bytes go to
                        // the GifView as an animation and the static image view is hidden.
                        if (picture.length >= 3 && picture[0] == 0x47 && picture[1] == 0x49
                                && picture[2] == 0x46) {

                            mVerifyCodeGifView.setVisibility(View.VISIBLE);
                            mVerifyCodeGifView.setGifImage(picture);
                            mVerifyCodeGifView.showAnimation();
                            mVerifyCodeGifView.invalidate();
                            mVerifyCodeImageView.setVisibility(View.GONE);
                            Logger.e("onHttpDownloadDone() -- show dynamic image");
                        }

                        // else can be jpeg, or other
                        else {
                            // Any other data is decoded by BitmapFactory; a successful decode
                            // enables login and clears the previous code input.
                            Logger.e("onHttpDownloadDone() -- show static image");
                            mVerifyCodeGifView.setVisibility(View.GONE);
                            mVerifyCodeImageView.setVisibility(View.VISIBLE);
                            Bitmap mVerifyCodeBitmap = BitmapFactory
                                    .decodeByteArray(picture, 0, picture.length);
                            if (mVerifyCodeBitmap != null) {
                                mVerifyCodeImageView.setVisibility(View.VISIBLE);
                                mVerifyCodeImageView
                                        .setImageBitmap(mVerifyCodeBitmap);
                                mLogin.setEnabled(true);
                                mVerifyCodeInput.setText(null);
                                mVerfyCodeText.setVisibility(View.GONE);
                            } else {
                                // A null bitmap means the bytes could not be decoded, so the
                                // refresh background and its hint text are shown and a toast asks
                                // for a retry.
                                mVerifyCodeImageView
                                        .setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                                mVerfyCodeText.setVisibility(View.VISIBLE);
                                Toast.makeText(
                                        this,
                                        R.string.trainfinder2_tips_load_verify_code_fail,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
                // The loading indicator is hidden whatever the response held, including an empty
                // or wrong-typed item.
                mVerifyCodeLoading.setVisibility(View.GONE);
            }

            else if (key != null
                    && key.equals("action_check_verify_code")) {
                Logger.e("onHttpDFownloadDone() -- key is " + key);
                // The check-verify-code result arrives as a TFCheckRandCodeResult object inside
                // the data item.
                DataItem dataItem = mApp.mDataSource
                        .getDataItem("res_check_rand_code_result");
                Logger.e("onHttpDownloadDone() -- dataItem is " + dataItem);

                if (dataItem != null) {
                    Logger.e("onHttpDownloadDone() -- dataItem.dataType is "
                            + dataItem.dataType);
                    Logger.e("onHttpDownloadDone() -- dataItem.getString is "
                            + dataItem.getStringData());
                }

                if (dataItem != null
                        && dataItem.dataType == 8
                        && dataItem.getObjectData() instanceof TFCheckRandCodeResult) {
                    TFCheckRandCodeResult checkRandCodeResult = (TFCheckRandCodeResult) dataItem
                            .getObjectData();

                    // "Y" moves the chain on to pre-login, "N" shows the wrong-code message, and
                    // any other value, or no result at all, is reported as a network error.
                    if ("Y".equals(checkRandCodeResult.getData())) {
                        runHandAction("action_pre_login");
                    } else if ("N".equals(checkRandCodeResult.getData())) {
                        Toast.makeText(getApplicationContext(),
                                "\u9a8c\u8bc1\u7801\u8f93\u5165\u6709\u8bef",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.common_network_error,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.common_network_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            else if (key != null && key.equals("action_pre_login")) {
                // The pre-login response decides whether the real login action may run.
                DataItem preLoginResultItem = mApp.mDataSource
                        .getDataItem("res_login_pre_login");
                if (preLoginResultItem != null
                        && preLoginResultItem.dataType == 8
                        && preLoginResultItem.getObjectData() instanceof TFLoginSuggestResult) {
                    TFLoginSuggestResult preLoginResult = (TFLoginSuggestResult) preLoginResultItem
                            .getObjectData();
                    TFLoginSuggestResult.Data preLoginResultData = preLoginResult
                            .getData();
                    // Only a loginCheck of "Y" continues to the login action; every other outcome
                    // requests a new verify code, since the current one cannot be reused.
                    if (preLoginResultData != null
                            && "Y".equals(preLoginResultData.getLoginCheck())) {
                        runHandAction("action_login");
                    } else {
                        // The server's first message is shown when present, otherwise the generic
                        // network error.
                        List<String> messages = preLoginResult.getMessages();
                        if (messages != null && !messages.isEmpty()) {
                            requestRefreshVerifyCode();
                            Toast.makeText(getApplicationContext(),
                                    messages.get(0), Toast.LENGTH_SHORT)
                                    .show();
                        } else {

                            requestRefreshVerifyCode();
                            Toast.makeText(getApplicationContext(),
                                    R.string.common_network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // unavailable network operation will return null,
                    // so prompt user the network error
                    requestRefreshVerifyCode();
                    Toast.makeText(getApplicationContext(),
                            R.string.common_network_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * 更新登录状态
     */
    private void updateLoginStatus() {
        // 设置登录方式为12306
        MatrixCache.setTrainLoginStatus(TrainUserLoginStatus.USER_12306);
    }

    /**
     * Removes every input and result key of the login chain, so a later attempt cannot read stale
     * values from the shared data source.
     */
    private void notUsedInPage() {
        mApp.mDataSource.removeByKey("input_login_user_name");
        mApp.mDataSource.removeByKey("input_login_user_password");
        mApp.mDataSource.removeByKey("res_login_verify_code");
        mApp.mDataSource.removeByKey("input_login_rand_code");
        mApp.mDataSource.removeByKey("res_login_error_1");
        mApp.mDataSource.removeByKey("res_login_error_2");
        mApp.mDataSource.removeByKey("res_login_error_3");
        mApp.mDataSource.removeByKey("res_login_error_4");
        mApp.mDataSource.removeByKey("res_login_login_name");
        mApp.mDataSource
                .removeByKey("res_check_rand_code_result");
        mApp.mDataSource.removeByKey("res_login_pre_login");
    }

    /**
     * Shows the first usable server error message, trying error items 1 to 4 in order, and falls
     * back to the generic login-failure text.
     */
    private void loginFail() {
        /* 登录失败 */
        DataItem data1 = mApp.mDataSource
                .getDataItem("res_login_error_1");
        DataItem data2 = mApp.mDataSource
                .getDataItem("res_login_error_2");
        DataItem data3 = mApp.mDataSource
                .getDataItem("res_login_error_3");
        DataItem data4 = mApp.mDataSource
                .getDataItem("res_login_error_4");

        // An item counts only when it is a string item whose trimmed text has more than one
        // character; " x " trims to "x" (length 1) and is skipped.
        if (data1 != null && data1.dataType == 1
                && data1.getStringData() != null
                && data1.getStringData().trim().length() > 1) {
            Toast.makeText(this, data1.getStringData().trim(),
                    Toast.LENGTH_SHORT).show();
        } else if (data2 != null && data2.dataType == 1
                && data2.getStringData() != null
                && data2.getStringData().trim().length() > 1) {
            Toast.makeText(this, data2.getStringData().trim(),
                    Toast.LENGTH_SHORT).show();
        } else if (data3 != null && data3.dataType == 1
                && data3.getStringData() != null
                && data3.getStringData().trim().length() > 1) {
            Toast.makeText(this, data3.getStringData().trim(),
                    Toast.LENGTH_SHORT).show();
        } else if (data4 != null && data4.dataType == 1
                && data4.getStringData() != null
                && data4.getStringData().trim().length() > 1) {
            Toast.makeText(this, data4.getStringData().trim(),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.trainfinder2_tips_login_fail,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resumes the base class's action queue, clearing stored cookies before the next action runs;
     * with nothing queued it does nothing.
     */
    private void executeNextActionIfExist() {
        Logger.e("executeNextActionIfExist() -- start");
        Logger.e("isHaveNextAction is " + isHaveNextAction());
        if (this.isHaveNextAction()) {
            clearCookieStore();
            this.runNextActionItem();
        }
    }

    /**
     * when the version of local rules is smaller than the one on the server,
     * execute this method
     */
    private void getRuleFromXML() {
        // The rule service is created once and reused for later downloads.
        if (ruleService == null) {
            ruleService = (TFRulesService) ServiceFactory.instance()
                    .createService(32);
        }
        ruleService.setContext(this);
        // The returned id is stored so that onHttpDownLoadDone can recognise the rule download's
        // completion.
        mRuleTaskId = ruleService.getDataFromService(new TFRuleXmlParams(),
                this, null);
    }

    /**
     * Second callback for the login chain: when the login action yields no non-empty login-name
     * string, the code image is reset and a new code is requested, so the next attempt has a fresh
     * code.
     */
    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {
        if (taskId == htmlServiceId) {

            String key = getCurrentRunningAction().actionKey;
            if (key != null && key.equals("action_login")) {
                DataItem data = mApp.mDataSource
                        .getDataItem("res_login_login_name");

                if (data == null
                        || data.dataType != 1
                        || data.getStringData() == null
                        || !(data.getStringData().length() > 0)) {

                    mVerifyCodeGifView
                            .setGifImage(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                    mVerfyCodeText.setVisibility(View.GONE);
                    mVerifyCodeLoading.setVisibility(View.VISIBLE);
                    runHandAction("action_verify_code");
                }
            }
        }
    }

    /***
     * get rule version information from server
     */
    private void requestRuleVersionFromServer() {
        // Passing this activity as both listener arguments lets onDataParse parse the response
        // before onHttpDownLoadDone reads the result.
        Logger.e("requestRuleVersion() -- start");
        if (mGetRuleVersionService == null) {
            mGetRuleVersionService = (BasicSimpleService) ServiceFactory
                    .instance().createService(8);

        }

        // Each call replaces the pending task id, so only the latest version request is matched in
        // the callbacks.
        TFRuleVersionParams params = new TFRuleVersionParams();
        mGetRuleVersionTaskId = mGetRuleVersionService.getDataFromService(
                params, this, this);

    }

    /**
     * Parses only the rule-version response; every other id returns null, which the version branch
     * treats as a failure.
     */
    @Override
    public String onDataParse(int id, InputStream is) {
        Logger.e("onDataParse() -- start");
        String result = null;
        if (id == mGetRuleVersionTaskId) {
            Logger.e("onDataParse() -- id== mGetRuleVersionTaskId");
            // A fresh adapter per response, so versions from earlier checks never mix with the
            // current one.
            mAdapter = new ItemAdapter();
            try {
                // The XML is read as UTF-8 by TFRuleVersionParser, which fills mAdapter; any
                // exception leaves the result null.
                Xml.parse(is, Xml.Encoding.UTF_8, new TFRuleVersionParser(
                        mAdapter));
                Logger.e("onDataParse() -- mAdapter is " + mAdapter);
                result = "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Handles the login button and the verify-code area; other views reach the default case and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_button:
            // Previous inputs and results are cleared before validation, so even an incomplete
            // form leaves no stale login data behind.
            mApp.mDataSource.removeByKey("input_login_user_name");
            mApp.mDataSource.removeByKey("input_login_user_password");
            mApp.mDataSource.removeByKey("input_login_rand_code");
            mApp.mDataSource.removeByKey("res_login_error_1");
            mApp.mDataSource.removeByKey("res_login_error_2");
            mApp.mDataSource.removeByKey("res_login_error_3");
            mApp.mDataSource.removeByKey("res_login_error_4");
            mApp.mDataSource.removeByKey("res_login_login_name");

            Editable userName = mUserEdit.getText();
            Editable password = mPasswordEdit.getText();
            Editable verifyCode = mVerifyCodeInput.getText();

            // The chain starts only when user name, password and code are all non-empty; otherwise
            // the click silently does nothing.
            if (userName != null && userName.length() > 0 && password != null
                    && password.length() > 0 && verifyCode != null
                    && verifyCode.length() > 0) {

                DataItem dataItem = new DataItem();
                dataItem.setStringData(userName.toString());
                mApp.mDataSource.putDataItem("input_login_user_name",
                        dataItem);

                dataItem = new DataItem();
                dataItem.setStringData(password.toString());
                mApp.mDataSource.putDataItem(
                        "input_login_user_password", dataItem);

                dataItem = new DataItem();
                dataItem.setStringData(verifyCode.toString());
                mApp.mDataSource.putDataItem("input_login_rand_code",
                        dataItem);

                // The inputs are stored under the keys the later steps read, then the chain begins
                // with the verify-code check.
                runHandAction("action_check_verify_code");
            }

            break;
        // Resets the code area to its loading state, hides the static image and requests a new
        // code.
        case R.id.imageView_verify_code_parent_layout:
            // click gif_view
            mVerifyCodeGifView
                    .setGifImage(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
            mVerfyCodeText.setVisibility(View.GONE);
            mVerifyCodeLoading.setVisibility(View.VISIBLE);
            mVerifyCodeImageView.setVisibility(View.GONE);
            runHandAction("action_verify_code");
            break;
        default:
            break;
        }
    }

    /**
     * Same reset as a click on the code area, except that the static image view is left visible.
     */
    private void requestRefreshVerifyCode() {
        mVerifyCodeGifView
                .setGifImage(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
        mVerfyCodeText.setVisibility(View.GONE);
        mVerifyCodeLoading.setVisibility(View.VISIBLE);
        runHandAction("action_verify_code");

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the base class tears down.
        unregisterReceiver(mFinishInitRuleReceiver);
        super.onDestroy();
    }

    /**
     * Starts the version check once the rule-initialisation broadcast arrives, covering launches
     * where rules were not yet loaded in onCreate.
     */
    private class FinishInitRuleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestRuleVersionFromServer();
        }
    }

}
