/*
 * Builds the flight order form: it shows the chosen flight and cabin, collects passengers, a
 * contact and an optional itinerary delivery address, and passes a BookFlightRequest parameter
 * object to FlightOrderComfirmActivity. onCreate shows a loading state and starts three requests:
 * frequent contacts, delivery options and insurance. Each success or failure callback increments
 * netNum, and the third one ends loading. Until then, isLoading blocks the insurance link, the
 * delivery checkbox, the form save button and the frequent-passenger dialog. Passengers live in
 * mPassengerItemList, kept index-aligned with the child views of passengerListview. Prices always
 * come from the cabin at mCabinSelectedPosition, and showFinalMoney recomputes the total on the
 * confirm button whenever cabin, passengers, insurance or delivery change.
 */
package cn.jalvetix.matrix.flight.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.common.activity.WebInfoActivity;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.flight.control.FlightController;
import cn.jalvetix.matrix.flight.item.FlightPassengerItem;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;
import cn.jalvetix.matrix.widget.ImpactTextView;
import cn.jalvetix.matrix.widget.SpinnerButton;

import com.jalvetix.common.FontFitTextView;
import com.jalvetix.common.domain.Passenger;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.domain.FlightCabin;
import com.jalvetix.flight.domain.FlightCabinPrice;
import com.jalvetix.flight.request.BookFlightRequest;
import com.jalvetix.flight.response.GetContactUserResponse;
import com.jalvetix.flight.response.GetDeliveryResponse;
import com.jalvetix.flight.response.GetFlightInsuranceResponse;
import com.jalvetix.product.matrix.ClientService;
import com.jalvetix.util.Logger;
import com.jalvetix.util.PriceDiscountFormat;
import com.jalvetix.utils.IdcardInfoExtractor;
import com.jalvetix.utils.IdcardValidator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述： 本类用于处理机票填写订单的操作
 */
public class FlightCreateOrderActivity extends BaseActivity implements
        SpinnerButton.OnSpinnerItemClickListener {

    /** 航班信息 */
    private Flight flight;

    /** 确定按钮 */
    private Button rightButton;

    /**
     * Whether the paper itinerary is to be delivered. When checked, getFinalMoney adds
     * deliveryPrice, and onSubmit validates the recipient fields and sends them with the order.
     */
    private CheckBox isNeedItinerary;
    /**
     * These four values are assigned as view ids at runtime, not taken from layouts. A form's save
     * and cancel buttons get ADD_PASSENGER and CANCEL_PASSENGER, each saved-passenger row gets
     * SAVE_PASSENGER, and each form root gets PASSENGER_FORM. isHaveModifyPassenger and the row
     * click handler test for PASSENGER_FORM to tell whether a form is open.
     */
    private final int ADD_PASSENGER = 1;
    private final int CANCEL_PASSENGER = 2;
    private final int SAVE_PASSENGER = 3;
    private final int PASSENGER_FORM = 4;

    /**
     * Inflated only once, by showAddPassengerView, and then reused; each later call detaches it
     * from passengerInfoView and adds it back.
     */
    private View addPassengerView;

    /**
     * 乘客信息列表
     */
    private LinearLayout passengerInfoView;
    /**
     * Holds one child per entry of mPassengerItemList, at the same index. The child is either a
     * saved PassengerInfoItem row or, while that passenger is being edited, a PassengerForm.
     * getPassengerViewPoistion turns a child view into this shared index.
     */
    private LinearLayout passengerListview;

    /** 联系人输入 */
    private EditText linkmanName;
    private EditText linkmanPhone;

    /**
     * Passengers for this order. The ticket totals, the insurance count text and the submitted
     * passenger list all use its size. Every add, remove or replace changes this list and
     * passengerListview at the same index, so the two stay aligned.
     */
    private ArrayList<FlightPassengerItem> mPassengerItemList;

    /**
     * Recipient address and postcode saved in the application by an earlier onSubmit;
     * initItineraryInfo prefills the address fields from them.
     */
    private String mItineraryAddress = null;
    private String mItineraryPostcode = null;
    /**
     * Contact and recipient names and phones gathered by initContactAndItinerary, either from the
     * logged-in user or from values stored by an earlier onSubmit.
     */
    private String mContactName = null;
    private String mContactTel = null;
    private String mItineraryUserName = null;
    private String mItineraryUserTel = null;

    /**
     * insuranceExplain is the description URL from the first insurance entry, passed to
     * WebInfoActivity. insuranceFormat is the resource format that the passenger count is written
     * into.
     */
    private String insuranceExplain = null;
    private String insuranceFormat = null;
    private String cityName;
    private Button frequentlyPassengerListButton;
    private TextView insuranceText;
    private CheckBox savePassenger;

    /**
     * Holds "Y" or "N" and mirrors insuranceCheckbox, which starts checked. It is sent as the
     * order-level flag, and while it is "Y" getFinalMoney adds 20 per passenger.
     */
    private String needInsurances = "Y";
    private CheckBox insuranceCheckbox;
    private SpinnerButton receiveProvinceSpinner;
    private SpinnerButton receiveCitySpinner;

    /** 配送信息 */
    private EditText receiveItineraryName;
    private EditText receiveItineraryPhone;
    private EditText receiveDetailAddress;
    private EditText receivePostCode;

    private View itineraryInfoView;

    private Activity mParentActivity;

    /**
     * Frequent passengers filled by getContactUser. The dialog displays its list and later reads
     * checked entries back from it by position.
     */
    private BasicAdapter<FlightPassengerItem> mRecordFrequentPassenger;
    private static final String COUNTRY_TYPE = "county";
    private static final String CITY_TYPE = "city";
    /**
     * Raw delivery options from the last successful delivery request; only entries with code "2"
     * are used.
     */
    private GetDeliveryResponse.Data[] deliveryData;
    /** 快递（code "2"）的配送费, the type the order sends */
    private String deliveryPrice;
    /**
     * Counts the success and failure callbacks of the contact, delivery and insurance requests
     * started during onCreate; exceptions are not counted.
     */
    private int netNum; // 联网次数记录变量
    /** 城市、地区、郊县信息数据 */
    private Map<String, ArrayList<String>> cityHashmap = null;
    /**
     * Province names taken from the keys of fly by initItineraryData and given to the province
     * spinner. It stays null if parse fails.
     */
    private ArrayList<String> provinceList = null;
    /**
     * Province name to a map of city name to sub-area names, read from the FlightIniterary.json
     * asset by parse.
     */
    private HashMap<String, Map<String, ArrayList<String>>> fly;
    /**
     * Currently chosen province. It starts from the saved value, is updated by the province
     * spinner, and is read by dealSubRegionData for COUNTRY_TYPE lookups.
     */
    private String provinceName;

    /**
     * True while a new-passenger form is open and unsaved; onSubmit refuses to continue while it
     * is set. The add button sets it, and form save, form cancel and the dialog's OK clear it.
     */
    private Boolean isAddPasssager;
    /**
     * Delivery checkbox state captured at submit time; it decides whether the delivery fields are
     * validated and filled in.
     */
    private boolean itineraryState;

    /**
     * Intent extra key under which the caller passes the Flight; initData reads it.
     */
    public static final String EXTRA_FLIGHT = "EXTRA_FLIGHT";

    /**
     * Index into flight.cabins. Every displayed and submitted price uses this cabin's adult price.
     * Only the cabin spinner changes it after initData resets it to 0.
     */
    private int mCabinSelectedPosition = 0;

    /**
     * The order of the init calls matters. initAddPassenge must run before initItineraryInfo,
     * because initContactAndItinerary writes into linkmanName and linkmanPhone, which are looked
     * up there. It must also run before initHeadInfo and intiInsurance, which read
     * mPassengerItemList and passengerListview. initHeadInfo ends in showFinalMoney, which needs
     * rightButton and isNeedItinerary to exist already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_flight_create_order);
        // Reset before any request starts, so the counter reaches exactly 3 when the three
        // requests have answered.
        netNum = 0;
        // Sets isLoading through the override below, so user actions that depend on server data
        // are blocked until endLoading.
        showLoading();
        initData();
        // Looked up before the init calls because showFinalMoney, reached from initHeadInfo,
        // writes the total onto this button.
        rightButton = (Button) findViewById(R.id.flight_create_order_right_button);
        initAddPassenge();
        initItineraryInfo();
        initHeadInfo();
        intiInsurance();
        initBottomButtons();
    }

    protected void OnStart() {
        super.onStart();
        onSubmit();
    }

    @Override
    protected void onResume() {

        Logger.e("onResume() -- start");
        UmengUtil.onResume(this);
        UmengUtil.onEvent(this, "flight_order_start");
        super.onResume();

        if (mApplication.getLoginState()) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the flight from the intent, starts the frequent-contact request, loads the saved
     * delivery address and wires the frequent-passenger button.
     */
    public void initData() {

        mRecordFrequentPassenger = new BasicAdapter<FlightPassengerItem>();
        mCabinSelectedPosition = 0;
        // The flight must be present; initHeadInfo, getFinalMoney and onSubmit all dereference it
        // and its cabins.
        flight = (Flight) getIntent().getSerializableExtra(EXTRA_FLIGHT);

        // The response fills mRecordFrequentPassenger asynchronously; until it arrives the button
        // below only shows a toast.
        getContactUser(mApplication.getUid());

        // 配送信息
        provinceName = mApplication.getFlightItineraryProvince();
        cityName = mApplication.getFlightItineraryCity();
        mItineraryAddress = mApplication.getFlightItineraryDetailAddress();
        mItineraryPostcode = mApplication.getFlightItineraryPostCode();

        frequentlyPassengerListButton = (Button) findViewById(R.id.flight_frequently_passenger);
        frequentlyPassengerListButton.setVisibility(View.VISIBLE);
        frequentlyPassengerListButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The size is above zero only after getContactUser succeeded and returned
                        // at least one contact.
                        if (mRecordFrequentPassenger != null
                                && mRecordFrequentPassenger.size() > 0) {
                            showContactPassengerList();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.flight_no_record_passenger,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Prefills the contact and recipient fields. The linkman fields come from initAddPassenge and
     * the recipient fields from initItineraryInfo, so both must have run.
     */
    private void initContactAndItinerary() {

        // A logged-in user supplies the same name and telephone for both the contact and the
        // delivery recipient.
        if (mApplication.getLoginState()) {
            if (mApplication.getLoginUserItem() != null) {
                mContactName = mApplication.getLoginUserItem().getName();
                mContactTel = mApplication.getLoginUserItem().getTelephone();
                mItineraryUserName = mApplication.getLoginUserItem().getName();
                mItineraryUserTel = mApplication.getLoginUserItem()
                        .getTelephone();
            }

        } else {
            // When logged out, the values come from the application, where onSubmit stored them on
            // the previous order.
            mContactName = mApplication.getFlightContactPersonName();
            mContactTel = mApplication.getFlightContactPersonTel();
            mItineraryUserName = mApplication.getFlightItineraryPersonName();
            mItineraryUserTel = mApplication.getFlightItineraryPersonTel();
        }

        // Only empty fields are filled, so text already typed is kept. The cursor is then moved to
        // the end of the inserted text.
        if (linkmanName.getEditableText().toString().equals("")
                && mContactName != null && mContactName.trim().length() > 0) {
            linkmanName.setText(mContactName);
            linkmanName.setSelection(linkmanName.getText().toString().length());
        }
        if (linkmanPhone.getEditableText().toString().equals("")
                && mContactTel != null && mContactTel.trim().length() > 0) {
            linkmanPhone.setText(mContactTel);
            linkmanPhone.setSelection(linkmanPhone.getText().toString()
                    .length());
        }
        if (receiveItineraryName.getEditableText().toString().equals("")
                && mItineraryUserName != null
                && mItineraryUserName.trim().length() > 0) {
            receiveItineraryName.setText(mItineraryUserName);
            receiveItineraryName.setSelection(receiveItineraryName.getText()
                    .toString().length());
        }
        if (receiveItineraryPhone.getEditableText().toString().equals("")
                && mItineraryUserTel != null
                && mItineraryUserTel.trim().length() > 0) {
            receiveItineraryPhone.setText(mItineraryUserTel);
            receiveItineraryPhone.setSelection(receiveItineraryPhone.getText()
                    .toString().length());
        }

    }

    /**
     * Starts the insurance request, one of the three counted by netNum. It then sets up the
     * per-passenger insurance text, the insurance checkbox and the underlined link to the
     * insurance explanation page.
     */
    public void intiInsurance() {

        FlightController.call(ClientService.MatrixService.GET_INSURANCE,
                new ControllerListener<GetFlightInsuranceResponse>() {

                    @Override
                    public void succeed(
                            final GetFlightInsuranceResponse response) {
                        netNum++;
                        // Whichever callback arrives third ends loading. For example, contacts
                        // succeed (1), delivery fails (2) and insurance succeeds (3), and loading
                        // ends there.
                        if (netNum == 3) {
                            endLoading();
                        }
                        if (response.getData() != null
                                && response.getData().length > 0) {
                            // Only the first entry's descUrl is kept; it stays null if the
                            // response has no entries.
                            insuranceExplain = response.getData()[0].descUrl;
                        }

                    }

                    @Override
                    public void fail(final int code,
                            final String message,
                            final GetFlightInsuranceResponse response) {
                        netNum++;
                        if (netNum == 3) {
                            endLoading();
                        }
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void occurException(final Exception exception) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.message_request_failed),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        insuranceText = (TextView) findViewById(R.id.flight_insurance_info);
        insuranceFormat = getResources().getString(
                R.string.insurance_show);
        // At this point the count is the number of cached passengers, or zero. addPassengerItem,
        // modifyPassengerItem and the row cancel button refresh it later.
        insuranceText.setText(String.format(insuranceFormat,
                mPassengerItemList.size()));
        // 是否需要保险的选项按钮的选择状态
        insuranceCheckbox = (CheckBox) findViewById(R.id.flight_insurance_checkBox);
        // Checked to match the initial needInsurances value of "Y", so the first total already
        // includes insurance.
        insuranceCheckbox.setChecked(true);
        insuranceCheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            needInsurances = "Y";
                        } else {
                            needInsurances = "N";
                        }
                        // The total depends on this flag, because each passenger adds 20 while
                        // insurance is on.
                        showFinalMoney();
                    }

                });

        TextView insuranceExplainTextView = (TextView) findViewById(R.id.flight_insurance_explain);
        insuranceExplainTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        insuranceExplainTextView.setText("保险说明");
        insuranceExplainTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocked while loading because insuranceExplain is only set once the insurance
                // request succeeds.
                if (isLoading) {
                    Toast.makeText(getApplicationContext(), "正在努力获取数据，请稍后操作",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(FlightCreateOrderActivity.this,
                            WebInfoActivity.class);
                    intent.putExtra("EXPLAIN_URL",
                            insuranceExplain);
                    intent.putExtra("WEBVIEW_TYPE", "保险说明");
                    startActivity(intent);
                }
            }
        });
    }

    private void gotoLogin() {
        // 跳到登录的页面
        UserLoginActivity.launch(FlightCreateOrderActivity.this);
    }

    /**
     * Wires the confirm button to onSubmit and shows the initial total on it.
     */
    public void initBottomButtons() {

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        showFinalMoney();
    }

    /**
     * 配送
     */
    public void initItineraryInfo() {

        // 配送
        parse();

        // The delivery details stay hidden until the user ticks the delivery checkbox.
        itineraryInfoView = findViewById(R.id.flight_itinerary_info);
        itineraryInfoView.setVisibility(View.GONE);
        isNeedItinerary = (CheckBox) findViewById(R.id.select_need_itinerary);
        // 是否聘请配送 ,默认是不聘请
        isNeedItinerary.setChecked(false);
        isNeedItinerary
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // While loading, deliveryPrice may still be unknown, so the toggle is
                        // undone instead of showing the delivery section.
                        if (isLoading) {
                            Toast.makeText(getApplicationContext(), "正在努力获取数据，请稍后操作",
                                    Toast.LENGTH_SHORT).show();
                            isNeedItinerary.setChecked(!isChecked);

                        } else {
                            // 需要配送的信息
                            if (isChecked) {
                                itineraryInfoView.setVisibility(View.VISIBLE);

                            } else {
                                itineraryInfoView.setVisibility(View.GONE);
                            }

                        }
                        // Recomputed in every branch, because getFinalMoney adds deliveryPrice
                        // only while this box is checked.
                        showFinalMoney();
                    }
                });

        // 配送人信息
        receiveItineraryName = (EditText) findViewById(R.id.itinerary_addressee_name);
        receiveItineraryPhone = (EditText) findViewById(R.id.itinerary_addressee_parson_phone);
        // 配送省、市、详细地址、邮政编码

        receiveProvinceSpinner = (SpinnerButton) findViewById(R.id.flight_itinerary_province);
        receiveProvinceSpinner
                .initSpinner(R.id.flight_itinerary_province, "holo_light");
        // provinceList comes from parse just above. Selections on both address spinners are
        // delivered to onSpinnerClickListener.
        receiveProvinceSpinner.setData(provinceList);
        receiveProvinceSpinner.setOnSpinnerItemClickListener(this);

        // Shows the province saved by an earlier order, if any.
        if (provinceName != null && provinceName.trim().length() > 0) {
            receiveProvinceSpinner.setText(provinceName);
        }

        receiveCitySpinner = (SpinnerButton) findViewById(R.id.flight_itinerary_city);
        receiveCitySpinner.initSpinner(R.id.flight_itinerary_city, "holo_light");
        receiveCitySpinner.setOnSpinnerItemClickListener(this);
        // Loads the city list of the saved province, so that the saved city shown next is one of
        // the choices.
        if (provinceName != null) {
            receiveCitySpinner.setData(dealSubRegionData(provinceName, CITY_TYPE));
        }
        if (cityName != null && cityName.trim().length() > 0) {
            receiveCitySpinner.setText(cityName);
        }

        receiveDetailAddress = (EditText) findViewById(R.id.itinerary_addressee_detail_address);
        if (mItineraryAddress != null && mItineraryAddress.trim().length() > 0) {
            receiveDetailAddress.setText(mItineraryAddress);
            receiveDetailAddress.setSelection(receiveDetailAddress.getText()
                    .toString().length());
        }

        receivePostCode = (EditText) findViewById(R.id.flight_itinerary_post_code);
        if (mItineraryPostcode != null && mItineraryPostcode.trim().length() > 0) {
            receivePostCode.setText(mItineraryPostcode);
            receivePostCode.setSelection(receivePostCode.getText().toString()
                    .length());
        }
        // Second of the three counted requests; its response sets deliveryPrice and the delivery
        // explanation text.
        getDelivery();

        // Runs last so that both the linkman fields and the recipient fields found above exist
        // before they are prefilled.
        initContactAndItinerary();
    }

    /**
     * 初始化乘机人列表
     */
    public void initAddPassenge() {

        // Container at the top of the passenger section. It shows either the "add passenger" entry
        // or a blank PassengerForm, never both, because each switch clears it first.
        passengerInfoView = (LinearLayout) findViewById(R.id.flight_passengers_form_view);

        // A cached list exists after an earlier onSubmit, so the add entry is shown. Otherwise a
        // blank form is shown and isAddPasssager is set, so submit asks for that form to be saved
        // first.
        if (MatrixCache.getPassengerList() != null) {
            showAddPassengerView();
            isAddPasssager = false;
        } else {
            passengerInfoView.addView(new PassengerForm(null, false).passenger);
            isAddPasssager = true;
        }

        passengerListview = (LinearLayout) findViewById(R.id.flight_passenger_list);

        // 初始化乘客集合
        mPassengerItemList = new ArrayList<FlightPassengerItem>();

        // The cached list replaces the empty one. Rows are added in list order so that view index
        // and list index match.
        if (MatrixCache.getPassengerList() != null) {

            mPassengerItemList = MatrixCache.getPassengerList();
            for (FlightPassengerItem passengerItem : mPassengerItemList) {
                PassengerInfoItem passengerInfo = new PassengerInfoItem(
                        passengerItem);
                passengerListview.addView(passengerInfo.passengerItemView);
            }
        }

        savePassenger = (CheckBox) findViewById(R.id.save_passenger_info_button);

        linkmanName = (EditText) findViewById(R.id.flight_contact_parson_name);
        linkmanPhone = (EditText) findViewById(R.id.flight_contact_parson_phone);
    }

    /**
     * 设置航班的信息内容
     */
    public void initHeadInfo() {

        // Fills the flight header and the cabin spinner. The date is formatted "M月dd日", so the
        // month is unpadded and the day is padded, for example "3月05日".
        TextView departDate = (TextView) findViewById(R.id.flight_departure_date);
        departDate.setText(DateFormatUtils.format(flight.depDateTime, "M月dd日"));

        TextView flightCode = (TextView) findViewById(R.id.flight_num);
        flightCode.setText(flight.code);

        ImpactTextView departTime = (ImpactTextView) findViewById(R.id.flight_departure_time);
        departTime.setText(DateFormatUtils.format(flight.depDateTime, "HH:mm"));

        ImpactTextView arriveTime = (ImpactTextView) findViewById(R.id.flight_landing_time);
        arriveTime.setText(DateFormatUtils.format(flight.arrDateTime, "HH:mm"));

        FontFitTextView departAirport = (FontFitTextView) findViewById(R.id.flight_departure_airport);
        // Each airport label is the airport's short name with the terminal appended directly, with
        // no separator.
        departAirport.setText(flight.depAirport.getShortName()
                + flight.depTerminal);

        FontFitTextView arriveAirport = (FontFitTextView) findViewById(R.id.flight_landing_airport);
        arriveAirport.setText(flight.arrAirport.getShortName()
                + flight.arrTerminal);

        TextView changeRule = (TextView) findViewById(R.id.flight_ticket_return_change_rule);
        changeRule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rule is read on each click from the cabin selected at that moment. The HTML
                // text is converted to plain text for the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        FlightCreateOrderActivity.this)
                        .setTitle("退改签政策")
                        .setMessage(
                                Html.fromHtml(flight.cabins.get(
                                        mCabinSelectedPosition).getChangeRule())
                                        .toString())
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialoginterface,
                                            int i) {
                                    }
                                }).create();
                alertDialog.show();

            }

        });

        SpinnerButton cabin = (SpinnerButton) findViewById(R.id.flight_cabin_list_spinner);
        cabin.initSpinner(R.id.flight_cabin_list_spinner, "holo_light");
        List<String> cabinshow = new ArrayList<String>();
        for (int i = 0; i < flight.cabins.size(); i++) {
            // Each label joins the cabin name, the code, " 余票", the available ticket count, "张以上
            // ￥", the formatted ticket price, a space and the formatted discount.
            String tmp = flight.cabins.get(i).getName()
                    + flight.cabins.get(i).getCode() + " 余票"
                    + flight.cabins.get(i).getAvaiTicketNum() + "张以上 ￥"
                    + PriceDiscountFormat.getPrice(flight.cabins.get(i)
                            .getAdultCabinPrice().getTicketPrice()) + " "
                    + PriceDiscountFormat.getDisount(flight.cabins.get(i)
                            .getAdultCabinPrice().getTicketParPriceDiscount());
            cabinshow.add(tmp);
        }
        cabin.setData(cabinshow);
        // Starts at cabin 0, since initData reset mCabinSelectedPosition.
        cabin.setSpinnerSelectionPosition(mCabinSelectedPosition);
        cabin.setOnSpinnerItemClickListener(this);
        // Also builds the passenger rows and the total, both of which depend on the selected
        // cabin.
        showCabinDetailPrice(flight.cabins.get(mCabinSelectedPosition));

    }

    /**
     * 底部的总金额计算
     */
    private String getFinalMoney() {

        // Example: ticket 800, airport fee 50 and fuel 30 give 880 per passenger. Two passengers
        // make 1760, insurance adds 2 × 20 = 40 to reach 1800, and a delivery price of "10" brings
        // it to 1810 before PriceDiscountFormat formats it.
        FlightCabinPrice cabinPrice = flight.cabins.get(mCabinSelectedPosition)
                .getAdultCabinPrice();
        double money = (cabinPrice.getTicketPrice()
                + cabinPrice.getAirportConstructionFee() + cabinPrice
                    .getFuelSurcharge()) * mPassengerItemList.size();
        // needInsurances only ever holds "Y" or "N", so this suffix test works as an equality
        // check.
        if (needInsurances.endsWith("Y")) {
            money += mPassengerItemList.size() * 20;
        }
        // The checkbox is tested first, so the price is read only when delivery is wanted. The
        // delivery charge is that of the code "2" entry, the type the order sends.
        if (isNeedItinerary.isChecked() && deliveryPrice != null) {

            // deliveryPrice is parsed as a decimal string here; a non-numeric string would make
            // Double.valueOf throw NumberFormatException.
            money += Double.valueOf(deliveryPrice);
        }
        return PriceDiscountFormat.getPrice(money);
    }

    /**
     * 在确认按钮上显示总金额
     */
    private void showFinalMoney() {
        // The total is the only dynamic part of the confirm button label, between the "共￥" prefix
        // and the "确认" suffix.
        rightButton.setText("共￥" + getFinalMoney() + "   " + "确认");
    }

    /**
     * 处理地区的联动关系
     * 
     * @param name
     *            名字
     * @param type
     *            类型
     */
    private ArrayList<String> dealSubRegionData(String name, String type) {

        // Feeds the address spinners. The result is never null for CITY_TYPE, but it can be null
        // for COUNTRY_TYPE. Both branches also leave cityHashmap pointing at the last province
        // looked up.
        ArrayList<String> regionList = new ArrayList<String>();
        // For CITY_TYPE, name is a province. The result lists its cities in HashMap key order, not
        // in asset order, and is empty when the province is unknown.
        if (CITY_TYPE.equals(type)) {
            // 获取该省份下的所有城市
            cityHashmap = fly.get(name);
            if (cityHashmap != null) {
                Set<String> set = cityHashmap.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    regionList.add(iterator.next());
                }
            }
        } else if (COUNTRY_TYPE.equals(type)) {
            if (provinceName != null) {
                // 所在位置省份选择出来
                cityHashmap = fly.get(provinceName);
            }
            if (cityHashmap != null) {
                regionList = cityHashmap.get(name);
            }
        }
        return regionList;
    }

    /**
     * Starts the frequent-contact request, the first of the three counted by netNum. Each contact
     * is turned into a FlightPassengerItem whose type, description and certificate codes follow
     * the same conventions as items built by PassengerForm.
     */
    public void getContactUser(String uid) {
        // 获取常用联系人
        final List<FlightPassengerItem> contactUser = new ArrayList<FlightPassengerItem>();

        FlightController.call(ClientService.MatrixService.GET_CONTACT_USER,
                new ControllerListener<GetContactUserResponse>() {

                    @Override
                    public void succeed(
                            final GetContactUserResponse response) {
                        netNum++;
                        if (netNum == 3) {
                            endLoading();
                        }
                        final GetContactUserResponse.Data[] data = response
                                .getData();

                        if (data != null) {
                            for (int i = 0; i < data.length; i++) {
                                FlightPassengerItem tmpUser = new FlightPassengerItem();
                                tmpUser.setName(data[i].name);
                                // The server birthday is kept unless the identity-number branch
                                // below replaces it.
                                if (data[i].birthday != null) {
                                    tmpUser.setBirthday(data[i].birthday);
                                }
                                // A gender plus a non-empty birthday are used as given: "F"
                                // becomes type "2" with "女", and any other gender becomes type "1"
                                // with "男".
                                if (data[i].gender != null
                                        && data[i].birthday != null
                                        && !data[i].birthday.equals("")) {
                                    if (data[i].gender.equals("F")) {
                                        tmpUser.setType("2");
                                        tmpUser.setTypeDisc("女");
                                    } else {
                                        tmpUser.setType("1");
                                        tmpUser.setTypeDisc("男");
                                    }
                                } else {
                                    // 添加类型
                                    IdcardValidator validator = new IdcardValidator();
                                    if ("IDENTITY_CARD"
                                            .endsWith(data[i].certificate.type)
                                            && validator
                                                    .isValidatedAllIdcard(data[i].certificate.code)) {
                                        IdcardInfoExtractor idInfo = new IdcardInfoExtractor(
                                                data[i].certificate.code);
                                        tmpUser.setTypeDisc(idInfo.getGender());
                                        tmpUser.setBirthday(DateFormatUtils
                                                .format(idInfo.getBirthday(),
                                                        "yyyy-MM-dd"));
                                        if (idInfo.getGender().equals("男")) {
                                            tmpUser.setType("1");
                                        } else {
                                            tmpUser.setType("2");
                                        }
                                    } else {
                                        // With no usable data, the "未知" markers are set.
                                        // checkOldContactPassenger blocks submit on them, and
                                        // PassengerForm forces its save box on when it sees one.
                                        tmpUser.setType("1");
                                        tmpUser.setTypeDisc("性别:" + "未知");
                                        tmpUser.setBirthday("未知");
                                    }
                                }

                                tmpUser.setCertificateType(data[i].certificate.type);

                                tmpUser.setCertificateNumber(data[i].certificate.code);

                                // Certificate types become "0", "1" or "2", the same codes
                                // PassengerForm stores for its spinner positions. This keeps
                                // invalidateSamePassenger comparisons and form prefill consistent.
                                if ("IDENTITY_CARD"
                                        .endsWith(data[i].certificate.type)) {
                                    tmpUser.setCertificateTypeDisc("身份证");
                                    tmpUser.setCertificateType("0");
                                } else if ("PASSPORT"
                                        .endsWith(data[i].certificate.type)) {
                                    tmpUser.setCertificateTypeDisc("护照");
                                    tmpUser.setCertificateType("1");
                                } else {
                                    tmpUser.setCertificateTypeDisc("其他");
                                    tmpUser.setCertificateType("2");
                                }
                                contactUser.add(tmpUser);
                            }
                        }
                        // Replaces the adapter's list. When data is null the list is left empty,
                        // and the frequent-passenger button keeps showing the no-record toast.
                        mRecordFrequentPassenger.setList(contactUser);
                    }

                    @Override
                    public void fail(final int code, final String message,
                            final GetContactUserResponse response) {
                        netNum++;
                        if (netNum == 3) {
                            endLoading();
                        }
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void occurException(final Exception exception) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.message_request_failed),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, uid);

    }

    /**
     * Builds a new dialog on each call and hands it the adapter's current list.
     * PassengerListDialog.addPassenger relies on that list's positions matching the dialog rows.
     */
    private void showContactPassengerList() {
        if (mRecordFrequentPassenger != null) {
            passengersDialog = new PassengerListDialog(this,
                    mRecordFrequentPassenger.getList());
            passengersDialog.setData(mRecordFrequentPassenger.getList());
            passengersDialog.show();
        } else {
            Toast.makeText(this, R.string.flight_no_gain_passenger_data,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private PassengerListDialog passengersDialog;

    /**
     * Starts the delivery request, one of the three counted by netNum, and records the express
     * (code "2") price and explanation text.
     */
    public void getDelivery() {
        FlightController.call(ClientService.MatrixService.GET_DELIVERY,
                new ControllerListener<GetDeliveryResponse>() {

                    @Override
                    public void succeed(
                            final GetDeliveryResponse response) {
                        netNum++;
                        if (netNum == 3) {
                            endLoading();
                        }
                        deliveryData = response.getData();

                        if (deliveryData != null) {
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < deliveryData.length; i++) {
                                // Only the entry with code "2" sets the explanation text and price.
                                if (deliveryData[i].code.equals("2")) {
                                    // If several entries have code "2", the last one decides both
                                    // the price and the explanation text.
                                    deliveryPrice = deliveryData[i].price;

                                    TextView deliveryExplain = (TextView) findViewById(R.id.itinerary_explain);

                                    // Fills the itinerary explanation resource format with the
                                    // price string as given by the server.
                                    String prices = String.format(getResources()
                                            .getString(
                                                    R.string.itinerany_explain),
                                            deliveryData[i].price);
                                    deliveryExplain.setText(prices);

                                }

                            }
                        }
                    }

                    @Override
                    public void fail(final int code, final String message,
                            final GetDeliveryResponse response) {
                        netNum++;
                        if (netNum == 3) {
                            endLoading();
                        }
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void occurException(final Exception exception) {

                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.message_request_failed),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                });

    }

    // 将乘客信息进行转换，转换为MatrixRequsetParamter中乘客列表
    private List<Passenger> passengerConver(
            ArrayList<FlightPassengerItem> PassengerItem) {
        // Converts the form's passenger items into the request's Passenger objects. Certificate
        // descriptions and the "男" type description are mapped to the codes the request uses.
        List<Passenger> passenger = new ArrayList<Passenger>();
        for (int i = 0; i < PassengerItem.size(); i++) {
            Passenger item = new Passenger();
            item.name = PassengerItem.get(i).getName();

            item.certificateCode = PassengerItem.get(i)
                    .getCertificateNumber();

            // The save checkbox value becomes "Y" or "N", telling the server whether to add this
            // passenger to the frequent contacts.
            item.passengerNeedAddToContacts = PassengerItem.get(i).isSave() ? "Y"
                    : "N";

            // The mapping is keyed on the displayed description, not on the numeric type code. A
            // description other than the three listed leaves certificateType unassigned here.
            if (PassengerItem.get(i).getCertificateTypeDisc().equals("身份证")) {
                item.certificateType = "IDENTITY_CARD";
            } else if (PassengerItem.get(i).getCertificateTypeDisc()
                    .equals("护照")) {
                item.certificateType = "PASSPORT";
            } else if (PassengerItem.get(i).getCertificateTypeDisc()
                    .equals("其他")) {
                item.certificateType = "OTHERS";
            }
            // Birthdays from the date picker or the identity extractor can be unpadded. For
            // example, "1990-3-5" has length 8 and becomes "1990-03-05", while a 10-character
            // value is sent unchanged. Birthdays marked "未知" never reach this split, because
            // onSubmit rejects them first.
            if (PassengerItem.get(i).getBirthday().length() != 10) {
                String[] data = PassengerItem.get(i).getBirthday().split("-");
                if (data[1].length() == 1) {
                    data[1] = "0" + data[1];
                }
                if (data[2].length() == 1) {
                    data[2] = "0" + data[2];
                }
                item.passengerBirthday = data[0] + "-" + data[1] + "-" + data[2];
            } else {
                item.passengerBirthday = PassengerItem.get(i).getBirthday();
            }

            // Every passenger is sent as ADULT with needInsurance "Y"; the order-level choice
            // travels separately in needInsurances. Gender is "M" only when the type description
            // is exactly "男".
            item.types = "ADULT";
            item.gender = (PassengerItem.get(i).getTypeDisc().equals("男")) ? "M"
                    : "F";
            item.needInsurance = "Y";
            passenger.add(item);
        }
        return passenger;

    }

    /**
     * Returns the name of the first passenger whose type description or birthday contains "未知",
     * the marker getContactUser sets when it could not derive them. Returns an empty string when
     * there is none.
     */
    private String checkOldContactPassenger() {

        for (int i = 0; i < mPassengerItemList.size(); i++) {
            if (mPassengerItemList.get(i).getTypeDisc().contains("未知")
                    || mPassengerItemList.get(i).getBirthday().contains("未知")) {
                return mPassengerItemList.get(i).getName();
            }
        }
        return "";

    }

    /**
     * 提交订单
     */

    private void onSubmit() {

        // Computed up front, but its result matters only in the last check, after count, open form
        // and contact fields have passed.
        String oldPassengerName = checkOldContactPassenger();

        // The checks run in a fixed order and stop at the first failure: passengers present, no
        // unsaved new-passenger form, contact name, contact phone, then no "未知" data.
        if (mPassengerItemList.size() == 0) {
            Toast.makeText(getApplicationContext(), "没有乘客信息",
                    Toast.LENGTH_SHORT).show();
        } else if (isAddPasssager) {
            Toast.makeText(getApplicationContext(), "请保存乘客信息",
                    Toast.LENGTH_SHORT).show();
        } else if (linkmanName.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "请填写联系人",
                    Toast.LENGTH_SHORT).show();
        } else if (linkmanPhone.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "请填写联系人联系方式",
                    Toast.LENGTH_SHORT).show();
        } else if (!oldPassengerName.equals("")) {
            Toast.makeText(getApplicationContext(), "请将" + oldPassengerName
                    + "的信息补充完整", Toast.LENGTH_SHORT).show();
        } else {

            // 创建订单参数
            final BookFlightRequest.MatrixRequestParameter pararms = new BookFlightRequest.MatrixRequestParameter();

            // flightsId comes from the cached search result and flightId from this flight; both
            // are sent.
            pararms.flightsId = MatrixCache.getFlightResult().id;// 此处为flights主键
            pararms.flightId = flight.id;
            pararms.cabinCode = flight.cabins.get(mCabinSelectedPosition)
                    .getCode();

            FlightCabinPrice cabinPrice = flight.cabins.get(
                    mCabinSelectedPosition).getAdultCabinPrice();
            // Each total is the per-passenger amount times the passenger count, formatted; for
            // example, a ticket price of 800 for two passengers gives 1600.
            pararms.totalTicketPrice = PriceDiscountFormat
                    .getPrice(cabinPrice.getTicketPrice()
                            * mPassengerItemList.size());
            pararms.totalAirportConstructionFee = PriceDiscountFormat
                    .getPrice(cabinPrice.getAirportConstructionFee()
                            * mPassengerItemList.size());
            pararms.totalFuelSurcharge = PriceDiscountFormat
                    .getPrice(cabinPrice.getFuelSurcharge()
                            * mPassengerItemList.size());

            MatrixApplication application = new MatrixApplication();
            SharedPreferences sharePrefer = getSharedPreferences("MTpref",
                    MODE_PRIVATE);
            // The uid is taken from the application, the same value getContactUser used to load
            // the frequent contacts.
            pararms.uid = mApplication.getUid();
            pararms.needInsurances = needInsurances;

            // 乘客列表
            pararms.passengers = passengerConver(mPassengerItemList);

            // 联系人及联系电话
            pararms.linkmanName = linkmanName.getText().toString();
            // Contact name and phone are stored in the application, where initContactAndItinerary
            // reads them on the next order when logged out.
            mApplication.setFlightContactPersonName(linkmanName.getText()
                    .toString());
            pararms.linkmanPhone = linkmanPhone.getText().toString();
            mApplication.setFlightContactPersonTel(linkmanPhone.getText()
                    .toString());

            // Only when delivery is checked are the recipient fields validated and the bill
            // delivery fields filled in.
            itineraryState = isNeedItinerary.isChecked();

            if (itineraryState) {
                // 配送方式:2-快递

                pararms.billDeliveryType = "2";
                // Uses the code "2" entry's price, as getFinalMoney does.
                pararms.billDeliveryPrice = deliveryPrice;
                pararms.billDeliveryName = "快递";

                // 收件人姓名
                String initeraryName = receiveItineraryName.getEditableText()
                        .toString();
                // Each delivery field is checked in turn. A failure shows a toast, logs a
                // flight_order_error event and returns before the confirm screen starts. Values
                // that passed earlier checks have already been stored in the application by then.
                if (initeraryName == null || initeraryName.trim().length() <= 0) {
                    Toast.makeText(this, R.string.flight_initerary_name,
                            Toast.LENGTH_SHORT).show();
                    UmengUtil.onEvent(
                            this,
                            "flight_order_error",
                            FlightCreateOrderActivity.this
                                    .getString(R.string.flight_initerary_name));
                    return;
                }

                pararms.billDeliveryLinkmanName = initeraryName;
                mApplication.setFlightItineraryPersonName(initeraryName);
                // 收件人联系方式
                String initeraryPhone = receiveItineraryPhone
                        .getEditableText().toString();
                if (initeraryPhone == null
                        || initeraryPhone.trim().length() <= 0) {
                    Toast.makeText(this, R.string.flight_initerary_phone,
                            Toast.LENGTH_SHORT).show();
                    UmengUtil.onEvent(
                            this,
                            "flight_order_error",
                            FlightCreateOrderActivity.this
                                    .getString(R.string.flight_initerary_phone));
                    return;
                }
                pararms.billDeliveryLinkmanMobile = initeraryPhone;
                mApplication.setFlightItineraryPersonTel(initeraryPhone);
                // 所属的省份
                String itineraryProvince = (String) receiveProvinceSpinner
                        .getText();

                // Spinner text is cast to String; an empty province stops the submit just like the
                // empty text fields.
                if (itineraryProvince == null || itineraryProvince.length() <= 0) {
                    Toast.makeText(this, R.string.flight_initerary_privonce,
                            Toast.LENGTH_SHORT).show();
                    UmengUtil.onEvent(
                            this,
                            "flight_order_error",
                            FlightCreateOrderActivity.this
                                    .getString(R.string.flight_initerary_privonce));
                    return;
                }

                mApplication.setFlightItineraryProvince(itineraryProvince);
                // 所属的城市
                String itineraryCity = (String) receiveCitySpinner.getText();
                if (itineraryCity == null || itineraryCity.length() <= 0) {
                    Toast.makeText(this, R.string.flight_initerary_city,
                            Toast.LENGTH_SHORT).show();
                    UmengUtil.onEvent(
                            this,
                            "flight_order_error",
                            FlightCreateOrderActivity.this
                                    .getString(R.string.flight_initerary_city));
                    return;
                }
                mApplication.setFlightItineraryCity(itineraryCity);
                // 配送的详细地址
                String itineraryDetailAddress = receiveDetailAddress
                        .getEditableText().toString();
                if (itineraryDetailAddress == null
                        || itineraryDetailAddress.trim().length() <= 0) {
                    Toast.makeText(this,
                            R.string.flight_initerary_detail_address,
                            Toast.LENGTH_SHORT).show();
                    UmengUtil.onEvent(
                            this,
                            "flight_order_error",
                            FlightCreateOrderActivity.this
                                    .getString(R.string.flight_initerary_detail_address));
                    return;
                }
                mApplication.setFlightItineraryDetaiAddress(itineraryDetailAddress);
                // 配送地址的邮政编码
                String itieraryPostCode = receivePostCode.getEditableText()
                        .toString();
                if (itieraryPostCode == null
                        || itieraryPostCode.trim().length() <= 0) {
                    Toast.makeText(this,
                            R.string.flight_initerary_post_code,
                            Toast.LENGTH_SHORT).show();
                    UmengUtil.onEvent(
                            this,
                            "flight_order_error",
                            FlightCreateOrderActivity.this
                                    .getString(R.string.flight_initerary_post_code));
                    return;
                }

                // The postcode is required and sent as typed. The sent address is province, city
                // and detail address joined with no separators.
                pararms.billDeliveryZipCode = itieraryPostCode;
                mApplication.setFlightItineraryPostCode(itieraryPostCode);

                // 地址：省+城市+地址
                pararms.billDeliveryAddress = itineraryProvince
                        + itineraryCity + itineraryDetailAddress;
            }
            // Cached so that initAddPassenge can rebuild the same passenger list if this screen is
            // opened again.
            MatrixCache.setPassengerList(mPassengerItemList);

            // The confirm screen receives the cabin index, the flight and the filled request
            // parameters, and is started with request code 0.
            Intent intent = new Intent(this, FlightOrderComfirmActivity.class);
            intent.putExtra("GET_CABINNUM", mCabinSelectedPosition);
            intent.putExtra("GET_FLIGHT", flight);
            intent.putExtra("GET_PARARMS", pararms);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Shows the cabin's ticket price, and the airport fee and fuel surcharge as a "￥a/￥b" pair. It
     * also rebuilds the passenger rows and the total.
     */
    public void showCabinDetailPrice(FlightCabin cabin) {

        TextView price = (TextView) findViewById(R.id.flight_adult_price);
        price.setText(" ￥"
                + PriceDiscountFormat.getPrice(cabin.getAdultCabinPrice()
                        .getTicketPrice()));
        TextView airportBuildingPrice = (TextView) findViewById(R.id.flight_adult_airport_building_price);
        airportBuildingPrice.setText(" ￥"
                + PriceDiscountFormat.getPrice(cabin.getAdultCabinPrice()
                        .getAirportConstructionFee())
                + "/￥"
                + PriceDiscountFormat.getPrice(cabin.getAdultCabinPrice()
                        .getFuelSurcharge()));

        // Rows are rebuilt because each one displays the per-passenger price of the selected
        // cabin. Rebuilding in list order keeps the index alignment, and any passenger form open
        // in the list is replaced by its row.
        passengerListview.removeAllViews();
        for (FlightPassengerItem passengerItem : mPassengerItemList) {
            PassengerInfoItem passengerInfo = new PassengerInfoItem(
                    passengerItem);
            passengerListview.addView(passengerInfo.passengerItemView);
        }

        showFinalMoney();

    }

    /**
     * Dispatches on the id each spinner was given in initSpinner, so one listener serves the
     * cabin, province and city spinners.
     */
    @Override
    public void onSpinnerClickListener(int mResourceId, int position,
            String content) {
        switch (mResourceId) {
        case R.id.flight_cabin_list_spinner:
            // Changing cabin changes every price, so the detail, the rows and the total are
            // redrawn.
            mCabinSelectedPosition = position;
            showCabinDetailPrice(flight.cabins.get(position));
            break;
        // 联系地址的省份的变化
        case R.id.flight_itinerary_province:
            // Only a real province change clears the city and reloads the city choices; picking
            // the same province again keeps the chosen city.
            if (!content.equals(provinceName)) {
                provinceName = content;
                receiveCitySpinner.setText("");
                receiveCitySpinner.setData(dealSubRegionData(provinceName, CITY_TYPE));
            }
            break;
        // 联系地址的所属的城市的变化
        case R.id.flight_itinerary_city:
            if (!content.equals(cityName)) {
                cityName = content;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens a date picker starting at today and writes the picked date into the form's birthday
     * view.
     */
    private void showDateDialog(final PassengerForm passenger) {

        final Calendar calendar = Calendar.getInstance();

        Dialog dialog = new DatePickerDialog(FlightCreateOrderActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, hence the +1. The text is unpadded,
                        // for example "1990-3-5", and passengerConver pads it later.
                        passenger.passengerBirthday.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    /**
     * Saves an edited form in place: the form view in passengerListview is swapped for a row built
     * from the form. The list entry at the same index is replaced too.
     */
    private void saveModifyPassengerItem(PassengerForm form) {
        FlightPassengerItem passenger = getPassengerInfo(form);
        int savePassengerPosition = getPassengerViewPoistion(form.passenger);
        // A null passenger means isFormRight already showed a toast. The index must be that of a
        // current child, and the form stays open otherwise.
        if (passenger != null && savePassengerPosition > -1
                && savePassengerPosition < passengerListview.getChildCount()) {
            passengerListview.removeViewAt(savePassengerPosition);
            passengerListview.addView(
                    new PassengerInfoItem(passenger).passengerItemView,
                    savePassengerPosition);
            // Removing and re-inserting at the same index keeps mPassengerItemList aligned with
            // the rebuilt view.
            mPassengerItemList.remove(savePassengerPosition);
            mPassengerItemList.add(savePassengerPosition, passenger);
            form.isModify = false;
        }

    }

    /**
     * Returns null after a toast when the form is incomplete. Otherwise it builds a fresh item
     * from the form controls.
     */
    private FlightPassengerItem getPassengerInfo(PassengerForm form) {
        FlightPassengerItem passenger = null;
        if (form.isFormRight()) {
            passenger = new FlightPassengerItem();
            passenger.initTicket();
            int passengerTypeSpinnerPosition = form.passengerTypeSpinner
                    .getSpinnerSelectedItemPosition();
            // The type code is the spinner position plus one, so "1" for the first entry and "2"
            // for the second. The PassengerForm constructor subtracts one to restore it.
            passenger.setType("" + (passengerTypeSpinnerPosition + 1));
            passenger.setTypeDisc(form.passengerTypeSpinner.getText()
                    .toString());
            passenger.setName(form.passengerName.getEditableText()
                    .toString());
            passenger.setBirthday(form.passengerBirthday.getText()
                    .toString());
            int certificateTypeSpinnePosition = form.certificateTypeSpinner
                    .getSpinnerSelectedItemPosition();
            // Position 6 is stored as code "9", and any other position as its own index. With the
            // three listed certificate types that gives "0", "1" or "2", and the PassengerForm
            // constructor reverses this mapping.
            if (certificateTypeSpinnePosition == 6) {
                passenger.setCertificateType("9");
            } else {
                passenger.setCertificateType("" + certificateTypeSpinnePosition);
            }
            boolean isSave = form.isSaveContact.isChecked();
            passenger.setSave(isSave);
            passenger.setCertificateTypeDisc(form.certificateTypeSpinner
                    .getText().toString());
            passenger.setCertificateNumber(form.certificateNum.getEditableText()
                    .toString());
        }
        return passenger;
    }

    /**
     * True when any child of the passenger list is a form (id PASSENGER_FORM), meaning some
     * passenger is being edited.
     */
    private boolean isHaveModifyPassenger() {
        boolean haveModifyPassenger = false;
        int size = passengerListview.getChildCount();
        for (int i = 0; i < size; i++) {
            View childView = passengerListview.getChildAt(i);
            if (childView.getId() == PASSENGER_FORM) {
                haveModifyPassenger = true;
                break;
            }
        }
        return haveModifyPassenger;
    }

    /**
     * Opens a passenger for editing by putting a prefilled form (isModify true) at the row's
     * index. The top area is reset to the add entry and the count text is refreshed.
     */
    private void modifyPassengerItem(View v) {
        int mModifyPassengerPostion = getPassengerViewPoistion(v);
        passengerListview.removeViewAt(mModifyPassengerPostion);
        passengerListview.addView(new PassengerForm(mPassengerItemList
                .get(mModifyPassengerPostion), true).passenger,
                mModifyPassengerPostion);
        showAddPassengerView();
        insuranceText.setText(String.format(insuranceFormat,
                mPassengerItemList.size()));
    }

    /**
     * Matches by object identity and returns the last matching index, or -1 when the view is not a
     * child of the list.
     */
    private int getPassengerViewPoistion(View v) {
        int size = passengerListview.getChildCount();
        int position = -1;
        for (int i = 0; i < size; i++) {
            View view = passengerListview.getChildAt(i);
            if (view == v) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Shows the add-passenger entry in the top area. Clicking it opens a blank form, unless a
     * passenger in the list is being edited.
     */
    private void showAddPassengerView() {
        // Clearing the container also detaches the reused addPassengerView, which must have no
        // parent before it is added again below.
        passengerInfoView.removeAllViews();
        if (addPassengerView == null) {
            addPassengerView = LayoutInflater.from(this).inflate(
                    R.layout.mx_flight_create_order_add_passenger, null);
        }
        addPassengerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before the edit check, so submit stays blocked after this click
                // even when the toast refuses to open the form.
                isAddPasssager = true;
                if (isHaveModifyPassenger()) {
                    Toast.makeText(FlightCreateOrderActivity.this,
                            R.string.mx_flight_modify_passenger_info,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showPassengerFormView();
                }

            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(
                R.dimen.normal_line_margin);
        passengerInfoView.addView(addPassengerView, params);
    }

    /**
     * Replaces whatever the top area shows with a new blank form that is not in edit mode.
     */
    private void showPassengerFormView() {
        passengerInfoView.removeAllViews();
        passengerInfoView.addView(new PassengerForm(null, false).passenger);
    }

    /**
     * Returns false when an existing passenger has the same name, certificate type code and
     * certificate number, and true when the passenger can be added.
     */
    private boolean invalidateSamePassenger(FlightPassengerItem passenger) {
        boolean result = true;
        int size = mPassengerItemList.size();
        for (int i = 0; i < size; i++) {
            FlightPassengerItem item = mPassengerItemList.get(i);
            if (passenger.getName().equals(item.getName())
                    && passenger.getCertificateType().equals(
                            item.getCertificateType())
                    && passenger.getCertificateNumber().equals(
                            item.getCertificateNumber())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Adds a passenger from the frequent-passenger dialog: it builds the row, appends to the list
     * and view together, and restores the add entry. It does not refresh the total; addPassenger
     * in the dialog does that once after its loop.
     */
    private void addPassengerItem(FlightPassengerItem item) {
        PassengerInfoItem passengerInfo = null;

        System.err.println(mPassengerItemList.size());
        passengerInfo = new PassengerInfoItem(item);
        mPassengerItemList.add(item);
        passengerListview.addView(passengerInfo.passengerItemView);

        showAddPassengerView();
        insuranceText.setText(String.format(insuranceFormat,
                mPassengerItemList.size()));
    }

    /**
     * 乘机人信息Item
     */
    private class PassengerInfoItem {

        /**
         * 乘客TextView
         */
        ViewGroup passengerItemView;
        /** 乘机人名称 */
        TextView passengerName;
        /** 乘机人生日 */
        TextView passengerBirthday;
        /** 乘机人机票价格 */
        TextView flightTicketPrice;
        /** 乘机人类型 */
        TextView passengerType;
        /** 乘机人证件类型和证件号 */
        TextView passengerCertificateInfo;
        /**
         * 取消按钮
         */
        ImageView cancelButton;

        /**
         * Builds one saved-passenger row. The row itself is the tag on both the row and its cancel
         * button, so the click handlers can locate it in passengerListview.
         */
        public PassengerInfoItem(FlightPassengerItem item) {

            passengerItemView = (ViewGroup) LayoutInflater.from(
                    FlightCreateOrderActivity.this).inflate(
                    R.layout.mx_flight_passenger_list_item, null);
            passengerItemView.setId(SAVE_PASSENGER);
            passengerItemView.setTag(passengerItemView);
            passengerItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Editing is allowed only when no other passenger is in edit and the top area
                    // is not holding a new-passenger form, so at most one form is open at a time.
                    if (!isHaveModifyPassenger()
                            && passengerInfoView.getChildAt(0).getId() != PASSENGER_FORM) {
                        modifyPassengerItem((View) v.getTag());
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.mx_flight_modify_passenger_info,
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
            passengerName = (TextView) passengerItemView
                    .findViewById(R.id.flight_passenger_name);
            passengerBirthday = (TextView) passengerItemView
                    .findViewById(R.id.flight_passenger_birthday);
            flightTicketPrice = (TextView) passengerItemView
                    .findViewById(R.id.flight_ticket_price);
            passengerType = (TextView) passengerItemView
                    .findViewById(R.id.flight_passenger_type);
            passengerCertificateInfo = (TextView) passengerItemView
                    .findViewById(R.id.flight_passenger_certificate_type_and_num);

            cancelButton = (ImageView) passengerItemView
                    .findViewById(R.id.flight_cancel_passenger);
            cancelButton.setTag(passengerItemView);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is removed by its current index from both the view and the list,
                    // which keeps them aligned; then the count and total are refreshed.
                    int position = getPassengerViewPoistion((View) v.getTag());
                    passengerListview.removeViewAt(position);
                    mPassengerItemList.remove(position);
                    insuranceText.setText(String.format(insuranceFormat,
                            mPassengerItemList.size()));
                    showFinalMoney();
                }

            });

            if (item != null) {
                // The per-passenger price is ticket, airport fee and fuel surcharge of the
                // selected cabin's adult price, for example 800 + 50 + 30 = 880.
                double totalPrice = flight.cabins
                        .get(mCabinSelectedPosition).getAdultCabinPrice()
                        .getTicketPrice()
                        + flight.cabins.get(mCabinSelectedPosition)
                                .getAdultCabinPrice()
                                .getAirportConstructionFee()
                        + flight.cabins.get(mCabinSelectedPosition)
                                .getAdultCabinPrice().getFuelSurcharge();
                passengerBirthday.setVisibility(View.VISIBLE);
                passengerBirthday
                        .setText(getString(R.string.mx_flight_child_passenger_birthday)
                                + item.getBirthday());
                passengerName.setText(item.getName());
                flightTicketPrice.setText(String.format(
                        getString(R.string.refund_content),
                        PriceDiscountFormat.getPrice(totalPrice)));
                // 类型
                passengerType.setText(item.getTypeDisc());
                passengerCertificateInfo.setText(item.getCertificateTypeDisc()
                        + item.getCertificateNumber());
            }
        }
    }

    /**
     * Dialog listing the frequent passengers with checkboxes; OK appends every checked passenger
     * that is not already in the order.
     */
    class PassengerListDialog extends Dialog implements View.OnClickListener {

        private Context context;
        private List<FlightPassengerItem> frequentPassengerList;
        private FrequentPassengerListAdapter frequentPassengerListAdapter;
        /**
         * Inside this dialog the name refers to the ListView, hiding the activity's passenger
         * LinearLayout of the same name.
         */
        private ListView passengerListview;

        public PassengerListDialog(Context context,
                List<FlightPassengerItem> passengerList) {
            super(context);
            this.context = context;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            frequentPassengerList = passengerList;
            int size = frequentPassengerList.size();
            // The field is always null at this point in the constructor, so a new adapter is
            // created for each dialog.
            if (frequentPassengerListAdapter == null) {
                frequentPassengerListAdapter = new FrequentPassengerListAdapter(
                        FlightCreateOrderActivity.this);
            }
            frequentPassengerListAdapter.setData(frequentPassengerList);

        }

        public void setData(List<FlightPassengerItem> contactPassengerList) {

            frequentPassengerList = contactPassengerList;
            frequentPassengerListAdapter.setData(frequentPassengerList);
            frequentPassengerListAdapter.notifyDataSetChanged();
        }

        @Override
        public void dismiss() {
            super.dismiss();

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mx_flight_frequenty_passenger_dialog_view);

            // The window is sized to fill the screen, centered, with a light dim of 0.2 behind it.
            WindowManager.LayoutParams param = getWindow().getAttributes();
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            param.dimAmount = 0.2f;
            getWindow().setAttributes(param);

            createDialog();
        }

        private void createDialog() {
            passengerListview = (ListView) findViewById(R.id.choice_list);
            passengerListview.setAdapter(frequentPassengerListAdapter);
            // Multiple choice lets addPassenger read each row's checked state with isItemChecked.
            passengerListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            View layout = findViewById(R.id.flight_ticket_detail_dialog_btn_layout);
            layout.setVisibility(View.VISIBLE);

            View cancel = findViewById(R.id.flight_ticket_detail_dialog_cancel);
            cancel.setOnClickListener(this);

            View ok = findViewById(R.id.flight_ticket_detail_dialog_ok);
            ok.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing while loading, so passengers cannot be added before the activity's
            // requests have answered.
            if (!isLoading) {
                switch (v.getId()) {
                case R.id.flight_ticket_detail_dialog_cancel:
                    dismiss();
                    break;
                case R.id.flight_ticket_detail_dialog_ok:
                    // Clears the pending-form flag so that submit is not blocked by a form from
                    // before.
                    isAddPasssager = false;
                    addPassenger();

                    break;

                default:
                    break;
                }
            }
        }

        /**
         * Walks every position and adds each checked, non-duplicate passenger. It then updates the
         * total once and closes the dialog.
         */
        private void addPassenger() {
            int size = frequentPassengerList.size();
            for (int i = 0; i < size; i++) {
                // Position i of the list view is item i of frequentPassengerList, the list held by
                // mRecordFrequentPassenger (both are set from it in showContactPassengerList).
                if (passengerListview.isItemChecked(i)) {
                    FlightPassengerItem passenger = mRecordFrequentPassenger
                            .get(i);
                    // The item is prepared with initTicket before the duplicate check and before
                    // it is added to the order.
                    passenger.initTicket();

                    // Duplicates by name, certificate type and number are skipped with a toast,
                    // while the other checked passengers are still added.
                    if (invalidateSamePassenger(passenger)) {
                        addPassengerItem(passenger);
                    } else {
                        Toast.makeText(FlightCreateOrderActivity.this,
                                R.string.mx_flight_add_same_passenger,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            showFinalMoney();
            dismiss();
        }

    }

    /**
     * One passenger input form, used both for adding a new passenger (isModify false) and for
     * editing a listed one in place (isModify true).
     */
    private class PassengerForm {
        /**
         * The passenger being edited; it is null for a new-passenger form.
         */
        FlightPassengerItem mPassenger;
        boolean isModify = false;
        LayoutInflater inflater;
        /**
         * Root view of the form. Its id is PASSENGER_FORM and its tag is the form, which is how
         * isHaveModifyPassenger and getPassengerViewPoistion find it.
         */
        ViewGroup passenger;
        /**
         * 姓名编辑框
         */
        EditText passengerName;
        /**
         * 出生日期按钮
         */
        View passengerBirthDayView;
        /**
         * 儿童出生日期
         */
        TextView passengerBirthday;
        /**
         * 证件类型选择Spinner
         */
        SpinnerButton certificateTypeSpinner;

        /**
         * 证件号编辑框
         */
        EditText certificateNum;

        /**
         * 乘客的类型
         */
        SpinnerButton passengerTypeSpinner;

        /**
         * 保存乘客信息的CheckBox
         */
        CheckBox isSaveContact;

        /**
         * 确定表单按钮
         */
        Button saveFormButton;
        /**
         * 取消表单按钮
         */
        Button cancelFormButton;

        /**
         * Inflates the form and wires its controls. Every control carries the form as its tag so
         * that listeners can recover it from the clicked view. When editing, it prefills the
         * controls from the passenger.
         */
        public PassengerForm(FlightPassengerItem passengerItem, boolean modify) {

            mPassenger = passengerItem;
            isModify = modify;
            inflater = getLayoutInflater();
            passenger = (ViewGroup) inflater.inflate(
                    R.layout.mx_flight_passenger_info_item, null);

            passenger.setTag(this);
            passenger.setId(PASSENGER_FORM);
            passengerName = (EditText) passenger
            		.findViewById(R.id.flight_passenger_name);
            passengerName.setTag(this);

            passengerBirthDayView = passenger
                    .findViewById(R.id.passenger_birthday_view);
            passengerBirthDayView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDateDialog((PassengerForm) v.getTag());
                }
            });
            passengerBirthDayView.setTag(this);
            passengerBirthday = (TextView) passenger
                    .findViewById(R.id.flight_passenger_birthday);
            passengerBirthday.setTag(this);

            List<String> certificateTypeList = new ArrayList<String>();
            certificateTypeList
                    .add(getString(R.string.mx_flight_passenger_certificate_type_0));
            certificateTypeList
                    .add(getString(R.string.mx_flight_passenger_certificate_type_1));
            certificateTypeList
                    .add(getString(R.string.mx_flight_passenger_certificate_type_2));
            certificateTypeSpinner = (SpinnerButton) passenger
                    .findViewById(R.id.flight_certificate_type);
            certificateTypeSpinner.setTag(this);
            certificateTypeSpinner.initSpinner(R.id.flight_certificate_type, "holo_light");
            // This early position is set before the data and is always overridden at the end of
            // the constructor.
            certificateTypeSpinner.setSpinnerSelectionPosition(2);
            certificateTypeSpinner.setData(certificateTypeList);
            certificateNum = (EditText) passenger
                    .findViewById(R.id.flight_passenger_certificate_num);
            certificateNum.setTag(this);

            certificateNum
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // When focus leaves the number field with the first certificate type
                            // selected, a valid identity number fills the gender-based type
                            // spinner and the birthday. An invalid number only shows a toast.
                            if (!hasFocus
                                    && certificateTypeSpinner
                                            .getSpinnerSelectedItemPosition() == 0) {
                                String cardNum = certificateNum
                                        .getEditableText().toString();
                                IdcardValidator checkIdCard = new IdcardValidator();
                                if (checkIdCard.isValidatedAllIdcard(cardNum)) {
                                    IdcardInfoExtractor idInfo = new IdcardInfoExtractor(
                                            cardNum);
                                    if (idInfo.getGender().endsWith("男")) {
                                        passengerTypeSpinner
                                                .setSpinnerSelectionPosition(0);
                                    } else {
                                        passengerTypeSpinner
                                                .setSpinnerSelectionPosition(1);
                                    }

                                    // The birthday is built from the extractor's year, month and
                                    // day parts joined with "-"; passengerConver pads them if they
                                    // are short.
                                    passengerBirthday.setText(idInfo.getYear()
                                            + "-" + idInfo.getMonth() + "-"
                                            + idInfo.getDay());
                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "您输入的身份证号有误",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

            List<String> passengerTypeList = new ArrayList<String>();
            passengerTypeList
                    .add(getString(R.string.mx_flight_passenger_type_fault));
            passengerTypeList
                    .add(getString(R.string.mx_flight_passenger_type_child));
            passengerTypeSpinner = (SpinnerButton) passenger
                    .findViewById(R.id.flight_passenger_type);
            passengerTypeSpinner.setTag(this);
            passengerTypeSpinner.initSpinner(R.id.flight_passenger_type, "holo_light");
            passengerTypeSpinner.setData(passengerTypeList);
            // Defaults to the first type; getPassengerInfo stores this as type "1".
            passengerTypeSpinner.setSpinnerSelectionPosition(0);

            isSaveContact = (CheckBox) passenger
                    .findViewById(R.id.save_passenger_info_button);
            isSaveContact.setChecked(true);

            isSaveContact.setTag(this);

            saveFormButton = (Button) passenger
                    .findViewById(R.id.flight_passenger_info_save);
            saveFormButton.setTag(this);
            // The id is replaced at runtime; the click handler below relies on the tag, not on the
            // id.
            saveFormButton.setId(ADD_PASSENGER);
            saveFormButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignored while loading. A modify form replaces its list entry, and a new form
                    // adds a passenger only if getPassengerInfo accepted it.
                    if (!isLoading) {
                        isAddPasssager = false;
                        PassengerForm form = (PassengerForm) v.getTag();
                        if (form.isModify) {
                            saveModifyPassengerItem(form);
                        } else {
                            FlightPassengerItem passenger = getPassengerInfo(form);
                            if (passenger != null) {
                                // Type "0" is the first certificate position. Only this type gets
                                // the extra isIdcard check before the passenger is added.
                                if ("0".equals(passenger.getCertificateType())) {
                                    IdcardValidator card = new IdcardValidator();
                                    if (card.isIdcard(passenger
                                            .getCertificateNumber())) {
                                        addPassengerItem(passenger);
                                    } else {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "您身份证填写有误",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    addPassengerItem(passenger);
                                }
                            }
                        }
                    }
                }
            });

            cancelFormButton = (Button) passenger
                    .findViewById(R.id.flight_passenger_info_cancel);
            cancelFormButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling always clears the pending flag. An edit form restores the
                    // unchanged row, and a new form goes back to the add entry.
                    isAddPasssager = false;
                    PassengerForm form = (PassengerForm) v.getTag();
                    if (form.isModify) {
                        giveUpModifyPassengerItem(form);
                        form.isModify = false;
                    } else {
                        showAddPassengerView();
                    }
                }
            });
            cancelFormButton.setTag(this);
            cancelFormButton.setId(CANCEL_PASSENGER);

            // Prefill reverses getPassengerInfo: type code minus one gives the type position, and
            // code 9 maps back to position 6. For example, a contact with certificate code "1"
            // selects the second certificate entry.
            if (mPassenger != null) {
                passengerTypeSpinner.setSpinnerSelectionPosition(Integer
                        .parseInt(mPassenger.getType()) - 1);
                passengerName.setText(mPassenger.getName());
                passengerBirthDayView.setVisibility(View.VISIBLE);
                passengerBirthday.setText(mPassenger.getBirthday());
                int certType = Integer.parseInt(mPassenger.getCertificateType());
                if (certType == 9) {
                    certificateTypeSpinner.setSpinnerSelectionPosition(6);
                } else {
                    certificateTypeSpinner.setSpinnerSelectionPosition(certType);
                }
                certificateNum.setText(mPassenger.getCertificateNumber());
                boolean state = mPassenger.isSave();
                isSaveContact.setChecked(state);
                isSaveContact.setClickable(true);
                // A "未知" birthday comes from a contact that lacked data; the save box is forced on
                // so the completed details are sent back with the order.
                if (mPassenger.getBirthday().contains("未知")) {
                    isSaveContact.setChecked(true);
                }
            } else {
                // A new form starts on the first certificate type, which enables the
                // identity-number auto-fill, with saving to contacts on.
                certificateTypeSpinner.setSpinnerSelectionPosition(0);
                isSaveContact.setChecked(true);
                isSaveContact.setClickable(true);
            }

        }

        /**
         * Rebuilds the row from the unchanged list entry at the form's index, discarding the
         * edits; nothing happens if the form is not in the list.
         */
        private void giveUpModifyPassengerItem(PassengerForm form) {
            int giveupPassengerPosition = getPassengerViewPoistion(form.passenger);
            if (giveupPassengerPosition > -1
                    && giveupPassengerPosition < passengerListview
                            .getChildCount()) {
                passengerListview.removeViewAt(giveupPassengerPosition);
                passengerListview.addView(new PassengerInfoItem(
                        mPassengerItemList.get(giveupPassengerPosition)).passengerItemView,
                        giveupPassengerPosition);
            }
        }

        /**
         * Adds a newly entered passenger. It appends to the list and view together, restores the
         * add entry, and refreshes the count text and the total.
         */
        private void addPassengerItem(FlightPassengerItem item) {
            PassengerInfoItem passengerInfo = new PassengerInfoItem(item);
            mPassengerItemList.add(item);
            passengerListview.addView(passengerInfo.passengerItemView);

            showAddPassengerView();
            insuranceText.setText(String.format(insuranceFormat,
                    mPassengerItemList.size()));
            showFinalMoney();
        }

        /**
         * Checks the name, the certificate selection (-1 means none), the certificate number and
         * then the birthday, stopping at the first missing one with its own toast.
         */
        public boolean isFormRight() {
            boolean result = false;
            String pName = passengerName.getEditableText().toString();
            String pCertNum = certificateNum.getEditableText().toString();
            if (pName == null || pName.length() <= 0) {
                Toast.makeText(FlightCreateOrderActivity.this,
                        R.string.flight_passenger_name_error, Toast.LENGTH_SHORT)
                        .show();
            } else if (certificateTypeSpinner.getSpinnerSelectedItemPosition() == -1) {
                Toast.makeText(FlightCreateOrderActivity.this,
                        R.string.mx_flight_certification_no_selected,
                        Toast.LENGTH_SHORT).show();
            } else if (pCertNum == null || pCertNum.length() <= 0) {
                Toast.makeText(FlightCreateOrderActivity.this,
                        R.string.flight_passenger_certi_num_error,
                        Toast.LENGTH_SHORT).show();
            }

            else {
                String pBirthday = passengerBirthday.getText().toString();
                if (pBirthday == null || pBirthday.length() <= 0) {
                    Toast.makeText(FlightCreateOrderActivity.this,
                            R.string.flight_passenger_child_birthday_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    result = true;
                }

            }
            return result;
        }

        /**
         * True when either the name or the certificate number has been typed.
         */
        public boolean isHas() {
            String pName = passengerName.getEditableText().toString();
            String pCertNum = certificateNum.getEditableText().toString();
            return (pName != null && pName.length() > 0)
                    || (pCertNum != null && pCertNum.length() > 0);
        }

    }

    /**
     * Reads the address asset into fly, whose JSON is an object of provinces, each an object of
     * cities mapping to arrays of sub-area names. It then derives provinceList.
     */
    private void parse() {
        try {
            InputStream in = getAssets().open("FlightIniterary.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();
            String s;
            // Lines are joined without separators, which keeps the JSON valid because line breaks
            // are not needed between tokens.
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            JSONObject jo = new JSONObject(sb.toString());
            JSONArray names = jo.names();
            fly = new HashMap<String, Map<String, ArrayList<String>>>();
            for (int i = 0; i < names.length(); i++) {
                // This local variable hides the provinceName field inside the loop, so the field's
                // saved value is not touched.
                String provinceName = names.getString(i);
                JSONObject citys = (JSONObject) jo.get(provinceName);
                JSONArray cnames = citys.names();

                HashMap<String, ArrayList<String>> cityMap = new HashMap<String, ArrayList<String>>();
                for (int j = 0; j < cnames.length(); j++) {
                    String cityName = cnames.getString(j);

                    JSONArray subs = (JSONArray) citys.get(cityName);
                    ArrayList<String> subList = new ArrayList<String>(
                            subs.length());
                    for (int k = 0; k < subs.length(); k++) {
                        subList.add(subs.getString(k));
                    }
                    cityMap.put(cityName, subList);
                }
                fly.put(provinceName, cityMap);
            }

            // Runs only after fly is fully built, so the province list covers every province in
            // the asset.
            initItineraryData();

        } catch (IOException e) {
            // On a read or JSON error the stack trace is printed and provinceList is not built;
            // fly may also stay null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the keys of fly into provinceList in HashMap iteration order.
     */
    private void initItineraryData() {
        if (fly != null) {
            provinceList = new ArrayList<String>();
            Set<String> set = fly.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                provinceList.add(iterator.next());
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return "订单填写";
    }

    @Override
    public void showLoading() {
        // The flag is set before super so that handlers checking isLoading see the new state.
        isLoading = true;
        super.showLoading();
    }

    @Override
    public void endLoading() {
        isLoading = false;
        super.endLoading();
    }

    /**
     * Read by the insurance link, the delivery checkbox, the form save button and the
     * frequent-passenger dialog. It is set to false when the object is constructed, before
     * onCreate calls showLoading.
     */
    private Boolean isLoading = false;

}
