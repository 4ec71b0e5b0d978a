/*
 * Collects the guest's booking details for the room and dates chosen earlier in the app, shows the
 * price and refund totals, and submits the order request. onCreate runs initData first: it reads
 * the selected room and dates from the application and builds a local refund table. initView then
 * binds the widgets, saved state is restored, and getRefundDetail asks the server for its own
 * refund table. A room-count pick goes through updateRoomNum, which recomputes the totals, the
 * refund value and the guest-name slots. On submit, onClick validates the form and routes by
 * payment id either to submitOrder or to guarantee. Network responses come back through
 * onDataParse and then onHttpDownLoadDone, which match the task id to decide what the stream was.
 */
package cn.jalvetix.matrix.hotel;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.activity.RefundDescriptionActivity;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.common.util.CommonTools;
import cn.jalvetix.matrix.common.util.Constants;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.HotelSourceType;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.UserItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.item.hotel.HotelRewardDetail;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.param.hotel.MTHFOrderCreateParams;
import cn.jalvetix.matrix.model.param.hotel.MTHotelRefundDetailParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderCreateAdapter;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelRefundDetailAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelOrderCreateParser;
import cn.jalvetix.matrix.model.parser.hotel.HotelRefundDetailParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.widget.SpinnerButton;

import com.jalvetix.pay.Arguments;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Registers itself as the HTTP parse and completion listener, the click listener and the spinner
 * listener, so every callback lands in this class and is told apart by task id or view id.
 */
public class HotelOrderSubmitActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener,
        NetworkManager.OnDataParseListener, View.OnClickListener, SpinnerButton.OnSpinnerItemClickListener {

    private static final String TAG = HotelOrderSubmitActivity.class.getSimpleName();

    private static final String EXTRA_HOTEL_ITEM = "extra_hotel_item";

    private static final String EXTRA_HOTEL_ROOM = "extra_hotel_room";

    private static final String EXTRA_CHECK_IN = "extra_check_in";

    private static final String EXTRA_CHECK_OUI = "extra_check_out";

    private static final String EXTRA_USER_ID = "extra_user_id";
    
    /**
     * Compared with the payment channel code of the created order in submitSuccess; on a match the
     * success screen gets extra_need_guarantee set to true.
     */
    private static final String PHONE_GUARANTEE_CODE = "102";

    /**
     * Replaced by a new adapter for each order-submit response in onDataParse. It is read by
     * onHttpDownLoadDone, submitSuccess, isPrepayPriceValid, payment and the call buttons of the
     * failure dialogs, and stays null until the first response is parsed.
     */
    private HotelOrderCreateAdapter mHotelOrderAdapter;

    /**
     * Refund rows indexed by room count minus one. initRefundData builds five local rows first;
     * getRefundDetailDone replaces them with the server table once that arrives with code "0".
     */
    private HotelRefundDetailAdapter mHotelRefundDetailAdapter;

    /**
     * Filled by onDataParse for the refund-detail task; it becomes the active table only through
     * getRefundDetailDone.
     */
    private HotelRefundDetailAdapter mServerHotelRefundDetailAdapter;

    /**
     * Both services are created lazily through the service factory the first time a request needs
     * them.
     */
    private BasicSimpleService mHotelOrderSubmitService;

    private BasicSimpleService mHotelRefundDetailService;
    
    /**
     * Derived from the room's provider ID in initData. It decides whether the gender group and the
     * email hint appear, and (through validSourceID) whether extra guest names are collected.
     */
    private HotelSourceType mSourceType;

    /**
     * Holds -1 until a request starts, then the id the service returned; incoming callbacks are
     * matched against these two ids to choose a parser and a handler.
     */
    private int mOrderSubmitTaskID = -1;
    
    private int mRewardDetailTaskID = -1;

    private Calendar mCheckInDate;

    private Calendar mCheckOutDate;

    private HotelItem mHotelItem;

    private HotelRoomItem mHotelRoom;

    /**
     * One-based count of rooms, or of beds when the room is sold by bed. Only updateRoomNum
     * changes it, from a zero-based list index.
     */
    private int mRoomNum = 1;

    /**
     * Number of nights; it stays 1 when either date is missing from the application.
     */
    private int mDayNum = 1;

    /**
     * Price times rooms times nights, truncated to an int; sent as the order total.
     */
    private int mTotalPrice = 0;

    /**
     * Refund total for the current room count as a string, sent with the order.
     */
    private String mRefundValue = null;

    /**
     * These four values are copied from the text fields only after validation passes in onClick.
     */
    private String mGuestNameValue = null;

    private String mGuestPhoneValue = null;
    
    private String mGuestEmailValue = null;

    /**
     * Default to index 0 of the arrival-time tables in initData and change with updateArriveTime.
     */
    private String mArriveEarliestTime = null;

    private String mArriveLatestTime = null;

    private String mRemark = null;

    /**
     * One slot per room beyond the first, allocated in updateRoomNum. It stays null until the
     * count goes above one for a source that validSourceID accepts.
     */
    private String[] mGuestNames = null;

    /**
     * Request parameter names aligned by index with mGuestNames. Four names cover the most extra
     * rooms allowed, five rooms minus the orderer's own.
     */
    private String[] mGuestNameParams = {
            "guest_name1", "guest_name2", "guest_name3", "guest_name4"
    };
    
    /**
     * Index into Constants.ARRIVE_TIME_LIST. Saved and restored across recreation, and set only by
     * the arrival-time spinner.
     */
    private int mArriveTimeType = 0;
    
    /**
     * "M" or "F". Assigned only when the source type is QINGMANGGUO; otherwise it stays null and
     * the order is sent with null.
     */
    private String mGenderValue = null;

    private TextView mOrderInfoText;

    private Button mSubmitButton;

    private Button mLoginButton;

    private TextView mRoomNumText;

    private EditText mOrdererText;

    private EditText mPhoneText;
    
    private EditText mEmailText;

    private EditText mExtraText;

    /**
     * The first layout holds guest fields 1 and 2, the second holds fields 3 and 4, following the
     * visibility rules in updateOtherGuestInfoLayout.
     */
    private View mFirstGuestNameLayout;

    private View mSecGuestNameLayout;

    private TextView mGuest1Text;

    private TextView mGuest2Text;

    private TextView mGuest3Text;

    private TextView mGuest4Text;

    private SpinnerButton mRoomNumButton;

    private SpinnerButton mArriveTimeButton;

    private HotelRewardDetail mRefundDetail;

    /**
     * getStringArray caps the spinner list at 50 entries for rooms sold by bed and at 5 otherwise;
     * mMaxRoomNum also caps the rooms that need guest names.
     */
    final int mMaxBedNum = 50;

    final int mMaxRoomNum = 5;
    
    /**
     * The room's sell unit. "bed" and "room" map to unit strings, and any other value is appended
     * to the count as it is. It is kept in the saved instance state.
     */
    private String mSaleUnit;
    
    private DisplayFormat mDisplayFormat = new DisplayFormat();
    
    /**
     * Passes no extras; the screen reads the hotel, room and dates from the application object
     * instead.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HotelOrderSubmitActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * The order of calls matters. initData must come before initView, which reads mHotelRoom, the
     * dates and mDayNum. initView must come before the restore block, which writes into the views
     * it binds. The refund request goes last so the restored room count is in place when its
     * response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.w(TAG, "onCreate() -- start");
        super.onCreate(savedInstanceState);
        
        UmengUtil.onEvent(this, "hotel_order_start");   
        setContentView(R.layout.mx_hotel_order_submit);
        
        initData();
        
        initView();
        
        if (savedInstanceState != null) {
            // Restored before updateRoomNum so that the count text uses the saved unit.
            mSaleUnit = savedInstanceState.getString("extra_sale_unit");
            // The saved value is the one-based count, but updateRoomNum takes a zero-based index.
            // For example, a saved 3 becomes index 2, which sets mRoomNum to 3 and picks refund
            // row 2.
            updateRoomNum(savedInstanceState.getInt("extra_room_num", 1) - 1);
            // Defaults to 1 when the key is absent; updateArriveTime then sets the button text and
            // both arrival bounds for that index.
            mArriveTimeType = savedInstanceState.getInt("extra_arrive_time", 1);
            LogUtils.d(TAG, "onCreate() -- mArriveTimeType is " + mArriveTimeType);
            updateArriveTime(mArriveTimeType);
            
            String text;
            
            // Only non-empty saved text is written back, so empty values leave the fields as
            // initView left them. For a logged-in user, updateLoginState in onResume runs later
            // and overwrites name and phone.
            text = savedInstanceState.getString("extra_customer_name");
            if (!StringUtils.isTextEmpty(text)) {
                mOrdererText.setText(text);
            }
            text = savedInstanceState.getString("extra_customer_phone");
            if (!StringUtils.isTextEmpty(text)) {
                mPhoneText.setText(text);
            }
            text = savedInstanceState.getString("extra_customer_email");
            if (!StringUtils.isTextEmpty(text)) {
                mEmailText.setText(text);
            }
            text = savedInstanceState.getString("extra_extra_info");
            if (!StringUtils.isTextEmpty(text)) {
                mExtraText.setText(text);
            }
            text = savedInstanceState.getString("extra_guest_1_name");
            if (!StringUtils.isTextEmpty(text)) {
                mGuest1Text.setText(text);
            }
            text = savedInstanceState.getString("extra_guest_2_name");
            if (!StringUtils.isTextEmpty(text)) {
                mGuest2Text.setText(text);
            }
            text = savedInstanceState.getString("extra_guest_3_name");
            if (!StringUtils.isTextEmpty(text)) {
                mGuest3Text.setText(text);
            }
            text = savedInstanceState.getString("extra_guest_4_name");
            if (!StringUtils.isTextEmpty(text)) {
                mGuest4Text.setText(text);
            }
            // Checks the radio button that matches the saved "M" or "F"; any other saved value
            // leaves both buttons as they were.
            text = savedInstanceState.getString("extra_customer_gender");
            if (!StringUtils.isTextEmpty(text)) {
                RadioButton maleButton =(RadioButton)findViewById(R.id.male_button);
                RadioButton femaleButton =(RadioButton)findViewById(R.id.female_button);
                if("M".equals(text)){
                    maleButton.setChecked(true);
                    femaleButton.setChecked(false);
                }else if("F".equals(text)){
                    femaleButton.setChecked(true);
                    maleButton.setChecked(false);
                }
            }
        }
        // Sent on every creation. Its response replaces the local refund table only when parsing
        // succeeds and the server code is "0".
        getRefundDetail();
        
    }
    
    /**
     * The give-up event is logged on every pause, including when the user moves on to the login,
     * payment or success screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
       
        logUmengGiveupInfor();
        UmengUtil.onPause(this);
    }
    
    /**
     * Refreshing the login state here means that coming back from the login screen fills in the
     * orderer fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
        
        updateLoginState();
    }
    
    @Override
    protected void onDestroy() {
        LogUtils.e(TAG, "onDestroy() -- start");
        super.onDestroy();
    }
    
    /**
     * When logged in, hides the login button and fills name and phone from the user on every call.
     * Email is filled only when the user has one, so an email the guest typed is kept otherwise.
     */
    private void updateLoginState() {
        if (mApplication.getLoginState()) {
            mLoginButton.setVisibility(View.GONE);
            mLoginButton.setOnClickListener(null);
            UserItem userItem = mApplication.getLoginUserItem();
            if (userItem != null) {
                mOrdererText.setText(userItem.getName());
                mPhoneText.setText(userItem.getTelephone());
                if (!StringUtils.isTextEmpty(userItem.getEmail())) {
                    mEmailText.setText(userItem.getEmail());
                }
            }
        } else {
            mLoginButton.setVisibility(View.VISIBLE);
            mLoginButton.setOnClickListener(this);
        }
    }

    /**
     * Besides building the title, this is the only place in the class that assigns mHotelItem,
     * which getRefundDetail and the order parameters read. It falls back to the base title when no
     * hotel is selected or its name is blank.
     */
    @Override
    protected String getActionBarTitle() {
        mHotelItem = mApplication.getSelectedHotelItem();
        String actionBarTitle;
        if (mHotelItem != null) {
            actionBarTitle = mHotelItem.getName();
            if (!StringUtils.isTextEmpty(actionBarTitle)) {
                return actionBarTitle;
            }
        }
        
        actionBarTitle = super.getActionBarTitle();
        return actionBarTitle;
    }
    
    @SuppressWarnings("unchecked")
    private void initView() {
        DisplayFormat displayFormat = mDisplayFormat;
        
        endLoading();
        
        TextView liveDateText = (TextView) findViewById(R.id.live_date_text);
        // Shows the check-in and check-out dates joined by "-"; see formatLiveDaysDesc for what
        // happens when one is missing.
        liveDateText.setText(displayFormat.formatLiveDaysDesc(mCheckInDate, mCheckOutDate));
        
        TextView dayNumText = (TextView) findViewById(R.id.day_num_text);
        dayNumText.setText(displayFormat.formatDayNumber(Integer.toString(mDayNum)));
        
        TextView roomTypeText = (TextView) findViewById(R.id.room_type_text);
        // getRoom() is dereferenced without a check, so the selected room item must carry a room.
        String roomTypeDesc = StringUtils.getTrimedText(mHotelRoom.getRoom().getName());
        String foodServiceDesc = null;
        if (mHotelRoom.getRate() != null) {
            foodServiceDesc = StringUtils.getTrimedText(mHotelRoom.getRate().getName());
        }
        // Adds the rate name in parentheses after the room type when the rate and its name are
        // present.
        roomTypeText.setText(mDisplayFormat.formatRoomTypeDesc(roomTypeDesc, foodServiceDesc));   
        
        //房间数量选择下拉框
        mRoomNumButton = (SpinnerButton) findViewById(R.id.room_num_spinner);
        // The spinner lists "1".."N" from getStringArray. A pick comes back through
        // onSpinnerClickListener with the zero-based position.
        mRoomNumButton.setText(updateRoomNumberText());
        mRoomNumButton.initSpinner(R.id.room_num_spinner, "holo_light");
        mRoomNumButton.setData(Arrays.asList(getStringArray()));
        mRoomNumButton.setOnSpinnerItemClickListener(this);
        
        mRoomNumText = (TextView)findViewById(R.id.room_num_text);
        mRoomNumText.setText(updateRoomNumberText()); 
        
        //到店时间选择下拉框
        mArriveTimeButton = (SpinnerButton) findViewById(R.id.arrive_time_spinner);
        // The first entry matches the index-0 arrival bounds that initData already set.
        mArriveTimeButton.setText(Constants.ARRIVE_TIME_LIST[0]);
        mArriveTimeButton.initSpinner(R.id.arrive_time_spinner, "holo_light");
        mArriveTimeButton.setData(Arrays.asList(Constants.ARRIVE_TIME_LIST));
        mArriveTimeButton.setOnSpinnerItemClickListener(this);
        
        TextView paymentText = (TextView) findViewById(R.id.payment_text);
        if (mHotelRoom.getPayment() != null) {
            paymentText.setText(StringUtils.getTrimedText(mHotelRoom.getPayment().getName()));
        }
                
        TextView totalPriceText = (TextView) findViewById(R.id.total_price_text);
        // The price string is parsed as a double, multiplied, then truncated. For example, "299.5"
        // with 2 rooms and 3 nights gives 1797.0, so mTotalPrice is 1797. A non-numeric price
        // throws NumberFormatException here.
        mTotalPrice = (int) (Double.parseDouble(StringUtils.getTrimedText(mHotelRoom.getPrice())) * mRoomNum * mDayNum);
        totalPriceText.setText(displayFormat.formatPriceDesc(Integer.toString(mTotalPrice)));
        
        TextView refundText = (TextView) findViewById(R.id.refund_text);
        // This first refund figure comes from the room's per-night refund; getRefundDetailDone may
        // replace it with the server value later.
        refundText.setText(displayFormat.formatPriceDesc(Integer.toString(calculateTotalRefund())));
        
        TextView refundTitleView = (TextView)findViewById(R.id.refund_title);
        refundTitleView.setOnClickListener(this);
        
        mFirstGuestNameLayout = findViewById(R.id.first_guest_name_layout);
        mSecGuestNameLayout = findViewById(R.id.sec_guest_name_layout);
        
        mGuest1Text = (TextView)findViewById(R.id.guest_name1_text);
        mGuest2Text = (TextView)findViewById(R.id.guest_name2_text);
        mGuest3Text = (TextView)findViewById(R.id.guest_name3_text);
        mGuest4Text = (TextView)findViewById(R.id.guest_name4_text);
        mOrdererText = (EditText)findViewById(R.id.real_name_text);
        mPhoneText = (EditText)findViewById(R.id.phone_num_text);
        mEmailText = (EditText)findViewById(R.id.email_text);
        mExtraText = (EditText)findViewById(R.id.other_text);
        mOrderInfoText = (TextView)findViewById(R.id.order_info_desc);
        
        LogUtils.d(TAG, "initView() -- mHotelRoom.getGuarantee() is " + mHotelRoom.getGuarantee());
        // The guarantee notice is shown only when the room carries non-empty text.
        if (!StringUtils.isTextEmpty(mHotelRoom.getGuarantee())) {
            mOrderInfoText.setText(StringUtils.getTrimedText(mHotelRoom.getGuarantee()));
        }
        
        // With the starting count of one room, this hides both guest-name rows.
        updateOtherGuestInfoLayout();  
        
        mSubmitButton = (Button)findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);
        
        // Whether the button stays visible is settled by updateLoginState in onResume.
        mLoginButton = (Button)findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        
        initGenderView();
        
        View view = findViewById(R.id.refund_title);
        view.setOnClickListener(this);
        
        // Only the QINGMANGGUO source gets the alternative email hint.
        if (mSourceType == HotelSourceType.QINGMANGGUO) { // 青芒果的需求
            mEmailText.setHint(R.string.mx_customer_email_modify_hint);
        }
    }
    
    /**
     * Builds the count label. With no sale unit it uses the formatted room-number resource. "bed"
     * gives, for example, "2" plus the person unit and "room" gives "2" plus the room unit; any
     * other unit such as "set" gives "2set".
     */
    private String updateRoomNumberText() {
        String roomNoFormatStr;
        if (StringUtils.isTextEmpty(mSaleUnit)) {
            roomNoFormatStr = mDisplayFormat.formatRoomNumber(Integer.toString(mRoomNum));
        }
        else {
            StringBuilder roomNumBuilder = new StringBuilder().append(mRoomNum);
            if ("bed".equals(mSaleUnit)) {
                roomNumBuilder.append(getString(R.string.mx_person_unit));    
            }
            else if ("room".equals(mSaleUnit)) {
                roomNumBuilder.append(getString(R.string.mx_room_unit));
            }
            else {
                roomNumBuilder.append(mSaleUnit);
            }
            roomNoFormatStr = roomNumBuilder.toString();
        }        
        return roomNoFormatStr;
    }
    
    /**
     * Per-night refund times rooms times nights, truncated to int. For example, "15.5" with 2
     * rooms and 3 nights gives 93. A null or unparsable refund gives 0.
     */
    private int calculateTotalRefund() {
        int refund = 0;
        if (mHotelRoom.getRefund() != null) {
            try {
                refund = (int) (Double.parseDouble(mHotelRoom.getRefund()) * mRoomNum * mDayNum);
            } catch (Exception e) {
            }
        }
        return refund;
    }
    
    /**
     * True only when the sell unit is exactly "bed"; a null room item, room or unit gives false.
     */
    private boolean isHotelSoldByBedUnit(HotelRoomItem roomItem) {
        boolean isBedUnit = false;
        if (roomItem != null) {
            HotelRoomItem.Room room = roomItem.getRoom();
            if (room != null && room.getSellUnit() != null) {
                if ("bed".equals(room.getSellUnit())) {
                    isBedUnit = true;                  
                }
            }                
        }
        return isBedUnit;
    }
   
    /**
     * Shows one name field per extra room, up to four. For example, 3 rooms show guest fields 1
     * and 2 and hide the second row, and 5 or more show all four. For excluded sources, or for a
     * single room, both rows are hidden.
     */
    private void updateOtherGuestInfoLayout() {
        LogUtils.d(TAG, "updateOtherGuestInfoLayout() -- mRoomNum is " + mRoomNum);
        if (validSourceID() && mRoomNum > 1)
        {
            
            switch (guestNameRoomNum())
            {
                case 2:
                    mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                    mGuest1Text.setVisibility(View.VISIBLE);
                    mGuest2Text.setVisibility(View.GONE);
                    mSecGuestNameLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                    mGuest1Text.setVisibility(View.VISIBLE);
                    mGuest2Text.setVisibility(View.VISIBLE);
                    mSecGuestNameLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                    mGuest1Text.setVisibility(View.VISIBLE);
                    mGuest2Text.setVisibility(View.VISIBLE);
                    mSecGuestNameLayout.setVisibility(View.VISIBLE);
                    mGuest3Text.setVisibility(View.VISIBLE);
                    mGuest4Text.setVisibility(View.GONE);
                    break;
                case 5:
                    mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                    mGuest1Text.setVisibility(View.VISIBLE);
                    mGuest2Text.setVisibility(View.VISIBLE);
                    mSecGuestNameLayout.setVisibility(View.VISIBLE);
                    mGuest3Text.setVisibility(View.VISIBLE);
                    mGuest4Text.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                
            }
        }
        else
        {
            mFirstGuestNameLayout.setVisibility(View.GONE);
            mSecGuestNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The steps run in order: room, sell unit, source type, dates, night count, refund table.
     * initRefundData multiplies by mDayNum, so the night count must be set first. Row 0 then gives
     * the refund for the starting count of one room.
     */
    private void initData() {
        mHotelRoom = getSelectedHotelRoom();
        HotelRoomItem.Room room = mHotelRoom.getRoom();
        if (room != null) {
            mSaleUnit = room.getSellUnit();
        }
        mSourceType = HotelSourceType.getBySouceId(mHotelRoom.getProviderID()); 
        
        mCheckInDate = mApplication.getCheckIn();
        mCheckOutDate = mApplication.getCheckOut();

        if (mCheckInDate != null && mCheckOutDate != null) {
            // calculateDayDifference gives whole nights between the two dates.
            mDayNum = calculateDayDifference(mCheckInDate.getTime(),
                    mCheckOutDate.getTime());
        }
        
        initRefundData();
        mRefundDetail = mHotelRefundDetailAdapter.get(0);
        mRefundValue = mRefundDetail.getTotal();
        
        mArriveEarliestTime = Constants.ARRIVE_EARLIEST_TIME_LIST[0];
        mArriveLatestTime = Constants.ARRIVE_LATEST_TIME_LIST[0];
    }

    /**
     * Whole days between two dates by integer division of milliseconds. For example, midnight on
     * day 1 to midnight on day 3 is 172800000 ms, which gives 2; a partial day is truncated, and
     * an earlier lateDay gives zero or a negative count.
     */
    private int calculateDayDifference(Date earlyDay, Date lateDay) {
        return (int) ((lateDay.getTime() - earlyDay
                .getTime()) / 1000 / 60 / 60 / 24);
    }
    
    private HotelRoomItem getSelectedHotelRoom() {
        return ((MatrixApplication)getApplication()).getSelectedHotelRoom();
    }

    /**
     * Builds rows for 1 to 5 rooms from the per-night refund. A null refund is treated as "0". The
     * int cast applies to the parsed refund alone, before the multiplication; for example, "15.5"
     * with 3 nights gives row 2 as 15*3*2 = 90.
     */
    private void initRefundData() {
        String refundStr;
        if (mHotelRoom.getRefund() == null) {
            refundStr = "0";
        } else {
            refundStr = mHotelRoom.getRefund();
        }
        
        mHotelRefundDetailAdapter = new HotelRefundDetailAdapter();

        HotelRewardDetail roomDetail1 = new HotelRewardDetail();
        roomDetail1.setNumRoom("1");
        roomDetail1.setTotal("" + (int) Double.parseDouble(refundStr) * mDayNum * 1);
        mHotelRefundDetailAdapter.add(roomDetail1);

        HotelRewardDetail roomDetail2 = new HotelRewardDetail();
        roomDetail2.setNumRoom("2");
        roomDetail2.setTotal("" + (int) Double.parseDouble(refundStr) * mDayNum * 2);
        mHotelRefundDetailAdapter.add(roomDetail2);

        HotelRewardDetail roomDetail3 = new HotelRewardDetail();
        roomDetail3.setNumRoom("3");
        roomDetail3.setTotal("" + (int) Double.parseDouble(refundStr) * mDayNum * 3);
        mHotelRefundDetailAdapter.add(roomDetail3);

        HotelRewardDetail roomDetail4 = new HotelRewardDetail();
        roomDetail4.setNumRoom("4");
        roomDetail4.setTotal("" + (int) Double.parseDouble(refundStr) * mDayNum * 4);
        mHotelRefundDetailAdapter.add(roomDetail4);

        HotelRewardDetail roomDetail5 = new HotelRewardDetail();
        roomDetail5.setNumRoom("5");
        roomDetail5.setTotal("" + (int) Double.parseDouble(refundStr)  * mDayNum * 5);
        mHotelRefundDetailAdapter.add(roomDetail5);
    }
    
    /**
     * Sends the user id, hotel id, provider, rate id, room id, price and both dates formatted with
     * a zero-day offset. mHotelItem, the rate and the room must be non-null here. The returned
     * task id routes the response through onDataParse and onHttpDownLoadDone.
     */
    private void getRefundDetail() {
        if (mHotelRefundDetailService == null) {
            mHotelRefundDetailService = (BasicSimpleService) ServiceFactory
            .instance().createService(8);
        }
        mRewardDetailTaskID = mHotelRefundDetailService.getDataFromService(new MTHotelRefundDetailParams(mApplication.getUid(), mHotelItem.getId(),
                          mHotelRoom.getProviderID(), mHotelRoom.getRate().getId(), mHotelRoom.getRoom().getId(), mHotelRoom.getPrice(),
                          StringUtils.getOtherDayByString(mApplication.getCheckIn().getTime(),0), StringUtils.getOtherDayByString(mApplication.getCheckOut().getTime(), 0)), this, this);
    }
    
    /**
     * Makes the server table the active one, then shows the row for the current count if there is
     * one. For example, with 3 rooms and a server table of 2 rows, index 2 is out of range, so
     * mRefundValue and the label keep their previous value.
     */
    private void getRefundDetailDone() {
        mHotelRefundDetailAdapter = mServerHotelRefundDetailAdapter;
             
        DisplayFormat displayFormat = mDisplayFormat;
        
        TextView refundText = (TextView) findViewById(R.id.refund_text);
        int index = mRoomNum - 1;
        if (index < mHotelRefundDetailAdapter.size()) {
            mRefundDetail = mHotelRefundDetailAdapter.get(index);
            mRefundValue = mRefundDetail.getTotal();
        }
        refundText.setText(displayFormat.formatPriceDesc(mRefundValue));
    } 
    
    /**
     * Returns "1".."size" for the count pickers. Rooms sold by bed use the available count capped
     * at 50, and a missing count gives an empty list. Other rooms use the available count capped
     * at 5, and a missing count gives 5. For example, an available count of "3" gives
     * {"1","2","3"}, while "80" by bed gives 50 entries.
     */
    private String[] getStringArray() {
        int size = 0;
        if ("bed".equals(mHotelRoom.getRoom().getSellUnit())) {
            if (mHotelRoom != null && mHotelRoom.getRoom() != null && mHotelRoom.getRoom().getAvaiCount() != null) {
                size = Integer.parseInt(mHotelRoom.getRoom().getAvaiCount());
                
                if (size > mMaxBedNum) {
                    size = mMaxBedNum;
                }
            }
            
            
        } else {
            if (mHotelRoom != null && mHotelRoom.getRoom() != null && mHotelRoom.getRoom().getAvaiCount() != null) {
                size = Integer.parseInt(mHotelRoom.getRoom().getAvaiCount());
                if (size > mMaxRoomNum) {
                    size = mMaxRoomNum;
                }
            }
            else {
                size = mMaxRoomNum;
            }
        }

        String[] nums = new String[size];
        for (int i = 0; i < size; ++i) {
            nums[i] = "" + (i + 1);
        }

        return nums;
    }
    
    /**
     * Takes the zero-based index from the spinner, the dialog or the restore step. It updates the
     * count labels, total price, refund and guest-name slots, then refreshes the name fields. This
     * keeps every count-dependent value in step.
     */
    private void updateRoomNum(int index) {
        mRoomNum = index + 1;
        mRoomNumButton.setText(updateRoomNumberText());
        mRoomNumText.setText(updateRoomNumberText());
        
        String refund;
        if (mHotelRoom.getRefund() == null) {
            refund = "0";
        }
        else {
            refund = mHotelRoom.getRefund();
        }
        
        TextView totalPriceText = (TextView) findViewById(R.id.total_price_text);
        // mTotalPrice is the value sent with the order; the label set here is replaced below by
        // the formatted price when the trimmed price is non-null.
        mTotalPrice = (int) (Double.parseDouble(mHotelRoom.getPrice().trim()) * mRoomNum * mDayNum);
        totalPriceText.setText("" + mTotalPrice);
        
        String price = StringUtils.getTrimedText(mHotelRoom.getPrice());
        if (price != null) {
            int priceNum = (int) (Double.parseDouble(price) * mRoomNum * mDayNum);
            totalPriceText.setText(mDisplayFormat.formatPriceDesc(Integer.toString(priceNum)));
        }
        
        TextView refundText = (TextView) findViewById(R.id.refund_text);
        // Uses the refund table row when it exists. Otherwise it computes the truncated per-night
        // refund times nights times count; for example, "20" with 2 nights and 6 beds gives 240.
        if (index < mHotelRefundDetailAdapter.size()) {
            mRefundDetail = mHotelRefundDetailAdapter.get(index);
            mRefundValue = mRefundDetail.getTotal();
        } else {
            mRefundValue = "" + (int) Double.parseDouble(refund) * mDayNum * mRoomNum;
        }
        
        refundText.setText(mDisplayFormat.formatPriceDesc(mRefundValue));
        // Allocates guestNameRoomNum() - 1 slots, so 7 beds give min(7, 5) - 1 = 4. A new array
        // replaces any earlier one, and validOtherGuestInfo refills it from the fields at submit
        // time.
        if (validSourceID() && mRoomNum > 1)
        {
            mGuestNames = new String[guestNameRoomNum() - 1];
        }
        
        updateOtherGuestInfoLayout();
    }
    
    /**
     * The label, earliest-time and latest-time arrays are indexed together, so index must be valid
     * in all three.
     */
    private void updateArriveTime(int index) {
        mArriveTimeButton.setText(Constants.ARRIVE_TIME_LIST[index]);
        mArriveEarliestTime = Constants.ARRIVE_EARLIEST_TIME_LIST[index];
        mArriveLatestTime = Constants.ARRIVE_LATEST_TIME_LIST[index];       
    }
    
    /**
     * Lists the same options as the spinner, titled for persons or rooms by sell unit; the
     * zero-based pick goes to updateRoomNum just as a spinner pick does.
     */
    private void showRoomNumDialog() {
        String title;
        if (isHotelSoldByBedUnit(mHotelRoom)) {
            title = getString(R.string.hotel_person_num_dialog_title);
        }
        else {
            title = getString(R.string.hotel_room_num_dialog_title);
        }
        
        new AlertDialog.Builder(HotelOrderSubmitActivity.this)
        .setTitle(title)
        .setItems(getStringArray(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d(TAG, "onClick() -- which is " + which);
                updateRoomNum(which);
            }
        })
        .show();
    }
    
    /**
     * Updates the arrival label and bounds; only the spinner path also records mArriveTimeType for
     * saved state.
     */
    private void showArriveTimeDialog() {
        new AlertDialog.Builder(HotelOrderSubmitActivity.this)
        .setTitle(R.string.hotel_arrive_time_dialog_title)
        .setItems(Constants.ARRIVE_TIME_LIST, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                updateArriveTime(which);
            }
        })
        .show();
    }
    
    /**
     * Shows the gender group only for the QINGMANGGUO source and starts mGenderValue at "M" so it
     * is set before any change; any checked id other than the male button maps to "F".
     */
    private void initGenderView() {
        RadioGroup genderCheckGroup = (RadioGroup)findViewById(R.id.gender_group);
        if(mSourceType == HotelSourceType.QINGMANGGUO){
            genderCheckGroup.setVisibility(View.VISIBLE);
            
            mGenderValue = "M";
            
            genderCheckGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    LogUtils.d(TAG, "onCheckedChanged() -- start");
                    if(checkedId == R.id.male_button){
                        mGenderValue = "M";
                    }else{
                        mGenderValue = "F";
                    }
                    
                }
            });
        }else{
            genderCheckGroup.setVisibility(View.GONE);
        }
    }
    
    /**
     * Keys match the restore block in onCreate. The room count is saved one-based and the restore
     * subtracts one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("extra_room_num", mRoomNum);
        LogUtils.d(TAG, "onSaveInstanceState() -- start");
        LogUtils.d(TAG, "onSaveInstanceState() -- mArriveTimeType is " + mArriveTimeType);
        outState.putInt("extra_arrive_time", mArriveTimeType);
        outState.putString("extra_customer_name", mOrdererText.getText().toString());
        outState.putString("extra_customer_phone", mPhoneText.getText().toString());
        outState.putString("extra_customer_email", mEmailText.getText().toString());
        outState.putString("extra_extra_info", mExtraText.getText().toString());
        outState.putString("extra_guest_1_name", mGuest1Text.getText().toString());
        outState.putString("extra_guest_2_name", mGuest2Text.getText().toString());
        outState.putString("extra_guest_3_name", mGuest3Text.getText().toString());
        outState.putString("extra_guest_4_name", mGuest4Text.getText().toString());
        outState.putString("extra_customer_gender", mGenderValue);
        outState.putString("extra_sale_unit", mSaleUnit);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * True for every source except HUBS, YAOCHUFA and QINGMANGGUO; only those accepted sources
     * collect and send extra guest names.
     */
    private boolean validSourceID()
    {
    	return (HotelSourceType.HUBS != mSourceType && HotelSourceType.YAOCHUFA != mSourceType
                && HotelSourceType.QINGMANGGUO != mSourceType);
    }

    /**
     * Rooms that need prepayment send parameters without a payment id or channel; other rooms send
     * them with both. Either way the returned id is stored so the response can be recognised.
     */
    private void submitOrder() {
        showLoadingDialog(getString(R.string.submit_order_tips));

        if (mHotelOrderSubmitService == null) {
            mHotelOrderSubmitService = (BasicSimpleService) ServiceFactory
                    .instance().createService(8);
        }
        
        if (isNeedToPrepay()) {
            mOrderSubmitTaskID = mHotelOrderSubmitService.getDataFromService(getCreatePaymentOrderParams(), this, this);
        }
        else {
            mOrderSubmitTaskID = mHotelOrderSubmitService
                    .getDataFromService(getOrderCreateParams(), this, this);
        }
    }
    
    /**
     * Closes the loading dialog and shows the server's message. The call button dials the number
     * parsed from the order response, or a fixed fallback when there is none. A missing dialer or
     * a denied call permission is caught, so nothing more happens.
     */
    private void submitOrderFailed(String msg) {
        endLoadingDialog();      
        new AlertDialog.Builder(HotelOrderSubmitActivity.this)
        .setTitle(R.string.notice_error_title2)
        .setMessage(msg)
        .setPositiveButton(R.string.mx_dial_phone_message,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        String tel = null;
                        if (mHotelOrderAdapter != null) {
                            tel = mHotelOrderAdapter.getTel();
                        }
                        Intent callIntent = new Intent(
                                Intent.ACTION_CALL, Uri
                                        .parse("tel://"
                                                + (tel == null ? "400-000-0000"
                                                        : tel)));
                        try {
                            startActivity(callIntent);
                        } catch (ActivityNotFoundException | SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
        .create().show();
    }
    
    /**
     * Shown when the response could not be parsed or downloaded; it also records an error event
     * with the generic network message.
     */
    private void submitOrderFailed() {
        endLoadingDialog();     
        UmengUtil.onEvent(this, "hotel_order_error", getString(R.string.common_network_error));
        new AlertDialog.Builder(HotelOrderSubmitActivity.this)
        .setTitle(R.string.notice_error_title2)
        .setMessage(R.string.common_network_error)
        .setPositiveButton(R.string.mx_dial_phone_message,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        String tel = null;
                        if (mHotelOrderAdapter != null) {
                            tel = mHotelOrderAdapter.getTel();
                        }
                        Intent callIntent = new Intent(
                                Intent.ACTION_CALL, Uri
                                        .parse("tel://"
                                                + (tel == null ? "400-000-0000"
                                                        : tel)));
                        try {
                            startActivity(callIntent);
                        } catch (ActivityNotFoundException | SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
        .create().show();
    }
    
    /**
     * Reached from onClick when the payment id is "1" and from onHttpDownLoadDone when the server
     * code is "1001". Codes "0" and "1" open the guarantee screen with full order parameters plus
     * payment_channel, but only for channel "0". Code "2" goes to payment().
     */
    private void guarantee(String channelStr, String paymentCode) {
        endLoadingDialog();
        if(paymentCode.equals("1") || paymentCode.equals("0")) {
            if(channelStr.equals("0")) {
                MTHttpParams params = getOrderCreateParams();
                params.setParam("payment_channel", channelStr);
                Intent intent = new Intent(this,HotelGuaranteeActivity.class);
                intent.putExtra("extra_param", params);
                intent.putExtra("extra_source_id", mHotelRoom.getProviderID());
                startActivity(intent);
            }
        } else if(paymentCode.equals("2")) {
            payment();
        }
    }
    
    /**
     * Clears the loading dialog before the next screen or dialog appears.
     */
    private void submitOrderDone() {   
        endLoadingDialog();           
        submitSuccess();
    }
    
    /**
     * Prepaid rooms continue to payment only when the response carries a parsable prepay price;
     * otherwise a notice dialog is shown. Other rooms go to the success screen with the parsed
     * order.
     */
    private void submitSuccess() { 
        if (isNeedToPrepay()) {
            if(!isPrepayPriceValid()) {
                CommonTools.showNoticeDialog(this,getString(R.string.notice_error_title2), getString(R.string.mx_prepay_price_invalid_message));
            } else {
                payment();
            }           
          
        } else {
            UmengUtil.onEvent(this, "hotel_order_success");
            Intent intent = new Intent(this,HotelOrderSuccessActivity.class);
            if(PHONE_GUARANTEE_CODE.equals(mHotelOrderAdapter.getOrder().getPaymentChanelCode()))
                intent.putExtra("extra_need_guarantee", true);
            intent.putExtra("extra_order_item", mHotelOrderAdapter.getOrder());
            startActivity(intent);
        }
    }
    
    /**
     * True only when the room's payment id is "2"; a room with no payment gives false.
     */
    private boolean isNeedToPrepay() {
        boolean isNeed = false;
        HotelRoomItem.Payment payment = mHotelRoom.getPayment();
        if (payment == null) {
            
        }
        else if ("2".equals(payment.getId())) {
            isNeed = true;
        }
        return isNeed;
    }
    
    /**
     * True only when the parsed order, its payment arguments and a prepay price string that parses
     * as a double all exist. Any parsable number passes, including "0".
     */
    private boolean isPrepayPriceValid() {
        LogUtils.d(TAG, "isPrepayPriceValid() -- start");
        boolean isValid = false;
        HotelOrderItem orderItem = mHotelOrderAdapter.getOrder();
        if (orderItem == null) {
            LogUtils.d(TAG, "isPrepayPriceValid() -- orderItem is null");
        }
        else {
            Arguments arguments = orderItem.getArguments();
            if (arguments == null) {
                LogUtils.d(TAG, "isPrepayPriceValid() -- arguments is null");
            }
            else {
                String prepayPriceStr = arguments.getmPrepayPrice();
                LogUtils.d(TAG, "isPrepayPriceValid() -- prepayPriceStr");
                try {
                    double prepayPrice = Double.parseDouble(prepayPriceStr);
                    isValid = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isValid = false;
                }
            }
        }    
        return isValid;
    }

    /**
     * Chooses the parser by task id and fills a new adapter. It returns "Success" only when
     * parsing finishes without an IO or SAX error; it returns null on such an error or for an
     * unknown id.
     */
    @Override
    public String onDataParse(int id, InputStream is) {
        String result = null;
        
        if (id == mOrderSubmitTaskID) {
            try {
                // A new adapter for each response keeps values from an earlier submit out of this
                // result.
                mHotelOrderAdapter = new HotelOrderCreateAdapter();       
                Xml.parse(is, Xml.Encoding.UTF_8, new HotelOrderCreateParser(
                            mHotelOrderAdapter));                
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } else if (id == mRewardDetailTaskID) {
            try {
                mServerHotelRefundDetailAdapter = new HotelRefundDetailAdapter();
                Xml.parse(is, Xml.Encoding.UTF_8, new HotelRefundDetailParser(mServerHotelRefundDetailAdapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * For the order task: code "0" leads to the success path and "1001" to guarantee with the
     * server's channel and code. Any other code shows the server's error text together with the
     * hotel name, and an unparsed response shows the network error dialog. For the refund task,
     * anything other than a parsed response with code "0" keeps the local table.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        if (taskId == mOrderSubmitTaskID) {
            if ("Success".equals(result)) {
                LogUtils.d(TAG, "onHttpDownLoadDone() -- mHotelOrderAdapter.getCode() is " + mHotelOrderAdapter.getCode());
                if ("0".equals(mHotelOrderAdapter.getCode()))
                {
                    submitOrderDone();
                } else if ("1001".equals(mHotelOrderAdapter.getCode())) {
                    guarantee(mHotelOrderAdapter.getPaymentChannel(),
                            mHotelOrderAdapter.getPaymentCode());
                } else {
                    UmengUtil.onEvent(this, "hotel_order_error", mHotelOrderAdapter.getErrorDescription());
                    submitOrderFailed(getString(R.string.order_submit_error, mHotelOrderAdapter.getErrorDescription(), mHotelItem.getName()));
                }

            } else {
                submitOrderFailed();
            }
        } else if (taskId == mRewardDetailTaskID) {
            if ("Success".equals(result)) {
                if ("0".equals(mServerHotelRefundDetailAdapter.getCode())) {
                    getRefundDetailDone();
                }
            }
        }
    }

    /**
     * Dispatches by view id; the submit branch holds the full submit flow.
     */
    @Override
    public void onClick(View v) {
      LogUtils.d(TAG, "onClick() -- start");
      switch(v.getId()) 
      {
          case R.id.refund_title:
              RefundDescriptionActivity.launch(HotelOrderSubmitActivity.this);
              break;
          case R.id.submit_button:
              UmengUtil.onEvent(this, "Order", "Submit");
              // The checks run in order and stop at the first one that fails, which has already
              // shown its own toast.
              if (checkRequiredField() 
              && checkGender()
              && checkPhoneNumberFormat() 
              && checkEmailFormat()){
                // Name, phone and email are trimmed; the remark is sent as typed.
                mGuestNameValue = StringUtils.getTrimedText(mOrdererText.getText().toString());
                mGuestPhoneValue = StringUtils.getTrimedText(mPhoneText.getText().toString());
                mGuestEmailValue = StringUtils.getTrimedText(mEmailText.getText().toString());   
                mRemark = mExtraText.getText().toString();
                
                // Excludes the same three sources as validSourceID. The break leaves the switch,
                // so nothing is submitted while any extra guest name is empty.
                if (HotelSourceType.HUBS != mSourceType 
                && mSourceType != HotelSourceType.YAOCHUFA
                && mSourceType != HotelSourceType.QINGMANGGUO
                && !validOtherGuestInfo()) {
                    Toast.makeText(HotelOrderSubmitActivity.this, R.string.other_guest_info_invalid, Toast.LENGTH_LONG).show();
                    break;
                }

                String paymentId = null;
                HotelRoomItem.Payment payment = mHotelRoom.getPayment();
                LogUtils.d(TAG, "onClick() -- payment is " + payment);
                if (payment != null) {
                    paymentId = payment.getId();
                }
                LogUtils.d(TAG, "onClick() -- paymentId is " + paymentId);
                // Payment ids "0" and "2" send the order, and "1" goes straight to guarantee. Any
                // other id, or a room with no payment, does nothing.
                if ("0".equals(paymentId) || "2".equals(paymentId)) {
                    submitOrder();
                }
                else if ("1".equals(paymentId)){
                    // Uses the id of the first payment channel, so the channel list must have at
                    // least one entry.
                    guarantee(mHotelRoom.getPayment().getChannels().get(0).getId(), paymentId);
                }
              }
              break;
          case R.id.room_num_text:
              showRoomNumDialog();
              break;
          case R.id.login_button:
              UmengUtil.onEvent(this, "Order", "Login");
              Intent intent = new Intent(this, UserLoginActivity.class);
              startActivity(intent);
              break;
          default:
              break;
      }
    }
    
    /**
     * mobilePhoneError returns 0 for a valid number, otherwise a string resource ID for the message.
     */
    private boolean checkPhoneNumberFormat(){
        boolean isValid = true;
        // A non-zero result is used directly as the string resource for the toast.
        final int result = StringUtils.mobilePhoneError(mPhoneText.getText().toString());
        if(result != 0){
            Toast.makeText(HotelOrderSubmitActivity.this, getResources().getString(result), Toast.LENGTH_LONG).show();
            isValid = false;
        }
        return isValid;
    }
    
    /**
     * For provider "7", email is required and must be valid. For other providers an empty email
     * passes and a non-empty one must be valid. For example, provider "7" with an empty field
     * shows the required-email toast and returns false.
     */
    private boolean checkEmailFormat(){
        boolean isValid = true;
        if (StringUtils.isTextEmpty(mEmailText.getText().toString()) && mHotelRoom.getProviderID().equals("7")) {
            UmengUtil.onEvent(this, "hotel_order_error", getString(R.string.hotel_order_email_null));
            Toast.makeText(HotelOrderSubmitActivity.this, R.string.hotel_order_email_null, Toast.LENGTH_LONG).show();
            isValid = false;
        }else if(!StringUtils.isTextEmpty(mEmailText.getText().toString()) || mHotelRoom.getProviderID().equals("7")){
            isValid = StringUtils.isValidEmail(mEmailText.getText().toString()); 
            if(!isValid) {
                UmengUtil.onEvent(this, "hotel_order_error", getString(R.string.hotel_email_invalid_message));
                Toast.makeText(HotelOrderSubmitActivity.this, R.string.hotel_email_invalid_message, Toast.LENGTH_LONG).show();
            }
        }
        return isValid;
    }
    
    private boolean checkGender(){
        boolean isValid = true;
        // Only provider "7" needs a non-empty gender value.
        if(mHotelRoom.getProviderID().equals("7")){
            if(StringUtils.isTextEmpty(mGenderValue))
                isValid = false;
            if(!isValid)
                Toast.makeText(HotelOrderSubmitActivity.this, R.string.hotel_order_gendar_error, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }
    
    /**
     * Checks the name first, then the phone, and reports only the first one missing; the email is
     * left to checkEmailFormat.
     */
    private boolean checkRequiredField() {
        boolean isValid = false;
        if (StringUtils.isTextEmpty(mOrdererText.getText().toString())) {
            UmengUtil.onEvent(this, "hotel_order_error", getString(R.string.hotel_orderer_required_message));
            Toast.makeText(HotelOrderSubmitActivity.this, R.string.hotel_orderer_required_message, Toast.LENGTH_LONG).show();
        } else if (StringUtils.isTextEmpty(mPhoneText.getText().toString())) {
            UmengUtil.onEvent(this, "hotel_order_error", getString(R.string.hotel_phone_required_message));
            Toast.makeText(HotelOrderSubmitActivity.this, R.string.hotel_phone_required_message, Toast.LENGTH_LONG).show();
        } else {
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * For example, "Deluxe" with "Breakfast" gives "Deluxe(Breakfast)", while a blank food service
     * gives "Deluxe". roomType must not be null.
     */
    private String formatRoomTypeDesc(String roomType, String foodService) {
        StringBuilder strBuilder = new StringBuilder(roomType); 
        if (!StringUtils.isTextEmpty(foodService)) {
            strBuilder.append("(").append(foodService).append(")");
        }
        return strBuilder.toString();
    }
    
    /**
     * The room count that guest names are kept for: beds beyond five take the four name fields
     * that five rooms have.
     */
    private int guestNameRoomNum() {
        return Math.min(mRoomNum, mMaxRoomNum);
    }

    /**
     * Copies the names for rooms 2..N (N from guestNameRoomNum) into mGuestNames, then returns
     * false if any of them is empty. mGuestNames must already hold those slots; updateRoomNum
     * allocates it. With one room the loop does not run and the result is true.
     */
    private boolean validOtherGuestInfo()
    {
        boolean result = true;
        
        EditText guestName1Edit, guestName2Edit, guestName3Edit, guestName4Edit;
        
        // Reads the same number of fields that updateOtherGuestInfoLayout shows for this count.
        // For example, 4 rooms read fields 1 to 3 into slots 0 to 2.
        switch (guestNameRoomNum())
        {
            case 2:
                guestName1Edit = (EditText)findViewById(R.id.guest_name1_text);
                mGuestNames[0] = guestName1Edit.getText().toString();
                break;
            case 3:
                guestName1Edit = (EditText)findViewById(R.id.guest_name1_text);
                mGuestNames[0] = guestName1Edit.getText().toString();

                guestName2Edit = (EditText)findViewById(R.id.guest_name2_text);
                mGuestNames[1] = guestName2Edit.getText().toString();
                break;
            case 4:
                guestName1Edit = (EditText)findViewById(R.id.guest_name1_text);
                mGuestNames[0] = guestName1Edit.getText().toString();

                guestName2Edit = (EditText)findViewById(R.id.guest_name2_text);
                mGuestNames[1] = guestName2Edit.getText().toString();

                guestName3Edit = (EditText)findViewById(R.id.guest_name3_text);
                mGuestNames[2] = guestName3Edit.getText().toString();
                break;
            case 5:
                guestName1Edit = (EditText)findViewById(R.id.guest_name1_text);
                mGuestNames[0] = guestName1Edit.getText().toString();

                guestName2Edit = (EditText)findViewById(R.id.guest_name2_text);
                mGuestNames[1] = guestName2Edit.getText().toString();

                guestName3Edit = (EditText)findViewById(R.id.guest_name3_text);
                mGuestNames[2] = guestName3Edit.getText().toString();

                guestName4Edit = (EditText)findViewById(R.id.guest_name4_text);
                mGuestNames[3] = guestName4Edit.getText().toString();
                break;
            default:
                break;
            
        }
        
        // The bound matches the size updateRoomNum gave mGuestNames, so every slot is checked.
        for (int i = 0; i < guestNameRoomNum() - 1; ++i)
        {
            if (StringUtils.isTextEmpty(mGuestNames[i]))
            {
                result = false;
                break;
            }
        }
        
        return result;
       
    }
    
    /**
     * Records the hotel and the room through toString. The customer_name and customer_phone keys
     * are added only when those fields are empty.
     */
    private void logUmengGiveupInfor() {
        HashMap<String, String> labelMap = new HashMap<String, String>();
        if (mHotelItem != null) {
            labelMap.put("hotel", mHotelItem.toString());
        }
        if (mHotelRoom != null) {
            labelMap.put("hotel_room", mHotelRoom.toString());
        }
        if (mOrdererText != null && StringUtils.isTextEmpty(mOrdererText.getText().toString())) {
            labelMap.put("customer_name", StringUtils.getTrimedText(mOrdererText.getText().toString()));
        }
        if (mPhoneText != null && StringUtils.isTextEmpty(mPhoneText.getText().toString())) {
            labelMap.put("customer_phone", StringUtils.getTrimedText(mPhoneText.getText().toString()));
        }
        UmengUtil.onEvent(this, "hotel_order_giveup ", labelMap);
    }
    
    /**
     * Positional arguments must follow the MTHFOrderCreateParams constructor order, and the count
     * is passed in two positions. The room's payment, rate and room must be non-null. For accepted
     * sources with several rooms, guest_name1.. are filled from mGuestNames, which updateRoomNum
     * allocated when mRoomNum last changed.
     */
    private MTHttpParams getOrderCreateParams() {
        LogUtils.d(TAG, "getOrderCreateParams() -- start");
        LogUtils.d(TAG, "getOrderCreateParams()--user id is " + mApplication.getUid());
        MTHFOrderCreateParams params = new MTHFOrderCreateParams(mApplication.getUid(), 
                StringUtils.getTrimedText(mHotelItem.getId()),
                StringUtils.getTrimedText(mHotelRoom.getProviderID()),
                StringUtils.getTrimedText(mHotelRoom.getRate().getId()),
                StringUtils.getTrimedText(mHotelRoom.getRoom().getId()),
                StringUtils.getOtherDayByString(mCheckInDate),
                StringUtils.getOtherDayByString(mCheckOutDate),
                ""+mRoomNum,
                StringUtils.getTrimedText(mHotelRoom.getPrice()),
                ""+mTotalPrice,
                ""+mRoomNum,
                StringUtils.getTrimedText(mHotelRoom.getGuestType()),
                mGenderValue,
                mGuestNameValue,
                mGuestPhoneValue,
                mGuestEmailValue,
                mRemark,
                mArriveEarliestTime,
                mArriveLatestTime,
                mRefundValue,
                StringUtils.getTrimedText(mHotelRoom.getPayment().getId()),
                getChannelParam(),
                null,
                null,
                mHotelRoom.isSale());
        
        if (validSourceID() && mRoomNum > 1)
        {
            for (int i = 0; i < guestNameRoomNum() - 1; ++i)
            {
                params.setParam(mGuestNameParams[i], mGuestNames[i]);
            }     
        }

        return params;
    }
    
    /**
     * Same as getOrderCreateParams except that the payment id and channel positions are null;
     * submitOrder uses it for rooms that need prepayment.
     */
    private MTHttpParams getCreatePaymentOrderParams() {
        MTHFOrderCreateParams params = new MTHFOrderCreateParams(mApplication.getUid(), 
                StringUtils.getTrimedText(mHotelItem.getId()),
                StringUtils.getTrimedText(mHotelRoom.getProviderID()),
                StringUtils.getTrimedText(mHotelRoom.getRate().getId()),
                StringUtils.getTrimedText(mHotelRoom.getRoom().getId()),
                StringUtils.getOtherDayByString(mCheckInDate),
                StringUtils.getOtherDayByString(mCheckOutDate),
                ""+mRoomNum,
                StringUtils.getTrimedText(mHotelRoom.getPrice()),
                ""+mTotalPrice,
                ""+mRoomNum,
                StringUtils.getTrimedText(mHotelRoom.getGuestType()),
                mGenderValue,
                mGuestNameValue,
                mGuestPhoneValue,
                mGuestEmailValue,
                mRemark,
                mArriveEarliestTime,
                mArriveLatestTime,
                mRefundValue,
                null,
                null,
                null,
                null,
                mHotelRoom.isSale());        
        
        if (validSourceID() && mRoomNum > 1)
        {
            for (int i = 0; i < guestNameRoomNum() - 1; ++i)
            {
                params.setParam(mGuestNameParams[i], mGuestNames[i]);
            }     
        }
        
        return params;
        
    }
    
    /**
     * Returns the first channel's id, or null when the payment, the channel list, its first entry
     * or the list itself is missing or empty.
     */
    private String getChannelParam() {
        return (mHotelRoom.getPayment() != null
                && mHotelRoom.getPayment().getChannels() != null
                && mHotelRoom.getPayment().getChannels().size() > 0
                && mHotelRoom.getPayment().getChannels().get(0) != null ? mHotelRoom.getPayment().getChannels().get(0).getId() : null);
    }
    
    /**
     * Collects every channel id and opens the payment screen with them. It passes the full create
     * parameters, including the payment id and first channel, together with the parsed order. The
     * payment and its channel list must be non-null.
     */
    private void payment() {     
        ArrayList<String> channels = new ArrayList<String>();
        LogUtils.d(TAG, "payment() -- mHotelRoom.getPayment.getChannels().size() is " + mHotelRoom.getPayment().getChannels().size());

        for (HotelRoomItem.PaymentChannel channel : mHotelRoom.getPayment().getChannels()) {
            channels.add(channel.getId());
        }

        Intent intent = new Intent(this,HotelPaymentActivity.class);
        intent.putExtra("extra_param", getOrderCreateParams());
        intent.putExtra("extra_channels", channels);
        intent.putExtra("extra_order_item", mHotelOrderAdapter.getOrder());
        startActivity(intent);
    }
    /**
     * Formats the labels with the activity's resources, so it works only as an inner class of this
     * activity.
     */
    private class DisplayFormat {
        private String formatRoomNumber(String roomNo) {
            return getResources().getString(R.string.hotel_room_no_desc, roomNo);
        }
        private String formatDayNumber(String dayNo) {
            return getResources().getString(R.string.hotel_day_no_desc, dayNo);
        }
        /**
         * Empty input gives the "no price" text. Otherwise the string is parsed and truncated,
         * with 0 if parsing fails; for example, "1797.8" gives 1797 in the price resource. The
         * first character of the result then gets a 14dip size span.
         */
        private CharSequence formatPriceDesc(String avgCost) {
            String priceDesc;
            if (StringUtils.isTextEmpty(avgCost)) {
                priceDesc = getString(R.string.hotel_room_list_price_null_desc);
            } else {
                int cost = 0;
                try {
                    cost = Double.valueOf(avgCost).intValue();
                } catch (Exception e) {
                }
                priceDesc = getResources().getString(R.string.hotel_room_list_price_desc, cost);
            }
            // the first character gets a fixed text size
            final int priceStart = 0;
            final int priceSize = 14;
            final int priceStyle = SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE;
            int descLength = priceDesc.length();
            SpannableString spanStr = new SpannableString(priceDesc);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(priceSize, true);
            spanStr.setSpan(span, priceStart, priceStart + 1, priceStyle);
            return spanStr;
        }
        /**
         * Formats each present date as yyyy/MM/dd in the China locale. The "-" separator appears
         * only when both dates exist, so one date alone is shown bare and no dates give "".
         */
        private String formatLiveDaysDesc(Calendar checkInDate, Calendar checkOutDate) {
            String checkInDesc = null;
            if (checkInDate != null) {
                checkInDesc = StringUtils.convertDateToString(checkInDate, DATE_DISPLAY_FORMAT, Locale.CHINA);
            }
            String checkOutDesc = null;
            if (checkOutDate != null) {
                checkOutDesc = StringUtils.convertDateToString(checkOutDate, DATE_DISPLAY_FORMAT, Locale.CHINA);
            }
            StringBuilder resultDescBuilder = new StringBuilder();
            if (!StringUtils.isTextEmpty(checkInDesc)) {
                resultDescBuilder.append(checkInDesc);
            }
            if (!StringUtils.isTextEmpty(checkOutDesc)) {
                if(!StringUtils.isTextEmpty(resultDescBuilder.toString()))
                    resultDescBuilder.append("-");
                resultDescBuilder.append(checkOutDesc);
            }
            return resultDescBuilder.toString();
        }
        private String formatRoomTypeDesc(String roomType, String foodService) {
            StringBuilder strBuilder = new StringBuilder(roomType); 
            if (!StringUtils.isTextEmpty(foodService)) {
                strBuilder.append("(").append(foodService).append(")");
            }
            return strBuilder.toString();
        }
    }
    /**
     * Date pattern for the stay range shown by formatLiveDaysDesc.
     */
    private static final String DATE_DISPLAY_FORMAT = "yyyy/MM/dd";
    /**
     * The spinner's resource id tells the two spinners apart, and position is zero-based. Only the
     * arrival spinner records mArriveTimeType, which is what gets saved and restored.
     */
    @Override
    public void onSpinnerClickListener(int mResourceId, int position, String data) {
        if(mResourceId == R.id.room_num_spinner) {
            updateRoomNum(position); 
        } else if(mResourceId == R.id.arrive_time_spinner) {
            mArriveTimeType = position;
            updateArriveTime(position);
        }
    }
}
