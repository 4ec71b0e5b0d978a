/*
 * Collects a mobile number, the last four card digits and a verification code for a card payment,
 * and hands them to the action list named by provideActionListKey through fixed keys in the shared
 * mApp.mDataSource. onCreate shows a loading state and starts the action list. onHttpDownLoadDone
 * branches on the key of the running action. After a verify-code action it decodes the image into
 * the view and enables or disables paying. After the pay action it shows the result in a dialog
 * whose OK button decides between success and error. Payment keys are removed from the data source
 * before each pay attempt and again on destroy.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.train.rules.DataItem;

import com.actionbarsherlock.view.MenuItem;

public class TFBankCMBPayActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Starts this screen with an explicit intent and no extras, so its inputs come from the shared
     * data source and config rather than from the intent.
     */
    public static void launch(Context from) {

        Intent intent = new Intent(from, TFBankCMBPayActivity.class);
        from.startActivity(intent);
    }

    private final String tag = "TFBankPayActivity";

    private EditText mMobile;
    private EditText mLast4CardNo;
    private Button mPayBtn;

    private EditText mVerifyCode;
    private ImageView mVerfiCodeImg;

    /**
     * Selects which command number is copied to key_cmb_init_cmd_no when paying; it stays true
     * until the radio listener reports a different checked id.
     */
    private boolean mIsCreditCard = true;

    private RadioGroup mCardType;

    private TextView mVerfyCodeText;

    private View mVerifyCodeLoading;
    /**
     * Marker that showPayResDlg looks for inside a result message to treat it as a success; it is
     * filled from config in onCreate.
     */
    private String mCMBsuccessString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_bank_pay_activity);

        // Read before initView and before the action list starts, so the marker is in place by the
        // time any pay result dialog can appear.
        mCMBsuccessString = mApp.mConfigStorage
                .getConfigItem("cmb_pay_success_remain_info_contain");

        // Views must be bound before runNextActionItem, because the completion callback writes to
        // the image, the loading view and the pay button.
        initView();
        runNextActionItem();
    }

    private void initView() {
        mMobile = (EditText) findViewById(R.id.mobile_text);
        mLast4CardNo = (EditText) findViewById(R.id.last_4_card_no_text);
        mVerifyCode = (EditText) findViewById(R.id.verify_text);

        mVerfiCodeImg = (ImageView) findViewById(R.id.imageView_cmb_verify_code);

        mVerfiCodeImg.setImageResource(R.drawable.trainfinder_b009);

        mPayBtn = (Button) findViewById(R.id.cmb_pay_button);
        mPayBtn.setOnClickListener(this);

        mVerfyCodeText = (TextView) findViewById(R.id.imageView_verify_code_text);
        mVerifyCodeLoading = findViewById(R.id.login_verify_code_loading);
        mVerifyCodeLoading.setVisibility(View.VISIBLE);

        findViewById(R.id.imageView_verify_code_parent_layout)
                .setOnClickListener(this);

        // Starts in the loading state: only the spinner shows until the first verify-code download
        // completes and onHttpDownLoadDone switches to the image or the error text.
        mVerifyCodeLoading.setVisibility(View.VISIBLE);
        mVerfyCodeText.setVisibility(View.GONE);
        mVerfiCodeImg.setVisibility(View.GONE);

        mCardType = (RadioGroup) findViewById(R.id.radioGroup_cmb_card_type);
        mCardType.setOnCheckedChangeListener(listener);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.trainfinder2_title_cmb_bank_pay_title);
    }

    /**
     * Any checked id other than the credit-card button counts as net pay, so a new radio option
     * would also clear mIsCreditCard.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radio_credit_card) {

                mIsCreditCard = true;
            } else {

                mIsCreditCard = false;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        // Tapping the image area hides the image and the error text, shows the spinner and reruns
        // the refresh action; visibility is restored only when onHttpDownLoadDone handles that
        // action.
        case R.id.imageView_verify_code_parent_layout:

            mVerfyCodeText.setVisibility(View.GONE);
            mVerifyCodeLoading.setVisibility(View.VISIBLE);
            mVerfiCodeImg.setVisibility(View.GONE);
            runHandAction("action_get_refresh_verify_code");
            break;

        case R.id.cmb_pay_button: {

            // Clears inputs and results from an earlier attempt, so the checks below and the
            // result dialog see only this attempt's data.
            notUsedInPage();
            mApp.mDataSource.removeByKey("res_cmb_init_pay_success_result");

            // Copies the command number that was already fetched for the selected card type into
            // the key the pay action reads.
            DataItem temp = new DataItem();

            if (mIsCreditCard) {

                temp.setStringData(mApp.mDataSource.getDataItemString(
                        "res_cmb_init_cmd_no_credit_card"));
            } else {

                temp.setStringData(mApp.mDataSource.getDataItemString(
                        "res_cmb_init_cmd_no_net_pay"));
            }

            mApp.mDataSource.putDataItem("key_cmb_init_cmd_no", temp);

            // Every field is stored even when it is invalid; the checks below read the values back
            // from the data source, not from the views.
            DataItem temp2 = new DataItem();
            temp2.setStringData(mMobile.getText().toString());
            mApp.mDataSource.putDataItem("key_cmb_init_mobile_no", temp2);

            DataItem temp3 = new DataItem();
            temp3.setStringData(mLast4CardNo.getText().toString());
            mApp.mDataSource.putDataItem("key_cmb_init_card_no", temp3);

            DataItem temp4 = new DataItem();
            temp4.setStringData(mVerifyCode.getText().toString());
            mApp.mDataSource.putDataItem("key_cmb_init_dyna_code", temp4);

            // Checks run in a fixed order: command number, mobile, card digits, code. The first
            // failure shows its own toast and breaks out of the switch without paying.
            if (!mApp.mDataSource.isAvailableString("key_cmb_init_cmd_no")) {

                Toast.makeText(this,
                        R.string.trainfinder2_title_cmb_cmd_no_error,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // mobilePhoneError must return 0 for the number to be accepted. Any other value is shown as a
            // mobile error.
            if (!mApp.mDataSource
                    .isAvailableString("key_cmb_init_mobile_no")
                    || StringUtils.mobilePhoneError(mApp.mDataSource.getDataItemString(
                            "key_cmb_init_mobile_no")) != 0) {

                Toast.makeText(this, R.string.trainfinder2_title_cmb_mobile_error,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            if (!mApp.mDataSource.isAvailableString("key_cmb_init_card_no")) {

                Toast.makeText(this, R.string.trainfinder2_title_cmb_card_no_error,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            if (!mApp.mDataSource.isAvailableString("key_cmb_init_dyna_code")) {

                Toast.makeText(this, R.string.trainfinder2_title_cmb_verifycode_error,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // Reached only when all four checks pass; the outcome arrives in onHttpDownLoadDone
            // under the action_cmd_pay key.
            runHandAction("action_cmd_pay");
            break;
        }

        default:
            break;
        }

    }

    @Override
    protected String provideActionListKey() {

        return "list_action_cmb_bank_pay";
    }

    /**
     * Removes this screen's keys so stale inputs or results are not left in the shared data source
     * after the page closes.
     */
    @Override
    protected void onDestroy() {

        notUsedInPage();

        super.onDestroy();
    }

    /**
     * 从DataStore中清除不再被访问到的数据
     */
    private void notUsedInPage() {

        mApp.mDataSource.removeByKey("key_cmb_init_cmd_no");
        mApp.mDataSource.removeByKey("key_cmb_init_mobile_no");
        mApp.mDataSource.removeByKey("key_cmb_init_card_no");
        mApp.mDataSource.removeByKey("key_cmb_init_dyna_code");
        mApp.mDataSource.removeByKey("res_init_bank_verify_code_for_cmb_pay");
        mApp.mDataSource.removeByKey("res_cmb_init_pay_result");
    }

    /**
     * Only completions for htmlServiceId are handled, and the result key read depends on which
     * action is running at that moment.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

        if (taskId == htmlServiceId) {

            String key = getCurrentRunningAction().actionKey;

            LogUtils.e(tag, "onHttpDownLoadDone();key=" + key);

            if (key != null
                    && (key.equals("action_get_verify_code") || key
                    .equals("action_get_refresh_verify_code"))) {

                Bitmap mVerifyCodeBitmap = null;
                DataItem randCodeData = mApp.mDataSource
                        .getDataItem("res_init_bank_verify_code_for_cmb_pay");
                // A missing item, a dataType other than 3, or a stream that BitmapFactory cannot
                // decode all end the same way: the pay button is disabled and the error text
                // replaces the image.
                if (randCodeData != null
                        && randCodeData.dataType == 3) { // 更新验证码

                    mVerifyCodeBitmap = BitmapFactory
                            .decodeStream(randCodeData.getInputStreamData());
                    if (mVerifyCodeBitmap != null) {

                        mVerfiCodeImg.setVisibility(View.VISIBLE);
                        mVerfyCodeText.setVisibility(View.GONE);
                        mVerifyCodeLoading.setVisibility(View.GONE);
                        mVerfiCodeImg.setImageBitmap(mVerifyCodeBitmap);
                        mPayBtn.setEnabled(true);

                    } else {

                        mPayBtn.setEnabled(false);
                        mVerfiCodeImg.setVisibility(View.GONE);
                        mVerfyCodeText.setVisibility(View.VISIBLE);
                        mVerifyCodeLoading.setVisibility(View.GONE);
                    }
                } else {

                    mPayBtn.setEnabled(false);
                    mVerfiCodeImg.setVisibility(View.GONE);
                    mVerfyCodeText.setVisibility(View.VISIBLE);
                    mVerifyCodeLoading.setVisibility(View.GONE);
                }

            } else if (key != null && key.equals("action_cmd_pay")) {

                DataItem payResData = mApp.mDataSource
                        .getDataItem("res_cmb_init_pay_result");

                DataItem paySuccessResData = mApp.mDataSource
                        .getDataItem("res_cmb_init_pay_success_result");

                // Picks the message in a fixed order: the pay result first, then the success
                // result, then a generic resource string. Each needs a non-empty string of
                // dataType 1, so an empty reply falls through to the next choice.
                if (payResData != null
                        && payResData.dataType == 1
                        && payResData.getStringData() != null
                        && payResData.getStringData().length() > 0) {

                    showPayResDlg(payResData.getStringData());
                } else if (paySuccessResData != null
                        && paySuccessResData.dataType == 1
                        && paySuccessResData.getStringData() != null
                        && paySuccessResData.getStringData().length() > 0) {

                    showPayResDlg(paySuccessResData.getStringData());
                } else {

                    showPayResDlg(getString(R.string.trainfinder2_tips_cmb_pay_no_diverror_divmsg));
                }
            }
        }
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {

    }

    /**
     * The action bar home button goes through the same confirmation dialog as the back key instead
     * of closing the page at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case android.R.id.home:

            onBackPressed();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Back never finishes directly. Only the positive button logs a give-up event, opens the order
     * list and finishes; the negative button just dismisses the dialog and leaves the page as it
     * was.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trainfinder2_title_dialog_title);
        builder.setMessage(R.string.trainfinder2_tips_sure_qiut_pay_page);

        builder.setPositiveButton(getString(R.string.trainfinder2_sure),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        UmengUtil.onEvent(TFBankCMBPayActivity.this, "train_pay_giveup", "CMB");
                        TFOrderListActivity.launch(TFBankCMBPayActivity.this, true);
                        finish();
                        mVerfiCodeImg.setImageBitmap(null);
                    }
                });

        builder.setNegativeButton(getString(R.string.trainfinder2_cancel), null);
        builder.create().show();

    }

    /**
     * Shows msg in a custom layout with a single OK button. The page closes only for a success
     * message; any other message logs an error event carrying msg and leaves the page open.
     */
    private void showPayResDlg(final String msg) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.tf_dialog_msg_layout, null);

        TextView text = (TextView) layout.findViewById(R.id.dialog_msg_text);
        text.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trainfinder2_title_dialog_title);

        builder.setView(layout);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Success is decided by substring: a reply that contains the configured
                        // marker anywhere opens the order list and finishes, while a reply without
                        // it is logged as a payment error.
                        if (msg != null && mCMBsuccessString != null && msg.contains(mCMBsuccessString)) {
                            UmengUtil.onEvent(TFBankCMBPayActivity.this, "train_pay_success ", "CMB");
                            TFOrderListActivity.launch(TFBankCMBPayActivity.this, false);
                            finish();
                        } else {
                            UmengUtil.onEvent(TFBankCMBPayActivity.this, "train_pay_error", msg);
                        }
                    }
                });

        builder.create().show();
    }

}
