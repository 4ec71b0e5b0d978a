/*
 * Final screen of a rebooking flow, showing the result of the pending order. initData reads the
 * order from MatrixCache and must run before initView, which dereferences it. initView marks the
 * fourth progress step active, then fills every field from the first ticket of the first order.
 * The button and the back key share onBackPressed, which returns to TFOrderListActivity.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.train.TFPayOrderParOrderResult;

import com.jalvetix.util.Logger;

import java.util.Locale;

public class TFResignSuccessActivity extends BaseActivity {

    /**
     * The first pattern parses the ticket's start time; the second is the display form, with month
     * and day followed by hour and minute.
     */
    private static final String DATE_PATTERN_1 = "yyyy-MM-dd HH:mm";
    private static final String DATE_PATTERN_2 = "MM月d日 HH:mm";

    private TFPayOrderParOrderResult mToPayOrder;

    @Override
    protected String provideActionListKey() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_train_resign_success_order);
        // Order matters: initView reads mToPayOrder, which initData loads.
        initData();
        initView();
    }

    @Override
    protected String getActionBarTitle() {
        return "改签";
    }

    private void initView() {

        // Highlights the fourth step indicator in white to show this step is current.
        ImageView imageView = (ImageView) findViewById(R.id.fourth_step_img);
        imageView.setImageResource(R.drawable.process_indicator_active);
        TextView indicatorText = (TextView) findViewById(R.id.fourth_step_title);
        indicatorText.setTextAppearance(this, R.style.mx_second_level_white_text);
        indicatorText.setTextColor(getResources().getColor(R.color.white));
        TextView indicatorText1 = (TextView) findViewById(R.id.fourth_step_content);
        indicatorText1.setTextAppearance(this, R.style.mx_second_level_white_text);
        indicatorText1.setTextColor(getResources().getColor(R.color.white));

        final TextView textView = (TextView) findViewById(R.id.train_number);
        // Every field below assumes the cached order holds at least one order with at least one
        // ticket; an empty list throws IndexOutOfBoundsException.
        textView.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getStationTrainDTO().getStation_train_code());

        final TextView textView1 = (TextView) findViewById(R.id.from_station_text);
        textView1.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getStationTrainDTO().getFrom_station_name());

        final TextView textView2 = (TextView) findViewById(R.id.to_station_text);
        textView2.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getStationTrainDTO().getTo_station_name());

        final TextView textView3 = (TextView) findViewById(R.id.start_time_text);
        final String startTime = mToPayOrder.getOrders().get(0).getTickets().get(0).getStart_train_date_page();
        // The start time is converted from DATE_PATTERN_1 to DATE_PATTERN_2 with the China locale
        // before display.
        final String displayStartTime = StringUtils.convertDate(startTime, DATE_PATTERN_1, DATE_PATTERN_2, Locale.CHINA);
        textView3.setText(displayStartTime);

        final TextView textView4 = (TextView) findViewById(R.id.passenger_name_text);
        textView4.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getPassengerDTO().getPassenger_name());

        // Built as seat type, coach number, "车", seat name, then "座" unless the seat name already
        // ends with it. For example, type "二等座", coach "05" and seat "12A" give "二等座05车12A座",
        // while a seat name of "12A座" gets no second "座".
        final StringBuilder seatInfoBuilder = new StringBuilder();
        seatInfoBuilder.append(mToPayOrder.getOrders().get(0).getTickets().get(0).getSeat_type_name());
        seatInfoBuilder.append(mToPayOrder.getOrders().get(0).getTickets().get(0).getCoach_no());
        seatInfoBuilder.append("车");
        final String seatName = mToPayOrder.getOrders().get(0).getTickets().get(0).getSeat_name();
        seatInfoBuilder.append(seatName);
        if (!seatName.endsWith("座")) {
            seatInfoBuilder.append("座");
        }
        final TextView textView5 = (TextView) findViewById(R.id.seat_info_text);
        textView5.setText(seatInfoBuilder.toString());

        final TextView textView6 = (TextView) findViewById(R.id.certificate_card_type);
        textView6.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getPassengerDTO().getPassenger_id_type_name());

        final TextView textView7 = (TextView) findViewById(R.id.certificate_card_number_text);
        textView7.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getPassengerDTO().getPassenger_id_no());

        final TextView textView8 = (TextView) findViewById(R.id.ticket_type_text);
        textView8.setText(mToPayOrder.getOrders().get(0).getTickets().get(0).getTicket_type_name());

        final TextView textView9 = (TextView) findViewById(R.id.ticket_price_text);
        // The price text is shown with a leading yuan sign.
        textView9.setText("￥" + mToPayOrder.getOrders().get(0).getTickets().get(0).getStr_ticket_price_page());

        Logger.e("initView() -- displayStartTime is " + displayStartTime);

        mButton = (Button) findViewById(R.id.submit_button);
        // The button reuses onBackPressed, so both ways off this screen follow the same
        // navigation.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private Button mButton;

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {

    }

    private void initData() {
        mToPayOrder = MatrixCache.getToPayOrder();
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an order list already in the task is brought forward: the
     * activities above it are finished and it receives onNewIntent instead of being recreated.
     * finish() then removes this screen as well.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, TFOrderListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

}
