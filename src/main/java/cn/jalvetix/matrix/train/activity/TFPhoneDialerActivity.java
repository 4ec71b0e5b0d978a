/*
 * Lets the user enter a phone number and a retry count, then starts or stops an automatic redial
 * run in AutoRedialService. Tapping the button while idle validates the input with checkInput,
 * starts the service with the number and count as extras, then binds to it. Tapping while running
 * unbinds. isStart records whether a run is treated as active and sets the button label. onResume
 * works isStart out again from the binder and the service state. mBound tracks the binding so
 * onDestroy unbinds only when a binding exists.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.service.AutoRedialService;
import cn.jalvetix.matrix.widget.InputItem;

public class TFPhoneDialerActivity extends Activity implements View.OnClickListener {
    AutoRedialService autoDialService;
    AutoRedialService.ServiceBinder binder;
    InputItem dialNum;
    InputItem retryNum;
    Button submit;
    /**
     * True between a successful start tap and a stop tap, a lost connection, or a finished run
     * seen in onResume.
     */
    boolean isStart;
    /**
     * Guards unbindService in onDestroy, because unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean mBound;
    TelephonyManager mTm;

    /**
     * Convenience entry point, so callers do not need to build the intent themselves.
     */
    public static void launch(Activity prev) {
        prev.startActivity(new Intent(prev, TFPhoneDialerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        isStart = false;
        mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    private void initUI() {
        setContentView(R.layout.tf_phone_dialer);
        dialNum = new InputItem(TFPhoneDialerActivity.this, findViewById(R.id.tel_num),
                getString(R.string.trainfinder2_title_dialer_num), null);
        dialNum.setInputText(R.string.trainfinder2_tip_default_num);
        dialNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        retryNum = new InputItem(TFPhoneDialerActivity.this, findViewById(R.id.retry_count),
                getString(R.string.trainfinder2_title_try_count),
                getString(R.string.trainfinder2_tip_input_retry_count));
        // Prefills the retry field with 50, so an untouched form passes the count check.
        retryNum.setInputText("50");
        retryNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        submit = (Button) findViewById(R.id.submit_call);
        submit.setOnClickListener(TFPhoneDialerActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A binder whose process has died is dropped first, so the service checks below only run
        // on a live binder.
        if (binder != null && !binder.pingBinder()) {
            binder = null;
            isStart = false;
        }
        if (binder == null) {
            isStart = false;
        }
        if (binder != null) {
            AutoRedialService service = binder.getService();
            // A run counts as finished when the service is gone, has reached its retry limit, or
            // the last call succeeded; the button then offers to start again.
            if (service == null || service.beyndLimite() || service.LastCallSucceed()) {
                isStart = false;
            }
        }
        setDialerButtonText(isStart);
    }

    /**
     * Stores the binder and the service when binding completes. On disconnect it clears both and
     * marks the run stopped, so the next onResume or tap sees an idle state.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (AutoRedialService.ServiceBinder) service;
            autoDialService = ((AutoRedialService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            binder = null;
            autoDialService = null;
            isStart = false;
        }

    };

    @Override
    public void onClick(View v) {
        // Dialing needs a phone radio and a SIM in the ready state; otherwise only a toast is
        // shown and isStart is left unchanged.
        if (mTm != null
                && mTm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && mTm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (isStart) {
                unbindService(mConnection);
                mBound = false;
                isStart = false;
                setDialerButtonText(isStart);
            } else {
                String err = checkInput();
                if (err != null) {
                    Toast.makeText(TFPhoneDialerActivity.this, err,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent msg = new Intent(TFPhoneDialerActivity.this,
                            AutoRedialService.class);
                    String tel = dialNum.getInputText();
                    // checkInput has already made sure this text parses. A negative count other
                    // than -1 still gets past it: for "-5", checkInput returns null, this test
                    // fails, and the tap does nothing, with no message.
                    int count = Integer.valueOf(retryNum.getInputText());
                    if (count >= 0) {
                        msg.putExtra("RetryCount", count);
                        msg.putExtra("PhoneNumber", tel);
                        // The service is started before binding so that it keeps running as a
                        // started service apart from this binding. The extras go only on the start
                        // intent; the bind intent carries none.
                        startService(msg);
                        mBound = bindService(new Intent(TFPhoneDialerActivity.this, AutoRedialService.class), mConnection,
                                Context.BIND_AUTO_CREATE);
                        isStart = true;
                        setDialerButtonText(isStart);
                    }
                }
            }
        } else {
            //提示该手机无法播打电话
            Toast.makeText(TFPhoneDialerActivity.this, R.string.trainfinder2_tips_call_phone_is_of_no_use,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when both fields are valid, or the first error message otherwise. The number
     * must be one or more digits only, so "" and "138 0000" are rejected. A retry count that is
     * null or fails to parse is mapped to -1, which is rejected, and so is the literal text "-1".
     */
    private String checkInput() {
        String msg = null;
        String input = dialNum.getInputText();
        if (input == null || (!input.matches("^\\d+$"))) {
            msg = getString(R.string.trainfinder2_error_input_mobile);
        } else {
            input = retryNum.getInputText();
            int ret = -1;
            if (input != null) {
                try {
                    ret = Integer.valueOf(input);
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = -1;
                }
            }
            if (ret == -1)
                msg = getString(R.string.trainfinder2_error_input_retry_count);
        }
        return msg;
    }

    /**
     * The label shows the action the next tap will take: stop while a run is active, start
     * otherwise.
     */
    private void setDialerButtonText(boolean isStart) {
        if (isStart) {
            submit.setText(R.string.trainfinder2_title_dialer_stop);
        } else {
            submit.setText(R.string.trainfinder2_title_dialer_start);
        }
    }
}
