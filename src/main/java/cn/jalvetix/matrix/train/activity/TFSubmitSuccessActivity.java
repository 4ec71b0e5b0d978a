/*
 * Shows the screen reached after a train order is submitted, filling a header from the ticket
 * selected in the application. When the login status is USER_12306 it builds one row per ticket
 * from the shared data source and runs a payment countdown on the pay button. For any other status
 * it only asks the train agent controller for the order queue count. Pressing pay runs the action
 * that fetches the uncomplete order list, and onHttpDownLoadDone chains from there: it saves
 * ticket info for payment, runs the net-pay action, then opens the bank list when bank names and
 * codes line up. A cancel-order result replaces the content with the returned message.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;
import cn.jalvetix.matrix.train.control.TrainAgentController;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.widget.TFNameValuePairItem4Order;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.domain.PassengerItem;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.matrix.train.response.GetOrderQueueCountResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Results of the actions run through the base activity all arrive in onHttpDownLoadDone, which
 * tells them apart by the key of the action currently running; the queue-count request reports
 * through the three ControllerListener callbacks instead.
 */
public class TFSubmitSuccessActivity extends BaseActivity implements
		View.OnClickListener, ControllerListener<GetOrderQueueCountResponse> {

	private final String tag = "TFSubmitSuccessActivity";

	private Button mPayBtn;
	/**
	 * Stays null unless both countdown time items were present; onDestroy cancels it when set.
	 */
	private Timer mTimer;//支付倒计时
	private Button mCancelBtn;
	private ScrollView mContentScroll;
	private TextView mCancelSuccessText;
	private LinearLayout mTicketParent;

	private int[] mSubSucArrConfig;
	private int mSubSucLengthConfig;
	private View mPayCancelBtnLayout;
	/**
	 * Read from the intent extra, so it is null when the activity is started through launch(),
	 * which adds no extras.
	 */
	private ArrayList<PassengerItem> mOrderPassengerList;

	/**
	 * True for every login status except USER_12306; it chooses between requesting the queue count
	 * and rendering the order rows locally.
	 */
	private boolean mIsTrainIka;
	/**
	 * endTime and startTime are read as raw longs and their difference is divided by 1000, so
	 * cutTime holds the countdown in seconds; the timer thread decrements it once per tick.
	 */
	private long endTime;
	private long startTime;
	private int cutTime;

	/**
	 * Starts the screen with an intent that has no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, TFSubmitSuccessActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_submit_success);

		// initialize the configuration data
		mSubSucArrConfig = mApp.mConfigStorage
				.getIntArr("submit_success_ticket_info_array_index");
		mSubSucLengthConfig = mApp.mConfigStorage
				.getInt("submit_success_ticket_info_array_item_length");
		// initData must run before initView, because initView reads mIsTrainIka to decide whether
		// to render the order rows.
		initData();
		initView();
		if (mIsTrainIka) {
			requestGetQueueCount();
		}

	}

	/**
	 * succeed, fail and occurException each call endLoading, so the indicator shown here is
	 * cleared on every outcome; the response content itself is never read.
	 */
	private void requestGetQueueCount() {
		showLoading();
		TrainAgentController.call(
				TrainClientService.MatrixService.GET_ORDER_QUEUE_COUNT, this);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
		// Any status other than USER_12306, including null, sets mIsTrainIka to true.
		if (loginStatus == TrainUserLoginStatus.USER_12306) {
			mIsTrainIka = false;
		} else {
			mIsTrainIka = true;
		}
		mOrderPassengerList = (ArrayList<PassengerItem>) getIntent()
				.getSerializableExtra("extra_passengers");
	}

	private void initView() {
		mTicketParent = (LinearLayout) findViewById(R.id.ticket_info_parent);
		mPayBtn = (Button) findViewById(R.id.submit_success_pay_order);
		mPayBtn.setOnClickListener(this);
		mContentScroll = (ScrollView) findViewById(R.id.content_scroll);
		mCancelSuccessText = (TextView) findViewById(R.id.cancel_success_text);
		mPayCancelBtnLayout = findViewById(R.id.submit_success_button_layout);
		// When no ticket is selected, the header views keep whatever the layout supplies.
		TFTicketItem mTicket = mApp.getSelectedTicket();
		if (mTicket != null) {
			TextView trainNo = (TextView) findViewById(R.id.ticket_detail_train_no);
			trainNo.setText(mTicket.station_train_code);
			TextView trainSTime = (TextView) findViewById(R.id.ticket_detail_train_start_time);
			trainSTime.setText(mTicket.train_start_time);
			TextView trainSStaion = (TextView) findViewById(R.id.ticket_detail_train_from);
			trainSStaion.setText(mTicket.from_station_name);
			TextView trainETime = (TextView) findViewById(R.id.ticket_detail_train_end_time);
			trainETime.setText(mTicket.arrive_time);
			TextView trainEStaion = (TextView) findViewById(R.id.ticket_detail_train_to);
			trainEStaion.setText(mTicket.to_station_name);
			TextView trainCostTime = (TextView) findViewById(R.id.ticket_detail_lishi);
			trainCostTime.setText(getCostTimeString(mTicket.lishi));

			// Trains that do not start or end at these stations get the "come" variants of the
			// start and end icons.
			if (!mTicket.isFirstStation) {
				ImageView image = (ImageView) findViewById(R.id.tf_ticket_start);
				image.setImageDrawable(getResources().getDrawable(R.drawable.tf_ticket_start_come));
			}

			if (!mTicket.isLastStation) {
				ImageView image = (ImageView) findViewById(R.id.tf_ticket_end);
				image.setImageDrawable(getResources().getDrawable(R.drawable.tf_ticket_end_come));
			}
		}

		if (!mIsTrainIka) {
			showOrderDataNew();
		}
		// Clears any earlier cancel result, so the cancel branch of onHttpDownLoadDone only sees a
		// result fetched after this screen opened.
		mApp.mDataSource.removeByKey("res_submit_success_cancel_order_success");
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.trainfinder2_tip_pay_success);
	}

	/**
	 * Turns an "hh:mm" duration into hour and minute text. For example "05:30" gives "05" plus the
	 * hour string plus "30" plus the minute string, and "00:45" drops the hour part. Null input or
	 * input with no colon returns an empty string. Only the exact text "00" suppresses the hours,
	 * so "0:45" still shows them.
	 */
	private String getCostTimeString(String lishi) {
		String ret = "";

		if (null != lishi) {
			String[] timeSeg = lishi.split(":");
			if (timeSeg != null && timeSeg.length > 1) {

				StringBuilder sb = new StringBuilder();
				if (timeSeg[0] != null && !timeSeg[0].equals("00")) {
					sb.append(timeSeg[0]).append(
							getString(R.string.trainfinder2_char_hour));
				}

				if (timeSeg[1] != null) {
					sb.append(timeSeg[1]).append(
							getString(R.string.trainfinder2_char_minute));
				}

				ret = sb.toString();
			}
		}

		return ret;
	}

	/**
	 * Pairs each value with the title at index i % titleCount and adds a red divider after each
	 * full group. With 3 titles and 6 values, value 4 gets title 1, and dividers follow values 3
	 * and 6. The total strings are then joined into one name-only row.
	 */
	private void showOrderData() {

		DataItem orderTitle = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_info_title");
		DataItem orderValue = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_info_value");
		DataItem orderTotal = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_total");

		if (orderTitle == null
				|| orderTitle.dataType != 5
				|| orderValue == null
				|| orderValue.dataType != 5
				|| orderTotal == null
				|| orderTotal.dataType != 5) {
			Toast.makeText(this,
					getString(R.string.trainfinder2_tips_get_ticket_order_info_fail),
					Toast.LENGTH_SHORT).show();
			mPayBtn.setEnabled(false);
			mCancelBtn.setEnabled(false);

			return;
		}

		String[] orderTitleArr = orderTitle.getStringArrayData();
		String[] orderValueArr = orderValue.getStringArrayData();
		String[] orderTotalArr = orderTotal.getStringArrayData();
		LayoutInflater li = LayoutInflater.from(this);

		// The modulo test requires the values to fill whole groups; 7 values with 3 titles are
		// rejected with the toast.
		if (orderTitle == null
				|| orderTitle.dataType != 5
				|| orderValue == null
				|| orderValue.dataType != 5
				|| orderTitleArr == null || orderTitleArr.length <= 0
				|| orderValueArr == null || orderValueArr.length <= 0
				|| orderValueArr.length % orderTitleArr.length != 0
				|| orderTotal == null
				|| orderTotal.dataType != 5
				|| orderTotalArr == null || orderTotalArr.length <= 0) {
			Toast.makeText(this,
					getString(R.string.trainfinder2_tips_get_ticket_order_info_fail),
					Toast.LENGTH_SHORT).show();
			mPayBtn.setEnabled(false);
			mCancelBtn.setEnabled(false);

			return;
		}

		int valueLength = orderTitleArr.length;
		for (int i = 0; i < orderValueArr.length; i++) {
			TFNameValuePairItem4Order nv = new TFNameValuePairItem4Order(this);
			nv.setName(orderTitleArr[i % valueLength]);
			nv.setValue(orderValueArr[i]);
			mTicketParent.addView(nv);

			if ((i % valueLength) == (valueLength - 1)) {
				// the divide line
				LinearLayout dividerLine = (LinearLayout) li.inflate(
						R.layout.tf_diver_line_red, null);
				mTicketParent.addView(dividerLine);
			}
		}

		// order total items are joined by ",\t"
		TFNameValuePairItem4Order nvTotal = new TFNameValuePairItem4Order(this);
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < orderTotalArr.length; j++) {
			if (j != 0) {
				sb.append(",\t");
			}
			sb.append(orderTotalArr[j]);
		}
		nvTotal.setName(sb.toString());
		mTicketParent.addView(nvTotal);
	}

	/**
	 * Formats seconds as minutes and seconds without zero padding: 125 gives "2分5秒" and 60 gives
	 * "1分0秒".
	 */
	private String getMinuteAndSecond(int lefttime) {
		String minute = String.valueOf(lefttime / 60);
		String second = String.valueOf(lefttime % 60);
		return minute + "分" + second + "秒";
	}

	/**
	 * Renders the pay view. It starts the countdown when both time items are single strings
	 * (dataType 1), then rebuilds a flat cell list from the without-rowspan order data. It cuts
	 * that list into TFTicketInfoItem objects of arrLength cells, adds one view per item, and
	 * finally shows the total price taken from the last total string.
	 */
	private void showOrderDataNew() {
		DataItem orderTitle = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_info_title");
		mApp.mDataSource
				.getDataItem("res_ticket_detail_order_info_value");
		DataItem orderTotal = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_total");

		DataItem timeLimit = mApp.mDataSource.getDataItem("res_resign_submit_resign_confirm_resign_begin_time");
		DataItem timeStart = mApp.mDataSource.getDataItem("res_resign_submit_resign_confirm_resign_start_time");
		DataItem orderSeqNo = mApp.mDataSource.getDataItem("res_ticket_detail_cancel_sequence_no");


		if (timeLimit != null && timeLimit.dataType == 1 &&
				timeStart != null && timeStart.dataType == 1) {
			// Both values go through Long.parseLong, so non-numeric text throws
			// NumberFormatException out of onCreate.
			endTime = Long.parseLong(timeLimit.getStringData().trim());
			startTime = Long.parseLong(timeStart.getStringData().trim());
			// Example: values 1,800,000 apart give 1800 seconds, shown first as "30分0秒".
			cutTime = (int) ((endTime - startTime) / 1000);
			Timer timer = new Timer();
			mTimer = timer;

			// The handler is created during onCreate on the main thread, so handleMessage runs
			// there. The button label can only be changed on that thread; the timer thread just
			// posts messages.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					int time = msg.arg1;

					// At zero or below, the button shows the timeout label, is disabled, and the
					// timer is cancelled so no further ticks are scheduled.
					if (time > 0) {
						mPayBtn.setText("支付(" + getMinuteAndSecond(time) + ")");

					} else {
						mPayBtn.setText("支付超时");
						mPayBtn.setEnabled(false);
						timer.cancel();
					}
				}
			};

			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					// The post-decrement sends the current value and then lowers it. With cutTime
					// 3, the messages carry 3, 2, 1, 0, and the 0 message ends the countdown.
					msg.arg1 = cutTime--;
					handler.sendMessage(msg);
				}
			};

			// No initial delay, so the first label appears at once; after that it repeats every
			// 1000 ms.
			timer.schedule(tt, 0, 1000);
		}

		// -1 is treated as a missing setting and falls back to 12. It is the number of leading
		// cells in the flat array that are skipped before ticket cells begin.
		int toPayTicketTableNumber = mApp.mConfigStorage
				.getInt("ticket_to_pay_table_title_num");
		if (toPayTicketTableNumber == -1) {
			toPayTicketTableNumber = 12;
		}
		// Number of cells per ticket. It sets both the grouping below and how far back the
		// shared-cell copy reaches.
		int arrLength = mApp.mConfigStorage
				.getInt("order_submit_success_ticket_array_length");
		mApp.mConfigStorage
				.getInt("order_submit_success_ticket_array_length_for_resign");
		// Number of cells copied from the start of a ticket when the next ticket needs them
		// repeated; -1 falls back to 3.
		int commonTicketInfoNum = mApp.mConfigStorage
				.getInt("ticket_to_pay_common_item_num");
		if (commonTicketInfoNum == -1) {
			commonTicketInfoNum = 3;
		}

		ArrayList<String> ticketInfoes = new ArrayList<String>();


		DataItem allTicketInfoItem = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_info_value_without_rowspan");
		if (allTicketInfoItem != null) {
			String[] ticketInfoArray = allTicketInfoItem.getStringArrayData();
			if (ticketInfoArray != null && toPayTicketTableNumber > 0
					&& ticketInfoArray.length > toPayTicketTableNumber) {
				// Walks every cell after the skipped titles. A cell containing 元 is treated as a
				// ticket's price. If the following cell contains 月, the first commonTicketInfoNum
				// cells are copied, starting arrLength - 1 positions before the price. They are
				// appended right after the price, so they become the first cells of the next
				// group. Example: arrLength 14 with a price at index 25 copies cells 12, 13 and
				// 14. All other cells are copied through unchanged.
				for (int i = toPayTicketTableNumber; i < ticketInfoArray.length; i++) {
					String info = ticketInfoArray[i];
					if (StringUtils.isNotEmpty(info) && info.contains("元")) {
						ticketInfoes.add(ticketInfoArray[i]);
						if (i + 1 < ticketInfoArray.length) {
							String nextInfo = ticketInfoArray[i + 1];
							if (StringUtils.isNotEmpty(nextInfo)
									&& nextInfo.contains("月")) {
								int ticketStartInfoIndex = i - arrLength + 1;
								// A negative start index, when a price sits fewer than arrLength -
								// 1 cells into the array, skips the copy entirely.
								if (ticketStartInfoIndex >= 0) {
									for (int index = 0; index < commonTicketInfoNum; index++) {
										ticketInfoes
												.add(ticketInfoArray[ticketStartInfoIndex]);
										ticketStartInfoIndex++;
									}

								}
							}
						}
					} else {
						ticketInfoes.add(ticketInfoArray[i]);
					}
				}
			}
		}
		Logger.e("ticketInfoes is " + ticketInfoes);


		// A missing or non-array title or total, or an empty cell list, shows the failure toast
		// and disables pay. A countdown started above keeps running.
		if (orderTitle == null
				|| orderTitle.dataType != 5
				|| ticketInfoes.isEmpty()
				|| orderTotal == null
				|| orderTotal.dataType != 5) {
			Toast.makeText(this,
					getString(R.string.trainfinder2_tips_get_ticket_order_info_fail),
					Toast.LENGTH_SHORT).show();
			mPayBtn.setEnabled(false);

			return;
		}
		Logger.e("saveInfoForIkaPay() -- orderUncompletePayArrData.isStringArrayOk");

		String[] orderTotalArr = orderTotal.getStringArrayData();

		String[] orderValueArr = new String[ticketInfoes.size()];
		orderValueArr = ticketInfoes.toArray(orderValueArr);
		Logger.e("orderValueArr is " + Arrays.toString(orderValueArr));

		// At least 14 entries are needed, since positions 0 through 13 are read while grouping.
		int[] arrIndex = mApp.mConfigStorage
				.getIntArr("order_submit_success_ticket_array_index");
		mApp.mConfigStorage
				.getIntArr("order_submit_success_ticket_array_index_for_resign");

		String charCarriage1 = "车";
		String charCarriage2 = "厢";
		List<TFTicketInfoItem> uncompleteOrderListData = new ArrayList<TFTicketInfoItem>();


		Logger.e("orderValueArr.length=" + orderValueArr.length + ",arrLength:"
				+ arrLength);
		// The cell count must be a whole multiple of arrLength. For example, 28 cells with
		// arrLength 14 give two tickets, while 27 are rejected.
		if (orderValueArr == null || orderValueArr.length % arrLength != 0) {
			Toast.makeText(
					this,
					getString(R.string.trainfinder2_tips_get_ticket_order_info_fail),
					Toast.LENGTH_SHORT).show();
			mPayBtn.setEnabled(false);

			return;
		}

		TFTicketInfoItem ticItem = null;
		// Each cell's position within its group is compared with the arrIndex entries in order,
		// and the first match wins. A new item is created only at arrIndex[0], so that position
		// must come before every other configured field in the group.
		for (int i = 0; i < orderValueArr.length; i++) {
			if ((i % arrLength) == arrIndex[0]) { // 乘车人姓名
				ticItem = new TFTicketInfoItem();
				ticItem.passengerName = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[1]) { // 证件类型
				ticItem.cardType = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[2]) { // 证件号码
				ticItem.cardId = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[3]) { // 开车时间
				ticItem.trainStartDate = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[4]) { // 出发站
				ticItem.fromStationName = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[5]) { // 出发时间
				ticItem.fromStationTime = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[6]) { // 到达站
				ticItem.toStationName = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[7]) { // 到达时间
				ticItem.toStationTime = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[8]) { // 票种
				ticItem.ticketType = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[9]) { // 车次
				ticItem.trainNo = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[10]) { // 席别
				ticItem.seatType = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[11]) {
				ticItem.carriageNumber = orderValueArr[i];

				if (ticItem.carriageNumber != null) {
					if (!ticItem.carriageNumber.contains(charCarriage1)
							&& !ticItem.carriageNumber.contains(charCarriage2)) {
						ticItem.carriageNumber = ticItem.carriageNumber
								+ charCarriage1;
					}
				}
			} else if ((i % arrLength) == arrIndex[12]) { // 座位号码
				ticItem.seatNumber = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[13]) { // 票价
				ticItem.price = orderValueArr[i];
				if (ticItem.price != null) {
					ticItem.price = ticItem.price.replace("元", "");
				}

				// The current list size is this item's zero-based index, so the nth ticket
				// receives the nth key.
				ticItem.ticketKey = getTicketKey(uncompleteOrderListData.size());
				ticItem.orderNumber = orderSeqNo != null ? orderSeqNo.getStringData() : null;

				LogUtils.e("TFSubmitSuccessActivity", "ticItem.orderNumber=" + ticItem.orderNumber
						+ ", totalPrice=" + ticItem.totalPrice + ", price=" + ticItem.price);

				// 添加到uncompleteOrderListData
				uncompleteOrderListData.add(ticItem);
			}
		}

		for (TFTicketInfoItem item : uncompleteOrderListData) {
			mTicketParent.addView(getTicketInfoItem(item));
		}

		LogUtils.e("TFSubmitSuccessActivity",
				"saveInfoForIkaPay():uncompleteOrderListData.size()="
						+ uncompleteOrderListData.size());
		Logger.e("saveInfoForIkaPay() -- uncompleteOrderListData is "
				+ uncompleteOrderListData);

		TextView tmpText = (TextView) findViewById(R.id.tf_ticket_total_price_info);
		/* 匹配数字 */
		Pattern p = Pattern.compile("(\\d|\\.|\\,){0,9}");
		Matcher m = p.matcher(orderTotalArr[(orderTotalArr.length - 1)]);
		String totalprice = null;
		while (m.find()) {
			String s0 = m.group(0);
			if (!s0.equals("")) {
				totalprice = new String(s0);
			}
		}
		tmpText.setText("￥" + totalprice);
	}

	/**
	 * Repeats the cell rebuilding and grouping of showOrderDataNew. In addition it attaches the
	 * order total and the order-list sequence number to each ticket, stores the list in
	 * MatrixCache and records the order through savePassengerInfoKeyData. Empty or misaligned data
	 * returns early without a toast, leaving both the cache and the provider untouched.
	 */
	private void saveInfoForIkaPay(boolean isResign) {
		if (!isResign) {
			mApp.mDataSource
					.getDataItem("res_ticket_detail_order_info_value_for_new_ui");
		}

		DataItem seqNoData = mApp.mDataSource.getDataItem("res_order_list_sequence_no");
		if (seqNoData != null) {
			Logger.e("saveInfoForIkaPay() -- seqNoData.getStringData() is "
					+ seqNoData.getStringData());
		}

		DataItem orderTotalPrice = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_total_price_for_ika");
		if (orderTotalPrice != null) {
			Logger.e("saveInfoForIkaPay() -- orderTotalPrice.getStringData() is "
					+ orderTotalPrice.getStringData());
		}


		int toPayTicketTableNumber = mApp.mConfigStorage
				.getInt("ticket_to_pay_table_title_num");
		if (toPayTicketTableNumber == -1) {
			toPayTicketTableNumber = 12;
		}
		int arrLength = mApp.mConfigStorage
				.getInt("order_submit_success_ticket_array_length");
		int arrLengthResign = mApp.mConfigStorage
				.getInt("order_submit_success_ticket_array_length_for_resign");

		int[] arrIndex = mApp.mConfigStorage
				.getIntArr("order_submit_success_ticket_array_index");
		int[] arrIndexResign = mApp.mConfigStorage
				.getIntArr("order_submit_success_ticket_array_index_for_resign");
		int commonTicketInfoNum = mApp.mConfigStorage
				.getInt("ticket_to_pay_common_item_num");
		if (commonTicketInfoNum == -1) {
			commonTicketInfoNum = 3;
		}

		ArrayList<String> ticketInfoes = new ArrayList<String>();
		DataItem allTicketInfoItem = mApp.mDataSource
				.getDataItem("res_ticket_detail_order_info_value_without_rowspan");
		if (allTicketInfoItem != null) {
			String[] ticketInfoArray = allTicketInfoItem.getStringArrayData();
			if (ticketInfoArray != null && toPayTicketTableNumber > 0
					&& ticketInfoArray.length > toPayTicketTableNumber) {
				for (int i = toPayTicketTableNumber; i < ticketInfoArray.length; i++) {
					String info = ticketInfoArray[i];
					if (StringUtils.isNotEmpty(info) && info.contains("元")) {
						ticketInfoes.add(ticketInfoArray[i]);
						if (i + 1 < ticketInfoArray.length) {
							String nextInfo = ticketInfoArray[i + 1];
							if (StringUtils.isNotEmpty(nextInfo)
									&& nextInfo.contains("月")) {
								int ticketStartInfoIndex = i - arrLength + 1;
								if (ticketStartInfoIndex >= 0) {
									for (int index = 0; index < commonTicketInfoNum; index++) {
										ticketInfoes
												.add(ticketInfoArray[ticketStartInfoIndex]);
										ticketStartInfoIndex++;
									}

								}
							}
						}
					} else {
						ticketInfoes.add(ticketInfoArray[i]);
					}
				}
			}
		}
		Logger.e("ticketInfoes is " + ticketInfoes);

		if (ticketInfoes.isEmpty()) {
			return;
		}
		Logger.e("saveInfoForIkaPay() -- orderUncompletePayArrData.isStringArrayOk");

		String[] orderValueArr = new String[ticketInfoes.size()];
		orderValueArr = ticketInfoes.toArray(orderValueArr);

		String charCarriage1 = "车";
		String charCarriage2 = "厢";
		List<TFTicketInfoItem> uncompleteOrderListData = new ArrayList<TFTicketInfoItem>();

		// The resign length and index table take effect only after the cells are collected. The
		// look-back while collecting therefore still uses the regular length.
		if (isResign) {
			arrLength = arrLengthResign;
			arrIndex = arrIndexResign;
		}

		LogUtils.e("TFSubmitSuccessActivity", "orderValueArr.length="
				+ orderValueArr.length + ",isResign:" + isResign
				+ ",arrLength:" + arrLength);
		if (orderValueArr == null || orderValueArr.length % arrLength != 0) {
			return;
		}

		TFTicketInfoItem ticItem = null;
		for (int i = 0; i < orderValueArr.length; i++) {
			if ((i % arrLength) == arrIndex[0]) { // 乘车人姓名
				ticItem = new TFTicketInfoItem();
				ticItem.passengerName = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[1]) { // 证件类型
				ticItem.cardType = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[2]) { // 证件号码
				ticItem.cardId = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[3]) { // 开车时间
				ticItem.trainStartDate = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[4]) { // 出发站
				ticItem.fromStationName = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[5]) { // 出发时间
				ticItem.fromStationTime = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[6]) { // 到达站
				ticItem.toStationName = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[7]) { // 到达时间
				ticItem.toStationTime = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[8]) { // 票种
				ticItem.ticketType = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[9]) { // 车次
				ticItem.trainNo = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[10]) { // 席别
				ticItem.seatType = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[11]) {
				ticItem.carriageNumber = orderValueArr[i];

				if (ticItem.carriageNumber != null) {
					if (!ticItem.carriageNumber.contains(charCarriage1)
							&& !ticItem.carriageNumber.contains(charCarriage2)) {
						// Here both 车 and 厢 are appended, so "05" becomes "05车厢", unlike the
						// single character added in showOrderDataNew.
						ticItem.carriageNumber = ticItem.carriageNumber
								+ charCarriage1 + charCarriage2;
					}
				}
			} else if ((i % arrLength) == arrIndex[12]) { // 座位号码
				ticItem.seatNumber = orderValueArr[i];
			} else if ((i % arrLength) == arrIndex[13]) { // 票价
				ticItem.price = orderValueArr[i];
				if (ticItem.price != null) {
					ticItem.price = ticItem.price.replace("元", "");
				}

				// Every ticket receives the same whole-order total string.
				if (orderTotalPrice != null) {
					ticItem.totalPrice = orderTotalPrice.getStringData();
				}

				ticItem.ticketKey = getTicketKey(uncompleteOrderListData.size());
				ticItem.orderNumber = seqNoData != null ? seqNoData.getStringData() : null;

				LogUtils.e("TFSubmitSuccessActivity", "ticItem.orderNumber=" + ticItem.orderNumber
						+ ", totalPrice=" + ticItem.totalPrice + ", price=" + ticItem.price);


				// 添加到uncompleteOrderListData
				uncompleteOrderListData.add(ticItem);
			}
		}

		LogUtils.e("TFSubmitSuccessActivity",
				"saveInfoForIkaPay():uncompleteOrderListData.size()="
						+ uncompleteOrderListData.size());
		// Stored before the net-pay action runs, so the data is already cached when the bank list
		// screen opens.
		MatrixCache
				.setUncompleteOrderTicketsInfoForIkaPay(uncompleteOrderListData);
		savePassengerInfoKeyData();

	}

	/**
	 * Returns the key at this index from the uncomplete-ticket key array. It returns null when
	 * that item is missing, is not a valid string array, or has fewer entries; with 2 keys, the
	 * third ticket gets null.
	 */
	private String getTicketKey(int index) {
		DataItem ticketKeys = mApp.mDataSource
				.getDataItem("res_order_list_uncomplete_ticket_key");
		if (ticketKeys != null && ticketKeys.isStringArrayOK()) {
			String[] ticKeyArr = ticketKeys.getStringArrayData();
			if (index < ticKeyArr.length) {
				return ticKeyArr[index];
			}
		}
		return null;
	}

	/**
	 * Builds one passenger row. The carriage and seat suffix strings are appended only when they
	 * are not already present, and the seat line reads seat type, a space, carriage and seat. A
	 * null field is concatenated as the text "null".
	 */
	private View getTicketInfoItem(TFTicketInfoItem tic) {
		ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.tf_order_passenger_item, null);

		TextView text = (TextView) vg
				.findViewById(R.id.tf_ticket_passenger_name);
		text.setText(tic.passengerName);
		String carriageNum = tic.carriageNumber;
		if (carriageNum != null
				&& !carriageNum
						.contains(getString(R.string.trainfinder2_title_incomplete_order_carrage_number))) {
			carriageNum = carriageNum
					+ getString(R.string.trainfinder2_title_incomplete_order_carrage_number);
		}

		String seatNum = tic.seatNumber;
		if (seatNum != null
				&& !seatNum
						.contains(getString(R.string.trainfinder2_title_incomplete_order_seat_number))) {
			seatNum = seatNum
					+ getString(R.string.trainfinder2_title_incomplete_order_seat_number);
		}

		text = (TextView) vg.findViewById(R.id.tf_ticket_seat_info);
		text.setText(tic.seatType + " " + carriageNum + seatNum);

		text = (TextView) vg.findViewById(R.id.tf_ticket_type);
		text.setText(tic.ticketType);

		text = (TextView) vg.findViewById(R.id.tf_ticket_passenger_price);
		if (StringUtils.isNotEmpty(tic.price)
				&& tic.price.indexOf("元") != -1) {
			// When 元 appears anywhere in the price, the last character is dropped, on the
			// assumption that 元 ends the string. The item's own price field is changed as well.
			tic.price = tic.price.substring(0, tic.price.length() - 1);
		}
		text.setText("￥" + tic.price);

		text = (TextView) vg.findViewById(R.id.tf_ticket_passenger_type);
		text.setText(tic.cardType);

		text = (TextView) vg.findViewById(R.id.tf_ticket_passenger_id);
		text.setText(tic.cardId);

		return vg;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer thread from posting further ticks to the handler after the
		// screen is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		notUsedInPage();
		super.onDestroy();
	}

	/**
	 * Drops the three order-detail items read while rendering, so a later reader finds them only
	 * if they are fetched again.
	 */
	private void notUsedInPage() {
		mApp.mDataSource
				.removeByKey("res_ticket_detail_order_info_title");
		mApp.mDataSource
				.removeByKey("res_ticket_detail_order_info_value");
		mApp.mDataSource.removeByKey("res_ticket_detail_order_total");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_success_pay_order:
			// Only starts the chain; each step continues in onHttpDownLoadDone as its action
			// completes.
			runHandAction("action_get_uncomplete_order_list");
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpDownLoadDone(int requestCode, String data) {
		LogUtils.e(tag, "onHttpDownLoadDone();result=" + data);
		String actionKey = getCurrentRunningAction().actionKey;
		if (actionKey != null
				&& actionKey
						.equals("action_get_uncomplete_order_list")) {
			// Must run before the net-pay action, because the bank list screen opened at the end
			// of the chain follows this cached ticket data.
			saveInfoForIkaPay(false);
			runHandAction("action_submit_success_net_pay");
		} else if (actionKey != null
				&& actionKey
						.equals("action_submit_success_net_pay")) {
			// get the bank list successfully;
			DataItem bankListNameData = mApp.mDataSource
					.getDataItem("res_submit_success_bank_list_name");
			DataItem bankListCodeData = mApp.mDataSource
					.getDataItem("res_submit_success_bank_list_code");

			String[] bankNameArr = bankListNameData != null ? bankListNameData.getStringArrayData() : null;
			String[] bankCodeArr = bankListCodeData != null ? bankListCodeData.getStringArrayData() : null;
			// Names and codes are paired by index, so both must be non-empty and the same length.
			// Otherwise the long failure toast shows and the screen stays open.
			if (bankNameArr == null || bankNameArr.length <= 0
					|| bankCodeArr == null || bankCodeArr.length <= 0
					|| bankNameArr.length != bankCodeArr.length) {
				Toast.makeText(
						this,
						getString(R.string.trainfinder2_tips_submit_order_success_pay_fail),
						Toast.LENGTH_LONG).show();
				return;
			} else {
				TFBankListActivity.launch(this);
				finish();
			}
		} else if (actionKey != null
				&& actionKey
						.equals("action_submit_success_cancel_order")) {
			DataItem cancelSuccessData = mApp.mDataSource
					.getDataItem("res_submit_success_cancel_order_success");
			// A successful cancel requires a single-string item (dataType 1) whose trimmed text is
			// non-empty; anything else only shows the failure toast.
			if (cancelSuccessData == null
					|| cancelSuccessData.dataType != 1
					|| cancelSuccessData.getStringData() == null
					|| cancelSuccessData.getStringData().trim().length() <= 0) {
				Toast.makeText(
						this,
						getString(R.string.trainfinder2_tips_submit_order_success_cancel_fail),
						Toast.LENGTH_LONG).show();
				return;
			}

			// cancel success
			mContentScroll.setVisibility(View.GONE);
			mPayCancelBtnLayout.setVisibility(View.GONE);
			mCancelSuccessText.setText(cancelSuccessData.getStringData().trim());
			mCancelSuccessText.setVisibility(View.VISIBLE);

			showCancelSuccessDlg(cancelSuccessData.getStringData().trim());
		}

	}

	@Override
	public void onHttpDownLoadDoneNext(int requestCode, String data) {

	}

	@Override
	protected String provideActionListKey() {
		return "list_action_submit_success";
	}

	/**
	 * OK finishes the activity; Cancel only closes the dialog, leaving the cancel message on
	 * screen.
	 */
	private void showCancelSuccessDlg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_dialog_title);
		builder.setMessage(msg);

		// ok buttons
		builder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		builder.setNegativeButton(getString(android.R.string.cancel), null);
		builder.create().show();
	}

	/**
	 * Inserts the order number and the origin and destination city codes into the provider.
	 * Nothing is written when the order-list sequence number or its string is missing.
	 */
	private void savePassengerInfoKeyData() {
		DataItem seqNoData = mApp.mDataSource.getDataItem("res_order_list_sequence_no");

		if (seqNoData != null && seqNoData.getStringData() != null) {
			ContentResolver cr = getApplicationContext().getContentResolver();
			ContentValues values = new ContentValues();
			values.put("orderNum", seqNoData.getStringData());
			values.put("cityFrom", mApp.getCityFrom().getCode());
			values.put("cityTo", mApp.getCityTo().getCode());

			cr.insert(
					FavoritesTrainsProvider.URI_ORDER_LOCATE_FOR_IKA_USING,
					values);
		}
	}

	/**
	 * Only ends the loading state; no response field is used.
	 */
	@Override
	public void succeed(GetOrderQueueCountResponse response) {
		endLoading();
	}

	@Override
	public void fail(int code, String message,
			GetOrderQueueCountResponse response) {
		endLoading();
	}

	@Override
	public void occurException(Exception exception) {
		endLoading();
	}

}
