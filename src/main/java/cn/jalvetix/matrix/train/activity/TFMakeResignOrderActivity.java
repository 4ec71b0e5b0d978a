/*
 * Drives the change-of-ticket booking screen: it shows the newly chosen train next to the
 * passenger of the ticket being changed, offers a seat type and a verification code, and then runs
 * a chain of server steps up to payment or confirmation. Each step is started with runHandAction
 * and its result comes back through onHttpDownLoadDone. That method picks its branch by the key of
 * the action now running and reads the response from the shared MatrixApplication.mDataSource
 * store. It writes the parameters for the following request into the same store, then starts or
 * continues the next step. Fields set in one branch, such as mGcResult, mSelectSeatTypeCode and
 * mNewOrderSequenceNo, are read by later branches, so the steps depend on running in order.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFCheckOrderInfoResult;
import cn.jalvetix.matrix.model.item.train.TFCheckRandCodeResult;
import cn.jalvetix.matrix.model.item.train.TFCompleteOrderListResult;
import cn.jalvetix.matrix.model.item.train.TFGetQueueCountResult;
import cn.jalvetix.matrix.model.item.train.TFInitDcResult;
import cn.jalvetix.matrix.model.item.train.TFPayOrderParOrderResult;
import cn.jalvetix.matrix.model.item.train.TFQueryOrderWaitTimeResult;
import cn.jalvetix.matrix.model.item.train.TFResignConfirmResult;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.model.item.train.TFValidateMessage;
import cn.jalvetix.matrix.train.rules.DataItem;

import com.ant.liao.GifView;
import com.jalvetix.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * One activity holds the whole flow. It also handles clicks for the seat-type field, the
 * verification-code area, the submit button and the seat dialog's buttons.
 */
public class TFMakeResignOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The new train the user picked. initView reads its times and stations, and later steps send
     * its train numbers and station telecodes.
     */
    private TFTicketItem mNewTicket;

    /**
     * The existing ticket being changed. It supplies the passenger name and ID, the ticket type,
     * and the old seat type code that is used to preselect a seat.
     */
    private TFCompleteOrderListResult.Ticket   mSelectResignTicket;

    /**
     * Display text of the chosen seat row, taken from column 1 of mSupportSeatTypes.
     */
    private String mSelectSeatType;

    private View  mVerifyCodeLayout;
    private GifView    mVerifyCodeGifView;
    private ImageView  mVerifyCodeImageView;

    private View       mVerifyCodeLoading;
    private TextView   mVerifyCodeText;
    private EditText   mVerifyCodeInput;

    private Button     mSubmitOrder;

    private TextView   mSeatTypeText;

    /**
     * Starts as true and becomes false once the first code-image result arrives, whether it
     * succeeded or failed. Until then, taps on the code area and refresh requests are ignored.
     */
    private boolean    mIsLoadingRandCode;

    /**
     * Kept from the init step because later steps read its left-ticket string, purpose codes,
     * change-check key and train location.
     */
    private TFInitDcResult mGcResult;

    private List<String> mTicketInfoes = new ArrayList<String>();

    private static final String DATE_YYYY_MM_DD = "yyyy-MM-dd";

    private String mLeftTicketStr;

    /**
     * One row per seat type the server allows. Column 0 is the seat type code and column 1 is the
     * matching price text from the left-ticket details. Column 1 stays null when no detail
     * matches.
     */
    private String[][] mSupportSeatTypes;
    private String mSelectTicketTypeIndex;
    /**
     * Seat type code sent as key_seat_type. It stays null until it is preselected from the old
     * ticket or picked in the dialog, and submit refuses to run while it is null.
     */
    private String mSelectSeatTypeCode;
    private String mSelectCardTypeIndex;
    /**
     * Order id returned by the wait-time poll. The pay step later stores it as key_sequence_no.
     */
    private String mNewOrderSequenceNo;

    /**
     * Created with the activity, so runnables it posts run on the UI thread. The wait-time poll
     * uses it for delayed retries.
     */
    private Handler mHandler = new Handler();

    @Override
    protected String provideActionListKey() {
        return "list_action_goto_resign";
    }

    @Override
    protected String getActionBarTitle() {
        return "改签";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_train_make_resign_order);

        // initData must run before initView, because initView reads mNewTicket and
        // mSelectResignTicket straight away.
        initData();
        initView();

        // The order-submit, init and code-image steps are handled further down in
        // onHttpDownLoadDone.
        runHandAction("action_check_login_user");
    }

    /**
     * Takes the two tickets from the shared caches. Both must be set before this screen opens, or
     * initView fails on them.
     */
    private void initData() {
        getIntent();

        mSelectResignTicket = MatrixCache.getSelectResignTicket();

        mNewTicket = mApp.getSelectedTicket();

        // Taps on the code area do nothing until the first code image result arrives.
        mIsLoadingRandCode = true;
    }

    /**
     * Marks the third step of the progress indicator as active, fills the read-only ticket and
     * passenger fields, and wires the clickable views to this activity.
     */
    private void initView() {
        ((ImageView) findViewById(R.id.third_step_img)).setImageResource(R.drawable.process_indicator_active);

        // setTextAppearance resets the colour from the style, so white is set again straight after
        // it.
        TextView indicatorText = (TextView)findViewById(R.id.third_step_title);
        indicatorText.setTextAppearance(this, R.style.mx_second_level_white_text);
        indicatorText.setTextColor(getResources().getColor(R.color.white));

        indicatorText = (TextView)findViewById(R.id.third_step_content);
        indicatorText.setTextAppearance(this, R.style.mx_second_level_white_text);
        indicatorText.setTextColor(getResources().getColor(R.color.white));

        TextView textView = (TextView)findViewById(R.id.train_number);
        textView.setText(mNewTicket.station_train_code);

        textView = (TextView)findViewById(R.id.start_time_text);
        textView.setText(mNewTicket.train_start_time);

        textView = (TextView)findViewById(R.id.arr_time_text);
        textView.setText(mNewTicket.arrive_time);

        textView = (TextView)findViewById(R.id.from_station_text);
        textView.setText(mNewTicket.from_station_name);

        textView = (TextView)findViewById(R.id.to_station_text);
        textView.setText(mNewTicket.to_station_name);

        textView = (TextView)findViewById(R.id.duration_time_text);
        // The server's duration string is reformatted into hours and minutes for display.
        textView.setText(getCostTimeString(mNewTicket.lishi));

        textView = (TextView)findViewById(R.id.passenger_name_text);
        textView.setText(mSelectResignTicket.getPassengerDTO().getPassenger_name());

        textView = (TextView)findViewById(R.id.certificate_card_type);
        textView.setText(mSelectResignTicket.getPassengerDTO().getPassenger_id_type_name());

        textView = (TextView)findViewById(R.id.certificate_card_number_text);
        textView.setText(mSelectResignTicket.getPassengerDTO().getPassenger_id_no());

        textView = (TextView)findViewById(R.id.ticket_type_text);
        textView.setText(mSelectResignTicket.getTicket_type_name());

        // Seat type starts empty. The init step fills it when the old ticket's seat type is
        // offered again.
        mSeatTypeText = (TextView) findViewById(R.id.seat_type_button);
        mSeatTypeText.setOnClickListener(this);

        mVerifyCodeLayout = findViewById(R.id.verify_code_layout);
        mVerifyCodeLayout.setOnClickListener(this);
        mVerifyCodeGifView = (GifView) findViewById(R.id.verify_code_gif);

        mVerifyCodeLoading = findViewById(R.id.login_verify_code_loading);
        mVerifyCodeText = (TextView) findViewById(R.id.imageView_verify_code_text);
        // The loading indicator stays visible until the first code-image result replaces it.
        mVerifyCodeLoading.setVisibility(View.VISIBLE);

        mVerifyCodeImageView = (ImageView) findViewById(R.id.verify_code_img);

        mSubmitOrder = (Button) findViewById(R.id.submit_ticket_detail);
        mSubmitOrder.setOnClickListener(this);

        mVerifyCodeInput = (EditText) findViewById(R.id.verify_code);
    }

    /**
     * Splits an "HH:MM" string and appends the localized hour and minute characters. For example
     * "02:30" gives 02, hour char, 30, minute char. "00:45" drops the hour part. A string without
     * a colon gives "".
     */
    private String getCostTimeString(String lishi) {
        String s = "";
        String[] time = lishi.split(":");
        if (time != null && time.length > 1) {
            StringBuilder sb = new StringBuilder();
            // A zero hour part is left out, so short journeys show only minutes.
            if (time[0] != null && !time[0].equals("00")) {
                sb.append(time[0]).append(getString(R.string.trainfinder2_char_hour));
            }
            if (time[1] != null) {
                sb.append(time[1]).append(getString(R.string.trainfinder2_char_minute));
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Checks only that a code was typed. Any non-empty text passes, and the server makes the real
     * check.
     */
    private boolean isFieldValid() {
        String verifyCode = mVerifyCodeInput.getText().toString();
        boolean isValid = true;
        if (StringUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Clears the previous check result first, so the check branch can't read a stale answer. Then
     * it stores the typed code under the key the check request reads.
     */
    private void requestCheckVerifyCode() {
        MatrixApplication.mDataSource.removeByKey("res_check_rand_code_result");

        DataItem dataItem = new DataItem();
        dataItem.setStringData(mVerifyCodeInput.getText().toString());
        MatrixApplication.mDataSource.putDataItem("input_login_rand_code", dataItem);

        runHandAction("action_check_verify_code");
    }

    /**
     * Single callback for every step. It picks a branch by the running action's key, reads that
     * step's parsed result from mDataSource, and then either starts the next action, calls
     * runNextActionItem, or shows an error. Failures after the code check usually call
     * requestRefreshVerifyCode so the user gets a new code to retry with. Only some branches look
     * at the result string, while the others rely only on what is stored.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Every branch compares against this key, so a result is matched to whichever action is
        // running when the callback fires.
        String actionKey = getCurrentRunningAction().actionKey;
        // Order-submit step. On success it continues to the init step, and on a server error
        // message it closes the screen.
        if (actionKey != null && actionKey.equals("action_submit_order_request")) {
            if ("Success".equals(result)) {
                Logger.e("onHttpDownloadDone() -- ACTION_SUBMIT_ORDER_REQUEST");
                DataItem dataItem = MatrixApplication.mDataSource.getDataItem("res_submit_order_request_result");
                // A missing result object is treated as success and the flow goes on to the init
                // step.
                if (dataItem == null || dataItem.getObjectData() == null) {
                    runHandAction("action_init_gc");
                } else {
                    TFValidateMessage message = (TFValidateMessage) dataItem.getObjectData();
                    // Success means status is true and the message list is null or empty. Anything
                    // else shows the first message, or the network error text if there are no
                    // messages.
                    if (message.isStatus() && (message.getMessages() == null || message.getMessages().isEmpty())) {
                        runHandAction("action_init_gc");
                    } else {
                        String messageStr = message.getMessages() != null && !message.getMessages().isEmpty()
                                ? message.getMessages().get(0) : getString(R.string.common_network_error);
                        // A message with this fixed phrase is swapped for a shorter fixed text
                        // before it is shown.
                        if (StringUtils.isNotEmpty(messageStr) && messageStr.contains("未处理的订单")) {
                            messageStr = "您还有未处理的订单需要处理";
                        }
                        Toast.makeText(this.getApplicationContext(), messageStr, Toast.LENGTH_SHORT).show();
                        // The screen is closed after the server refuses the order. A plain network
                        // failure, in the outer else, only shows a toast and leaves the screen
                        // open.
                        this.finish();
                    }
                }
            } else {
                Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_init_gc")) {
            // Init step. It builds the seat type table, preselects the old seat type when it is
            // still offered, and then asks for the verification code image.
            if ("Success".equals(result)) {
                Logger.e("onHttpDownloadDone() -- ACTION_INIT_GC");
                DataItem dataItem = MatrixApplication.mDataSource.getDataItem("res_init_gc_submit_ticket_info_for_show");
                // The result is used only when it is stored as an object of the expected class.
                // Otherwise no code image is requested, mIsLoadingRandCode stays true and
                // code-area taps stay inactive.
                if (dataItem != null && dataItem.dataType == 8 && dataItem.getObjectData() instanceof TFInitDcResult) {
                    TFInitDcResult gcResult =  (TFInitDcResult) dataItem.getObjectData();
                    mGcResult = gcResult;
                    TFInitDcResult.SeatTicketDto seatTicketDto = gcResult.getLimitBuySeatTicketDTO();
                    List<TFInitDcResult.Item> seatTypeItems = seatTicketDto.getSeat_type_codes();
                    List<String> leftDetails = gcResult.getLeftDetails();
                    List<String> seatPriceList = new ArrayList<String>();
                    // Left-ticket details containing the fixed no-seat phrase are dropped, so that
                    // option never gets a price text.
                    for (Iterator<String> iterator = leftDetails.iterator(); iterator.hasNext();) {
                        String leftDetail = iterator.next();
                        if (!leftDetail.contains("无座")) {
                            seatPriceList.add(leftDetail);
                        }
                    }
                    Logger.e("onHttpDownloadDone() -- seatPriceList is " + seatPriceList);
                    // Seat code of the old ticket, used below to preselect the same seat type on
                    // the new train.
                    String resignTicketSeatTypeCode = mSelectResignTicket.getSeat_type_code();
                    if (seatTypeItems != null && !seatTypeItems.isEmpty()) {
                        // Each allowed seat type gets a [code, text] row. Text is filled by
                        // matching the type's value against the price entries.
                        mSupportSeatTypes = new String[seatTypeItems.size()][2];
                        for (int i = 0; i < seatTypeItems.size(); i++) {
                            TFInitDcResult.Item seatTypeItem = seatTypeItems.get(i);
                            mSupportSeatTypes[i][0] = seatTypeItem.getId();
                            String seatTypeDesc = seatTypeItem.getValue();
                            for (Iterator<String> iterator = seatPriceList.iterator(); iterator.hasNext();) {
                                String seatPrice = iterator.next();
                                Logger.e("onHttpDownloadDone() -- seatPrice is " + seatPrice);
                                String subSeatPrice = seatPrice;
                                // The part before the first "(" is trimmed and compared with the
                                // seat type value. For example "A (12.5) 30" gives "A".
                                int indexOfParen = seatPrice.indexOf("(");
                                if (indexOfParen != -1) {
                                    subSeatPrice = seatPrice.substring(0, indexOfParen);
                                }
                                subSeatPrice = StringUtils.trimToEmpty(subSeatPrice);
                                // The displayed text is cut just after the first ")", so "A (12.5)
                                // 30" becomes "A (12.5)". Without a ")" the whole entry is kept.
                                indexOfParen = seatPrice.indexOf(")");
                                if (indexOfParen != -1) {
                                    seatPrice = seatPrice.substring(0, indexOfParen + 1);
                                }
                                // When several entries match, the last one wins. When none match,
                                // the row's text stays null.
                                if (subSeatPrice.equals(seatTypeDesc)) {
                                    mSupportSeatTypes[i][1] = seatPrice;
                                }
                            }
                            // Preselects the row whose code equals the old ticket's seat code and
                            // shows its text. With no match, the user must pick a seat before
                            // submitting.
                            if (seatTypeItem.getId().equals(resignTicketSeatTypeCode)) {
                                mSelectSeatTypeCode = seatTypeItem.getId();
                                mSelectSeatType = mSupportSeatTypes[i][1];
                                mSeatTypeText.setText(mSelectSeatType);
                            }
                        }
                    }
                    // The code image is requested only after the seat table exists, so the table
                    // is ready when the user can submit.
                    runHandAction("action_ticket_detail_rand_code");
                }
            }
        } else if (actionKey != null && actionKey.equals("action_ticket_detail_rand_code")) {
            Logger.e("onHttpDownloadDone() -- RES_TICKETDETAIL_RANDCODE");
            // Cleared whether the load worked or not, so the user can always tap for a new code
            // after the first result.
            mIsLoadingRandCode = false;
            if ("Success".equals(result)) {
                DataItem randCodeData = MatrixApplication.mDataSource.getDataItem("res_ticketdetail_randCode");
                if (randCodeData != null && randCodeData.dataType == 3) {
                    Logger.e("onHttpDownloadDone() -- randCodeData is not null");
                    InputStream inputStream = randCodeData.getInputStreamData();
                    // The whole stream is read into memory so that the first bytes can be checked
                    // and then the image decoded from the same array.
                    byte[] byteArray = com.jalvetix.train.util.StringUtils.streamToByteArray(inputStream);
                    if (byteArray != null) {
                        // "GIF" header
                        if (byteArray.length >= 3 && byteArray[0] == 0x47 && byteArray[1] == 0x49 && byteArray[2] == 0x46) {
                            mVerifyCodeGifView.setVisibility(View.VISIBLE);
                            mVerifyCodeImageView.setVisibility(View.GONE);
                            mVerifyCodeLoading.setVisibility(View.GONE);
                            mVerifyCodeText.setVisibility(View.GONE);
                            mVerifyCodeGifView.setGifImage(byteArray);
                            mSubmitOrder.setEnabled(true);
                        } else {
                            mVerifyCodeGifView.setVisibility(View.GONE);
                            mVerifyCodeImageView.setVisibility(View.VISIBLE);
                            // Non-GIF data is decoded as a bitmap. A null bitmap means the bytes
                            // were not a supported image and is handled like a failed load.
                            Bitmap mVerifyCodeBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            if (mVerifyCodeBitmap != null) {
                                mVerifyCodeImageView.setVisibility(View.VISIBLE);
                                mVerifyCodeImageView.setImageBitmap(mVerifyCodeBitmap);
                                mVerifyCodeLoading.setVisibility(View.GONE);
                                // Submit is enabled once a code image is shown. Each failure path
                                // disables it and shows the tap-to-refresh text. The input is
                                // cleared only on the bitmap path.
                                mSubmitOrder.setEnabled(true);
                                mVerifyCodeInput.setText(null);
                                mVerifyCodeText.setVisibility(View.GONE);
                            } else {
                                // On a failed load the refresh background and tip text are shown,
                                // and submit is disabled until a code image is shown.
                                mVerifyCodeImageView.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                                mSubmitOrder.setEnabled(false);
                                mVerifyCodeLoading.setVisibility(View.GONE);
                                mVerifyCodeText.setVisibility(View.VISIBLE);
                                Toast.makeText(this, R.string.trainfinder2_tips_load_verify_code_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        mVerifyCodeImageView.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                        mSubmitOrder.setEnabled(false);
                        mVerifyCodeText.setVisibility(View.VISIBLE);
                        Toast.makeText(this, R.string.trainfinder2_tips_load_verify_code_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mVerifyCodeImageView.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                    mSubmitOrder.setEnabled(false);
                    mVerifyCodeText.setVisibility(View.VISIBLE);
                    Toast.makeText(this, R.string.trainfinder2_tips_load_verify_code_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                mVerifyCodeImageView.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                mSubmitOrder.setEnabled(false);
                mVerifyCodeText.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_check_verify_code")) {
            Logger.e("onHttpDownloadDone() -- ACTION_CHECK_VERIFY_CODE");
            // Code-check step. Data "N" means the code was wrong, and any other data with a clean
            // status continues to the order check.
            DataItem checkVerifyCodeItem = MatrixApplication.mDataSource.getDataItem("res_check_rand_code_result");
            if (checkVerifyCodeItem != null && checkVerifyCodeItem.dataType == 8 && checkVerifyCodeItem.getObjectData() instanceof TFCheckRandCodeResult) {
                TFCheckRandCodeResult checkRandCodeResult =  (TFCheckRandCodeResult) checkVerifyCodeItem.getObjectData();
                if (checkRandCodeResult.isStatus() && (checkRandCodeResult.getMessages() == null || checkRandCodeResult.getMessages().isEmpty())) {
                    // A wrong code only shows a toast. The same image stays, so the user can type
                    // again.
                    if ("N".equals(checkRandCodeResult.getData())) {
                        Toast.makeText(this.getApplicationContext(), "验证码输入错误", Toast.LENGTH_SHORT).show();
                    } else {
                        // Passenger strings must be stored before the order check runs, because
                        // that request reads them.
                        constructPassengerParam();
                        // Removes the old order-check result so the next branch can't read the
                        // result of an earlier attempt.
                        MatrixApplication.mDataSource.removeByKey("res_check_order_info_result");
                        runHandAction("action_check_order_info");
                    }
                } else {
                    if (checkRandCodeResult.getMessages() != null && !checkRandCodeResult.getMessages().isEmpty()) {
                        Toast.makeText(this.getApplicationContext(), checkRandCodeResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_check_order_info")) {
            Logger.e("onHttpDownloadDone() -- ACTION_CHECK_ORDER_INFO");
            DataItem checkOrderInfoResultItem = MatrixApplication.mDataSource.getDataItem("res_check_order_info_result");
            if (checkOrderInfoResultItem != null && checkOrderInfoResultItem.dataType == 8 && checkOrderInfoResultItem.getObjectData() instanceof TFCheckOrderInfoResult) {
                TFCheckOrderInfoResult checkOrderInfoResult =  (TFCheckOrderInfoResult) checkOrderInfoResultItem.getObjectData();
                // Order-check step. Even with a clean status, a non-empty errMsg in the data stops
                // the flow and loads a new code.
                if (checkOrderInfoResult.isStatus() && (checkOrderInfoResult.getMessages() == null || checkOrderInfoResult.getMessages().isEmpty())) {
                    TFCheckOrderInfoResult.Data data = checkOrderInfoResult.getData();
                    if (data != null) {
                        String errMessage = data.getErrMsg();
                        if (StringUtils.isNotEmpty(errMessage)) {
                            requestRefreshVerifyCode();
                            Toast.makeText(this.getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The travel date is set to midnight and formatted in an English,
                    // browser-style date string for the queue-count request. The hour, minute and
                    // second fields are changed on the Calendar object returned by mApp.
                    Calendar ticketDate = mApp.getTicketDate();
                    ticketDate.set(Calendar.HOUR_OF_DAY, 0);
                    ticketDate.set(Calendar.MINUTE, 0);
                    ticketDate.set(Calendar.SECOND, 0);
                    if (ticketDate != null) {
                        String trainDateCalendar = cn.jalvetix.matrix.common.util.StringUtils.convertDateToString(ticketDate, "EEE MMM dd yyyy HH:mm:ss 'GMT'ZZZZ '(CST)'", Locale.ENGLISH);
                        Logger.e("onHttpDownloadDone() -- trainDateCalendar is " + trainDateCalendar);
                        DataItem dataItem = new DataItem();
                        dataItem.setStringData(trainDateCalendar);
                        MatrixApplication.mDataSource.putDataItem("key_param_train_date", dataItem);
                    }
                    // Stores the train, seat and station parameters that the queue-count request
                    // reads from the shared store.
                    DataItem dataItem = new DataItem();
                    dataItem.setStringData(mNewTicket.trainno3);
                    MatrixApplication.mDataSource.putDataItem("key_train_no", dataItem);
                    dataItem = new DataItem();
                    dataItem.setStringData(mNewTicket.station_train_code);
                    MatrixApplication.mDataSource.putDataItem("key_station_train_code", dataItem);
                    dataItem = new DataItem();
                    dataItem.setStringData(mSelectSeatTypeCode);
                    MatrixApplication.mDataSource.putDataItem("key_seat_type", dataItem);
                    dataItem = new DataItem();
                    dataItem.setStringData(mNewTicket.from_station_telecode);
                    MatrixApplication.mDataSource.putDataItem("key_from_station_telecode", dataItem);
                    dataItem = new DataItem();
                    dataItem.setStringData(mNewTicket.to_station_telecode);
                    MatrixApplication.mDataSource.putDataItem("key_to_station_telecode", dataItem);
                    dataItem = new DataItem();
                    // The left-ticket string and purpose codes come from the saved init result, so
                    // this step needs the init step to have succeeded first.
                    dataItem.setStringData(mGcResult.getLeftTicketStr());
                    MatrixApplication.mDataSource.putDataItem("key_left_ticket", dataItem);
                    dataItem = new DataItem();
                    dataItem.setStringData(mGcResult.getPurpose_codes());
                    MatrixApplication.mDataSource.putDataItem("key_purpose_codes", dataItem);
                    // Queue-count is started directly. Later steps advance through
                    // runNextActionItem.
                    runHandAction("action_get_queue_count");
                } else {
                    if (checkOrderInfoResult.getMessages() != null && !checkOrderInfoResult.getMessages().isEmpty()) {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), checkOrderInfoResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                    } else {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestRefreshVerifyCode();
                Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_get_queue_count")) {
            Logger.e("onHttpDownloadDone() -- ACTION_GET_QUEUE_COUNT");
            DataItem getQueueCountItem = MatrixApplication.mDataSource.getDataItem("res_get_queue_count_result");
            if (getQueueCountItem != null && getQueueCountItem.dataType == 8 && getQueueCountItem.getObjectData() instanceof TFGetQueueCountResult) {
                TFGetQueueCountResult queueCountResult =  (TFGetQueueCountResult) getQueueCountItem.getObjectData();
                if (queueCountResult.isStatus() && (queueCountResult.getMessages() == null || queueCountResult.getMessages().isEmpty())) {
                    // Stores the extra init values the queue-confirm request needs, then continues
                    // with the next item of the running action.
                    DataItem dataItem = new DataItem();
                    dataItem.setStringData(mGcResult.getKey_check_isChange());
                    MatrixApplication.mDataSource.putDataItem("key_key_check_isChange", dataItem);
                    dataItem = new DataItem();
                    dataItem.setStringData(mGcResult.getLeftTicketStr());
                    MatrixApplication.mDataSource.putDataItem("key_left_ticket_str", dataItem);
                    dataItem = new DataItem();
                    dataItem.setStringData(mGcResult.getTrain_location());
                    MatrixApplication.mDataSource.putDataItem("key_train_location", dataItem);
                   runNextActionItem();
                } else {
                    if (queueCountResult.getMessages() != null && !queueCountResult.getMessages().isEmpty()) {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), queueCountResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                    } else {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestRefreshVerifyCode();
                Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_confirm_resign_for_queue")) {
            Logger.e("onHttpDownloadDone() -- ACTION_CONFIRM_SINGLE_FOR_QUEUE");
            DataItem confirmSingleQueueItem = MatrixApplication.mDataSource.getDataItem("res_confirm_single_for_queue_result");
            if (confirmSingleQueueItem != null && confirmSingleQueueItem.dataType == 8 && confirmSingleQueueItem.getObjectData() instanceof TFValidateMessage) {
                TFValidateMessage confirmSingleQueueResult =  (TFValidateMessage) confirmSingleQueueItem.getObjectData();
                // Queue-confirm step. Only the message list is checked, so any result with no
                // messages continues, whatever its status.
                if (confirmSingleQueueResult.getMessages() == null || confirmSingleQueueResult.getMessages().isEmpty()) {
                    runNextActionItem();
                } else {
                    if (confirmSingleQueueResult.getMessages() != null && !confirmSingleQueueResult.getMessages().isEmpty()) {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), confirmSingleQueueResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                    } else {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestRefreshVerifyCode();
                Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_query_order_wait_time")) {
            Logger.e("onHttpDownloadDone() -- ACTION_QUERY_ORDER_WAIT_TIME");
            DataItem queryOrderWaitTimeItem = MatrixApplication.mDataSource.getDataItem("res_query_order_wait_time_result");
            // Wait-time poll. The server's waitTime decides the next move: keep waiting, continue
            // with the order id, or fail.
            if (queryOrderWaitTimeItem != null && queryOrderWaitTimeItem.dataType == 8 && queryOrderWaitTimeItem.getObjectData() instanceof TFQueryOrderWaitTimeResult) {
                TFQueryOrderWaitTimeResult queryWaitTimeResult = (TFQueryOrderWaitTimeResult) queryOrderWaitTimeItem.getObjectData();
                if (queryWaitTimeResult.isStatus() && (queryWaitTimeResult.getMessages() == null || queryWaitTimeResult.getMessages().isEmpty())) {
                    TFQueryOrderWaitTimeResult.Data data = queryWaitTimeResult.getData();
                    if (data != null) {
                        // A positive value is seconds to wait before asking again. For example 5
                        // posts a retry after 5 × 1000 = 5000 ms on mHandler.
                        long waitTime = data.getWaitTime();
                        if (waitTime > 0) {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    runHandAction("action_query_order_wait_time");
                                }
                            }, waitTime * 1000);
                        } else if (waitTime == -1) {
                            // -1 means the order is placed. Its id is stored under
                            // key_order_sequence_no and kept for the pay step.
                            mNewOrderSequenceNo = data.getOrderId();
                            DataItem dataItem = new DataItem();
                            dataItem.setStringData(mNewOrderSequenceNo);
                            Logger.e("onHttpDownloadDone() -- orderId is " + mNewOrderSequenceNo);
                            MatrixApplication.mDataSource.putDataItem("key_order_sequence_no", dataItem);
                            runNextActionItem();
                        } else if (waitTime == -2) {
                            requestRefreshVerifyCode();
                            Toast.makeText(this.getApplicationContext(), "出票失败", Toast.LENGTH_SHORT).show();
                        } else if (waitTime == -3) {
                            requestRefreshVerifyCode();
                            Toast.makeText(this.getApplicationContext(), "订单被取消，请重新订票", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (queryWaitTimeResult.getMessages() != null && !queryWaitTimeResult.getMessages().isEmpty()) {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), queryWaitTimeResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                    } else {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestRefreshVerifyCode();
                Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_result_order_for_queue")) {
            Logger.e("onHttpDownloadDone() -- ACTION_RESULT_ORDER_FOR_QUEUE");
            DataItem queryOrderResultItem = MatrixApplication.mDataSource.getDataItem("res_result_order_for_queue_result");
            if (queryOrderResultItem != null && queryOrderResultItem.dataType == 8 && queryOrderResultItem.getObjectData() instanceof TFValidateMessage) {
                TFValidateMessage queryOrderResult =  (TFValidateMessage) queryOrderResultItem.getObjectData();
                // Order-result step. A clean status continues to the next item of the running
                // action, and anything else loads a new code and shows the message.
                if (queryOrderResult.isStatus() && (queryOrderResult.getMessages() == null || queryOrderResult.getMessages().isEmpty())) {
                    runNextActionItem();
                } else {
                    if (queryOrderResult.getMessages() != null && !queryOrderResult.getMessages().isEmpty()) {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), queryOrderResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                    } else {
                        requestRefreshVerifyCode();
                        Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestRefreshVerifyCode();
                Toast.makeText(this.getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && actionKey.equals("action_pay_order")) {
            Logger.e("onHttpDownloadDone() -- ACTION_PAY_ORDER");
            // Pay step. The two payment strings hold literal backslash-r-backslash-n pairs. They
            // are replaced with real CR LF characters and stored back under the same keys.
            DataItem dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_tran_data");
            if (dataItem != null && dataItem.dataType == 1) {
                String tranData = dataItem.getStringData().toString();
                Logger.e("onHttpDownloadDone() -- before,tranData is " + tranData);
                tranData = tranData.replace("\\r\\n", "\r\n");
                Logger.e("onHttpDownloadDone() -- after,tranData is " + tranData);
                dataItem.setStringData(tranData);
                MatrixApplication.mDataSource.putDataItem("res_pay_tran_data", dataItem);
            }
            dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_order_residue_time");
            if (dataItem != null && dataItem.dataType == 1) {
                String dueTime = dataItem.getStringData().toString();
                Logger.e("onHttpDownloadDone() -- dueTime is " + dueTime);
            }
            dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_order_sequence_number");
            if (dataItem != null && dataItem.dataType == 1) {
                String sequenceNumber = dataItem.getStringData().toString();
                Logger.e("onHttpDownloadDone() -- sequenceNumber is " + sequenceNumber);
            }
            dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_mer_sign_msg");
            if (dataItem != null && dataItem.dataType == 1) {
                String message = dataItem.getStringData().toString();
                Logger.e("onHttpDownloadDone() -- before,message is " + message);
                message = message.replace("\\r\\n", "\r\n");
                Logger.e("onHttpDownloadDone() -- after,message is " + message);
                dataItem.setStringData(message);
                MatrixApplication.mDataSource.putDataItem("res_pay_mer_sign_msg", dataItem);
            }
            dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_trans_type");
            if (dataItem != null && dataItem.dataType == 1) {
                String type = dataItem.getStringData().toString();
                Logger.e("onHttpDownloadDone() -- type is " + type);
            }
            String payMode = MatrixApplication.mDataSource.getDataItemString("res_pay_mode");
            // The pay-order object is handed to MatrixCache for the next screen. payMode then
            // decides where the flow goes.
            dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_order_par_order_json");
            if (dataItem != null && dataItem.dataType == 8 && dataItem.getObjectData() instanceof TFPayOrderParOrderResult) {
                TFPayOrderParOrderResult toPayOrder = (TFPayOrderParOrderResult)dataItem.getObjectData();
                if (toPayOrder != null) {
                    // Clears any earlier confirm result, so the confirm branch sees only a result
                    // from this attempt.
                    MatrixApplication.mDataSource.removeByKey("res_order_pay_confirm_result");
                    String parOrderText = MatrixApplication.mDataSource.getDataItemString("res_pay_order_par_order_text");
                    Logger.e("onHttpDownloadDone() -- parOrderText is " + parOrderText);
                    DataItem sequenceNoItem = new DataItem();
                    // The order id from the wait-time poll is stored again under the key the later
                    // steps read.
                    sequenceNoItem.setStringData(mNewOrderSequenceNo);
                    MatrixApplication.mDataSource.putDataItem("key_sequence_no", sequenceNoItem);
                    MatrixCache.setToPayOrder(toPayOrder);
                    // "Y" opens the confirm screen, "N" continues the running action, and "T"
                    // starts the other confirm action directly. Any other mode leaves the flow
                    // stopped here.
                    if ("Y".equals(payMode)) {
                        Intent intent = new Intent(this, TFConfirmResignOrderActivity.class);
                        startActivity(intent);
                    } else if ("N".equals(payMode)) {
                        runNextActionItem();
                    } else if ("T".equals(payMode)) {
                        runHandAction("action_order_pay_confirm_t");
                    }
                } else {
                    Toast.makeText(this.getApplicationContext(), "获取支付信息失败，请到未完成订单处完成支付", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.getApplicationContext(), "获取支付信息失败，请到未完成订单处完成支付", Toast.LENGTH_SHORT).show();
            }
        } else if (actionKey != null && (actionKey.equals("action_order_pay_confirm")
                || actionKey.equals("action_order_pay_confirm_t"))) {
            // Both confirm actions share this branch. With no stored result the action list
            // continues, and with a stored result the outcome decides between the success screen
            // and a message.
            DataItem orderPayConfirmResultItem = MatrixApplication.mDataSource.getDataItem("res_order_pay_confirm_result");
            if (orderPayConfirmResultItem == null) {
                runNextActionItem();
            } else {
                TFResignConfirmResult validateMessage = (TFResignConfirmResult) orderPayConfirmResultItem.getObjectData();
                // A stored item with a null object goes straight to the success screen. The cast
                // assumes any object under this key is a TFResignConfirmResult.
                if (validateMessage == null) {
                    Intent intent = new Intent(this, TFResignSuccessActivity.class);
                    startActivity(intent);
                } else if (validateMessage.isStatus() && (validateMessage.getMessages() == null || validateMessage.getMessages().isEmpty())) {
                    // With a clean status, success also needs resignStatus true. Otherwise errMsg
                    // is shown if present, or a fixed text if not.
                    if (validateMessage.getData() != null && validateMessage.getData().isResignStatus()) {
                        Intent intent = new Intent(this, TFResignSuccessActivity.class);
                        startActivity(intent);
                    } else if (validateMessage.getData() != null && StringUtils.isNotEmpty(validateMessage.getData().getErrMsg())){
                        Toast.makeText(this.getApplicationContext(), validateMessage.getData().getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.getApplicationContext(), "确认改签失败，请在未完成订单处完成确认改签", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (validateMessage.getMessages() != null && !validateMessage.getMessages().isEmpty()) {
                        Toast.makeText(this.getApplicationContext(), validateMessage.getMessages().get(0), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.getApplicationContext(), "确认改签失败，请在未完成订单处完成确认改签", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            // Any action key not matched above, or a null key, only disables submit.
            mSubmitOrder.setEnabled(false);
        }
    }

    private void requestPayConfirm() {
    }

    /**
     * Builds the two comma-separated passenger strings that the order-check request reads. The
     * bullet '•' in names is replaced by a middle dot '·' in both.
     */
    private void constructPassengerParam() {
        String seatTypeCode = mSelectSeatTypeCode;
        String ticketType = mSelectResignTicket.getTicket_type_code();
        String passengerName = mSelectResignTicket.getPassengerDTO().getPassenger_name().replace('•', '·');
        String certificateType = mSelectResignTicket.getPassengerDTO().getPassenger_id_type_code();
        String certificateNumber = mSelectResignTicket.getPassengerDTO().getPassenger_id_no();
        DataItem dataItem = new DataItem();
        // Fields are seat code, a fixed 0, ticket type, name, ID type, ID number, an empty field
        // and a fixed Y. For example seat 1, type 1, name "A•B", ID type 1 and number X give
        // "1,0,1,A·B,1,X,,Y".
        dataItem.setStringData(seatTypeCode + "," + "0" + "," + ticketType + "," + passengerName + "," + certificateType + ","
                + certificateNumber + "," + "" + "," + "Y");
        MatrixApplication.mDataSource.putDataItem("key_passenger_ticket_str", dataItem);
        dataItem = new DataItem();
        // Describes the old ticket as name, ID type, ID number and the old seat code, followed by
        // a trailing underscore.
        dataItem.setStringData(mSelectResignTicket.getPassengerDTO().getPassenger_name().replace('•', '·') + "," + mSelectResignTicket.getPassengerDTO().getPassenger_id_type_code() + "," + mSelectResignTicket.getPassengerDTO().getPassenger_id_no() +
                ","+ mSelectResignTicket.getSeat_type_code() + "_");
        MatrixApplication.mDataSource.putDataItem("key_old_passenger_str", dataItem);
    }

    /**
     * Single-choice adapter for the seat dialog. It marks the row at mLastSelectPos as checked in
     * the owning ListView each time a row is drawn.
     */
    class ListAdapter<T> extends ArrayAdapter<T> {

        /**
         * Defaults to 0, so the first row shows as checked when no row matches the current seat
         * code.
         */
        private int mLastSelectPos;

        public ListAdapter(Context context, T[] mSupportedSeatType) {
            super(context, R.layout.tf_single_select_item, mSupportedSeatType);
        }

        public ListAdapter(Context context, List<T> objects) {
            super(context, R.layout.tf_single_select_item, objects);
        }

        public void setLastSelectPos(int pos) {
            this.mLastSelectPos = pos;
        }

        /**
         * Items are cast to String[], so this adapter only works with String[] rows. A row is
         * enabled when its array is non-null and non-empty, which every [code, text] row is.
         */
        @Override
        public boolean isEnabled(int position) {
            String[] arr = (String[]) getItem(position);
            return arr != null && arr.length > 0;
        }

        /**
         * Assumes the parent is a ListView and sets each drawn row's checked state to match
         * mLastSelectPos.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ListView lv = (ListView) parent;
            if (mLastSelectPos == position) {
                lv.setItemChecked(position, true);
            } else {
                lv.setItemChecked(position, false);
            }
            return v;
        }

    }

    /**
     * The dialog, its layout and the adapter are created once and reused on later openings.
     */
    private LinearLayout seatList;
    ListAdapter<String[]> seatAdapter;
    Dialog dlg;

    /**
     * Builds or reuses the seat list, marks the current seat code as selected and shows the
     * dialog. Picking a row updates the seat fields and closes it.
     */
    private Dialog showSeatTypeDialog() {

        if (seatList == null) {
            seatList = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_single_select_list, null);
        }
        ListView list = (ListView) seatList.findViewById(R.id.single_choice_list);

        // The adapter is built over mSupportSeatTypes when the dialog first opens, and later
        // openings keep that adapter.
        if (seatAdapter == null) {
            seatAdapter = new ListAdapter<String[]>(TFMakeResignOrderActivity.this, mSupportSeatTypes){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView tx = (TextView) v;
                    // Replaces the default row text, which would be the array's toString, with the
                    // row's price text from column 1.
                    tx.setText(mSupportSeatTypes[position][1]);
                    return v;
                }
            };
        }

        // Finds the row whose code equals the current seat code so it is shown as checked. If
        // nothing matches, the last position set stays.
        for (int i = 0; i < mSupportSeatTypes.length; i++) {
            Logger.e("showSeatType() -- mSelectSeatTypeCode is " + mSelectSeatTypeCode);
            Logger.e("showSeatType() -- mSupportSeatTypes[i][0] is " + mSupportSeatTypes[i][0]);
            if (mSelectSeatTypeCode != null && mSelectSeatTypeCode.equals(mSupportSeatTypes[i][0])) {
                seatAdapter.setLastSelectPos(i);
            }
        }

        list.setAdapter(seatAdapter);
        // Re-setting the listener on each opening is harmless, because ListView keeps only one
        // item-click listener.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Saves both the code sent to the server and the text shown on the seat field,
                // then closes the shared dialog.
                mSelectSeatTypeCode = mSupportSeatTypes[position][0];
                mSelectSeatType = mSupportSeatTypes[position][1];
                mSeatTypeText.setText(mSelectSeatType);

                seatAdapter.setLastSelectPos(position);
                dlg.dismiss();
            }
        });

        return createListDialog(seatList);
    }

    /**
     * Creates the dialog with no title bar on first use. On each call it sets the given view as
     * content, routes the cancel and OK buttons to onClick, and shows it.
     */
    private Dialog createListDialog(LinearLayout vg) {
        if (dlg == null) {
            dlg = new Dialog(TFMakeResignOrderActivity.this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Content is set on every call so the reused dialog always shows the current list view.
        dlg.setContentView(vg);

        vg.findViewById(R.id.train_ticket_detail_dialog_cancel).setOnClickListener(this);
        vg.findViewById(R.id.train_ticket_detail_dialog_ok).setOnClickListener(this);
        dlg.show();
        return dlg;
    }

    /**
     * Handles three ids: the seat field, the code area and submit. Any other id, including the
     * dialog's cancel and OK buttons, falls to default and does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.seat_type_button:
            // The seat dialog opens only after the init step has built the seat table.
            if (mSupportSeatTypes != null) {
                showSeatTypeDialog();
            }
            break;
        case R.id.verify_code_layout:
            // Tapping the code area while the first image is still loading is ignored. Otherwise
            // it shows the loader and fetches a new image.
            if (!mIsLoadingRandCode) {
                mVerifyCodeGifView.setVisibility(View.GONE);
                mVerifyCodeImageView.setVisibility(View.GONE);
                mVerifyCodeLoading.setVisibility(View.VISIBLE);
                runHandAction("action_ticket_detail_rand_code");
            }
            break;
        case R.id.submit_ticket_detail:
            // Submit needs a seat type code first, then a non-empty code. Only then does it start
            // the code check that leads to the rest of the chain.
            if (mSelectSeatTypeCode == null) {
                Toast.makeText(this, "请选择席别", Toast.LENGTH_SHORT).show();
            } else if (isFieldValid()) {
                requestCheckVerifyCode();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Same refresh as a tap on the code area. Failure branches call it so the user has a new code
     * to retry with, and it does nothing before the first code result arrives.
     */
    private void requestRefreshVerifyCode() {
        if (!mIsLoadingRandCode) {
            mVerifyCodeGifView.setVisibility(View.GONE);
            mVerifyCodeImageView.setVisibility(View.GONE);
            mVerifyCodeLoading.setVisibility(View.VISIBLE);
            runHandAction("action_ticket_detail_rand_code");
        }
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {
    }
}
