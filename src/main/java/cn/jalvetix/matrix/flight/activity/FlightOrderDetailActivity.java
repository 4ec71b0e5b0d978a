/*
 * Loads one flight order by the id passed in the intent, then fills the screen in a fixed order
 * once the response arrives: header, passenger rows, contact, insurance and itinerary sections,
 * action buttons, and finally the payment countdown. initPassenger leaves the per-passenger price
 * in a field that initOthers reads, and initButton must run before initData because the countdown
 * and timeout code use the buttons it looks up. For unpaid orders with status "11", a Timer posts
 * the remaining seconds to a main-thread Handler once a second to relabel the pay button.
 * onDestroy cancels that timer. Orders with status "5" get refund and change buttons, and each
 * opens a dialog that dials a service number.
 */
package cn.jalvetix.matrix.flight.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.flight.control.FlightController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.flight.domain.FlightOrder;
import com.jalvetix.flight.domain.OrderTicket;
import com.jalvetix.flight.request.CancelFlightOrder;
import com.jalvetix.flight.response.GetFlightOrderDetailResponse;
import com.jalvetix.pay.Payinfo;
import com.jalvetix.product.matrix.ClientService;
import com.jalvetix.util.PriceDiscountFormat;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.time.DateFormatUtils;

public class FlightOrderDetailActivity extends BaseActivity {
    /**
     * Intent extra key holding the order id that onCreate reads and sends with the detail request.
     */
    public static final String GET_ORDERID = "GET_ORDERID";
    public static final String GET_ORDERINFO = "GET_ORDERINFO";
    /**
     * Created in onCreate and filled by initButton for unpaid orders, then sent by the cancel
     * button.
     */
    private CancelFlightOrder.SmeRequestParameter cancelParams;
    /**
     * The activity itself, used as the Toast context inside the cancel callbacks.
     */
    private Activity context;
    private FlightOrder flightOrder;
    /**
     * Rebuilt on every pay click and handed to the payment screen by gotoPayFor.
     */
    private Payinfo order;
    private View main;
    private Button leftButton;// 左侧按钮
    private Button rightButton; // 右侧按钮
    private Button bigButton;// 大的按钮
    /**
     * Sum of one passenger's fare, fuel surcharge and airport fee; after initPassenger's loop it
     * holds the last passenger's value.
     */
    private double personTotalPrice;
    /**
     * Set true by showLoading and while a call dialog is open, and set false by endLoading and the
     * dialog buttons.
     */
    private Boolean isLoading = false;
    /**
     * Chosen by showAboutDlg before the dialog is shown and read when the confirm button is
     * pressed.
     */
    private String phone = null;
    /**
     * Absolute wall-clock deadline in milliseconds; the timer task and the pay button both
     * subtract the current time from it.
     */
    private long payDeadline;
    /**
     * Kept in a field so onDestroy can stop the ticking after the screen is gone.
     */
    private Timer payTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_flight_order_detail);
        main = findViewById(R.id.mx_flight_detail_main);
        context = this;
        String orderId = getIntent().getStringExtra(GET_ORDERID);
        cancelParams = new CancelFlightOrder.SmeRequestParameter();
        // Paired with endLoading in each itemlistener callback, so the indicator clears on
        // success, failure and exception.
        showLoading();
        FlightController.call(ClientService.MatrixService.GET_FLIGHT_ORDER_DETAIL, itemlistener,
                orderId);

    }

    /**
     * Turns the pay button into a timeout notice; it relies on initButton having already looked up
     * both buttons. It runs either at load time when no time remains, or from the countdown
     * handler.
     */
    private void outTime() {
        rightButton.setText("支付超时");
        leftButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(FlightOrderDetailActivity.this.getApplicationContext(),
                        "超过支付时限，无法支付", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData() {
        // The remaining limit is in seconds, so 900 gives a deadline of now plus 900000 ms.
        payDeadline = System.currentTimeMillis() + flightOrder.getPayTimeLimitRemain() * 1000;
        // Expired orders get neither the timeout state nor a countdown.
        if (!flightOrder.getStatusName().equals("已过期")) {
            // A remaining time of exactly 0 goes straight to the timeout state without starting a
            // timer.
            if (flightOrder.getStatusCode().equals("11") && flightOrder.getPayTimeLimitRemain() == 0) {
                outTime();
            } else if (flightOrder.getStatusCode().equals("11")) {
                // Kept in a final local so the handler below can cancel it, and in payTimer for
                // onDestroy.
                final Timer timer = new Timer();
                payTimer = timer;
                // Created on the main thread, so handleMessage updates the buttons there while the
                // TimerTask runs on the Timer's own thread.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Once the count reaches 0 or below, the button switches to timeout and
                        // the timer stops. Example: 1500 ms left gives 1 and the label "支付(0分1秒)";
                        // the next tick sees about 500 ms, which gives 0 and ends the countdown.
                        int remainSeconds = msg.arg1;
                        if (remainSeconds > 0) {
                            rightButton.setText("支付("
                                    + getMinuteAndSecond(remainSeconds) + ")");
                        } else {
                            outTime();
                            timer.cancel();
                        }
                    }
                };
                // 每秒刷新一次剩余支付时间
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        // Integer division truncates toward zero, so anything from -999 to 999 ms
                        // becomes 0.
                        msg.arg1 = (int) ((payDeadline - System.currentTimeMillis()) / 1000);
                        handler.sendMessage(msg);
                    }
                }, 0, 1000);
            }
        }
    }

    /**
     * Formats seconds without zero padding, so 125 becomes "2分5秒". A negative input keeps its sign
     * in the seconds part, so -5 becomes "0分-5秒".
     */
    private String getMinuteAndSecond(int seconds) {
        String min = String.valueOf(seconds / 60);
        String second = String.valueOf(seconds % 60);
        return min + "分" + second + "秒";
    }

    /**
     * succeed is the only path that shows main and builds the page. fail only shows the message
     * and leaves the activity open, while occurException shows a generic message and closes it.
     */
    private ControllerListener<GetFlightOrderDetailResponse> itemlistener = new ControllerListener<GetFlightOrderDetailResponse>() {

        @Override
        public void succeed(GetFlightOrderDetailResponse response) {
            // Every init method below reads this field, so it must be assigned before any of them
            // runs.
            flightOrder = response.getData();
            main.setVisibility(View.VISIBLE);
            initHeadInfo();// 初始化头部航班动态信息
            initPassenger();// 初始化乘机人信息
            initOthers();// 初始化其他信息（联系人、保险、行程单、退款、总计金额）
            initButton();
            // Runs last because it needs the buttons that initButton just set up.
            initData();
            endLoading();
        }

        @Override
        public void fail(int code, String message,
                GetFlightOrderDetailResponse response) {
            endLoading();
            Toast.makeText(getApplicationContext(), message,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void occurException(Exception exception) {
            endLoading();
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.message_request_failed),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

    };

    /**
     * The date and both times are formatted with commons-lang DateFormatUtils. Each terminal is
     * appended directly after its airport short name, with no separator.
     */
    public void initHeadInfo() {
        TextView orderTitle = (TextView) findViewById(R.id.flight_order_id); // 航班上方 订单号
        orderTitle.setText(flightOrder.getCode());
        TextView orderStatusName = (TextView) findViewById(R.id.flight_order_detail_state);
        orderStatusName.setText(flightOrder.getStatusName());
        TextView flightDate = (TextView) findViewById(R.id.flight_departure_date);
        flightDate.setText(DateFormatUtils.format(flightOrder.getDepDateTime(), "yyyy/MM/dd"));
        TextView flightName = (TextView) findViewById(R.id.flight_aircompany_and_num);
        flightName.setText(flightOrder.getAirlineCompany().shortName + flightOrder.getFlightCode());
        TextView depTime = (TextView) findViewById(R.id.flight_take_off_time);
        depTime.setText(DateFormatUtils.format(flightOrder.getDepDateTime(), "HH:mm"));
        TextView arrTime = (TextView) findViewById(R.id.flight_landing_time);
        arrTime.setText(DateFormatUtils.format(flightOrder.getArrDateTime(), "HH:mm"));
        TextView depAirport = (TextView) findViewById(R.id.flight_take_off_airport);
        depAirport.setText(flightOrder.getDepAirportShortName() + flightOrder.getDepTerminal());
        TextView arrAirport = (TextView) findViewById(R.id.flight_arrive_airport);
        arrAirport.setText(flightOrder.getArrAirportShortName() + flightOrder.getArrTerminal());
    }

    /**
     * Adds one inflated row per passenger count, indexing getItems() by position, so the items
     * list must hold at least that many entries. Dividers go only between rows, so 3 passengers
     * get 2 dividers.
     */
    public void initPassenger() {
        LinearLayout passengerListView = (LinearLayout) findViewById(R.id.order_passenger_list_view);
        int mPassengerSize = flightOrder.getPassengerNum();
        for (int i = 0; i < mPassengerSize; i++) {
            // Rows are inflated with a null parent and only attached by addView below.
            LayoutInflater inflater = LayoutInflater.from(this);
            View passengerView = inflater.inflate(
                    R.layout.mx_flight_order_passenger_item, null);
            View dividerLine = LayoutInflater.from(this).inflate(
                    R.layout.mx_thin_divider, null);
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
            passengerName.setText(flightOrder.getItems().get(i).getPassengerName());
            passengerCertificateInfo.setText(flightOrder.getItems().get(i)
                    .getPassengerCertificateTypeName()
                    + flightOrder.getItems().get(i).getPassengerCertificateCode());
            double ticketDPrice = flightOrder.getItems().get(i).getPrice()
                    .getTicketPrice();
            double airportConstructionFee = flightOrder.getItems().get(i).getPrice()
                    .getAirportConstructionFee();
            double fuelSurcharge = flightOrder.getItems().get(i).getPrice()
                    .getFuelSurcharge();
            // Example: a fare of 800 plus a fee of 50 plus a surcharge of 0 gives 850. The field
            // is overwritten on each pass.
            personTotalPrice = ticketDPrice + airportConstructionFee
                    + fuelSurcharge;
            // Cabin name and code come from the order, so every row shows the same cabin.
            passengerCabinInfo.setText(flightOrder.getCabinName()
                    + flightOrder.getCabinCode());
            ticketPrice.setText("￥"
                    + PriceDiscountFormat.getPrice(ticketDPrice));
            flightOilTax.setText("￥"
                    + PriceDiscountFormat.getPrice(fuelSurcharge));
            airportBuildTax.setText("￥"
                    + PriceDiscountFormat.getPrice(airportConstructionFee));
            ticketTotalPrice.setText(PriceDiscountFormat
                    .getPrice(personTotalPrice));
            passengerListView.addView(passengerView);
            if (i < mPassengerSize - 1) {
                passengerListView.addView(dividerLine);
            }
        }

    }

    private void gotoLogin() {
        UserLoginActivity.launch(this);
    }

    /**
     * Fills the contact, insurance and itinerary sections, and hides a section when its data is
     * absent.
     */
    public void initOthers() {
        double price;
        price = personTotalPrice * flightOrder.getPassengerNum();
        // Without a contact name, both contact fields keep whatever text the layout gives them.
        if (flightOrder.getContactName() != null) {
            TextView linkmanName = (TextView) findViewById(R.id.flight_contact_person_name);
            linkmanName.setText(flightOrder.getContactName());
            TextView linkmanPhone = (TextView) findViewById(R.id.flight_contact_person_phone_num);
            linkmanPhone.setText(flightOrder.getContactMobile());
        }
        if (flightOrder.getAdultUnitPrice().getInsurancePrice() == 20.0) // getAdultUnitPrice().getInsurancePrice()
                                                                         // 为20则显示保险
                                                                         // 否则不显示
        {
            TextView insurance = (TextView) findViewById(R.id.flight_insurance_info);
            // With 2 passengers this reads "￥20元/份x2份".
            insurance.setText("￥20元/份x"
                    + flightOrder.getPassengerNum() + "份");
            price += 20 * flightOrder.getPassengerNum();
        } else {
            View insuranceView = findViewById(R.id.flight_insurance);
            insuranceView.setVisibility(View.GONE);
        }
        // A null delivery hides the whole itinerary block.
        if (flightOrder.getBillDelivery() != null) {
            TextView billType = (TextView) findViewById(R.id.itinerary_receivce_type);
            billType.setText(flightOrder.getBillDelivery().deliveryTypeName);
            TextView billPrice = (TextView) findViewById(R.id.flight_itinerary_price);
            billPrice.setText(flightOrder.getBillDelivery().deliveryPrice);
            TextView billName = (TextView) findViewById(R.id.itinerary_receivce_person_name);
            billName.setText(flightOrder.getBillDelivery().linkmanName);
            TextView billPhone = (TextView) findViewById(R.id.itinerary_receivce_person_phone);
            billPhone.setText(flightOrder.getBillDelivery().linkmanMobile);
            TextView billadress = (TextView) findViewById(R.id.itinerary_receivce_detail_address);
            String address = flightOrder.getBillDelivery().address;
            // The zip code is appended after a comma only when present.
            if (flightOrder.getBillDelivery().zipCode != null) {
                address = address + "," + flightOrder.getBillDelivery().zipCode;
            }
            billadress.setText(address);
            // deliveryPrice is read as a number, as the order form does; null throws, which stops
            // the remaining init steps in succeed.
            price += Double.valueOf(flightOrder.getBillDelivery().deliveryPrice);
        } else {
            View bill = findViewById(R.id.flight_order_itinerary_view);
            bill.setVisibility(View.GONE);
        }
        TextView totalPrice = (TextView) findViewById(R.id.flight_pay_for_total);
        // The displayed total comes from the order's totalPayPrice.
        totalPrice.setText(PriceDiscountFormat.getPrice(flightOrder.getTotalPayPrice()));
        View refund = findViewById(R.id.flight_order_refund_view); // 不显示退款金额
        // The refund block is hidden for every order.
        refund.setVisibility(View.GONE);
    }

    /**
     * Hides all three buttons first, then shows them by status. Any status other than the two
     * handled below leaves them all hidden, and bigButton stays hidden in every case.
     */
    private void initButton() {
        leftButton = (Button) findViewById(R.id.submit_flight_order_left_button);
        leftButton.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.submit_flight_order_right_button);
        rightButton.setVisibility(View.GONE);
        bigButton = (Button) findViewById(R.id.order_change_upgrade_rule_button);
        bigButton.setVisibility(View.GONE);
        // 待支付
        if (flightOrder.getStatusCode().endsWith("11")
                && !flightOrder.getStatusName().equals("已过期")) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText("取消订单");
            // 取消订单
            cancelParams.ordererId = mApplication.getUid();
            cancelParams.orderId = flightOrder.getId();
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLoading();
                    // Every outcome of the cancel call closes this screen; only success and fail
                    // show a toast first.
                    FlightController.call(ClientService.MatrixService.CANCEL_OREDER,
                            new ControllerListener<Response>() {
                                @Override
                                public void succeed(Response response) {
                                    endLoading();
                                    Toast.makeText(context, "已取消",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    finish();
                                }

                                @Override
                                public void fail(int code, String message, Response response) {
                                    endLoading();
                                    Toast.makeText(context, message,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    finish();
                                }

                                @Override
                                public void occurException(Exception exception) {
                                    endLoading();
                                    finish();
                                }
                            }, cancelParams);
                }
            });
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("付款");
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Built at click time so the limit text reflects the seconds left at that
                    // moment. With 610 s left it reads "10分10秒".
                    order = new Payinfo();
                    order.setId(flightOrder.getId());
                    order.setCode(flightOrder.getCode());
                    order.setLimitTime(getMinuteAndSecond((int) ((payDeadline - System.currentTimeMillis()) / 1000)));
                    order.setPrepayPrice(PriceDiscountFormat.getPrice(flightOrder.getTotalPayPrice()));// 订单价格
                    gotoPayFor();
                }
            });
        }
        // 退票、改签
        else if (flightOrder.getStatusCode().equals("5")) {
            leftButton.setText("退票");
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAboutDlg(1);
                }
            });
            // Both buttons get weight 1.0 so they share the row equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
                            .getDimension(R.dimen.mx_button_height_1), 1.0f);
            leftButton.setLayoutParams(lp);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setText("改签");
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAboutDlg(2);
                }
            });
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
                            .getDimension(R.dimen.mx_button_height_1), 1.0f);
            // setMargins takes pixels, so the gap before the change button is 8 px.
            lp2.setMargins(8, 0, 0, 0);
            rightButton.setLayoutParams(lp2);
            rightButton.setVisibility(View.VISIBLE);
            bigButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the order field, so it must be called after the pay click has filled it. This activity
     * stays underneath the payment screen.
     */
    private void gotoPayFor() {
        Intent intent = new Intent();
        intent.putExtra("extra_order_item", order);
        intent.setClass(this, FlightPaymentActivity.class);
        startActivity(intent);
    }

    /**
     * Records the loading flag before delegating to the base indicator.
     */
    @Override
    public void showLoading() {
        isLoading = true;
        super.showLoading();
    }

    /**
     * Clears the loading flag before delegating to the base indicator.
     */
    @Override
    public void endLoading() {
        isLoading = false;
        super.endLoading();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the background task, so it no longer posts messages after the activity
        // is destroyed.
        if (payTimer != null) {
            payTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        return "订单详情";
    }

    /**
     * A sign of 1 offers a refund through the vendor's service number; a sign of 2 offers a ticket
     * change through the airline's number. Any other sign leaves the title empty and phone
     * unchanged.
     */
    private void showAboutDlg(final int sign) {
        isLoading = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (sign == 1) {
            builder.setTitle("退票");
            builder.setMessage("是否拨打客服电话进行退票操作");
            phone = flightOrder.getVendor().getServiceTel();
        } else if (sign == 2) {
            builder.setTitle("改签");
            builder.setMessage("是否拨打" + flightOrder.getAirlineCompany().shortName
                    + "客服电话进行改签操作");
            phone = flightOrder.getAirlineCompany().serviceTel;
        }
        builder.setPositiveButton(R.string.common_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isLoading = false;
                        // ACTION_CALL dials directly and needs the CALL_PHONE permission. A
                        // SecurityException or a missing dialer is caught and only printed, so the
                        // user sees no message.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + phone));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException | SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only clears the flag and closes the dialog; phone keeps the
                        // number chosen above.
                        isLoading = false;
                        dialog.dismiss();
                    }
                });
        // The dialog is built fresh on each tap, so phone is reassigned before it can be read.
        Dialog dialog = builder.create();
        dialog.show();
    }
}
