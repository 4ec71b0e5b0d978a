/*
 * Shows a flight booking for the user to confirm before it is submitted, and hands a successful
 * booking on to payment. The flight, the booking parameters and the chosen cabin index arrive as
 * intent extras. onCreate fills the flight header, one row per passenger and the contact,
 * insurance, receipt and total sections. The right button then sends the parameters through
 * FlightController with the listener field. Success opens the payment screen with a Payinfo built
 * from the response, a failure shows a message that leads back to the flight list, and an
 * exception shows a toast.
 */
package cn.jalvetix.matrix.flight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.flight.control.FlightController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.request.BookFlightRequest;
import com.jalvetix.flight.request.CancelFlightOrder;
import com.jalvetix.flight.response.BookFlightResponse;
import com.jalvetix.pay.Payinfo;
import com.jalvetix.product.matrix.ClientService;
import com.jalvetix.util.PriceDiscountFormat;

import org.apache.commons.lang3.time.DateFormatUtils;

// 机票预订订单确认
public class FlightOrderComfirmActivity extends BaseActivity {

    private Activity context;
    
    /**
     * Extra key that gotoFlightList sends to FlightListActivity, always with the value 1.
     */
    public static final String FROM_ACTIVITY = "FROM_ACTIVITY";
    // 航班
    public static final String GET_FLIGHT = "GET_FLIGHT";
    // 预订参数
    public static final String GET_PARARMS = "GET_PARARMS";
    // 选的舱位
    public static final String GET_CABINNUM = "GET_CABINNUM";
    // 每位乘机人的总价格
    private double personTotalPrice;

    // 航班信息
    private Flight flight;

    // 按钮
    private Button leftButton;
    private Button rightButton;
    private Button bigButton;

    // 提交时候所需的数据
    private BookFlightRequest.MatrixRequestParameter pararms;

    // 选的舱位
    private int cabinNum = 0;

    // 取消订单的参数
    private CancelFlightOrder.SmeRequestParameter cancelParams;

    public static final int REQUEST_CODE = 0;

    // 跳转到付款界面所需的数据
    private Payinfo order;

    // 判断是否还在loading
    private Boolean isLoading = false;

    public static final int COMFIRM_FAIL = 1;

    /**
     * The three init calls read flight and pararms, so both extras must be present. initOthers
     * must also run after initPassenger, because it multiplies personTotalPrice, which
     * initPassenger sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_flight_order_detail);
        context = this;
        // 先获得父页面传过来的值
        flight = (Flight) getIntent().getSerializableExtra(GET_FLIGHT);
        pararms = (BookFlightRequest.MatrixRequestParameter) getIntent()
                .getSerializableExtra(GET_PARARMS);
        // With no extra the index is 0, the first cabin of the flight. It must be a valid index
        // into flight.cabins or initPassenger fails.
        cabinNum = getIntent().getIntExtra(GET_CABINNUM, 0);
        cancelParams = new CancelFlightOrder.SmeRequestParameter();

        // 初始化航班信息
        initHeadInfo();
        // 初始化乘机人
        initPassenger();
        // 初始化其他
        initOthers();

    }

    // 回到航班列表
    private void gotoFlightList() {
        // CLEAR_TOP reuses a FlightListActivity already in the back stack and drops the screens
        // above it. finish also removes this screen, so Back does not return to a failed booking.
        Intent intent = new Intent(this, FlightListActivity.class);
        intent.putExtra(FROM_ACTIVITY, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        finish();
    }

    // 显示提示信息，确认后回到航班列表
    private void showConfirm(String message) {
        // Shows an overlay from this layout rather than a dialog. Its only button hides the
        // overlay and leaves for the flight list, so the user cannot stay on this screen after a
        // failure.
        final View view = findViewById(R.id.flight_confirm);
        view.setVisibility(View.VISIBLE);
        TextView confirmText = (TextView) findViewById(R.id.flight_confirm_text);
        confirmText.setText(message);
        Button confirm = (Button) findViewById(R.id.flight_confirm_button);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
                gotoFlightList();
            }

        });
    }

    /**
     * rightButton is assigned in initOthers, which onCreate always runs before onStart. The click
     * listener is set again on every start unless isLoading is true. Each click shows a loading
     * message and sends pararms; the reply goes to the listener field.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLoading) {
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLoading(getResources().getString(R.string.message_create_bookflight));
                    FlightController.call(
                            ClientService.MatrixService.BOOK_FLIGHT,
                            listener, pararms);
                }
            });
        }
    }

    // 去付款
    private void gotoOrderPayfor() {
        // This screen is not finished here, so Back from payment returns to it.
        Intent intent = new Intent();
        intent.putExtra("extra_order_item", order);
        intent.setClass(this, FlightPaymentActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化机票信息
     */
    public void initHeadInfo() {
        // 订单信息
        View orderInfo = findViewById(R.id.flight_order_id_view);
        // No order exists yet, so the order number and order state rows are hidden.
        orderInfo.setVisibility(View.GONE);

        // 订单状态
        View orderState = findViewById(R.id.flight_order_state_view);
        orderState.setVisibility(View.GONE);

        // 出发日期
        TextView flightDate = (TextView) findViewById(R.id.flight_departure_date);
        // Date and times come from depDateTime and arrDateTime. The date uses year/month/day and
        // the times use hours and minutes on a 24-hour clock.
        flightDate.setText(DateFormatUtils.format(flight.depDateTime,
                "yyyy/MM/dd"));
        TextView flightName = (TextView) findViewById(R.id.flight_aircompany_and_num);
        flightName.setText(flight.airlineCompany.getShortName()
                + flight.code);

        TextView depTime = (TextView) findViewById(R.id.flight_take_off_time);
        depTime.setText(DateFormatUtils.format(flight.depDateTime,
                "HH:mm"));

        TextView arrTime = (TextView) findViewById(R.id.flight_landing_time);
        arrTime.setText(DateFormatUtils.format(flight.arrDateTime,
                "HH:mm"));

        // 出发航站楼
        TextView depAirport = (TextView) findViewById(R.id.flight_take_off_airport);
        depAirport
                .setText(flight.depAirport.getShortName() + flight.depTerminal);

        // 到达航站楼
        TextView arrAirport = (TextView) findViewById(R.id.flight_arrive_airport);
        arrAirport
                .setText(flight.arrAirport.getShortName() + flight.arrTerminal);
    }

    /**
     * 初始化乘机人列表
     */
    public void initPassenger() {
        LinearLayout passengerListView = (LinearLayout) findViewById(R.id.order_passenger_list_view);
        // Adds one inflated row per passenger. With zero passengers nothing is added and
        // personTotalPrice stays 0.
        int mPassengerSize = pararms.passengers.size();
        for (int i = 0; i < mPassengerSize; i++) {
            LayoutInflater inflater = LayoutInflater
                    .from(this);
            View passengerView = inflater.inflate(
                    R.layout.mx_flight_order_passenger_item, null);
            // A divider is inflated on every pass but added only between rows, as the check
            // further down shows.
            View dividerLine = LayoutInflater.from(this).inflate(R.layout.mx_thin_divider, null);
            TextView passengerName = (TextView) passengerView
                    .findViewById(R.id.flight_passenger_name);
            TextView passengerCertificateInfo = (TextView) passengerView
                    .findViewById(R.id.flight_passenger_certificate);
            TextView passengerCabinInfo = (TextView) passengerView
                    .findViewById(R.id.flight_passenger_cabin_info);
            TextView ticketPrice = (TextView) passengerView
                    .findViewById(R.id.flight_ticket_price);
            TextView flightOilTax = (TextView) passengerView
                    .findViewById(R.id.flight_oil_tax);
            TextView airportBuildTax = (TextView) passengerView
                    .findViewById(R.id.airport_build_tax);
            TextView ticketTotalPrice = (TextView) passengerView
                    .findViewById(R.id.flight_ticket_total_price);
            // 姓名
            passengerName.setText(pararms.passengers
                    .get(i).name);
            // 证件信息
            if (pararms.passengers.get(i).certificateType
                    .equals("IDENTITY_CARD")) {
                // IDENTITY_CARD and OTHERS must match exactly, while any type ending in PASSPORT
                // counts as a passport. Any other type leaves the certificate text as the layout
                // set it.
                passengerCertificateInfo.setText("身份证 "
                        + pararms.passengers.get(i).certificateCode);
            } else if (pararms.passengers.get(i).certificateType
                    .endsWith("PASSPORT")) {
                passengerCertificateInfo.setText("护照 "
                        + pararms.passengers.get(i).certificateCode);
            } else if (pararms.passengers.get(i).certificateType
                    .equals("OTHERS")) {
                passengerCertificateInfo.setText("其他 "
                        + pararms.passengers.get(i).certificateCode);
            }
            //初始化预定的cabin价格


            double ticketDPrice = flight.cabins.get(cabinNum).getAdultCabinPrice().getTicketPrice();
            double airportConstructionFee = flight.cabins.get(cabinNum).getAdultCabinPrice().getAirportConstructionFee();
            double fuelSurcharge = flight.cabins.get(cabinNum).getAdultCabinPrice().getFuelSurcharge();
            // Every passenger uses the adult price of the same cabin, so each pass stores the same
            // value and the last one is the value kept. For example, a ticket of 1200 plus an
            // airport fee of 50 plus a fuel surcharge of 110 gives 1360.
            personTotalPrice =  ticketDPrice + airportConstructionFee + fuelSurcharge;
            // 舱位信息
            passengerCabinInfo.setText(flight.cabins.get(cabinNum).getName()
                    + flight.cabins.get(cabinNum).getCode());

            ticketPrice.setText("￥" + PriceDiscountFormat
                    .getPrice(ticketDPrice));
            flightOilTax.setText("￥" + PriceDiscountFormat
                    .getPrice(fuelSurcharge));
            airportBuildTax
                    .setText("￥"
                            + PriceDiscountFormat.getPrice(airportConstructionFee));
            ticketTotalPrice.setText(PriceDiscountFormat.getPrice(
                    personTotalPrice ));

            passengerListView.addView(passengerView);
            // The divider goes only after rows that are not last, so three passengers get two
            // dividers.
            if(i < mPassengerSize-1) {
                passengerListView.addView(dividerLine);
            }

        }

    }

    private void gotoLogin(){
        UserLoginActivity.launch(this);
    }

    public void initOthers() {
        // The running total starts as the per-person price times the passenger count, for example
        // 1360 × 2 = 2720. Insurance and receipt delivery are then added to it.
        double price = personTotalPrice * pararms.passengers.size();

        // With no contact name, the contact fields keep the text from the layout.
        if (pararms.linkmanName != null) {
            // 联系方式
            TextView linkmanName = (TextView) findViewById(R.id.flight_contact_person_name);
            linkmanName.setText(pararms.linkmanName);
            TextView linkmanPhone = (TextView) findViewById(R.id.flight_contact_person_phone_num);
            linkmanPhone.setText(pararms.linkmanPhone);
        }


        // Insurance counts as chosen when the flag ends in Y, and it costs 20 per passenger. With
        // two passengers, 2720 becomes 2760. The flag must not be null here.
        if (pararms.needInsurances.endsWith("Y")) {
            TextView insurance = (TextView) findViewById(R.id.flight_insurance_info);
            insurance.setText("￥20/份x" + pararms.passengers.size() + "份");
            price += pararms.passengers.size() * 20;
        } else {
            View insuranceView = findViewById(R.id.flight_insurance);
            insuranceView.setVisibility(View.GONE);
        }

        // The receipt section is chosen by the receipt contact name alone. A billDeliveryPrice
        // that is not a number makes Double.valueOf throw and stops the screen setup.
        if (pararms.billDeliveryLinkmanName != null) {
            // 报销凭证
            TextView billType = (TextView) findViewById(R.id.itinerary_receivce_type);
            billType.setText(pararms.billDeliveryName);
            TextView billPrice = (TextView) findViewById(R.id.flight_itinerary_price);
            billPrice.setText(pararms.billDeliveryPrice);

            TextView billName = (TextView) findViewById(R.id.itinerary_receivce_person_name);
            billName.setText(pararms.billDeliveryLinkmanName);

            TextView billPhone = (TextView) findViewById(R.id.itinerary_receivce_person_phone);
            billPhone.setText(pararms.billDeliveryLinkmanMobile);

            TextView billadress = (TextView) findViewById(R.id.itinerary_receivce_detail_address);
            billadress.setText(pararms.billDeliveryAddress + ","
                    + pararms.billDeliveryZipCode);

            // The delivery price is read as a number, as the order form does. Example: "10" makes
            // 1780 + 10 = 1790.
            price += Double.valueOf(pararms.billDeliveryPrice);
        } else {
            View bill = findViewById(R.id.flight_order_itinerary_view);
            bill.setVisibility(View.GONE);
        }

        // 总计
        TextView totalPrice = (TextView) findViewById(R.id.flight_pay_for_total);
        // This total is for display only. The amount that goes to payment is the totalPayPrice
        // returned by the server.
        totalPrice.setText(PriceDiscountFormat.getPrice(price));
        
        View refund = findViewById(R.id.flight_order_refund_view);
        refund.setVisibility(View.GONE);

        // 按钮
        leftButton = (Button) findViewById(R.id.submit_flight_order_left_button);
        // Submit is the only action on this screen: the left button and the change/upgrade button
        // are hidden.
        leftButton.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.submit_flight_order_right_button);
        rightButton.setText(R.string.mx_submit_text);
        rightButton.setVisibility(View.VISIBLE);

        bigButton = (Button) findViewById(R.id.order_change_upgrade_rule_button);
        bigButton.setVisibility(View.GONE);
    }

    /**
     * Every callback calls endLoading first, so the loading state is cleared whatever the result.
     */
    ControllerListener<BookFlightResponse> listener = new ControllerListener<BookFlightResponse>() {
        @Override
        public void succeed(BookFlightResponse response) {
            endLoading();
            // A booking counts as created only when the response has an order code. Without one,
            // loading ends and the screen stays as it is.
            if (response.getData().code != null) {
                order = new Payinfo();
                order.setId(response.getData().id);

                order.setCode(response.getData().code);

                order.setPrepayPrice(response.getData().totalPayPrice);

                // payTimeLimitRemain is split into minutes (分) from the quotient by 60 and seconds
                // (秒) from the remainder. The seconds part is added only when the remainder is not
                // zero.
                String limitTime = response.getData().payTimeLimitRemain / 60 + "分";
                if (response.getData().payTimeLimitRemain % 60 != 0)
                    limitTime += response.getData().payTimeLimitRemain % 60 + "秒";

                order.setLimitTime(limitTime);

                gotoOrderPayfor();
            }
        }

        @Override
        public void fail(int code, String message, BookFlightResponse response) {
            endLoading();
            // Shows the message argument, which falls back to msg when message is empty.
            // Confirming it sends the user back to the flight list.
            showConfirm(message);
        }

        @Override
        public void occurException(Exception e) {
            // Unlike fail, an exception keeps the user on this screen with a short toast, so the
            // booking can be submitted again.
            endLoading();
             Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_request_failed),
             Toast.LENGTH_SHORT).show();
        }
    };
    
    @Override
    public void showLoading(int resId) {
        // Sets the flag that onStart checks, so no new click listener is set while a request is
        // loading.
        isLoading = true;
        super.showLoading(resId);
    }
    
    @Override
    public void endLoading() {
        // Clears the flag, so the next onStart sets the submit listener again.
        isLoading = false;
        super.endLoading();
    }

    @Override
    protected String getActionBarTitle() {
        return "订单确认";
    }
}
