/*
 * Shows the details of a rebooking (改签) order and counts down the time left to pay for it.
 * initData reads the payment time limit from the data source and takes the pending order from
 * MatrixCache. initView then fills the screen from that order's first ticket and starts
 * DownCountTask on the main-thread Handler. The task rewrites the submit button every second until
 * time runs out, and onDestroy cancels it. Tapping the button opens the bank list screen.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.train.TFPayOrderParOrderResult;

import com.jalvetix.util.Logger;

import java.util.Locale;

/**
 * 改签订单确认支付
 */
public class TFConfirmResignOrderActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Created on the thread that builds the activity, which is the main thread, so the posted
     * countdown may change views directly.
     */
    private Handler mHandler = new Handler();
    private Button mSubmitButton;
    /**
     * Remaining seconds: set by initData and decreased by one on each DownCountTask tick.
     */
    private int mDueTimeInSeconds;
    /**
     * One shared instance, so that removeCallbacks in displayDownCountText and onDestroy cancels
     * exactly the runnable that was posted.
     */
    private DownCountTask downCountTask = new DownCountTask();
    private TFPayOrderParOrderResult mToPayOrder; // 待支付的订单
    
    private class DownCountTask implements Runnable {

        @Override
        public void run() {
            // Example: starting from 2700, the first tick shows 45分0秒 and stores 2699. When the
            // value reaches 0, or starts out negative, the button shows the timeout text and is
            // disabled. Nothing is reposted after that, so the chain ends.
            if (mDueTimeInSeconds > 0) {
                mSubmitButton.setText("立即支付(" + getMinuteAndSecond(mDueTimeInSeconds) + ")");
                mDueTimeInSeconds --;
                // Reposts itself one second later. This is what keeps the countdown going until
                // zero or until onDestroy.
                mHandler.postDelayed(this, 1000);
            } else {
                mSubmitButton.setText("支付超时");
                mSubmitButton.setEnabled(false);
            }
        }
        
    }
    
    /** 
     * 将秒数转化为分秒显示
     */
    private String getMinuteAndSecond (int seconds){
        // Integer division and remainder, so 125 gives "2分5秒". Seconds are not zero-padded.
        String min = String.valueOf(seconds / 60);
        String second = String.valueOf(seconds % 60);
        return min + "分" + second + "秒"; 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_train_confirm_resign_order);
        // initData must run before initView, because initView reads mToPayOrder and starts the
        // countdown from mDueTimeInSeconds.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Without this, the pending tick would keep firing and write to the button of a destroyed
        // activity.
        mHandler.removeCallbacks(downCountTask);
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        return "改签";
    }

    private void initView() {
        // Marks the fourth step of the progress indicator as active. The explicit white
        // setTextColor calls run after setTextAppearance, so they override whatever colour the
        // style sets.
        ImageView indicatorImage = (ImageView) findViewById(R.id.fourth_step_img); // 小红点
        indicatorImage.setImageResource(R.drawable.process_indicator_active);
        TextView indicatorText = (TextView) findViewById(R.id.fourth_step_title); // 支付
        indicatorText.setTextAppearance(this, R.style.mx_second_level_white_text); 
        indicatorText.setTextColor(getResources().getColor(R.color.white));
        TextView indicatorText1 = (TextView) findViewById(R.id.fourth_step_content);
        indicatorText1.setTextAppearance(this, R.style.mx_second_level_white_text); 
        indicatorText1.setTextColor(getResources().getColor(R.color.white));
        
        TextView trainNumberText = (TextView) findViewById(R.id.train_number); // 车次
        // Every field comes from the first ticket of the first order, so the cached order needs at
        // least one order holding at least one ticket, or get(0) throws.
        trainNumberText.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getStationTrainDTO().getStation_train_code()); 
        
        TextView fromStationText = (TextView) findViewById(R.id.from_station_text); // 出发地
        fromStationText.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getStationTrainDTO().getFrom_station_name()); 
        
        TextView toStationText = (TextView) findViewById(R.id.to_station_text); // 到达地
        toStationText.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getStationTrainDTO().getTo_station_name()); 
        
        TextView startTimeText = (TextView) findViewById(R.id.start_time_text); // 出发时间，格式 yyyy-MM-dd HH:mm
        String startTime = mToPayOrder.getOrders().get(0).getTickets().get(0).getStart_train_date_page(); 
        // Reformats the page date from yyyy-MM-dd HH:mm into a month/day display with the Chinese
        // locale.
        String displayStartTime = StringUtils.convertDate(startTime, "yyyy-MM-dd HH:mm", "MM月d日 HH:mm", Locale.CHINA);
        startTimeText.setText(displayStartTime);
        
        TextView passengerNameText = (TextView) findViewById(R.id.passenger_name_text); // 乘客姓名
        passengerNameText.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getPassengerDTO().getPassenger_name());
        
        StringBuilder seatInfoBuilder = new StringBuilder(); // 座位详细信息
        seatInfoBuilder.append(mToPayOrder.getOrders().get(0).getTickets().get(0).getSeat_type_name());
        seatInfoBuilder.append(mToPayOrder.getOrders().get(0).getTickets().get(0).getCoach_no());
        seatInfoBuilder.append("车");
        String seatName = mToPayOrder.getOrders().get(0).getTickets().get(0).getSeat_name();
        seatInfoBuilder.append(seatName);
        // Appends 座 only when the seat name lacks it, so a seat name of 05A becomes seat type +
        // coach + 车05A座 without a doubled suffix.
        if (!seatName.endsWith("座")) {
            seatInfoBuilder.append("座");
        }
        TextView seatInfoText = (TextView) findViewById(R.id.seat_info_text);
        seatInfoText.setText(seatInfoBuilder.toString());
        
        TextView certificateTypeText = (TextView) findViewById(R.id.certificate_card_type); // 证件类型
        certificateTypeText.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getPassengerDTO().getPassenger_id_type_name());
        
        TextView certificateNumberText = (TextView) findViewById(R.id.certificate_card_number_text); // 证件编号
        certificateNumberText.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getPassengerDTO().getPassenger_id_no());
        
        TextView ticketTypeText = (TextView) findViewById(R.id.ticket_type_text); // 票种
        ticketTypeText.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getTicket_type_name()); 
        
        TextView ticketPriceText = (TextView) findViewById(R.id.ticket_price_text); // 票价
        StringBuilder priceBuilder = new StringBuilder();
        priceBuilder.append("￥");
        priceBuilder.append(mToPayOrder.getOrders().get(0).getTickets().get(0).getStr_ticket_price_page());
        ticketPriceText.setText(priceBuilder.toString());
        
        TextView newPriceText = (TextView) findViewById(R.id.new_price_text); // 新票价
        // Reuses the current ticket's page price string as the new price.
        newPriceText.setText(priceBuilder.toString()); 
        
        TextView oldPriceText = (TextView) findViewById(R.id.old_price_text); // 原票价
        // The old price is divided by 100.0 and joined as a double, so 12350 shows as ￥123.5 with
        // no trailing zero.
        oldPriceText.setText("￥" + mToPayOrder.getOrders().get(0).getTickets().get(0).getOld_ticket_price() / 100.0); 
        
        Logger.e("initView() -- displayStartTime is " + displayStartTime);
        
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mSubmitButton.setText("立即支付");
        mSubmitButton.setOnClickListener(this);
        // Runs last because DownCountTask writes to mSubmitButton, which must already be assigned.
        displayDownCountText();
    }

    /** 显示倒计时 */
    private void displayDownCountText() {
        // Clears any queued tick before posting, so repeated calls never run two chains that would
        // count down at double speed.
        mHandler.removeCallbacks(downCountTask);
        mHandler.post(downCountTask);
    }
    
    private void initData() {
        String itemString = MatrixApplication.mDataSource.getDataItemString("res_pay_order_residue_time");
        try {
            // The configured value is in minutes and is converted to seconds below.
            mDueTimeInSeconds = Integer.parseInt(itemString);
            mDueTimeInSeconds = mDueTimeInSeconds * 60;
        } catch (Exception e) {
            // A missing or non-numeric value lands here. Like a configured 0, it then falls back
            // to 45 minutes (2700 seconds).
            mDueTimeInSeconds = 0;
        }
        if (mDueTimeInSeconds == 0) {
            mDueTimeInSeconds = 45 * 60;
        }
        
        mToPayOrder = MatrixCache.getToPayOrder();
    }

    @Override
    protected String provideActionListKey() {
        return null;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.submit_button: // 提交
                // No order data is put into the intent.
                Intent intent = new Intent(this, TFBankListActivity.class);
                startActivity(intent);
                break;
    
            default:
                break;
        }

    }

}
