/*
 * Lets the user pay for an unfinished train order through Alipay on someone else's behalf, with
 * per-passenger insurance. After the action keyed "action_account" first finishes downloading, the
 * stored mobile number is read and getInsurances sends the order's ticket data to the pay service.
 * The reply is handled in onHttpDownLoadDone, which adds the insurance to the order total and
 * calls getInsurancesBack to draw one row per ticket and start a once-a-second countdown in
 * mHandler. Pressing pay goes through payIka, which first checks the allowed time window (by a
 * server request or by configured hours) and then calls payIkaAliyTruely, which hands the order
 * id, total and remaining minutes to PaymentUtil.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.PaymentUtil;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.adapter.train.TFPayIkaInsuranceAdapter;
import cn.jalvetix.matrix.model.item.train.TFPayIkaInsuranceItem;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.model.param.train.TFIkaPayParams;
import cn.jalvetix.matrix.model.param.train.TFPayIkaOnOffParams;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;
import cn.jalvetix.matrix.provider.train.MySqliteHelper;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.service.PayIkaService;

import com.jalvetix.matrix.train.domain.PassengerItem;
import com.jalvetix.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every download completion through OnHttpDownloadListener and tells the insurance reply
 * from the on/off reply by comparing task ids.
 */
public class TFPayIkaBankActivity extends BaseActivity implements
		NetworkManager.OnHttpDownloadListener {

	/**
	 * Seconds left to pay: -1 until the insurance reply arrives, then lowered by one on each
	 * countdown tick and read by payIkaAliyTruely.
	 */
	private long mPayLimitTimeLengthInSec = -1;

	private PayIkaService<TFPayIkaInsuranceItem> mPayService;
	private BasicSimpleService mCheckSwitchService;
	/**
	 * Starts at -1 so no task id matches these before a request has actually been sent.
	 */
	private int mPayIkaTaskId = -1;
	private int mPayIkaOnOffTaskId = -1;
	private int mCheckSwitchTaskId;

	private Button mPayButton;
	private TextView mAliInsuranceDescText;
	private TextView mAliPayTipText;

	/**
	 * Starts as the first ticket's total, then has the summed insurance added, and is the amount
	 * handed to PaymentUtil.
	 */
	private String mTotalPrice = "0";
	private String mTotalPriceOnBtn;

	private String mSwitchCode;
	private String fromCode;
	private String toCode;
	private String mobile;
	/**
	 * Order time span in milliseconds, taken as begin time minus start time; the countdown length
	 * is this value minus 15 minutes.
	 */
	private long mOrderPayLimitTimePointInMills = 0;
	/**
	 * Makes the mobile lookup and insurance request run once, on the first account download that
	 * finishes, not on every later completion.
	 */
	private boolean isGetMobile = true;

	private ViewGroup mInsurencesLayout;
	/**
	 * Both stay null when the config array has fewer than four values; isCanPayByRuleTime then
	 * returns false.
	 */
	private Calendar mStartIkaPayTime;
	private Calendar mEndIkaPayTime;
	private String mOrderIdForPay;

	private String mIkaPayTipsMsg;

	public static void launch(Context context) {
		Intent intent = new Intent(context, TFPayIkaBankActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_pay_ika_bank_activity);
		mIkaPayTipsMsg = mApp
				.mConfigStorage
				.getConfigItem("pay_bank_list_ika_pay_tips_message");

		initView();
		initControl();
		// onHttpDownLoadDone waits for a running action whose key ends in "action_account" before
		// it reads the mobile number.
		runHandAction("action_account");

	}

	@Override
	protected String provideActionListKey() {
		return "list_action_account";
	}

	private void initView() {
		mPayButton = (Button) findViewById(R.id.tf_ika_pay);
		mPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payIka();
			}
		});
		mAliInsuranceDescText = (TextView) findViewById(R.id.alipay_insurance_desc);
		mAliPayTipText = (TextView) findViewById(R.id.ali_pay_tip_text);
		// Spans in a TextView only react to taps when a LinkMovementMethod is set.
		mAliInsuranceDescText.setMovementMethod(LinkMovementMethod.getInstance());

		String alipayInsuranceText = getString(R.string.trainfinder2_ali_insurance_text);
		SpannableString alipayInsuranceStr = new SpannableString(alipayInsuranceText);

		ClickableSpan alipayInsuranceSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(TFPayIkaBankActivity.this, TFAlipayInsuranceManifestActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.mx_train_red_color));
				ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}
		};
		// Underlines characters 7 to 12 of the resource text and opens the insurance terms screen
		// on tap; the string must be at least 13 characters long or setSpan throws.
		alipayInsuranceStr.setSpan(alipayInsuranceSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mAliInsuranceDescText.setText(alipayInsuranceStr);
		mInsurencesLayout = (ViewGroup) findViewById(R.id.ika_pay_insurences_layout);
	}

	private void initControl() {
		// The service comes from the factory by the number 33 and is cast to the insurance-item
		// type used by every later call.
		mPayService = (PayIkaService<TFPayIkaInsuranceItem>) ServiceFactory.instance().createService(33);

		// The array holds start hour, start minute, end hour and end minute; both calendars keep
		// today's date and the current seconds.
		int[] ikaPayTimeLimit = mApp.mConfigStorage.getIntArr("pay_bank_list_ika_pay_time");
		if (ikaPayTimeLimit != null && ikaPayTimeLimit.length >= 4) {
			mStartIkaPayTime = Calendar.getInstance();
			mStartIkaPayTime.set(Calendar.HOUR_OF_DAY, ikaPayTimeLimit[0]);
			mStartIkaPayTime.set(Calendar.MINUTE, ikaPayTimeLimit[1]);
			mEndIkaPayTime = Calendar.getInstance();
			mEndIkaPayTime.set(Calendar.HOUR_OF_DAY, ikaPayTimeLimit[2]);
			mEndIkaPayTime.set(Calendar.MINUTE, ikaPayTimeLimit[3]);
		}
	}

	/**
	 * On success, adds one row per cached ticket with its seat, price and matching insurance,
	 * shows the summed total, and starts the pay countdown from orderPayLimitTime in milliseconds.
	 */
	public void getInsurancesBack(boolean isSuccess,
			List<TFPayIkaInsuranceItem> insurenceList, String msg,
			long orderPayLimitTime) {
		if (!isSuccess) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		} else {
			// Rows come from the cached ticket list, not from insurenceList; each ticket finds its
			// insurance by ticketKey.
			List<TFTicketInfoItem> ticList = MatrixCache
					.getUncompleteOrderTicketsInfoForIkaPay();
			LogUtils.e("tag",
					"payIkaGetInsurenceBack():insurenceList.size()="
							+ insurenceList.size());
			LayoutInflater li = LayoutInflater.from(this);
			String charRMB = this.getResources().getString(
					R.string.trainfinder2_title_single_price);
			this.getResources().getString(
					R.string.trainfinder2_title_single_ticket_price);
			for (TFTicketInfoItem orderItem : ticList) {
				View parent = li.inflate(R.layout.tf_pay_ika_bank_insurence_item, null);
                TextView tempText = (TextView) parent.findViewById(R.id.tf_pay_passenger_name);
				tempText.setText(orderItem.passengerName);
				tempText = (TextView) parent.findViewById(R.id.tf_pay_seat_type);
				tempText.setText(orderItem.seatType
						+ orderItem.carriageNumber.replace("厢", "")
						+ orderItem.seatNumber);
				tempText = (TextView) parent.findViewById(R.id.tf_pay_price);
				// Drops one trailing '0' from the stored price, so "12.50" becomes "12.5"; the
				// shortened value is written back into the cached item.
				if (orderItem.price.charAt((orderItem.price.length() - 1)) == '0') {
					orderItem.price = orderItem.price.substring(0,orderItem.price.length() - 1);
				}
				tempText.setText(charRMB + orderItem.price);
				tempText = (TextView) parent.findViewById(R.id.tf_pay_others);
				// When no insurance matches, the price is "0" and the name is "Y".
				String insurencePrice = getInsurencePrice(
						insurenceList, orderItem.ticketKey);
				String getInsurenceName =  getInsurenceName(insurenceList,orderItem.ticketKey);

				tempText.setText(getInsurenceName + insurencePrice);

				// The insurance price is parsed as an integer, so "3" adds 3; "3.5" throws, and
				// the catch then adds only the ticket price.
				try {
					float ticPriF = Float.valueOf(orderItem.price);
					float insPriF = Integer.valueOf(insurencePrice);
					float total = ticPriF + insPriF;
					totalPriceToPay += total;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						float ticPriF = Float.valueOf(orderItem.price);
						totalPriceToPay += ticPriF;
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}

				}

				mInsurencesLayout.addView(parent);
			}
			TextView tempText = (TextView) findViewById(R.id.tf_ika_pay_price_info);
			tempText.setText(charRMB + String.valueOf(totalPriceToPay));

			mPayButton.setEnabled(true);
			mTotalPriceOnBtn = getString(R.string.trainfinder2_title_pay);
			mPayButton.setText(mTotalPriceOnBtn);

			// Example: 1,800,000 ms becomes 1800 s; the first tick lowers this to 1799 and shows
			// 29 minutes 59 seconds.
			mPayLimitTimeLengthInSec = (orderPayLimitTime / 1000);

			// With no time left the pay button stays disabled and a warning toast shows, as long
			// as the activity is not finishing.
			if (mPayLimitTimeLengthInSec > 0) {
				mHandler.sendEmptyMessage(1);
			} else {
				mPayButton.setEnabled(false);
				if (!TFPayIkaBankActivity.this.isFinishing())
					Toast.makeText(TFPayIkaBankActivity.this,
							"\u652f\u4ed8\u5b9d"
									+ "\u4ee3\u4ed8\u4e1a\u52a1\u5fc5\u987b\u5728\u4e0b"
									+ "\u5355\u540e30"
									+ "\u5206\u949f\u5185\u5b8c\u6210",
							Toast.LENGTH_LONG).show();
			}
		} 
	}

	/**
	 * Counts down one second per message 1 and writes the remaining minutes and seconds onto the
	 * pay button; at zero it shows 0 and 0 and disables the button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mPayLimitTimeLengthInSec--;
				if (mPayLimitTimeLengthInSec > 0) {
					String limitTimeS = (mPayLimitTimeLengthInSec / 60) + getString(R.string.trainfinder2_value_minute)+ (mPayLimitTimeLengthInSec % 60)+ getString(R.string.trainfinder2_value_second);
					mPayButton.setText(mTotalPriceOnBtn + "  (" + limitTimeS + ")");
				} else {
					String limitTimeS = "0" + getString(R.string.trainfinder2_value_minute)+"0"+ getString(R.string.trainfinder2_value_second);
					mPayButton.setText(mTotalPriceOnBtn + "  (" + limitTimeS+ ")");
					mPayButton.setEnabled(false);
				}
				// Re-posts itself every second even after reaching zero, so the loop only stops
				// when onDestroy removes the pending messages.
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the handler no longer updates views after the activity is
		// destroyed.
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected String getActionBarTitle() {
		return "支付宝代付";
	}

	/**
	 * Adds a year to a date that lacks the "年" year marker, so the "yyyy年MM月dd日" pattern can parse
	 * it later.
	 */
	public String departTime(String time){
		if (!time.contains("年")){
			Calendar today = Calendar.getInstance();
			int nowMonth = today.get(Calendar.MONTH);
			int ticketMonth;
			// Reads the month from the first two characters, skipping a leading zero: "03月05日"
			// gives 3.
			if (time.charAt(0) == '0'){
				ticketMonth = Integer.parseInt(time.substring(1,2));
			} else {
				ticketMonth = Integer.parseInt(time.substring(0,2));
			}
			int year;
			// The month is compared with Calendar.MONTH, which counts from zero; for "01月10日" in
			// March (MONTH 2), 1 < 2 picks next year.
			if (ticketMonth < nowMonth){
				year = today.get(Calendar.YEAR)+1;
			} else {
				year = today.get(Calendar.YEAR);
			}
			time = year + "年"+ time;
		}
		return time;
	}

	private String orderNum;
	/**
	 * Keeps the station codes read from storage only when their saved order number equals this
	 * ticket's order and both codes are present; otherwise it uses the app's global from and to
	 * cities, or null.
	 */
	public void setFinalLocateForIka(TFTicketInfoItem tmp){
		if (((tmp.orderNumber == null) || !(tmp.orderNumber.equals(orderNum)))
				|| (fromCode == null) || (toCode == null)){
			// 当数据不精准时，用全局变量的数据赋值
			if (mApp.getCityFrom() != null && mApp.getCityTo() != null){
				fromCode = mApp.getCityFrom().getCode();
				toCode = mApp.getCityTo().getCode();
			} else {
				fromCode = null;
				toCode = null;
			}
		}
	}

	/**
	 * Builds the insurance request from the cached unfinished order and sends it to the pay
	 * service; the reply comes back through onHttpDownLoadDone with mPayIkaTaskId.
	 */
	public void getInsurances() {
		// get Insurences first
		List<TFTicketInfoItem> ticInfoList = MatrixCache.getUncompleteOrderTicketsInfoForIkaPay();
		// Loads the saved order number and station codes before setFinalLocateForIka checks them
		// against the first ticket.
		getLocationFromSave();
		if (ticInfoList != null && ticInfoList.size() > 0) {
			setFinalLocateForIka(ticInfoList.get(0));
		}
		if (fromCode == null){
		}
		Logger.e("getInsurances()-- ticInfoList is " + ticInfoList);
		Logger.e("getInstances() -- fromCode is " + fromCode);
		Logger.e("getInstance()-- toCode is " + toCode);

		if (ticInfoList != null && ticInfoList.size() > 0) {

			getPassengerInfoFromSave();

			String deginTime = mApp.mDataSource.getDataItemString("res_resign_submit_resign_confirm_resign_begin_time");
			String startTime = mApp.mDataSource.getDataItemString("res_resign_submit_resign_confirm_resign_start_time");
			// Minutes subtracted from the begin time to get the order placement time sent as
			// place_time.
			int limitTime = mApp.mConfigStorage.getInt("order_pay_limit_time_for_ika");
			Calendar calBegin = Calendar.getInstance();
			// If parsing the times below fails, place_time is sent with year 1949 and the rest of
			// the current date and time.
			calBegin.set(Calendar.YEAR, 1949);

			try {
				LogUtils.e("tag", "getInsurances():deginTime=" + deginTime);
				long deginTimeLong = Long.parseLong(deginTime.trim());
				long startTimeLong = Long.parseLong(startTime.trim());
				// Both values are parsed as millisecond timestamps; if either is missing or not a
				// number, the span stays 0.
				mOrderPayLimitTimePointInMills = deginTimeLong - startTimeLong;
				calBegin.setTimeInMillis(deginTimeLong - limitTime * 60L * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			TFTicketInfoItem firstItem = ticInfoList.get(0);

			MySqliteHelper databaseHelper = MySqliteHelper.getInstance(this);

			// Station codes still missing are looked up by station name in the local station
			// table.
			if (fromCode == null) {
				fromCode = databaseHelper.getStationCodeFromStationListByStationName(firstItem.fromStationName);
			}

			if (toCode == null) {
				toCode = databaseHelper.getStationCodeFromStationListByStationName(firstItem.toStationName);
			}

			// The request cannot be built without both station codes, so the method stops here
			// with a toast.
			if (fromCode == null || toCode == null) {
				Toast.makeText(getApplicationContext(), "未获得订单站点信息", Toast.LENGTH_SHORT).show();
				return;
			}

			String user_name = mApp.getUser_2().userName;
			String pass_word = mApp.getUser_2().password;
			if(mobile == null ){
				mobile = "114"; //114 服务电话
			}
			String order_no = firstItem.orderNumber;
			mOrderIdForPay = firstItem.orderNumber;
			String price = firstItem.totalPrice;
			mTotalPrice = firstItem.totalPrice;
			// Falls back to the single ticket price when the order has no total.
			if (price == null) {
				price = firstItem.price;
				mTotalPrice= firstItem.price;
			}
			price = price.replace("元","");
			String departure_time = firstItem.fromStationTime;
			departure_time = departure_time.replace("开","");
			String departure_date = firstItem.trainStartDate;
			departure_date = departTime(departure_date);

			try {
				// Rewrites the departure date into StringUtils' date-only format; on a parse error
				// the "年"-prefixed text is sent unchanged.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
				Date date = formatter.parse(departure_date);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				departure_date = StringUtils.formatDateWithoutTime(cal);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String train_no = firstItem.trainNo;

			String from = firstItem.fromStationName;
			String from_code = fromCode;
			String to = firstItem.toStationName;
			String to_code = toCode;
			String place_time = StringUtils.formatDateWithSeconds(calBegin);
			JSONObject ticParamJson = new JSONObject();
			JSONObject ticItemJson = null;
			try{
				JSONArray ticArrJson = new JSONArray();

				// One JSON object per passenger ticket; every entry uses the same account mobile
				// number.
				for (TFTicketInfoItem item : ticInfoList) {
					ticItemJson = new JSONObject();
						ticItemJson.put("name", item.passengerName);
						ticItemJson.put("phoneNumber", mobile);
						ticItemJson.put("price",item.price.replace("元", ""));
					ticItemJson.put("seatType", item.seatType);
					ticItemJson.put("credentialNo", item.cardId);
					ticItemJson.put("credentialCode",item.cardType);
					ticItemJson.put("ticketKey",item.ticketKey);
					ticItemJson.put("ticketType",item.ticketType);
					ticItemJson.put("seatCode", item.seatNumber);
					ticItemJson.put("trainCode", item.trainNo);
					ticItemJson.put("date", departTime(item.trainStartDate));
					ticArrJson.put(ticItemJson);
				}
				ticParamJson.put("tickets",ticArrJson);
				LogUtils.e("tag","ticParamJson="+ticParamJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			TFIkaPayParams params = new TFIkaPayParams(user_name, pass_word,
					mobile, order_no, price, departure_date, departure_time,
					train_no, from, from_code, to, to_code, place_time,
					ticParamJson.toString());
			// The returned task id is how onHttpDownLoadDone recognises this reply.
			mPayIkaTaskId = mPayService.getDataFromService(params, this, null);
			showLoading();
		}  else { 
			Toast.makeText(getApplicationContext(), "未取得订单信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the amount of the first insurance whose ticketKey matches, or "0" when none matches
	 * or either input is null.
	 */
	private String getInsurencePrice(List<TFPayIkaInsuranceItem> insurenceList,
			String ticKey) {
		if (ticKey == null || insurenceList == null) {
			return "0";
		} else {
			for (TFPayIkaInsuranceItem item : insurenceList) {
				if (item != null && item.ticketKey != null
						&& item.ticketKey.equals(ticKey)) {
					return item.amount;
				}
			}
			return "0";
		}
	}

	@SuppressWarnings("unused")
	private String getPhoneNoFromSavedList(String passengerName,
			List<PassengerItem> list) {
		if (passengerName == null || list == null || list.size() <= 0) {
			return null;
		} else {
			for (PassengerItem p : list) {
				if (p != null && p.passenger_name != null
						&& p.passenger_name.equals(passengerName)) {
					return p.mobile_no;
				}
			}
			return null;
		}
	}

	/**
	 * Same lookup as getInsurencePrice, returning the insurance name plus the resource suffix, or
	 * "Y" when nothing matches.
	 */
	private String getInsurenceName(List<TFPayIkaInsuranceItem> insurenceList,
									String ticKey) {
		if (ticKey == null || insurenceList == null) {
			return "Y";
		} else {
			String charInsurRMB = this.getResources().getString(
					R.string.trainfinder2_title_single_insurence_price);
			for (TFPayIkaInsuranceItem item : insurenceList) {
				if (item != null && item.ticketKey != null
						&& item.ticketKey.equals(ticKey)) {
					return item.name + charInsurRMB;
				}
			}
			return "Y";
		}
	}

	/**
	 * Reads every row of the provider's passenger table into PassengerItem objects and closes the
	 * cursor; a null or empty cursor gives an empty list.
	 */
	private List<PassengerItem> getPassengerInfoFromSave() {
		ContentResolver cr = getApplicationContext().getContentResolver();
		Cursor cur = cr.query(
				FavoritesTrainsProvider.URI_PASSENGER_TICKET_INFO_FOR_IKA_USING,
				null, null, null, null);
		List<PassengerItem> passengerList = new ArrayList<PassengerItem>();
		if (cur != null && cur.getCount() > 0) {
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				PassengerItem p = new PassengerItem();
				p.passenger_name = cur.getString(cur
						.getColumnIndex("passenger_name"));
				p.passenger_id_no = cur.getString(cur
						.getColumnIndex("card_id"));
				p.passenger_id_type_code = cur.getString(cur
						.getColumnIndex("card_type"));
				p.mobile_no = cur.getString(cur
						.getColumnIndex("phone_number"));
				passengerList.add(p);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return passengerList;
	}

	/**
	 * Uses only the first row of the provider's order-location table; with no row, orderNum and
	 * the station codes keep their previous values.
	 */
	private void getLocationFromSave() {
		ContentResolver cr = getApplicationContext().getContentResolver();
		Cursor cur = cr.query(
				FavoritesTrainsProvider.URI_ORDER_LOCATE_FOR_IKA_USING,
				null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToPosition(0);
			orderNum = cur.getString(cur.getColumnIndex("orderNum"));
			fromCode = cur.getString(cur.getColumnIndex("cityFrom"));
			toCode = cur.getString(cur.getColumnIndex("cityTo"));
		}
		if (cur != null) {
			cur.close();
		}
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		// Ends the loading state only for the switch-check task, and only when its code is "1".
		if (taskId == mCheckSwitchTaskId) {
			if (result == "Success" && "1".equals(mSwitchCode)) {
				endLoading();
			}
		}
	}

	float totalPriceToPay = 0;

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

		// The first account download gives the mobile number that getInsurances puts on every
		// ticket.
		if (isGetMobile && result != null
				&& getCurrentRunningAction().actionKey.endsWith("action_account")) {
			mobile = mApp.mDataSource
					.getDataItemString("res_account_user_info");
			isGetMobile = false;
			getInsurances();
		}

		// The pay service's first adapter holds the insurance reply; code "0" means success.
		if (mPayIkaTaskId == taskId
				&& mPayService.getDownloadAdapterData() != null
				&& mPayService.getDownloadAdapterData().size() > 0) {
			TFPayIkaInsuranceAdapter adapter = mPayService.getDownloadAdapterData().get(0);


			if (adapter != null && "0".equals(adapter.getCode())) {
				float totalInsurence = 0;
				for (TFPayIkaInsuranceItem item : adapter.getList()) {
					try {
						// Each amount is tried as an integer, then as a float, so "5" and "5.5"
						// are both summed; an amount that fails both is skipped.
						totalInsurence += Integer.valueOf(item.amount);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							totalInsurence += Float.valueOf(item.amount);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				try{
					// Example: a total of "120.5" with insurance 3 gives "123.5".
					mTotalPrice = String.valueOf(Float.valueOf(mTotalPrice)+totalInsurence);
				} catch (Exception e){
					e.printStackTrace();
					try{
						mTotalPrice = String.valueOf(Integer.valueOf(mTotalPrice) + totalInsurence);
					} catch (Exception e1){
						e1.printStackTrace();
					}
				}

				Calendar today = Calendar.getInstance();
				// Keeps 15 minutes back from the order span, so a 45-minute span (2,700,000 ms)
				// gives a 30-minute countdown.
				long limitTimeLength = mOrderPayLimitTimePointInMills - 15 * 60 * 1000;
				getInsurancesBack(true, adapter.getList(), null,limitTimeLength);
				endLoading();
			} else {
				String msg = "unknown error";
				if (adapter != null)
					msg = adapter.getErrorDescription();
				// On failure the adapter's error text, or "unknown error" when there is no
				// adapter, is shown as a toast.
				getInsurancesBack(false, null, msg, 0);
			}

		} else if (taskId == mPayIkaOnOffTaskId) {

			Logger.e("onHttpDownloadDone() -- taskId == mPayIkaOnOffTaskId");
			Logger.e("onHttpDownloadDone() -- result is " + result);
			if (result == "Success") {
				Logger.e("onHttpDownloadDone() -- error_none");
				endLoading();
				String code = mPayService.getPayIkaOnOffCode();
				Logger.e("onHttpDownloadDone() -- code is " + code);
				// Any code other than "1", including null, means paying is not allowed now, and
				// the configured time window is shown.
				if (code == null || !"1".equals(code)) {
					String startTimeDesc = StringUtils.convertDateToString(
							mStartIkaPayTime, "HH:mm", Locale.CHINA);
					String endTimeDesc = StringUtils.convertDateToString(
							mEndIkaPayTime, "HH:mm", Locale.CHINA);
					Toast.makeText(getApplicationContext(), "请在" + startTimeDesc
							+ "-" + endTimeDesc + "内完成支付", Toast.LENGTH_SHORT)
							.show();

				} else {
                    payIkaAliyTruely();
				}
			} else {
				endLoading();
				Toast.makeText(this, "因网络原因，支付失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Starts the Alipay payment with the order id, the total including insurance and the minutes
	 * still left; a successful payment closes this screen.
	 */
	private void payIkaAliyTruely() {
		// 需要将剩余支付时间传过去
		String endTime = mApp.mDataSource.getDataItemString("res_resign_submit_resign_confirm_resign_begin_time");
		int minutes = 0;
		Calendar.getInstance();
		try {
			long endTimeLong = Long.parseLong(endTime.trim());
			// Keeps two minutes back from the countdown: 1500 s left gives 25 - 2 = 23 minutes;
			// with 2 minutes or less left, payment is refused.
			minutes = (int) (mPayLimitTimeLengthInSec / 60) - 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (minutes > 0) {
			PaymentUtil.instance().getAlipayInfo(this, new PaymentUtil.OnPayListener() {

				@Override
				public void showLoading() {

				}

				@Override
				public void endLoad() {
					endLoading();
				}

				@Override
				public void payComplete() {
					// Only a completed payment closes the screen; on failure the user stays here.
					payIkaDone(true);
				}

				@Override
				public void payFail() {

				}
			}, mOrderIdForPay, mTotalPrice, MatrixCache.getIsResign(), String.valueOf(minutes));
			showLoading();
		} else {
			Toast.makeText(getApplicationContext(), "订单已经超时，不能再支付。请重新下单", Toast.LENGTH_SHORT).show();
		}
	}

	public void payIkaDone(boolean isSuccess) {
		if (isSuccess) {
			TFPayIkaBankActivity.this.finish();
		}
	}

	/**
	 * Checks the allowed time window before paying: by a server request when the config item is
	 * "Y", otherwise against the configured hours.
	 */
	public void payIka() {
		String isUseIkaPayOnOff = mApp.mConfigStorage.getConfigItem("order_pay_ika_is_use_ika_server_on_off_pay");
		if (isUseIkaPayOnOff != null && "Y".equals(isUseIkaPayOnOff)){
			getIkaPayOnOff();
		} else {
			if (isCanPayByRuleTime()) {
				payIkaAliyTruely();
			}else {
				String startTimeDesc = StringUtils.convertDateToString(
						mStartIkaPayTime, "HH:mm", Locale.CHINA);
				String endTimeDesc = StringUtils.convertDateToString(
						mEndIkaPayTime, "HH:mm", Locale.CHINA);
				Toast.makeText(getApplicationContext(), "请在" + startTimeDesc
						+ "-" + endTimeDesc + "内完成支付", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean isCanPayByRuleTime() {
		// 检查控制时间
		Calendar nowTime = Calendar.getInstance();
		// Both ends are exclusive; if either calendar is null, Calendar.after and before return
		// false, so payment is refused.
		if (nowTime.after(mStartIkaPayTime) && nowTime.before(mEndIkaPayTime)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the server whether paying is allowed now; the result reaches onHttpDownLoadDone under
	 * mPayIkaOnOffTaskId, which calls payIkaAliyTruely on code "1".
	 */
	private void getIkaPayOnOff() {
		Logger.e("getIkaPayOnOff() -- start");
		showLoading();
		TFPayIkaOnOffParams params = new TFPayIkaOnOffParams();
		mPayIkaOnOffTaskId = mPayService.getPayIkaOnOffFromService(params,this);

	}

}
