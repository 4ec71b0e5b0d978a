/*
 * Lets the user pay for the order whose number arrives in the "order_number" extra. Tapping the
 * payment option requests a pay token through GET_PAY_TOKEN, and the activity itself receives the
 * result. On success, the response form is handed to PaymentUtil's aliPay. A completed payment
 * opens TFIkaSubmitOrderSuccessActvity and finishes this screen. Failures show the server message
 * or a generic network error.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.PaymentUtil;
import cn.jalvetix.matrix.train.control.TrainAgentController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.response.GetPayTokenResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class TFIkaPayBankListActivity extends cn.jalvetix.matrix.common.activity.BaseActivity implements View.OnClickListener, ControllerListener<GetPayTokenResponse> {

    private View mAlipayClientView;
    /**
     * Read once from the intent in initData and passed unchanged to the token request.
     */
    private String mOrderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_ika_bank_list);
        initData();

        initView();
    }


    @Override
    protected String getActionBarTitle() {
        return "选择支付方式";
    }

    private void initView() {
        mAlipayClientView = findViewById(R.id.alipay_client_layout);
        mAlipayClientView.setOnClickListener(this);
    }

    private void initData() {
        mOrderNumber = getIntent().getStringExtra("order_number");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.alipay_client_layout:
                requestGetPayToken();
                break;

            default:
                break;
        }
    }


    private void requestGetPayToken() {
        showLoading();
        TrainAgentController.call(TrainClientService.MatrixService.GET_PAY_TOKEN, this, mOrderNumber);
    }

    @Override
    public void succeed(final GetPayTokenResponse response) {
        endLoading();

        Logger.e("succeed() -- response.getForm is " + response.getForm());

        // Of the four listener callbacks, only payComplete and endLoad act; showLoading and
        // payFail do nothing, so after a failed payment the user stays on this screen.
        PaymentUtil.instance().aliPay(response.getForm(), new PaymentUtil.OnPayListener() {
            @Override
            public void showLoading() {

            }

            @Override
            public void payFail() {

            }

            @Override
            public void payComplete() {
                payIkaDone(true);
            }

            @Override
            public void endLoad() {
                // The outer activity's endLoading is called here, because the listener interface
                // declares endLoad, not endLoading.
                endLoading();
            }
        }, this);
    }

    /**
     * 支付成功后跳转到预订成功界面
     */
    public void payIkaDone(boolean isSuccess) {
        // A false argument does nothing and leaves this screen open.
        if (isSuccess) {
            Intent intent = new Intent(this, TFIkaSubmitOrderSuccessActvity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void fail(final int code, final String message, final GetPayTokenResponse response) {
        endLoading();

        Logger.e("fail() -- code is " + code);
        Logger.e("fail() -- message is " + message);

        // A server message is shown when present; otherwise the generic network error string is
        // used.
        if (StringUtils.isNotEmpty(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void occurException(final Exception e) {
        endLoading();

        Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }

}
