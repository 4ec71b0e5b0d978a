/*
 * Confirms a train ticket order before submitting it as an Ika order. It shows the selected train
 * from the application, one row per ticket from the intent extras, and a paid/free service choice.
 * onCreate runs initData, then initView, then the queue-count request, because the queue-count
 * callbacks write the free option's label into mFreeButton. Tapping submit builds a
 * MatrixSubmitOrderParams from the train, the contact phone, the checked option and the
 * passengers. It sends the request through TrainAgentController. On success it opens the Ika bank
 * list with the returned order number. On failure it shows a toast.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.train.control.TrainAgentController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.domain.PassengerItem;
import com.jalvetix.matrix.train.response.GetOrderQueueCountResponse;
import com.jalvetix.matrix.train.response.MatrixSubmitOrderResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.train.request.SubmitOrderRequest;
import com.jalvetix.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 购票确认（Ika订单提交）
 */
public class TFConfirmSubmitIkaOrderActivity extends BaseActivity implements
        View.OnClickListener, ControllerListener<GetOrderQueueCountResponse> {

    /**
     * Holds one inflated row per ticket. toggleExtraFeeDisplay walks its children.
     */
    private LinearLayout mTicketParent;
    private Button mPayBtn;
    private TextView mCancelSuccessText;
    private RadioGroup mConfirmOptionGroup;
    private RadioButton mFeeButton;
    private RadioButton mFreeButton;
    private Button mSubmitButton;
    private Button mManifestButton;

    /** 乘车旅客信息 */
    private ArrayList<PassengerItem> mOrderPassengerList;
    /** 车次信息 */
    private TFTicketItem mTicket;
    /** 票信息 */
    private ArrayList<TFTicketInfoItem> mTickets;
    /** 手机号码 */
    private String mContactPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_confirm_submit_ika_order);
        initData();
        initView();
        // Runs after initView, because its callbacks set the text of mFreeButton.
        requestGetQueueCount();
    }

    private void initData() {
        MatrixCache.getTrainLoginStatus();
        Intent intent = this.getIntent();
        // The unchecked casts yield null when an extra is absent. initView and confirmIkaOrder
        // both check these lists for null before use.
        mOrderPassengerList = (ArrayList<PassengerItem>) intent.getSerializableExtra("extra_passengers");
        mTickets = (ArrayList<TFTicketInfoItem>) intent.getSerializableExtra("extra_tickets");
        mContactPhone = intent.getStringExtra("contact_phone");
    }

    @Override
    protected String getActionBarTitle() {
        return "购票确认";
    }

    private void requestGetQueueCount() {
        showLoading();
        // The activity itself is the listener. Its succeed, fail and occurException each call
        // endLoading to close the loading shown here.
        TrainAgentController.call(TrainClientService.MatrixService.GET_ORDER_QUEUE_COUNT, this);
    }

    private void initView() {
        mTicketParent = (LinearLayout) findViewById(R.id.ticket_info_parent); // 填充数据对象
        
        mPayBtn = (Button) findViewById(R.id.submit_success_pay_order); // 提交
        mPayBtn.setOnClickListener(this);
        mCancelSuccessText = (TextView) findViewById(R.id.cancel_success_text);
        
        mConfirmOptionGroup = (RadioGroup) findViewById(R.id.confirm_option_group); 
        mFeeButton = (RadioButton) findViewById(R.id.tf_fee_button); 
        mFeeButton.setText(getFeeText());
        mFreeButton = (RadioButton) findViewById(R.id.tf_free_button);
        
        mManifestButton = (Button) findViewById(R.id.manifest_button);
        mManifestButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 清单跳转
                Intent intent = new Intent(TFConfirmSubmitIkaOrderActivity.this, TFManifestActivity.class);
                startActivity(intent);
            }
        });
        
        mFeeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 有偿服务 
                toggleExtraFeeDisplay(true);
            }
        });

        mFreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 无偿服务
                toggleExtraFeeDisplay(false);
            }
        });
        // setChecked does not trigger the click listeners, so toggleExtraFeeDisplay does not run
        // here. Rows keep the visibility their layout gives them, and the submitted option
        // defaults to paid.
        mFeeButton.setChecked(true);

        // Same view id as mPayBtn, so both fields reference one button. onClick tells it apart by
        // that id.
        mSubmitButton = (Button) findViewById(R.id.submit_success_pay_order);
        mSubmitButton.setOnClickListener(this);

        // May be null. Then the train header keeps its layout defaults, and confirmIkaOrder
        // submits nothing.
        mTicket = mApp.getSelectedTicket();
        if (mTicket != null) {
            TextView trainNoText = (TextView) findViewById(R.id.ticket_detail_train_no);
            trainNoText.setText(mTicket.station_train_code);

            TextView startTimeText = (TextView) findViewById(R.id.ticket_detail_train_start_time);
            startTimeText.setText(mTicket.train_start_time);

            TextView fromText = (TextView) findViewById(R.id.ticket_detail_train_from);
            fromText.setText(mTicket.from_station_name);

            TextView endTimeText = (TextView) findViewById(R.id.ticket_detail_train_end_time);
            endTimeText.setText(mTicket.arrive_time);

            TextView toText = (TextView) findViewById(R.id.ticket_detail_train_to);
            toText.setText(mTicket.to_station_name);

            TextView lishiText = (TextView) findViewById(R.id.ticket_detail_lishi);
            lishiText.setText(getCostTimeString(mTicket.lishi));
            
            if (!mTicket.isFirstStation) {
                ImageView image = (ImageView) findViewById(R.id.tf_ticket_start);
                image.setImageDrawable(getResources().getDrawable(R.drawable.tf_ticket_start_come));
            }

            if (!mTicket.isLastStation) {
                ImageView image = (ImageView) findViewById(R.id.tf_ticket_end);
                image.setImageDrawable(getResources().getDrawable(R.drawable.tf_ticket_end_come));
            }
        }
        
        // 填充票信息
        if (mTickets != null && !mTickets.isEmpty()) {
            for (TFTicketInfoItem ticketInfo : mTickets) {
                // Rows are added in the order of the mTickets list.
                mTicketParent.addView(getTicketInfoItem(ticketInfo)); 
            }
        }
    }

    private CharSequence getFeeText() {
        String feeText = getString(R.string.trainfinder2_ika_fee_desc);
        SpannableStringBuilder feeBuilder = new SpannableStringBuilder(feeText);
        // The offsets are character indices into the resource text, colouring two separate ranges.
        // The text needs at least 17 characters, or setSpan throws IndexOutOfBoundsException.
        feeBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mx_price_text_color)), 9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        feeBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mx_price_text_color)), 12, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return feeBuilder;
    }
    
    private void toggleExtraFeeDisplay (boolean isDisplay) {
        int size = mTicketParent.getChildCount();
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                // Rows without an extra_fee_layout are skipped, not treated as errors.
                View feeLayout = mTicketParent.getChildAt(index).findViewById(R.id.extra_fee_layout);
                if (feeLayout != null) {
                    if (isDisplay) {
                        feeLayout.setVisibility(View.VISIBLE);
                    } else {
                        feeLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private String getCostTimeString(String lishi) {
        String s = "";
        if (lishi == null) {
            return s;
        }

        // Example: "02:30" gives 02 + hour suffix + 30 + minute suffix. "00:45" drops the hour
        // part and gives 45 + minute suffix. Text without a colon gives an empty string.
        String[] time = lishi.split(":");
        if (time != null && time.length > 1) {
            StringBuilder sb = new StringBuilder();
            if (time[0] != null && !"00".equals(time[0])) {
                sb.append(time[0]).append(getString(R.string.trainfinder2_char_hour));
            }
            if (time[1] != null) {
                sb.append(time[1]).append(getString(R.string.trainfinder2_char_minute));
            }
            s = sb.toString();
        }
        return s;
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
            case R.id.submit_success_pay_order: // 同意 提交订单

                confirmIkaOrder();
                break;

            default:
                break;
        }
    }

    /**
     * With no selected ticket (mTicket is null) nothing is submitted, as initView also tolerates a
     * null ticket.
     */
    private void confirmIkaOrder() {
        if (mTicket == null) {
            return;
        }
        SubmitOrderRequest.MatrixSubmitOrderParams orderParams = new SubmitOrderRequest.MatrixSubmitOrderParams();
        orderParams.setFromStationName(mTicket.from_station_name);
        orderParams.setToStationName(mTicket.to_station_name);
        // The travel date comes from the application and is sent formatted as yyyy-MM-dd.
        orderParams.setStartDate(StringUtils.convertDateToString(
                mApp.getTicketDate(), "yyyy-MM-dd", Locale.CHINA));
        orderParams.setTrainNumber(mTicket.station_train_code);
        orderParams.setContactPhone(mContactPhone);
        orderParams.setDepartureTime(mTicket.train_start_time);
        // Free only when the free button is checked. Any other state, including nothing checked,
        // submits as paid.
        boolean isFree = (mConfirmOptionGroup.getCheckedRadioButtonId() == R.id.tf_free_button) ? true
                : false;
        orderParams.setFree(isFree);
        orderParams.setUserId(mApp.getUid());

        List<SubmitOrderRequest.MatrixPassenger> passengers = new ArrayList<SubmitOrderRequest.MatrixPassenger>();

        if (mOrderPassengerList != null && !mOrderPassengerList.isEmpty()) {
            // Sequence numbers are 1-based in list order, so three passengers get "1", "2" and
            // "3". An empty or null list submits no passengers.
            int seq = 1;
            for (PassengerItem passenger : mOrderPassengerList) {
                SubmitOrderRequest.MatrixPassenger mxPassenger = new SubmitOrderRequest.MatrixPassenger();
                mxPassenger.setName(passenger.passenger_name);
                mxPassenger.setCert_type(passenger.passenger_id_type_code);
                mxPassenger.setCert_number(passenger.passenger_id_no);
                mxPassenger.setPassenger_type(passenger.passenger_type);
                mxPassenger.setSeat_code(passenger.seat_type_code);
                // Double.toString formats the price, so 120 is sent as "120.0".
                mxPassenger.setPrice(Double.toString(passenger.seatPrice));
                mxPassenger.setSeq(Integer.toString(seq));
                seq++;

                passengers.add(mxPassenger);
            }
        }

        orderParams.setPassengers(passengers);

        showLoading();
        // Uses a separate listener object, because the activity already implements
        // ControllerListener for the queue-count response type.
        TrainAgentController.call(TrainClientService.MatrixService.SUBMIT_ORDER, new ConfirmIkaOrderControllerListener(), orderParams);
    }

    private class ConfirmIkaOrderControllerListener implements ControllerListener<MatrixSubmitOrderResponse>{

        @Override
        public void succeed(MatrixSubmitOrderResponse response) {
            endLoading();


            // The response's sequence number is passed on as the "order_number" extra.
            String orderNumber = response.getSeqNo();
            Intent intent = new Intent(TFConfirmSubmitIkaOrderActivity.this, TFIkaPayBankListActivity.class);
            intent.putExtra("order_number", orderNumber);
            startActivity(intent);

        }

        @Override
        public void fail(int code, String message, MatrixSubmitOrderResponse response) {
            endLoading();
            Logger.e("fail() -- code is " + code); 
            Logger.e("fail() -- message is " + message); 
            // Shows the server message when it is non-empty, and otherwise the generic network
            // error.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void occurException(Exception exception) {
            endLoading();
            Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
        
    }

    private View getTicketInfoItem(TFTicketInfoItem ticketInfo) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied.
        // The caller adds the row to mTicketParent.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.tf_ika_order_passenger_item, null);

        TextView passengerNameText = (TextView) parent.findViewById(R.id.tf_ticket_passenger_name); // 乘客姓名
        passengerNameText.setText(ticketInfo.passengerName);
        
        TextView seatTypeText = (TextView) parent.findViewById(R.id.tf_ticket_passenger_seat_type); // 座位类型（席别）
        seatTypeText.setText(ticketInfo.seatType);
        
        TextView cardTypeText = (TextView) parent.findViewById(R.id.tf_passenger_card_type); // 证件类型
        cardTypeText.setText(ticketInfo.cardType);
        
        TextView cardNumberText = (TextView) parent.findViewById(R.id.tf_passenger_card_number); // 证件号码
        cardNumberText.setText(ticketInfo.cardId);
        
        TextView ticketTypeText = (TextView) parent.findViewById(R.id.tf_ticket_type); // 票种
        ticketTypeText.setText(ticketInfo.ticketType);
        
        StringBuilder priceBuilder = new StringBuilder();
        // The price is appended as is after ￥, with no formatting.
        priceBuilder.append("￥").append(ticketInfo.paymentPrice); 
        TextView seatPriceText = (TextView) parent.findViewById(R.id.tf_ticket_seat_price); // 车票价格
        seatPriceText.setText(priceBuilder.toString());
        
        TextView extraFeeNameText = (TextView) parent.findViewById(R.id.tf_ticket_extra_fee_name); // 保险名称
        extraFeeNameText.setText(ticketInfo.insuranceName);
        
        StringBuilder extraFeeBuilder = new StringBuilder();
        extraFeeBuilder.append("￥").append(ticketInfo.extraFeePrice); 
        TextView extraFeePriceText = (TextView) parent.findViewById(R.id.tf_ticket_extra_fee_price); // 保险价格
        extraFeePriceText.setText(extraFeeBuilder.toString());

        return parent;
    }

    @Override
    public void succeed(GetOrderQueueCountResponse response) {
        endLoading();
        // Puts the queue count into the free option's label. The fail and exception paths use a
        // fallback text that has no count.
        mFreeButton.setText(getString(R.string.trainfinder2_ika_free_desc, response.getCount()));
    }

    @Override
    public void fail(int code, String message, GetOrderQueueCountResponse response) {
        endLoading();
        mFreeButton.setText(getString(R.string.trainfinder2_ika_free_desc_1));
    }

    @Override
    public void occurException(Exception exception) {
        endLoading();
        mFreeButton.setText(getString(R.string.trainfinder2_ika_free_desc_1));
    }
}
