/*
 * Shows the signed-in user's train orders in two tabs: the pending uncomplete order, with a pay
 * countdown and pay and cancel buttons, and the completed orders from a recent date range, with
 * per-ticket refund and resign actions. Each tab switch or button writes its request parameters as
 * DataItems into the shared MatrixApplication.mDataSource under fixed keys, then starts a named
 * action through runHandAction. When the network step ends, onHttpDownLoadDone picks a branch by
 * the running action's key, reads the result item from the same store, and renders views, shows a
 * toast or opens the next screen. Tickets chosen for refund or resign wait in fields until the
 * reply, then go on through MatrixCache.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.train.TFCompleteOrderListResult;
import cn.jalvetix.matrix.model.item.train.TFContinueToPayOrderResult;
import cn.jalvetix.matrix.model.item.train.TFRefundTicketResult;
import cn.jalvetix.matrix.model.item.train.TFUncompleteOrderResult;
import cn.jalvetix.matrix.train.rules.DataItem;

import com.jalvetix.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Serves as the click listener for the tab, pay and cancel buttons and as the download listener
 * for every action it starts. It uses the inherited mApp, runHandAction, getCurrentRunningAction,
 * runNextActionItem and endLoading.
 */
public class TFOrderListActivity extends BaseActivity implements View.OnClickListener, NetworkManager.OnHttpDownloadListener {

    /**
     * Log tag passed to LogUtils when a download result arrives.
     */
    private final String tag = "TFOrderListActivity";

    /**
     * Holds the rendered order cards; both display methods and slideToTab empty it before adding
     * new content.
     */
    private LinearLayout mOrderParent;

    private TextView mNoContentOrErrorsText;

    /**
     * Shown in place of mContentScroll when a list comes back empty or a cancel succeeds; the two
     * are always toggled as a pair.
     */
    private ViewGroup mNoContentOrErrorsLayout;

    private ScrollView mContentScroll;

    /**
     * Last uncomplete-list reply of the right type. The pay and cancel handlers read its first
     * order and do nothing while it, its data or its order list is null or empty.
     */
    private TFUncompleteOrderResult mUncompleteOrderResult;

    public static final String EXTRA_SELECT_REFUND_TICKET = "select_refund_ticket";

    /**
     * Ticket the user confirmed for refund. It is set before the refund action runs so the reply
     * branch can hand it to MatrixCache.
     */
    private TFCompleteOrderListResult.Ticket mSelectedRefundTicket;

    /**
     * Intent extra read into mIsFromPay in onCreate, defaulting to false when absent.
     */
    public static final String EXTRA_IS_FROM_PAY = "is_from_pay";

    /**
     * Ticket behind the latest resign tap; gotoResign hands it to MatrixCache when the resign
     * check passes.
     */
    private TFCompleteOrderListResult.Ticket mSelectResignTicket;

    private static final String CHANEL_FEE_NAME = "支付通道费";

    private boolean mIsFromPay;

    private boolean mIsFromSuccess;

    private Button mUncompleteBtn;

    private Button mCompleteBtn;

    private Button mPayBtn;

    private Button mCancelBtn;

    /**
     * Resource id of the selected tab button, or -1 before any tab is chosen; onResume reloads
     * this tab and falls back to the uncomplete tab while it is -1.
     */
    private int mSelectedForm = -1;

    /**
     * Seconds left to pay. It is set from the first ticket's lose time and counted down by
     * DownCountTask.
     */
    private int mDueTimeInSeconds;

    /**
     * Created while the activity is constructed on the main thread, so the countdown task it runs
     * may update mPayBtn directly.
     */
    private Handler mHandler = new Handler();

    /**
     * A single reused instance, so removeCallbacks in displayDownCountText and onDestroy can
     * cancel any pending tick.
     */
    private DownCountTask downCountTask = new DownCountTask();

    private boolean isTimeStart = false;

    private Timer timer;

    private View noContentView;

    private View noContentViewTo12306;

    /**
     * Row with the pay and cancel buttons; slideToTab shows it only on the uncomplete tab.
     */
    private View mUncompletePayCancelBtnLayout;

    /**
     * Intent extra telling onCreate which tab to open first; absent means the uncomplete tab.
     */
    private static final String KEY_IS_UNCOMPLETE = "key_is_uncomplete";

    private boolean mIsUncomplete = true;

    /**
     * Opens the list on the chosen tab. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
     * existing instance in the task, so returning here from deeper payment or refund screens does
     * not leave them stacked.
     */
    public static void launch (Context context, boolean isUncomplete) {
        Intent intent = new Intent(context, TFOrderListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_IS_UNCOMPLETE, isUncomplete);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_order_list);

        // A finish() called from onCreate makes the framework skip onStart and onResume. As a
        // result, slideToTab never runs against the views that initView would have looked up.
        if (!mApp.isTrainFinderLogined()) {
            finish();
        }
        else {
            mIsUncomplete = getIntent().getBooleanExtra(KEY_IS_UNCOMPLETE, true);
            // Chosen before onResume runs, so the first load goes straight to the completed tab.
            if (!mIsUncomplete) {
                mSelectedForm = R.id.complete_order;
            }
            mIsFromPay = getIntent().getBooleanExtra(EXTRA_IS_FROM_PAY, false);
            initView();

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so the current tab is fetched again after coming
        // back from the bank list, refund or resign screens. View ids are positive, so any value
        // above zero is a real tab.
        if (mSelectedForm > 0) {
            slideToTab(mSelectedForm);
        }
        else {
            slideToTab(R.id.uncomplete_order);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Looks up the views once and wires the four buttons to onClick. Every later method assumes
     * these fields are non-null.
     */
    private void initView() {
        mOrderParent = (LinearLayout) findViewById(R.id.order_info_parent);
        mPayBtn = (Button) findViewById(R.id.order_list_pay_order);
        mPayBtn.setOnClickListener(this);
        mCancelBtn = (Button) findViewById(R.id.order_list_cancel_order);
        mCancelBtn.setOnClickListener(this);

        mUncompleteBtn = (Button) findViewById(R.id.uncomplete_order);
        mUncompleteBtn.setOnClickListener(this);

        mCompleteBtn = (Button) findViewById(R.id.complete_order);
        mCompleteBtn.setOnClickListener(this);

        mUncompletePayCancelBtnLayout = findViewById(R.id.order_list_uncomplete_button_layout);

        mNoContentOrErrorsLayout = (ViewGroup) findViewById(R.id.no_content_or_errors_layout);
        mNoContentOrErrorsText = (TextView) findViewById(R.id.no_content_or_errors_text);
        mContentScroll = (ScrollView) findViewById(R.id.content_scroll);

        // Same id as mNoContentOrErrorsText, so both fields refer to one view.
        noContentView = findViewById(R.id.no_content_or_errors_text);
        noContentViewTo12306 = findViewById(R.id.no_content_or_errors_12306);
    }

    @Override
    protected String getActionBarTitle() {
        // Same title on both tabs; switching tabs does not change it.
        return getString(R.string.trainfinder2_title_uncomplete_order);
    }

    /**
     * Renders only the first order of the list, so callers must pass a non-empty list. The header
     * takes its stations from the first ticket, and each ticket adds one passenger row. The total
     * is summed from the integer ticket_price values divided by 100: prices 5350 and 2000 give
     * 53.5 + 20.0 = 73.5, shown as "￥73.5". A row shows the server's own price string instead.
     */
    private void displayUncompleteOrderListView(List<TFUncompleteOrderResult.Order> orderList) {
        mOrderParent.removeAllViews();
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated without a parent, so the layout's root layout_ attributes are dropped and
        // addView at the end applies default params.
        ViewGroup uncompleteParentLayout = (ViewGroup) li.inflate(R.layout.tf_uncomplete_order_info, null);
        ViewGroup passengerParent = (ViewGroup) uncompleteParentLayout.findViewById(R.id.tf_order_passenger_parent);
        TFUncompleteOrderResult.Order order = orderList.get(0);
        double totalPrice = 0;
        if (order != null) {
            TextView textView = (TextView) uncompleteParentLayout.findViewById(R.id.tf_order_start_time);
            // Reformats the server's "yyyy-MM-dd HH:mm" date into a month/day plus time display
            // pattern using Locale.CHINA.
            textView.setText(StringUtils.convertDate(order.getStart_train_date_page(), "yyyy-MM-dd HH:mm", "MM月dd日   HH:mm", Locale.CHINA));
            textView = (TextView) uncompleteParentLayout.findViewById(R.id.tf_order_train_no);
            textView.setText(order.getTrain_code_page());
            List<TFUncompleteOrderResult.Ticket> ticketList = order.getTickets();
            if (ticketList != null && !ticketList.isEmpty()) {
                TFUncompleteOrderResult.Ticket ticket = ticketList.get(0);
                textView = (TextView) uncompleteParentLayout.findViewById(R.id.tf_station_from);
                textView.setText(ticket.getStationTrainDTO().getFrom_station_name());
                textView = (TextView) uncompleteParentLayout.findViewById(R.id.tf_station_to);
                textView.setText(ticket.getStationTrainDTO().getTo_station_name());
                View passengerItemView;
                TextView itemTextView;
                for (TFUncompleteOrderResult.Ticket item : ticketList) {
                    passengerItemView = ViewGroup.inflate(mApp, R.layout.tf_order_uncompelete_passenger_item, null);
                    itemTextView = (TextView) passengerItemView.findViewById(R.id.tf_order_passenger_name);
                    itemTextView.setText(item.getPassengerDTO().getPassenger_name());
                    itemTextView = (TextView) passengerItemView.findViewById(R.id.seat_type);
                    itemTextView.setText(item.getSeat_type_name());
                    itemTextView = (TextView) passengerItemView.findViewById(R.id.tf_order_passenger_seat);

                    StringBuilder sb = new StringBuilder();
                    // Coach number, then "车厢", then the seat name, with "座" added only when the
                    // seat name does not already end with it. Coach "05" with seat "12" gives
                    // "05车厢12座"; seat "12座" gives the same text without a second suffix.
                    sb.append(item.getCoach_no()).append("车厢").append(item.getSeat_name());
                    if (!item.getSeat_name().endsWith("座")) {
                        sb.append("座");
                    }
                    itemTextView.setText(sb.toString());

                    itemTextView = (TextView) passengerItemView.findViewById(R.id.ticket_type);
                    itemTextView.setText(item.getTicket_type_name());
                    itemTextView = (TextView) passengerItemView.findViewById(R.id.tf_order_passenger_total_price);
                    itemTextView.setText("￥" + item.getStr_ticket_price_page());
                    // Divides by 100.00 so the integer price becomes a double, matching the
                    // decimal total shown below.
                    totalPrice += (item.getTicket_price() / 100.00);
                    itemTextView = (TextView) passengerItemView.findViewById(R.id.ticket_status);
                    itemTextView.setText(item.getTicket_status_name());
                    passengerParent.addView(passengerItemView);
                }
                // Written only when the order has tickets; an order without tickets keeps the
                // layout's own total text.
                textView = (TextView) uncompleteParentLayout.findViewById(R.id.tf_order_total_price);
                textView.setText(new StringBuilder("￥").append(totalPrice));
            }
        }
        mOrderParent.addView(uncompleteParentLayout);
    }

    /**
     * Builds one card per completed order. Runs of consecutive tickets whose StationTrainDTO
     * values are equal share one train view. With tickets A, A, B the card gets a train view
     * holding two passenger rows and another holding one. With A, B, A it gets three train views,
     * because only neighbours are compared. A train view is attached only if it received at least
     * one passenger row, and a card only if it holds at least one train view.
     */
    private void displayCompleteOrderListView(List<TFCompleteOrderListResult.Order> data) {
        mOrderParent.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (TFCompleteOrderListResult.Order order : data) {
            ViewGroup completeParentLayout = (ViewGroup) layoutInflater.inflate(R.layout.tf_order_info, null);
            ViewGroup orderTrainLayout = (ViewGroup) completeParentLayout.findViewById(R.id.order_train_layout);
            TextView tmpText = (TextView) completeParentLayout.findViewById(R.id.tf_order_no);
            tmpText.setText(order.getSequence_no());
            tmpText = (TextView) completeParentLayout.findViewById(R.id.tf_order_state);
            // Completed cards hide both the order state label and the total-price block.
            tmpText.setVisibility(View.GONE);
            completeParentLayout.findViewById(R.id.tf_order_total_price_info).setVisibility(View.GONE);
            List<TFCompleteOrderListResult.Ticket> ticketList = order.getTickets();
            if (ticketList != null && !ticketList.isEmpty()) {
                // consecutive tickets of the same train share one train view
                ViewGroup orderTrainView = null;
                for (int i = 0; i < ticketList.size(); i++) {
                    TFCompleteOrderListResult.Ticket currentTicket = ticketList.get(i);
                    // Null at the first ticket and again after a group closes; the train header is
                    // filled from the ticket that opens the group.
                    if (orderTrainView == null) {
                        orderTrainView = (ViewGroup) layoutInflater.inflate(R.layout.tf_order_train_info, null);
                        tmpText = (TextView) orderTrainView.findViewById(R.id.tf_station_from);
                        tmpText.setText(currentTicket.getStationTrainDTO().getFrom_station_name());
                        tmpText = (TextView) orderTrainView.findViewById(R.id.tf_station_to);
                        tmpText.setText(currentTicket.getStationTrainDTO().getTo_station_name());
                        tmpText = (TextView) orderTrainView.findViewById(R.id.tf_order_train_no);
                        tmpText.setText(currentTicket.getStationTrainDTO().getStation_train_code());
                        tmpText = (TextView) orderTrainView.findViewById(R.id.tf_order_start_time);
                        tmpText.setText(StringUtils.convertDate(currentTicket.getStart_train_date_page(), "yyyy-MM-dd HH:mm", "MM月dd日   HH:mm",
                                Locale.CHINA));
                    }
                    TFCompleteOrderListResult.Passenger passenger = currentTicket.getPassengerDTO();
                    // Looked up from the current group's view on each pass, so rows always land in
                    // the open group.
                    LinearLayout passengerParent = (LinearLayout) orderTrainView.findViewById(R.id.tf_order_passenger_parent);
                    // A ticket without a passenger adds no row but still counts in the grouping
                    // and end-of-list checks below.
                    if (passenger != null) {
                        final View passengerItemVIew = layoutInflater.inflate(R.layout.tf_order_compelete_passenger_item, null);
                        tmpText = (TextView) passengerItemVIew.findViewById(R.id.tf_order_passenger_name);
                        tmpText.setText(passenger.getPassenger_name());
                        tmpText = (TextView) passengerItemVIew.findViewById(R.id.seat_type);
                        tmpText.setText(currentTicket.getSeat_type_name());
                        tmpText = (TextView) passengerItemVIew.findViewById(R.id.tf_order_passenger_seat);

                        StringBuilder sb = new StringBuilder();
                        sb.append(currentTicket.getCoach_name()).append("车").append(currentTicket.getSeat_name());
                        if (!currentTicket.getSeat_name().endsWith("座")) {
                            sb.append("座");
                        }
                        tmpText.setText(sb.toString());
                        tmpText = (TextView) passengerItemVIew.findViewById(R.id.ticket_type);
                        tmpText.setText(currentTicket.getTicket_type_name());
                        tmpText = (TextView) passengerItemVIew.findViewById(R.id.tf_order_passenger_total_price);
                        String ticketPrice = currentTicket.getStr_ticket_price_page();
                        tmpText.setText(new StringBuilder("￥").append(ticketPrice).toString());
                        tmpText = (TextView) passengerItemVIew.findViewById(R.id.ticket_status);
                        String ticketStatus = currentTicket.getTicket_status_name();
                        // Any status containing "已退票" is shown as exactly that text.
                        if (ticketStatus.contains("已退票")) {
                            ticketStatus = "已退票";
                        }
                        tmpText.setText(ticketStatus);
                        final View omitButtons = passengerItemVIew.findViewById(R.id.tf_order_complete_buttons_omit);
                        final View showButtons = passengerItemVIew.findViewById(R.id.tf_order_complete_buttons);
                        // The collapsed control appears when the refund flag or the resign flag is
                        // "Y". INVISIBLE keeps its space so rows stay aligned, and tapping it
                        // swaps in the real button row.
                        if (!isNeedToDisplayHandleButton(currentTicket)) {
                            omitButtons.setVisibility(View.INVISIBLE);
                        }
                        else {
                            omitButtons.setVisibility(View.VISIBLE);
                            omitButtons.setTag(currentTicket);
                            omitButtons.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    omitButtons.setVisibility(View.GONE);
                                    showButtons.setVisibility(View.VISIBLE);
                                }
                            });
                            Button cancel = (Button) passengerItemVIew.findViewById(R.id.tf_order_passenger_cancel);
                            if (isNeedToDisplayRefundButton(currentTicket)) {
                                cancel.setVisibility(View.VISIBLE);
                                cancel.setTag(currentTicket);
                                // Opens the refund dialog on ACTION_DOWN, the moment of the press,
                                // and returns false so the button's normal touch handling still
                                // runs.
                                cancel.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            TFCompleteOrderListResult.Ticket selectTicket = (TFCompleteOrderListResult.Ticket) v.getTag();
                                            showSureRefundDlg(selectTicket);
                                        }
                                        return false;
                                    }
                                });
                            }
                            else {
                                cancel.setVisibility(View.GONE);
                            }

                            Button resignButton = (Button) passengerItemVIew.findViewById(R.id.tf_order_passenger_resign);
                            // Tag set before the visibility check; the touch listener reads the
                            // ticket back from it.
                            resignButton.setTag(currentTicket);
                            if (isNeedToDisplayResignButton(currentTicket)) {
                                resignButton.setVisibility(View.VISIBLE);
                                resignButton.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        TFCompleteOrderListResult.Ticket selectTicket = (TFCompleteOrderListResult.Ticket) v.getTag();
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            showResignConfirmDialog(selectTicket);
                                        }
                                        return false;
                                    }
                                });
                            }
                            else {
                                resignButton.setVisibility(View.GONE);
                            }
                        }
                        // Rows for tickets whose status is exactly "已改签" are built but never
                        // attached. A group made only of such tickets therefore ends up with no
                        // children and is skipped below.
                        if (!"已改签".equals(currentTicket.getTicket_status_name())) {
                            Logger.e("getCompletedListDataAndView() -- passengerParent.addView(passengerItemView)");
                            passengerParent.addView(passengerItemVIew, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    // The last ticket always closes the open group. The continue skips the
                    // next-ticket lookup, which would index past the end of the list.
                    if (i == ticketList.size() - 1) {
                        // last ticket
                        if (passengerParent.getChildCount() > 0) {
                            orderTrainLayout.addView(orderTrainView);
                        }
                        continue;
                    }
                    TFCompleteOrderListResult.Ticket nextTicket = ticketList.get(i + 1);
                    // Uses StationTrainDTO.equals as that class defines it. A change closes the
                    // group, and nulling the view makes the next pass inflate a fresh header.
                    if (!nextTicket.getStationTrainDTO().equals(currentTicket.getStationTrainDTO())) {
                        if (passengerParent.getChildCount() > 0) {
                            orderTrainLayout.addView(orderTrainView);
                        }
                        orderTrainView = null;
                    }
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins here are in pixels, so cards are separated by 16 px whatever the screen
            // density.
            lp.setMargins(0, 0, 0, 16);
            completeParentLayout.setLayoutParams(lp);
            if (orderTrainLayout.getChildCount() > 0) {
                mOrderParent.addView(completeParentLayout);
            }
        }
    }

    /**
     * True when either return_flag or resign_flag is exactly "Y". A null flag or any other value
     * counts as no, and the literal-first equals avoids a NullPointerException on null.
     */
    private boolean isNeedToDisplayHandleButton(TFCompleteOrderListResult.Ticket ticketItem) {
        boolean isNeed = false;
        if ("Y".equals(ticketItem.getReturn_flag()) || "Y".equals(ticketItem.getResign_flag())) {
            isNeed = true;
        }
        return isNeed;
    }

    /**
     * True only when return_flag is exactly "Y"; this decides whether the refund button appears.
     */
    private boolean isNeedToDisplayRefundButton(TFCompleteOrderListResult.Ticket ticket) {
        boolean isNeed = false;
        if ("Y".equals(ticket.getReturn_flag())) {
            isNeed = true;
        }
        return isNeed;
    }

    /**
     * True only when resign_flag is exactly "Y"; this decides whether the resign button appears.
     */
    private boolean isNeedToDisplayResignButton(TFCompleteOrderListResult.Ticket ticketItem) {
        boolean isNeed = false;
        if ("Y".equals(ticketItem.getResign_flag())) {
            isNeed = true;
        }
        return isNeed;
    }

    @Override
    public void onClick(View v) {
        // Tab buttons reload through slideToTab, while pay and cancel act on the loaded uncomplete
        // order.
        switch (v.getId()) {
            case R.id.uncomplete_order:
                slideToTab(R.id.uncomplete_order);
                break;
            case R.id.complete_order:
                slideToTab(R.id.complete_order);
                break;
            case R.id.order_list_cancel_order:
                showSureCancelDlg();
                break;
            case R.id.order_list_pay_order:
                // Does nothing until the uncomplete list has loaded with at least one order; the
                // first order's sequence number and pay mode are stored before the action reads them.
                if (mUncompleteOrderResult == null || mUncompleteOrderResult.getData() == null) {
                    break;
                }
                List<TFUncompleteOrderResult.Order> orderList = mUncompleteOrderResult.getData().getOrderDBList();
                if (orderList == null || orderList.isEmpty()) {
                    break;
                }
                TFUncompleteOrderResult.Order order = orderList.get(0);

                // Sequence number of the first order, stored under key_sequence_no for the
                // continue-pay action; the refund flow writes the same key.
                DataItem sequenceNumberItem = new DataItem();
                sequenceNumberItem.setStringData(order.getSequence_no());
                MatrixApplication.mDataSource.putDataItem("key_sequence_no", sequenceNumberItem);

                order = orderList.get(0);
                DataItem payFlagItem = new DataItem();
                // An order whose pay_resign_flag is "Y" is paid as a resign with the flag
                // "resign"; every other value, null included, stores "pay".
                if ("Y".equals(order.getPay_resign_flag())) {
                    payFlagItem.setStringData("resign");
                    MatrixApplication.mDataSource.putDataItem("key_pay_flag", payFlagItem);
                }
                else {
                    payFlagItem.setStringData("pay");
                    MatrixApplication.mDataSource.putDataItem("key_pay_flag", payFlagItem);
                }

                // The reply arrives in onHttpDownLoadDone under the same key, which decides
                // whether to move on to the next action item.
                runHandAction("action_continue_pay_uncomplete_order");
                break;
        }
    }

    /**
     * Removes every result and payment key an earlier uncomplete or pay round may have left. Stale
     * values could otherwise be read as the reply to the fresh request that slideToTab starts
     * right after this.
     */
    private void clearUncompleteOrderResultItem() {
        MatrixApplication.mDataSource.removeByKey("res_uncomplete_order_list_result");
        MatrixApplication.mDataSource.removeByKey("res_continue_pay_order_result");
        MatrixApplication.mDataSource.removeByKey("res_pay_order_begin_time");
        MatrixApplication.mDataSource.removeByKey("res_pay_order_lose_time");
        MatrixApplication.mDataSource.removeByKey("res_pay_order_residue_time");
        MatrixApplication.mDataSource.removeByKey("res_pay_order_sequence_number");
        MatrixApplication.mDataSource.removeByKey("res_pay_tran_data");
        MatrixApplication.mDataSource.removeByKey("res_pay_mer_sign_msg");
        MatrixApplication.mDataSource.removeByKey("res_pay_trans_type");
        MatrixApplication.mDataSource.removeByKey("res_pay_interface_name");
        MatrixApplication.mDataSource.removeByKey("res_pay_interface_version");
        MatrixApplication.mDataSource.removeByKey("res_pay_appid");
        MatrixApplication.mDataSource.removeByKey("res_pay_order_par_order_json");
    }

    /**
     * Branches on the key of the running action, not on taskId. Each branch reads the result item
     * that action left in mDataSource and checks both dataType and instanceof before casting; only
     * the resign and refund branches look at result. When the item is missing or of the wrong
     * type, most branches show the network-error toast.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        Logger.e("onHttpDownLoadDone--start");
        String key = getCurrentRunningAction().actionKey;
        Logger.e("onHttpDownLoadDone() -- key is " + key);
        LogUtils.e(tag, "onHttpDownLoadDone();result=" + result);
        if (key != null && key.equals("action_get_uncomplete_order_list")) {
            Logger.e("onHttpDownload() -- key is action_get_uncomplete_order_list");
            DataItem dataItem = MatrixApplication.mDataSource.getDataItem("res_uncomplete_order_list_result");
            if (dataItem != null && dataItem.dataType == 8
                    && dataItem.getObjectData() instanceof TFUncompleteOrderResult) {
                TFUncompleteOrderResult uncompleteOrderResult = (TFUncompleteOrderResult) dataItem.getObjectData();
                // Kept before the status check, so the pay and cancel handlers use this reply
                // whatever its status.
                mUncompleteOrderResult = uncompleteOrderResult;
                if (uncompleteOrderResult != null) {
                    if (uncompleteOrderResult.isStatus()
                            && (uncompleteOrderResult.getMessages() == null || uncompleteOrderResult.getMessages().isEmpty())) {
                        TFUncompleteOrderResult.Data orderData = uncompleteOrderResult.getData();
                        if (orderData != null) {
                            List<TFUncompleteOrderResult.Order> orderList = orderData.getOrderDBList();
                            if (orderList != null && !orderList.isEmpty()) {
                                mContentScroll.setVisibility(View.VISIBLE);
                                mNoContentOrErrorsLayout.setVisibility(View.GONE);
                                displayUncompleteOrderListView(orderList);
                                // The countdown follows the first ticket of the first order. Lose
                                // time 10:15:00 with the device clock at 10:00:30 gives 870000 ms,
                                // hence 870 s, and the button first reads "支付(14分30秒)". When the
                                // lose time has already passed, no countdown starts and the pay
                                // button keeps its current text.
                                TFUncompleteOrderResult.Ticket uncompleteTicket = orderList.get(0).getTickets().get(0);
                                String loseTimeStr = uncompleteTicket.getLose_time();
                                Date loseTime = StringUtils.convertDateDesc(loseTimeStr, "yyyy-MM-dd HH:mm:ss");
                                Date beginTime = new Date();
                                long loseTimeMillSeconds = loseTime.getTime();
                                long beginTimeMillSeconds = beginTime.getTime();
                                if (loseTimeMillSeconds > beginTimeMillSeconds) {
                                    // Integer division drops leftover milliseconds, so 870999 ms
                                    // also gives 870 s.
                                    mDueTimeInSeconds = (int) ((loseTimeMillSeconds - beginTimeMillSeconds) / 1000);
                                    displayDownCountText();
                                }
                            }
                            else {
                                mContentScroll.setVisibility(View.GONE);
                                mNoContentOrErrorsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            mContentScroll.setVisibility(View.GONE);
                            mNoContentOrErrorsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "获取未完成订单信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        }
        else if (key != null && key.equals("action_continue_pay_uncomplete_order")) {
            DataItem continuePayOrderItem = MatrixApplication.mDataSource.getDataItem("res_continue_pay_order_result");
            if (continuePayOrderItem != null && continuePayOrderItem.dataType == 8
                    && continuePayOrderItem.getObjectData() instanceof TFContinueToPayOrderResult) {
                TFContinueToPayOrderResult continueToPayOrderResult = (TFContinueToPayOrderResult) continuePayOrderItem
                        .getObjectData();
                // An ExistError of exactly "N" means the server reported no error, and the action
                // list moves to its next item. Any other value, or missing data, ends the flow
                // with a toast.
                TFContinueToPayOrderResult.Data continuePayOrderResult = continueToPayOrderResult.getData();
                if (continuePayOrderResult != null) {
                    String error = continuePayOrderResult.getExistError();
                    if ("N".equals(error)) {
                        runNextActionItem();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "获取支付信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "获取支付信息失败", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        }
        else if (key != null && key.equals("action_pay_order")) {
            DataItem dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_tran_data");
            String tranData = null;
            if (dataItem != null && dataItem.dataType == 1) {
                tranData = dataItem.getStringData().toString();
                Logger.e("onHttpDownloadDone() -- before,tranData is " + tranData);
                tranData = tranData.replace("\\r\\n", "\r\n");
                Logger.e("onHttpDownloadDone() -- after,tranData is " + tranData);
                dataItem.setStringData(tranData);
                MatrixApplication.mDataSource.putDataItem("res_pay_tran_data", dataItem);
            }

            dataItem = MatrixApplication.mDataSource.getDataItem("res_pay_mer_sign_msg");
            String message = null;
            if (dataItem != null && dataItem.dataType == 1) {
                message = dataItem.getStringData().toString();
                Logger.e("onHttpDownloadDone() -- before,message is " + message);
                message = message.replace("\\r\\n", "\r\n");
                Logger.e("onHttpDownloadDone() -- after,message is " + message);
                dataItem.setStringData(message);
                MatrixApplication.mDataSource.putDataItem("res_pay_mer_sign_msg", dataItem);
            }

            if (org.apache.commons.lang3.StringUtils.isNotEmpty(tranData)
                    && org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
                Intent intent = new Intent(this, TFBankListActivity.class);
                startActivity(intent);
            }
            else {
                Toast.makeText(getApplicationContext(), "获取支付信息失败", Toast.LENGTH_SHORT).show();
            }
        }
        else if (key != null && key.equals("action_order_list_cancel_uncomplete_order")) {
            DataItem cancelOrderItem = MatrixApplication.mDataSource.getDataItem("res_uncomplete_order_cancel_result");
            if (cancelOrderItem != null && cancelOrderItem.dataType == 8
                    && cancelOrderItem.getObjectData() instanceof TFContinueToPayOrderResult) {
                TFContinueToPayOrderResult cancelOrderResult = (TFContinueToPayOrderResult) cancelOrderItem.getObjectData();
                if (cancelOrderResult != null) {
                    TFContinueToPayOrderResult.Data cancelData = cancelOrderResult.getData();
                    if (cancelData != null) {
                        // A successful cancel only hides the list and shows the empty layout;
                        // nothing is fetched again until the next tab switch or resume.
                        if ("N".equals(cancelData.getExistError())) {
                            mContentScroll.setVisibility(View.GONE);
                            mNoContentOrErrorsLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            // On failure, the first server message is shown when there is one,
                            // otherwise a generic cancel-failed toast.
                            if (cancelOrderResult.getMessages() != null && !cancelOrderResult.getMessages().isEmpty()) {
                                Toast.makeText(getApplicationContext(), cancelOrderResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "取消订单失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "取消订单失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        }
        else if (key != null && key.equals("action_order_list_get_complete_order")) {
            DataItem completeOrderListItem = MatrixApplication.mDataSource.getDataItem("res_get_complete_order_list_result");
            if (completeOrderListItem != null && completeOrderListItem.dataType == 8
                    && completeOrderListItem.getObjectData() instanceof TFCompleteOrderListResult) {
                TFCompleteOrderListResult orderListResult = (TFCompleteOrderListResult) completeOrderListItem.getObjectData();
                if (orderListResult != null) {
                    // Success means status true with no messages. An empty order list shows the
                    // empty layout; null data changes nothing on screen.
                    if (orderListResult.isStatus()
                            && (orderListResult.getMessages() == null || orderListResult.getMessages().isEmpty())) {
                        TFCompleteOrderListResult.Data orderListData = orderListResult.getData();
                        if (orderListData != null) {
                            List<TFCompleteOrderListResult.Order> orderListItem = orderListData.getOrderDTODataList();
                            if (orderListItem != null && !orderListItem.isEmpty()) {
                                mContentScroll.setVisibility(View.VISIBLE);
                                mNoContentOrErrorsLayout.setVisibility(View.GONE);
                                displayCompleteOrderListView(orderListItem);
                            }
                            else {
                                mContentScroll.setVisibility(View.GONE);
                                mNoContentOrErrorsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        // On failure, the first server message is shown, or a generic message when
                        // the list is null or empty.
                        if (orderListResult.getMessages() != null && !orderListResult.getMessages().isEmpty()) {
                            Toast.makeText(getApplicationContext(), orderListResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "获取已完成订单列表信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        }

        else if (key != null && key.equals("action_order_list_complete_check_resign")) {
            // Ends the loading state before any outcome is shown.
            endLoading();
            if (result == "Success") {
                DataItem checkResultItem = mApp.mDataSource.getDataItem("res_check_resign_result");
                Logger.e("onHttpDownloadDone() -- checkResultItem is " + checkResultItem);
                if (checkResultItem != null && checkResultItem.dataType == 8
                        && checkResultItem.getObjectData() instanceof TFContinueToPayOrderResult) {
                    TFContinueToPayOrderResult checkResult = (TFContinueToPayOrderResult) checkResultItem.getObjectData();
                    if (checkResult.isStatus() && checkResult.getData() != null) {
                        // ExistError "N" allows the resign, and gotoResign opens the date screen
                        // with mSelectResignTicket. Otherwise the server's errorMsg is shown, or a
                        // default when it is empty.
                        if ("N".equals(checkResult.getData().getExistError())) {
                            gotoResign();
                        }
                        else {
                            if (org.apache.commons.lang3.StringUtils.isNotEmpty(checkResult.getData().getErrorMsg())) {
                                Toast.makeText(getApplicationContext(), checkResult.getData().getErrorMsg(), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "获取改签信息失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else {
                        // When status is false or data is missing, the first server message is
                        // shown, or a default cannot-resign text.
                        if (checkResult.getMessages() != null && !checkResult.getMessages().isEmpty()) {
                            Toast.makeText(getApplicationContext(), checkResult.getMessages().get(0), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "该票无法改签", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "获取改签信息失败", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        }
        else if (key != null && key.equals("action_order_list_complete_refund_ticket")) {
            if (result == "Success") {
                DataItem refundTicketItem = MatrixApplication.mDataSource.getDataItem("res_refund_ticket_result");
                if (refundTicketItem != null && refundTicketItem.dataType == 8
                        && refundTicketItem.getObjectData() instanceof TFRefundTicketResult) {
                    TFRefundTicketResult refundTicketResult = (TFRefundTicketResult) refundTicketItem.getObjectData();
                    // Only status true with no messages goes on: the confirmed ticket and the
                    // refund data are cached and the confirm screen opens. Every other outcome
                    // shows nothing.
                    if (refundTicketResult.isStatus()) {
                        if (refundTicketResult.getMessages() == null || refundTicketResult.getMessages().isEmpty()) {
                            TFRefundTicketResult.Data refundInfo = refundTicketResult.getData();
                            MatrixCache.setSelectRefundTicket(mSelectedRefundTicket);
                            MatrixCache.setRefundInfoData(refundInfo);
                            Intent intent = new Intent(this, TFRefundConfirmActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes any pending tick before posting, so repeated list loads never run two countdown
     * chains at once. It also re-enables the pay button that an earlier timeout may have disabled.
     */
    private void displayDownCountText() {
        mHandler.removeCallbacks(downCountTask);
        mPayBtn.setEnabled(true);
        mHandler.post(downCountTask);
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {
    }

    /**
     * Each run shows the remaining time, decrements it and reposts itself after 1000 ms. Starting
     * at 61 the button reads "1分1秒", then "1分0秒". At zero the button gets the timeout text and is
     * disabled, and the chain stops.
     */
    private class DownCountTask implements Runnable {

        @Override
        public void run() {
            if (mDueTimeInSeconds > 0) {
                mPayBtn.setText("支付(" + getMinuteAndSecond(mDueTimeInSeconds) + ")");
                mDueTimeInSeconds--;
                mHandler.postDelayed(this, 1000);
            }
            else {
                mPayBtn.setText("支付超时");
                mPayBtn.setEnabled(false);

            }
        }
    }

    @Override
    protected String provideActionListKey() {
        return ("list_action_order_list");
    }

    /**
     * Records the tab, drops the shared order-list keys, and hides both the content and the empty
     * layouts until the reply decides which one to show. It then starts the fetch for that tab;
     * onClick, onResume and the initial load all come through here.
     */
    private void slideToTab(int i) {

        this.mSelectedForm = i;
        noUsageData();

        mNoContentOrErrorsLayout.setVisibility(View.GONE);
        mContentScroll.setVisibility(View.GONE);

        if (i == R.id.uncomplete_order) {
            // Resets this MatrixCache entry to null before the uncomplete list is fetched again.
            MatrixCache.setUncompleteOrderTicketsInfoForIkaPay(null);
            if (isTimeStart) {
                timer.cancel();
            }
            noContentView.setVisibility(View.VISIBLE);
            noContentViewTo12306.setVisibility(View.GONE);

            // Background drawables mark the selected side, left for uncomplete and right for
            // completed.
            mUncompleteBtn.setBackgroundResource(R.drawable.trainfinder_order_list_left);
            mCompleteBtn.setBackgroundResource(R.drawable.trainfinder_order_list_line);

            this.mOrderParent.removeAllViews();
            mUncompletePayCancelBtnLayout.setVisibility(View.VISIBLE);
            // Must run before the fetch, so the reply branch cannot pick up a result item left by
            // an earlier round.
            clearUncompleteOrderResultItem();

            runHandAction("action_get_uncomplete_order_list");

        }
        else if (i == R.id.complete_order) {
            noContentView.setVisibility(View.VISIBLE);
            noContentViewTo12306.setVisibility(View.GONE);

            // Hidden on the completed tab. The view is looked up on the activity, so it must exist
            // in tf_order_list.
            View view = findViewById(R.id.tf_uncomplete_ikapay_text);
            view.setVisibility(View.GONE);

            mUncompleteBtn.setBackgroundResource(R.drawable.trainfinder_order_list_line);
            mCompleteBtn.setBackgroundResource(R.drawable.trainfinder_order_list_right);

            Calendar c = Calendar.getInstance();

            String now = StringUtils.formatDateWithoutTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            // search range in months, one month unless configured
            int monthConfig = MatrixApplication.mConfigStorage.getInt("order_list_complete_order_search_months");
            if (monthConfig > 0) {
                // Calendar is lenient, so a month below zero rolls into the previous year: a
                // January date minus one month becomes December of the year before. A day that
                // does not exist in the target month spills into the following month, so day 31
                // stepped back into a 30-day month ends up on the 1st of the next month.
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) - monthConfig);
            }
            else {
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
            }

            // Read after the shift, so this is the start of the search range and now is its end.
            String before = StringUtils.formatDateWithoutTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            DataItem nowData = new DataItem();
            nowData.setStringData(now);
            // The complete-order action reads both dates from these keys, so they must be stored
            // before runHandAction below.
            this.mApp.mDataSource.putDataItem("key_order_list_complete_order_to_date", nowData);
            DataItem beforeData = new DataItem();
            beforeData.setStringData(before);
            this.mApp.mDataSource.putDataItem("key_order_list_complete_order_from_date", beforeData);

            mOrderParent.removeAllViews();
            // Pay and cancel apply only to the uncomplete order, so their row is hidden here.
            mUncompletePayCancelBtnLayout.setVisibility(View.GONE);
            runHandAction("action_order_list_get_complete_order");

        }

    }

    /**
     * Removes the order-list result keys from the shared store. It is called on every tab switch
     * and in onDestroy, so values from one load never carry over into the next.
     */
    private void noUsageData() {
        this.mApp.mDataSource.removeByKey("res_order_list_no_complete_orders");
        this.mApp.mDataSource.removeByKey("res_order_list_no_uncomplete_orders");
        this.mApp.mDataSource.removeByKey("res_order_list_complete_order_title");
        this.mApp.mDataSource.removeByKey("res_order_list_complete_order_value");
        this.mApp.mDataSource.removeByKey("res_order_list_order_title");
        this.mApp.mDataSource.removeByKey("res_order_list_order_value_waiting");
        this.mApp.mDataSource.removeByKey("res_order_list_order_value_wait_completed");
        this.mApp.mDataSource.removeByKey("res_order_list_complete_ticket_key");
        this.mApp.mDataSource.removeByKey("res_order_list_uncompleted_order_get_wait_msg");
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, so a pending tick cannot fire after the activity is destroyed.
        mHandler.removeCallbacks(downCountTask);
        noUsageData();
        super.onDestroy();
    }

    // asks before canceling the uncomplete order
    private void showSureCancelDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trainfinder2_title_dialog_title);
        builder.setMessage(R.string.trainfinder2_tips_sure_to_cancel_this_order);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog may be confirmed before the list has loaded or after it came back
                // empty; in that case nothing is sent.
                if (mUncompleteOrderResult == null || mUncompleteOrderResult.getData() == null
                        || mUncompleteOrderResult.getData().getOrderDBList() == null
                        || mUncompleteOrderResult.getData().getOrderDBList().isEmpty()) {
                    return;
                }
                // Uses the first order's pay_resign_flag: "Y" stores "cancel_resign", and any
                // other value stores "cancel_order".
                String payResignFlag = mUncompleteOrderResult.getData().getOrderDBList().get(0).getPay_resign_flag();
                DataItem cancelFlagItem = new DataItem();
                if ("Y".equals(payResignFlag)) {
                    cancelFlagItem.setStringData("cancel_resign");
                }
                else {
                    cancelFlagItem.setStringData("cancel_order");
                }
                MatrixApplication.mDataSource.putDataItem("key_cancel_flag", cancelFlagItem);

                runHandAction("action_order_list_cancel_uncomplete_order");
            }
        });
        // A null listener means the negative button only dismisses the dialog.
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.create().show();
    }

    /*
     * apply refund of the ticket
     */
    private void showSureRefundDlg(final TFCompleteOrderListResult.Ticket ticket) {
        // A null tag shows no dialog, so the refund request is never built from a null ticket.
        if (ticket != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.trainfinder2_title_dialog_title);
            builder.setMessage(R.string.trainfinder2_tips_sure_to_refund_this_order);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Data for the refund is gathered only after the user confirms.
                    retrieveRefundInfor(ticket);
                }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), null);
            builder.create().show();
        }
    }

    /*
     * apply refund of the ticket
     */
    private void retrieveRefundInfor(final TFCompleteOrderListResult.Ticket ticket) {

        // Copies fourteen ticket fields into the store under key_ entries for the refund action.
        // Its station-train and passenger objects must be non-null, because their fields are read
        // here without checks. The sequence number overwrites the key_sequence_no value the pay
        // flow also writes.
        DataItem dataItem = new DataItem();
        dataItem.setStringData(ticket.getSequence_no());
        MatrixApplication.mDataSource.putDataItem("key_sequence_no", dataItem);

        DataItem dataItem2 = new DataItem();
        dataItem2.setStringData(ticket.getBatch_no());
        MatrixApplication.mDataSource.putDataItem("key_batch_no", dataItem2);

        DataItem dataItem3 = new DataItem();
        dataItem3.setStringData(ticket.getCoach_no());
        MatrixApplication.mDataSource.putDataItem("key_coach_no", dataItem3);

        DataItem dataItem4 = new DataItem();
        dataItem4.setStringData(ticket.getSeat_no());
        MatrixApplication.mDataSource.putDataItem("key_seat_no", dataItem4);

        DataItem dataItem5 = new DataItem();
        dataItem5.setStringData(ticket.getStart_train_date_page());
        MatrixApplication.mDataSource.putDataItem("key_start_train_date_page", dataItem5);

        DataItem dataItem6 = new DataItem();
        dataItem6.setStringData(ticket.getStationTrainDTO().getStation_train_code());
        MatrixApplication.mDataSource.putDataItem("key_train_code", dataItem6);

        DataItem dataItem7 = new DataItem();
        dataItem7.setStringData(ticket.getCoach_name());
        MatrixApplication.mDataSource.putDataItem("key_coach_name", dataItem7);

        DataItem dataItem8 = new DataItem();
        dataItem8.setStringData(ticket.getSeat_name());
        MatrixApplication.mDataSource.putDataItem("key_seat_name", dataItem8);

        DataItem dataItem9 = new DataItem();
        dataItem9.setStringData(ticket.getSeat_type_name());
        MatrixApplication.mDataSource.putDataItem("key_seat_type_name", dataItem9);

        DataItem dataItem10 = new DataItem();
        dataItem10.setStringData(ticket.getTrain_date());
        MatrixApplication.mDataSource.putDataItem("key_train_date", dataItem10);

        DataItem dataItem11 = new DataItem();
        dataItem11.setStringData(ticket.getStationTrainDTO().getFrom_station_name());
        MatrixApplication.mDataSource.putDataItem("key_from_station_name", dataItem11);

        DataItem dataItem12 = new DataItem();
        dataItem12.setStringData(ticket.getStationTrainDTO().getTo_station_name());
        MatrixApplication.mDataSource.putDataItem("key_to_station_name", dataItem12);

        DataItem dataItem13 = new DataItem();
        dataItem13.setStringData(ticket.getStationTrainDTO().getStart_time());
        MatrixApplication.mDataSource.putDataItem("key_start_time", dataItem13);

        DataItem dataItem14 = new DataItem();
        dataItem14.setStringData(ticket.getPassengerDTO().getPassenger_name());
        MatrixApplication.mDataSource.putDataItem("key_passenger_name", dataItem14);

        // Set before the action runs, so the refund reply branch can pass this ticket to
        // MatrixCache.
        mSelectedRefundTicket = ticket;

        runHandAction("action_order_list_complete_refund_ticket");
    }

    /*
     * go to TFResignToUpdateDateActivity with the selected resign ticket
     */
    private void gotoResign() {
        // Depends on mSelectResignTicket having been set by showResignConfirmDialog and
        // checkResignCondition.
        MatrixCache.setSelectResignTicket(mSelectResignTicket);

        Intent intent = new Intent(this, TFResignToUpdateDateActivity.class);
        startActivity(intent);
    }

    /*
     * call if resign btn clicked
     */
    private void showResignConfirmDialog(final TFCompleteOrderListResult.Ticket item) {
        if (item != null) {
            // Remembered as soon as the dialog shows, even if the user then cancels; the next
            // resign tap overwrites it.
            mSelectResignTicket = item;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.trainfinder2_title_dialog_title);
            builder.setMessage(R.string.trainfinder2_tips_resign_confirm_message);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkResignCondition(item);
                }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), null);
            builder.create().show();
        }
    }

    /**
     * Builds the ticket key from the sequence number, seat type code, coach number, seat number
     * and start date, joined by commas and ended with "#". Values "S1", "T", "05", "012", "D" give
     * "S1,T,05,012,D#". The sequence number also goes under key_sequence_number, a different key
     * from the one the refund and pay flows use.
     */
    private void checkResignCondition(final TFCompleteOrderListResult.Ticket ticket) {
        StringBuilder sb = new StringBuilder();
        sb.append(ticket.getSequence_no()).append(",").append(ticket.getSeat_type_code()).append(",")
                .append(ticket.getCoach_no()).append(",").append(ticket.getSeat_no()).append(",")
                .append(ticket.getStart_train_date_page()).append("#");

        DataItem dataItem = new DataItem();
        dataItem.setStringData(sb.toString());
        MatrixApplication.mDataSource.putDataItem("key_ticket_key", dataItem);

        DataItem dataItem2 = new DataItem();
        dataItem2.setStringData(ticket.getSequence_no());
        MatrixApplication.mDataSource.putDataItem("key_sequence_number", dataItem2);

        mSelectResignTicket = ticket;

        runHandAction("action_order_list_complete_check_resign");
    }

    /**
     * Integer division and remainder with no zero padding: 125 gives "2分5秒", and 59 gives "0分59秒".
     */
    private String getMinuteAndSecond(int seconds) {
        String min = String.valueOf(seconds / 60);
        String second = String.valueOf(seconds % 60);
        return min + "分" + second + "秒";
    }

}
