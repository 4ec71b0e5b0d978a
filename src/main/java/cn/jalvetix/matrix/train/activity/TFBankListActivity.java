/*
 * Lists the payment options returned after order submission and routes the chosen one to its
 * payment screen. onCreate reads the allowed bank codes and three special codes from config, then
 * starts the action list. When action_submit_success_net_pay completes, showBankListData adds one
 * TFBankItem with a divider for each returned bank whose code is in the config, then appends a web
 * payment item. A click stores the item's code under key_bank_pay_bank_id and compares it with
 * fixed positions of the config array to choose the next activity. The returned name and code
 * lists are removed from the data source on destroy.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.widget.TFBankItem;

public class TFBankListActivity extends BaseActivity implements
        View.OnClickListener {

    private final String tag = "TFBankListActivity";

    public static void launch(Context from) {

        Intent intent = new Intent(from, TFBankListActivity.class);
        from.startActivity(intent);
    }

    private LinearLayout mBankListParent;

    /**
     * Allowed bank codes from config; besides filtering the list, positions 0, 1 and 2 of this
     * array pick the screen that onClick opens.
     */
    private String[] mBankListConfig;

    private String IKA_PAY_BANK_CODE = "IKA_PAY_BANK_CODE";

    private String mBankCodeCCB;
    private String mBankCodeCMB;
    private String mBankCodeALIPAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_bank_list);
        initView();
        runNextActionItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the payment-start event on every resume, not only when the activity is first
        // created.
        UmengUtil.onEvent(TFBankListActivity.this, "train_pay_start");
    }

    private void initView() {

        mBankListParent = (LinearLayout) findViewById(R.id.bank_list_parent);
        mBankListConfig = mApp.mConfigStorage.getStringArr("bank_list_to_show");

        mBankCodeCCB = mApp.mConfigStorage.getConfigItem("bank_list_bank_code_of_ccb");
        mBankCodeCMB = mApp.mConfigStorage.getConfigItem("bank_list_bank_code_of_cmb");

        mBankCodeALIPAY = mApp.mConfigStorage.getConfigItem("bank_list_bank_code_of_alipay");

        getIntent().getBooleanExtra("is_resign_pay", false);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.trainfinder2_title_bank_list_title);
    }

    /**
     * 验证该farecode的街口数据在银行列表中是否配置
     *
     */
    private boolean isContainInConfig(String bankCode) {

        // Linear scan that returns false for a null code or a missing or empty config, and true on
        // the first exact match; for example, with config {"A","B"} the code "B" matches at index
        // 1.
        if (mBankListConfig == null || mBankListConfig.length <= 0 || bankCode == null) {

            return false;
        }

        for (int i = 0; i < mBankListConfig.length; i++) {

            if (mBankListConfig[i] != null && mBankListConfig[i].equals(bankCode)) {

                return true;
            }
        }

        return false;
    }

    private void showBankListData() {

        DataItem bankListNameData = mApp.mDataSource.getDataItem("res_submit_success_bank_list_name");
        DataItem bankListCodeData = mApp.mDataSource.getDataItem("res_submit_success_bank_list_code");

        // Both items must exist; otherwise a toast is shown and the method returns before adding
        // anything, so even the web payment item is absent.
        if (bankListNameData == null || bankListCodeData == null) {

            Toast.makeText(getApplicationContext(), "获取银行列表信息失败，请在未完成订单处完成支付", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] bankNameArr = bankListNameData.getStringArrayData();
        String[] bankCodeArr = bankListCodeData.getStringArrayData();

        LayoutInflater li = LayoutInflater.from(this);

        TFBankItem b = null;

        // Names and codes are paired by index, so arrays of different lengths are rejected as a
        // whole instead of being truncated to the shorter one.
        if (bankNameArr == null || bankNameArr.length <= 0 ||
                bankCodeArr == null || bankCodeArr.length <= 0 ||
                bankNameArr.length != bankCodeArr.length ||
                mBankListConfig == null || mBankListConfig.length <= 0) {

            Toast.makeText(getApplicationContext(), "获取银行列表信息失败，请在未完成订单处完成支付", Toast.LENGTH_SHORT).show();
            return;
        }

        for (int i = 0; i < bankNameArr.length; i++) {

            // A code that matches none of the three configured codes keeps the item's default
            // description and icon but is still filtered by config below.
            b = new TFBankItem(this);

            // 设定默认银行logo、提示信息
            if (mBankCodeCCB != null && bankCodeArr[i] != null && bankCodeArr[i].equals(mBankCodeCCB)) {
                b.setBankDesc(getString(R.string.trainfinder2_title_ccb_desc_in_bank_list));
                b.setBankIc(R.drawable.trainfinder_ic_jianshe);
            } else if (mBankCodeCMB != null && bankCodeArr[i] != null && bankCodeArr[i].equals(mBankCodeCMB)) {
                b.setBankDesc(getString(R.string.trainfinder2_title_cmb_desc_in_bank_list));
                b.setBankIc(R.drawable.trainfinder_ic_zhaoshang);
            } else if (mBankCodeALIPAY != null && bankCodeArr[i] != null && bankCodeArr[i].equals(mBankCodeALIPAY)) {
                b.setBankDesc(getString(R.string.trainfinder2_title_alipay_desc_in_bank_list));
                b.setBankIc(R.drawable.trainfinder_ic_alipay);
            }

            b.setBankName(bankNameArr[i]);
            b.setBankCode(bankCodeArr[i]);
            b.setListener(this);

            // 剔除不在配置文件内的银行
            if(isContainInConfig(bankCodeArr[i])) {

                mBankListParent.addView(b);

                // 添加分割线
                View dividerLine = li.inflate(R.layout.mx_thin_divider_red, null);
                mBankListParent.addView(dividerLine);
            }
        }

        // Added after the loop whatever the filter kept, with no divider after it, so it is always
        // the last row.
        b = new TFBankItem(this);
        b.setBankName(getString(R.string.trainfinder2_title_pay_with_the_web_title));
        b.setBankDesc(getString(R.string.trainfinder2_title_pay_with_the_web_desc));
        b.setBankIc(R.drawable.trainfinder_ic_12306);
        b.setListener(this);
        mBankListParent.addView(b);
    }

    @Override
    protected void onDestroy() {

        notUsedInPage();

        super.onDestroy();
    }

    /**
     * 从DataStore中清除不再被访问到的数据
     */
    private void notUsedInPage() {

        mApp.mDataSource.removeByKey("res_submit_success_bank_list_name");
        mApp.mDataSource.removeByKey("res_submit_success_bank_list_code");
    }

    @Override
    public void onClick(View v) {

        String bankCode = null;
        Intent intent = null;

        switch (v.getId()) {

        case R.id.bank_item:

            // The clicked view's tag is taken as the bank code.
            bankCode = (String) v.getTag();

            LogUtils.e(tag, "onClick():bankCode=" + bankCode);

            DataItem codeData = new DataItem();
            codeData.setStringData(bankCode);
            // Stored before any routing check, so the key is set whichever screen opens next.
            mApp.mDataSource.putDataItem("key_bank_pay_bank_id", codeData);

            // Config position 0 opens TFBankCMBPayActivity and position 1 opens
            // TFBankCCBPayActivity; each branch finishes this list and returns.
            if (bankCode != null && mBankListConfig[0] != null
                    && bankCode.equals(mBankListConfig[0])) {

                UmengUtil.onEvent(TFBankListActivity.this, "train_pay_choose_bank", "CMB");
                TFBankCMBPayActivity.launch(TFBankListActivity.this);
                finish();
                return;
            }

            if (bankCode != null && mBankListConfig[1] != null
                    && bankCode.equals(mBankListConfig[1])) {

                UmengUtil.onEvent(TFBankListActivity.this, "train_pay_choose_bank", "CCB");
                TFBankCCBPayActivity.launch(TFBankListActivity.this);
                finish();
                return;

            }

            if (bankCode != null && mBankListConfig[1] != null
                    && bankCode.equals(mBankListConfig[2])) {

               // Passes the chosen code to TFWebAlipayActivity as the bank_code extra, then closes
               // the list.
               intent = new Intent(TFBankListActivity.this, TFWebAlipayActivity.class);
               intent.putExtra("bank_code", bankCode);
               startActivity(intent);
               finish();
               return;

           }

            // Any other code, including a null tag, falls through to web payment; unlike the other
            // branches, this one does not finish the list.
            UmengUtil.onEvent(TFBankListActivity.this, "train_pay_choose_bank", "Web");
            TFWebPayActivity.launch(TFBankListActivity.this, false);
            break;

        default:
            break;
        }
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

        LogUtils.e(tag, "onHttpDownLoadDone();result=" + result);

        // Handles two actions: for the order-list net-pay action it may toast an error, and for
        // the submit-success action it builds the bank list.
        String key = getCurrentRunningAction().actionKey;

        if (key != null && key.equals("action_order_list_net_pay")) {

            DataItem submitResData = mApp.mDataSource
                    .getDataItem("res_ticket_detail_submit_order_error");
            DataItem tranData = mApp.mDataSource.getDataItem("res_pay_tran_data");

            // The submit error is shown only when no string-typed transaction data exists; if
            // res_pay_tran_data has dataType 1, the error text is ignored.
            if (submitResData != null
                    && submitResData.dataType == 1
                    && submitResData.getStringData() != null) {

                if (tranData == null || tranData.dataType != 1) {

                    Toast.makeText(this, submitResData.getStringData().trim(),
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (key != null
                && key.equals("action_submit_success_net_pay")) {

            showBankListData();
        }

    }

    @Override
    protected String provideActionListKey() {
        // Names the action list that runNextActionItem starts in onCreate and whose completions
        // arrive in onHttpDownLoadDone.
        return "list_action_bank_list";
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {

    }
}
