/*
 * Shows the confirmation screen after a hotel order is placed, built from the order item and flags
 * carried by the launching Intent. onCreate reads the extras in initData before initView uses them
 * to show the order number and choose a message. The message is either a phone-guarantee text with
 * a call button, or a success text picked by refund amount and by whether the order came from
 * prepayment. The back key and the action bar home item both leave for HomeActivity instead of
 * returning to earlier screens.
 */
package cn.jalvetix.matrix.hotel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;

import com.actionbarsherlock.view.MenuItem;
import com.jalvetix.pay.Arguments;

public class HotelOrderSuccessActivity extends BaseActivity {
    
    private static final String TAG = HotelOrderSuccessActivity.class.getSimpleName();
    
    /**
     * Set from "extra_need_guarantee"; when true, initView shows the guarantee message and may
     * offer the call button.
     */
    private boolean mIsPhoneGuanrantee;
    private HotelOrderItem mOrderItem;
    private boolean mIsFromPrePay;
    /**
     * Taken from the order's Arguments; it is placed in the guarantee message and is also the
     * number the call button dials.
     */
    private String mPrepayTel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_hotel_order_success);
        
        // initData must run before initView, since initView reads every field it sets.
        initData();
        superInitView();
        initView();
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
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent i = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and removes the activities
            // above it, and finish() then drops this screen too, so Up never leads back into the
            // order flow.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
            isProcessed = true;
            break;
        default:
            isProcessed = super.onOptionsItemSelected(item);
            break;
        }
        return isProcessed;
    }
    
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_order_success_title);
    }
    
    private void initData() {
        Intent i = getIntent();
        mIsPhoneGuanrantee = i.getBooleanExtra("extra_need_guarantee", false);
        // The launching Intent must carry "extra_order_item" with non-null Arguments, because both
        // are dereferenced here and in initView without checks.
        mOrderItem = (HotelOrderItem) i.getSerializableExtra("extra_order_item");
        mIsFromPrePay = i.getBooleanExtra("extra_is_from_prepay", false);
        
        Arguments arguments = mOrderItem.getArguments();
        mPrepayTel = arguments.getPrepayTel();
    }
    
    private void initView() {
        TextView orderNumText = (TextView) findViewById(R.id.order_number_text);
        TextView extraMessageText = (TextView) findViewById(R.id.extra_message);
        orderNumText.setText(mOrderItem.getNum());
        
        Button guaranteeButton = (Button) findViewById(R.id.phone_guanrantee_button);
        
        String messageText;
        // In the guarantee case the customer's phone is used when present, otherwise the fixed
        // number below; the message gets the order number, the prepay number and that phone, in
        // that order.
        if (mIsPhoneGuanrantee) {
            String phoneNumber;
            if (StringUtils.isTextEmpty(mOrderItem.getCustomerTel())) {
                phoneNumber = "4000000000";
            } else {
                phoneNumber = mOrderItem.getCustomerTel();
            }
            
            messageText = getString(R.string.mx_phone_guanrantee_message, mOrderItem.getNum(),
                    mPrepayTel, phoneNumber);
            
            // The call button appears only when there is a prepay number to dial.
            if (!StringUtils.isTextEmpty(mPrepayTel)) {
                guaranteeButton.setVisibility(View.VISIBLE);
            } else {
                guaranteeButton.setVisibility(View.GONE);
            }
        } else {
            String refundStr = mOrderItem.getRefund();
            LogUtils.d(TAG, "initView() -- refundText is " + refundStr);
            if (StringUtils.isTextEmpty(refundStr)) {
                messageText = getString(R.string.mx_order_success_message);
            } else {
                // A refund string that fails to parse counts as 0, so "abc" and "0.00" both pick a
                // no-refund message while "12.5" picks a refund one; the prepay flag then chooses
                // between the plain and prepay wordings.
                double refund = 0.00d;
                try {
                    refund = Double.parseDouble(refundStr);
                } catch (Exception e) {
                    refund = 0.00d;
                    e.printStackTrace();
                }
                
                if (refund == 0.00d) {
                    if (mIsFromPrePay) {
                        messageText = getString(R.string.mx_order_success_message_from_prepay);
                    } else {
                        messageText = getString(R.string.mx_order_success_message);
                    }
                } else {
                    if (mIsFromPrePay) {
                        messageText = getString(
                                R.string.mx_order_success_message_with_refund_from_prepay);
                    } else {
                        messageText = getString(R.string.mx_order_success_message_with_refund);
                    }
                }
            }
            // Outside the guarantee case the button is always hidden, though the listener below is
            // still attached.
            guaranteeButton.setVisibility(View.GONE);
        }
        
        extraMessageText.setText(messageText);
        
        guaranteeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ACTION_CALL starts the call directly; a SecurityException (for example without
                // call permission) or a missing dialler is caught and only logged, so the tap then
                // has no visible effect.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + mPrepayTel));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // Does the same as the home item, so this screen cannot lead back to the screens behind
        // it.
        Intent i = new Intent(this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
