/*
 * Shows a confirmation screen for refunding one train ticket, and sends the refund once the user
 * confirms. onCreate picks one of two paths from the cached login status. The 12306 path reads the
 * chosen ticket and refund quote from MatrixCache; the other path reads them from intent extras.
 * Either path inflates one ticket header into mTicketParent and then enables the confirm button.
 * Confirming either runs a hand action, whose reply arrives in onHttpDownLoadDone, or calls
 * TrainAgentController, whose reply arrives in succeed, fail or occurException; other screens'
 * results are shared through the keyed mApp.mDataSource.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.train.TFCompleteOrderListResult;
import cn.jalvetix.matrix.model.item.train.TFOrderStatusIkaItem;
import cn.jalvetix.matrix.model.item.train.TFRefundTicketResult;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.model.param.train.TFOrderReundIkaParams;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.control.TrainAgentController;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.service.OrderListStatusIkaService;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.matrix.train.domain.MatrixOrderInfo;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener, the HTTP download listener and the controller listener, so replies
 * from both confirm styles return to this same instance.
 */
public class TFRefundConfirmActivity extends BaseActivity implements View.OnClickListener, NetworkManager.OnHttpDownloadListener, ControllerListener<Response>{
	private final String tag = "TFSubmitSuccessActivity";
	private LinearLayout mTicketParent;
	private Button mSureRefund;
	private ScrollView mContentScroll;
	private TextView mCancelSuccessText;
	/**
	 * False on the 12306 login path and true otherwise; onClick reads it to choose how the refund
	 * is confirmed.
	 */
	private boolean mIsTrainIka;
	/**
	 * Created in onCreate and used by notifyIkaRefundTicket to send the refund notice.
	 */
	private OrderListStatusIkaService<TFOrderStatusIkaItem> mOrderListStatusService;
	private MatrixOrderInfo.Ticket mSelectIkaTicket;
	/**
	 * Order sequence number from the extra "select_seq_no", sent together with the ticket key when
	 * the refund is confirmed.
	 */
	private String mSelectSeqNo;
	private TFCompleteOrderListResult.Ticket mSelectRefundTicket;
	private TFRefundTicketResult.Data mRefundInfo;
	private String mRefundPolicy;
	/**
	 * Read from the extras "refund_fee" and "refund_amount", each 0 when absent;
	 * displayIkaTicketData shows them without recomputing anything.
	 */
	private double mRefundFee;
	private double mRefundAmount;
	/**
	 * Stays -1 until notifyIkaRefundTicket stores a download id; onHttpDownLoadDone ends the
	 * loading dialog only for the task that matches it.
	 */
	int mOrderRefundTaskId = -1;

	/**
	 * Opens this screen with an intent that carries no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, TFRefundConfirmActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_refund_confirm_activity);
		getIntent();
		// Must run after setContentView and before either display method, because both methods add
		// to mTicketParent and enable mSureRefund.
		initView();
		mOrderListStatusService = (OrderListStatusIkaService<TFOrderStatusIkaItem>) ServiceFactory.instance().createService(48);
		TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
		// Only a 12306 login takes the cached-ticket path; every other login status is handled as
		// the Ika path.
		if (loginStatus == TrainUserLoginStatus.USER_12306) {	
			mSelectRefundTicket  = MatrixCache.getSelectRefundTicket();
			mRefundInfo = MatrixCache.getRefundInfoData();
			mIsTrainIka = false;
			display12306OrderData();
		} else {
			mIsTrainIka = true;
			// Extras must be read first, because displayIkaTicketData dereferences
			// mSelectIkaTicket and shows mRefundPolicy.
			initIkaTicketData();
			displayIkaTicketData();
		}
	}
	
	/**
	 * Builds the ticket header from mSelectRefundTicket and mRefundInfo, both taken from
	 * MatrixCache in onCreate.
	 */
	private void display12306OrderData() {
		LayoutInflater li = LayoutInflater.from(this);
		ViewGroup vg = (ViewGroup) li.inflate(R.layout.tf_refund_confirm_header, null);
		TextView tmpText = (TextView) vg.findViewById(R.id.tf_station_from);
		tmpText.setText(mSelectRefundTicket.getStationTrainDTO().getFrom_station_name());
		tmpText = (TextView) vg.findViewById(R.id.tf_station_to);
		tmpText.setText(mSelectRefundTicket.getStationTrainDTO().getTo_station_name());
		tmpText = (TextView) vg.findViewById(R.id.tf_order_train_no);
		tmpText.setText(mSelectRefundTicket.getStationTrainDTO().getStation_train_code());
		tmpText = (TextView) vg.findViewById(R.id.tf_order_start_time);
		tmpText.setText(mSelectRefundTicket.getStart_train_date_page());
		
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_name);
		tmpText.setText(mSelectRefundTicket.getPassengerDTO().getPassenger_name());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_id_type);
		tmpText.setText(mSelectRefundTicket.getPassengerDTO().getPassenger_id_type_name());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_id_type_text);
		tmpText.setText(mSelectRefundTicket.getPassengerDTO().getPassenger_id_no());
		
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_type);
		tmpText.setText(mSelectRefundTicket.getTicket_type_name());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_seat);
		
		StringBuilder tmpTextStr = new StringBuilder();
		// The seat text is the seat type, coach number, "车" and seat name joined with no spaces.
		tmpTextStr.append(mSelectRefundTicket.getSeat_type_name()).append(mSelectRefundTicket.getCoach_no()).append("车").append(mSelectRefundTicket.getSeat_name());
		tmpText.setText(tmpTextStr.toString());
		
		TextView tmpText2 = (TextView)vg.findViewById(R.id.tf_pay_price_text);
		StringBuilder priceBuilder = new StringBuilder();
		String payPriceStr = mSelectRefundTicket.getStr_ticket_price_page();
		priceBuilder.append("￥").append(payPriceStr);
		// The red span covers only the currency sign and the amount. For a page price of "54.5"
		// the text is "￥54.5票价" and firstRedIndexEnd is 5, so "票价" keeps the default color.
		int firstRedIndexEnd = priceBuilder.length();
		priceBuilder.append("票价");
		SpannableStringBuilder priceDescBuilder = new SpannableStringBuilder(priceBuilder);
		priceDescBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  0, firstRedIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tmpText2.setText(priceDescBuilder);
		
		tmpText2 = (TextView)vg.findViewById(R.id.tf_deduct_price_text);
		priceBuilder = new StringBuilder();
		double deductPrice = mRefundInfo.getReturn_cost();
		priceBuilder.append("￥");
		// Whole values drop their decimal part: a fee of 5.0 prints as "￥5" and 5.5 prints as
		// "￥5.5".
		if (Math.ceil(deductPrice) == deductPrice) {
			priceBuilder.append((int)deductPrice);
		}else {
			priceBuilder.append(deductPrice);
		}
		firstRedIndexEnd = priceBuilder.length();
		priceBuilder.append("退票费");
		priceDescBuilder = new SpannableStringBuilder(priceBuilder);		
		priceDescBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  0, firstRedIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tmpText2.setText(priceDescBuilder);
		
		tmpText2 = (TextView)vg.findViewById(R.id.tf_refund_price_text);
		double returnPriceDouble = mRefundInfo.getReturn_price();
		// The refund amount is concatenated as a raw double, so 90 shows as "￥90.0", unlike the
		// fee above.
		tmpText2.setText("￥" + returnPriceDouble);
		mTicketParent.addView(vg);
		mSureRefund.setEnabled(true);
	}
	
	/**
	 * Builds the same header for the Ika path from the ticket, fee, amount and policy read by
	 * initIkaTicketData.
	 */
	private void displayIkaTicketData() {
		TextView refundDescText = (TextView)findViewById(R.id.refund_desc);
		refundDescText.setText(mRefundPolicy);
		
		LayoutInflater li = LayoutInflater.from(this);
		ViewGroup vg = (ViewGroup)li.inflate(R.layout.tf_refund_confirm_header, null);
		TextView tmpText = (TextView)vg.findViewById(R.id.tf_station_from);
		tmpText.setText(mSelectIkaTicket.getFrom_station());
		tmpText = (TextView)vg.findViewById(R.id.tf_station_to);
		tmpText.setText(mSelectIkaTicket.getTo_station());
		tmpText = (TextView)vg.findViewById(R.id.tf_order_train_no);
		tmpText.setText(mSelectIkaTicket.getTrain_number());
		tmpText = (TextView)vg.findViewById(R.id.tf_order_start_time);
		tmpText.setText(mSelectIkaTicket.getDate() + " " + mSelectIkaTicket.getTime());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_name);
		tmpText.setText(mSelectIkaTicket.getPassenger().getName());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_id_type);
		tmpText.setText(mSelectIkaTicket.getPassenger().getCert_type());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_id_type_text);
		tmpText.setText(mSelectIkaTicket.getPassenger().getCert_number());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_type);
		tmpText.setText(mSelectIkaTicket.getPassenger().getPassenger_type());
		tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_seat);
		tmpText.setText(mSelectIkaTicket.getSeat().getType() + mSelectIkaTicket.getSeat().getNumber());

		TextView tmpText2 = (TextView)vg.findViewById(R.id.tf_pay_price_text);
		StringBuilder priceBuilder = new StringBuilder();
		// The double is turned into text and parsed back; if parsing fails, payPriceDouble stays 0
		// and "￥0" is shown.
		String payPriceStr = Double.toString(mSelectIkaTicket.getTicket_price());
		int indexOfYuan = payPriceStr.indexOf("元");
		if (indexOfYuan != -1) {
			payPriceStr = payPriceStr.substring(0, indexOfYuan);
		}
		double payPriceDouble = 0;
		
		try {
			payPriceDouble = Double.valueOf(payPriceStr);
		} catch (Exception e) {
		}
		if (payPriceDouble == Math.ceil(payPriceDouble)) {
			priceBuilder.append("￥").append((int)payPriceDouble);
		}else{
			priceBuilder.append("￥").append(payPriceDouble);
		}
		int firstRedIndex = priceBuilder.length();
		priceBuilder.append("票价");
		
		int secondRedStartIndex = -1;
		int secondRedEndIndex = -1;
		
		// The insurance part is added only when the passenger has a non-empty insurance amount; an
		// unparsable amount prints as 0.
		if (!StringUtils.isEmpty(mSelectIkaTicket.getPassenger().getInsuranceAmount())) {
			double extraFeePriceDouble = 0;
			try {
				extraFeePriceDouble = Double.valueOf(mSelectIkaTicket.getPassenger().getInsuranceAmount());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (extraFeePriceDouble == Math.ceil(extraFeePriceDouble)) {
				priceBuilder.append("+").append("￥").append((int)extraFeePriceDouble);
			} else {
				priceBuilder.append("+").append("￥").append(extraFeePriceDouble);
			}
			// firstRedIndex points just past the price. Skipping the two characters of "票价" and
			// the "+" lands on the second "￥". For "￥54票价+￥20" this gives firstRedIndex 3, start 6
			// and end 9.
			secondRedStartIndex = firstRedIndex + 3;
			secondRedEndIndex = priceBuilder.length();
			Logger.w("showOrderData() -- secondRedStartIndex is " + secondRedStartIndex);
			Logger.w("showOrderData() -- secondRedEndIndex is " + secondRedEndIndex);
			// The insurance name is appended after secondRedEndIndex is taken, so it stays
			// uncolored.
			priceBuilder.append(mSelectIkaTicket.getPassenger().getInsuranceName());
		}
		SpannableString priceDesc = new SpannableString(priceBuilder);
		priceDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  0, firstRedIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (secondRedStartIndex != -1) {
			priceDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  secondRedStartIndex, secondRedEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tmpText2.setText(priceDesc);
		
		tmpText2 = (TextView)vg.findViewById(R.id.tf_deduct_price_text);
		priceBuilder = new StringBuilder();
		
		double deductPrice = mRefundFee;
		// With a zero fee nothing is appended, so the fee field is left empty.
		if (deductPrice != 0) {
			priceBuilder.append("￥");
			if (Math.ceil(deductPrice) == deductPrice) {
				priceBuilder.append((int)deductPrice);
			}else {
				priceBuilder.append(deductPrice);
			}
			int tmpFirstIndex = priceBuilder.length();
			priceBuilder.append("退票费");
		}
		tmpText2.setText(priceBuilder);
		double refundPrice = mRefundAmount;
		tmpText2 = (TextView)vg.findViewById(R.id.tf_refund_price_text);
		priceBuilder = new StringBuilder();
		// The amount from the extras is shown as a raw double, e.g. 95 as "￥95.0".
		priceBuilder.append("￥").append(refundPrice);
		tmpText2.setText(priceBuilder.toString());
		mTicketParent.addView(vg);
		mSureRefund.setEnabled(true);
	}
	
	private void initIkaTicketData() {
		Intent intent = getIntent();
		mSelectIkaTicket = (MatrixOrderInfo.Ticket) intent.getSerializableExtra("select_ticket");
		mSelectSeqNo = intent.getStringExtra("select_seq_no");
		mRefundPolicy = intent.getStringExtra("policy");
		mRefundFee = intent.getDoubleExtra("refund_fee", 0);
		mRefundAmount = intent.getDoubleExtra("refund_amount", 0);
	}
	
	private void initView() {
		mTicketParent = (LinearLayout)findViewById(R.id.ticket_info_parent);
		mSureRefund = (Button) findViewById(R.id.refund_confirm_ticket_sure);
		mSureRefund.setOnClickListener(this);
		mContentScroll = (ScrollView)findViewById(R.id.content_scroll);
		mCancelSuccessText = (TextView)findViewById(R.id.cancel_success_text);
		Button cancel = (Button) findViewById(R.id.tf_train_cancel_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Drops any leftover cancel-order result from the shared data source when the screen is
		// set up.
		mApp.mDataSource.removeByKey("res_submit_success_cancel_order_success");
	}
	
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.trainfinder2_title_refund_order_confirm);
	}
	
	/**
	 * Builds the header from the ticket-info item in the shared data source and from
	 * MatrixCache.getTicketInfoItem. It refunds price plus extra fee, minus the refund fee and any
	 * channel fee. A missing item, an item of the wrong type or an empty array shows a failure
	 * toast and adds nothing.
	 */
	private void showOrderData() {
		mTicketParent.removeAllViews();
		DataItem orderTitleValue = mApp.mDataSource.getDataItem("res_order_list_complete_refund_person_and_ticket_info_title_value");
		
		// Only an item of data type 5 is read as a string array; anything else counts as a failed
		// load.
		if (orderTitleValue == null || orderTitleValue.dataType != 5) {
			Toast.makeText(this, 
					getString(R.string.trainfinder2_tips_get_refund_ticket_order_info_fail), 
					Toast.LENGTH_LONG).show();
			return;
		}
		String[] orderTitleValueArr = orderTitleValue.getStringArrayData();
		LayoutInflater li = LayoutInflater.from(this);
		if (orderTitleValueArr != null && orderTitleValueArr.length > 0) {
			String idNum = null; 
			// Entries alternate between label and value, so only even indexes are tested for the
			// label "证件号码", and the value is taken from the next index. idNum stays null when no
			// label matches.
			for (int i = 0; i < orderTitleValueArr.length; i++) {
				if (i % 2 == 0 && orderTitleValueArr[i].contains("证件号码")) {
					i++;
					idNum = orderTitleValueArr[i];
					break;
				}
			}
			ViewGroup vg = (ViewGroup) li.inflate(R.layout.tf_refund_confirm_header, null);
			TFTicketInfoItem tempTic = MatrixCache.getTicketInfoItem();
			TextView tmpText = (TextView) vg.findViewById(R.id.tf_station_from);
			tmpText.setText(tempTic.fromStationName);
			tmpText = (TextView) vg.findViewById(R.id.tf_station_to);
			tmpText.setText(tempTic.toStationName);
			tmpText = (TextView) vg.findViewById(R.id.tf_order_train_no);
			tmpText.setText(tempTic.trainNo);
			tmpText = (TextView) vg.findViewById(R.id.tf_order_start_time);
			tmpText.setText(tempTic.trainStartDate + " " + tempTic.fromStationTime);
			tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_name);
			tmpText.setText(tempTic.passengerName);
			tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_id_type);
			tmpText.setText(tempTic.cardType);
			tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_id_type_text);
			tmpText.setText(idNum);
			tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_type);
			tmpText.setText(tempTic.ticketType);
			tmpText = (TextView)vg.findViewById(R.id.tf_refund_passenger_seat);
			tmpText.setText(tempTic.seatType + tempTic.seatNumber);
			TextView tmpText2 = (TextView)vg.findViewById(R.id.tf_pay_price_text);
			StringBuilder priceBuilder = new StringBuilder();
			String payPriceStr = tempTic.price;
			// Text from "元" onward is cut off, so "54.5元" parses as 54.5; an unparsable price
			// leaves 0.
			int indexOfYuan = payPriceStr.indexOf("元");
			if (indexOfYuan != -1) {
				payPriceStr = payPriceStr.substring(0, indexOfYuan);
			}
			double payPriceDouble = 0;
			try {
				payPriceDouble = Double.valueOf(payPriceStr);
			} catch (Exception e) {
			}
			if (payPriceDouble == Math.ceil(payPriceDouble)) {
				priceBuilder.append("￥").append((int)payPriceDouble);
			}else{
				priceBuilder.append("￥").append(payPriceDouble);
			}
			int firstRedIndex = priceBuilder.length();
			priceBuilder.append("票价");
			int secondRedStartIndex = -1;
			int secondRedEndIndex = -1;
			double extraFeePriceDouble = 0;
			if (!StringUtils.isEmpty(tempTic.extraFeePrice)) {
				try {
					extraFeePriceDouble = Double.valueOf(tempTic.extraFeePrice);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (extraFeePriceDouble == Math.ceil(extraFeePriceDouble)) {
					priceBuilder.append("+").append("￥").append((int)extraFeePriceDouble);
				} else {
					priceBuilder.append("+").append("￥").append(extraFeePriceDouble);
				}
				// Same offset as on the Ika path: the colored run starts at the second "￥" and
				// ends before the fee label.
				secondRedStartIndex = firstRedIndex + 3;
				secondRedEndIndex = priceBuilder.length();
				Logger.w("showOrderData() -- secondRedStartIndex is " + secondRedStartIndex);
				Logger.w("showOrderData() -- secondRedEndIndex is " + secondRedEndIndex);
				// An extra fee without an insurance name is labelled "通道费"; with an insurance name
				// it is labelled "保险费".
				if (StringUtils.isEmpty(tempTic.insuranceName)) {
					priceBuilder.append("通道费");
				}else{
					priceBuilder.append("保险费");
				}
			}
			SpannableString priceDesc = new SpannableString(priceBuilder);
			priceDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  0, firstRedIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (secondRedStartIndex != -1) {
				priceDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  secondRedStartIndex, secondRedEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tmpText2.setText(priceDesc);
			
			tmpText2 = (TextView)vg.findViewById(R.id.tf_deduct_price_text);
			priceBuilder = new StringBuilder();
			// The indexes are reset so the fee line gets its own spans; firstRedIndex stays -1
			// when the refund fee is 0, and no red span is set for it.
			firstRedIndex = -1;
			secondRedEndIndex = -1;
			secondRedStartIndex = -1;
			double deductPrice = getDeductPrice();
			if (deductPrice != 0) {
				priceBuilder.append("￥");
				if (Math.ceil(deductPrice) == deductPrice) {
					priceBuilder.append((int)deductPrice);
				}else {
					priceBuilder.append(deductPrice);
				}
				firstRedIndex = priceBuilder.length();
				priceBuilder.append("退票费");
			}
			// An extra fee with no insurance name is a channel fee. It is added to deductPrice and
			// listed after the refund fee, so it is kept back from the refund. Its text is
			// appended exactly as stored, not reformatted.
			if (!cn.jalvetix.matrix.common.util.StringUtils.isTextEmpty(tempTic.extraFeePrice) 
					&& cn.jalvetix.matrix.common.util.StringUtils.isTextEmpty(tempTic.insuranceName)) {
				priceBuilder.append("+");
				priceBuilder.append("￥");
				double channelPrice = 0;
				try {
					channelPrice = Double.valueOf(tempTic.extraFeePrice);
				} catch (Exception e) {
				}
				deductPrice += channelPrice;
				priceBuilder.append(tempTic.extraFeePrice);
				// the red part starts at the currency sign, after the fee label and "+"
				secondRedStartIndex = firstRedIndex + 4;
				secondRedEndIndex = priceBuilder.length();
				priceBuilder.append("通道费");
			}
			priceDesc = new SpannableString(priceBuilder);
			if (firstRedIndex != -1) {
				priceDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  0, firstRedIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (secondRedStartIndex != -1) {
				priceDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tf_red_price)),  secondRedStartIndex, secondRedEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tmpText2.setText(priceDesc);
			// Example: price 100, channel fee 5 and refund fee 10 give deductPrice 15 and a refund
			// of 100 + 5 - 15 = 90. With an insurance fee of 5 instead, deductPrice stays 10 and
			// the refund is 95.
			double refundPrice = payPriceDouble + extraFeePriceDouble - deductPrice;
			tmpText2 = (TextView)vg.findViewById(R.id.tf_refund_price_text);
			priceBuilder = new StringBuilder();
			priceBuilder.append("￥").append(refundPrice);
			tmpText2.setText(priceBuilder.toString());
			mTicketParent.addView(vg);
			mSureRefund.setEnabled(true);
		}else {
			Toast.makeText(this, 
					getString(R.string.trainfinder2_tips_get_refund_ticket_order_info_fail), 
					Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * Joins the refund price entries into HTML text, with the amount in each entry wrapped in a
	 * red font tag.
	 */
	private void showRefundPrice() {		
		DataItem orderRefundValue = mApp.mDataSource.getDataItem("res_order_list_complete_refund_price_info");
		if (orderRefundValue == null || orderRefundValue.dataType != 5) {
			return;
		}
		String fontFirst = "<font color=\"#d03755\">";
		String fontLast = "</font>";
		String finalPriceText = "";
		String[] tmpPrice = orderRefundValue.getStringArrayData();
		for (int i = 0; i < tmpPrice.length; i++) {
			Logger.w("tmpPrice[i] is " + tmpPrice[i]);
			String r = null, priceInfo = null;
			// Matches up to nine digits, dots or commas followed by "元". The loop keeps the last
			// non-empty match in each entry, and String.replace then wraps every occurrence of
			// that text.
			Pattern p = Pattern.compile("(\\d|\\.|\\,){0,9}元");
			Matcher m = p.matcher(tmpPrice[i]);
	        while (m.find()) {
	        	String s = m.group(0);
	            if (s != null && s.length() > 0) {
	            	priceInfo = s;
	            }
	            Logger.w("showRefundPrice() -- priceInfo is " + priceInfo);
	        }
		    r = fontFirst + priceInfo + fontLast;
		    tmpPrice[i] = tmpPrice[i].replace(priceInfo, r);
		    finalPriceText = finalPriceText + tmpPrice[i];
		    if (i != (tmpPrice.length - 1)) {
		    	// Entries are joined with a full-width comma, with none after the last.
		    	finalPriceText = finalPriceText + "，";
		    }
		}
		TextView text = (TextView) findViewById(R.id.tf_refund_price);
		text.setText(Html.fromHtml(finalPriceText));
	}
	
	/**
	 * Returns the first run of up to nine digits or dots in the first refund price entry, e.g. 5.5
	 * for "退票费5.5元". It returns 0.0 when the item is missing or of the wrong type. When no run is
	 * found, Double.valueOf(null) throws, the catch keeps 0.0, and 0.0 is returned.
	 */
	private double getDeductPrice() {
		String deductPrice = null;
		double priceDouble = 0.0;
		DataItem orderRefundValue = mApp.mDataSource.getDataItem("res_order_list_complete_refund_price_info");
		if (orderRefundValue == null || orderRefundValue.dataType != 5) {
			return priceDouble;
		}
		String[] tmpPriceStrings = orderRefundValue.getStringArrayData();
		String desc = tmpPriceStrings[0];
		Pattern p = Pattern.compile("(\\d|\\.){0,9}");
		Matcher m = p.matcher(desc);
		// This pattern also matches empty text between characters, so empty matches are skipped
		// until the first run of digits.
		while (m.find()) {
        	String s = m.group(0);
            if (s != null && s.length() > 0) {
            	deductPrice = s;
                Logger.w("showRefundPrice() -- priceInfo is " + deductPrice);
                break;
            }
        } 
		try {
			priceDouble = Double.valueOf(deductPrice);
		} catch (Exception e) {
		}
		return priceDouble;
	}
	
	@Override
	protected void onDestroy() {
		// Clears this screen's data source keys before the base class is torn down.
		notUsedInPage();
		super.onDestroy();
	}
	
	/**
	 * Removes the ticket-info and refund-success items from the shared data source so they are not
	 * left behind after this screen.
	 */
	private void notUsedInPage() {
		mApp.mDataSource.removeByKey("res_order_list_complete_refund_person_and_ticket_info_title_value");
		mApp.mDataSource.removeByKey("res_order_list_complete_refund_success_info");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refund_confirm_ticket_sure:	
			// The 12306 path confirms through the hand action whose key onHttpDownLoadDone checks.
			// The Ika path calls the controller directly.
			if (!mIsTrainIka) {
				runHandAction("action_order_list_complete_confirm_refund_ticket");	
			}else {
				requestConfirmRefund();
			}
			break;

		default:
			break;
		}
	}
	
	private void requestConfirmRefund() {
		showLoading();
		// Passes this activity as the listener, so exactly one of succeed, fail or occurException
		// ends the loading shown here.
		TrainAgentController.call(TrainClientService.MatrixService.CONFIRM_REFUND, this, mSelectSeqNo, mSelectIkaTicket.getKey());
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		LogUtils.e(tag, "onHttpDownLoadDone();result=" + result);
		// Replies are told apart by the key of the action that is currently running, not by the
		// task id.
		String key = getCurrentRunningAction().actionKey;
		//结束loading对话框
		if (taskId == mOrderRefundTaskId){
			endLoading();
		}
		// The ticket-info action's reply builds the header. The confirm action's reply is checked
		// for success.
		if (key != null && key.equals("action_order_list_complete_refund_ticket")) {
			// 显示下单信息
			showOrderData();
		} else if (key != null
				&& key.equals("action_order_list_complete_confirm_refund_ticket")) {
			DataItem cancelSuccessData = mApp.mDataSource.getDataItem("res_order_list_complete_refund_success_info");
			// Success needs an item of data type 1 whose text contains "退票成功". A missing item or
			// any other text shows the "退票失败" toast.
			if (cancelSuccessData == null || cancelSuccessData.dataType != 1
					|| cancelSuccessData.getStringData() == null
					|| !cancelSuccessData.getStringData().contains("退票成功")) {
				Toast.makeText(getApplicationContext(), "退票失败", Toast.LENGTH_SHORT).show();
			}else {
				Logger.e("onHttpDownLoadDone() -- go to noticeIkaRefund()");
				// The keys are cleared before the dialog, so a later screen cannot see this
				// success text again.
				notUsedInPage();
				showCancelSuccessDlg(cancelSuccessData.getStringData().trim());
			}
		}
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {

	}
	
	/**
	 * Reads the selected ticket key, the refund sequence number and the first two refund price
	 * entries as fee and amount, then sends them through notifyIkaRefundTicket.
	 */
	private void noticeIkaRefund() {
		Logger.e("noticeIkaRefund()--start");
		String ticektKey = mApp.mDataSource.getDataItemString("key_order_list_selected_refund_ticket_key");
		String orderNo = mApp.mDataSource
				.getDataItemString("res_order_list_complete_order_init_refund_sequence_no");
		
		DataItem orderRefundValue = mApp.mDataSource
				.getDataItem("res_order_list_complete_refund_price_info");

		String[] refundTotalInfo = orderRefundValue.getStringArrayData();
		Logger.e("noticeIkaRefund() -- refundTotalInfo is " + refundTotalInfo);
		if (refundTotalInfo != null) {
			Logger.e("noticeIkaRefund() -- refundTotalInfo.length is " + refundTotalInfo.length);
			Logger.e("noticeIkaRefund() -- refundTotalInfo[0] is " + refundTotalInfo[0]);
		}
		if (refundTotalInfo != null && refundTotalInfo.length > 1) {
			String fee = refundTotalInfo[0];
			String amount = refundTotalInfo[1];
			
			// The pattern needs a decimal point: "5.00元" gives "5.00", while "5元" has no match and
			// the whole entry text is kept.
			Pattern regex = Pattern.compile("\\d+\\.\\d+");
			Matcher match = regex.matcher(refundTotalInfo[0]);
			if (match.find()) {
				fee = match.group(0);
			}
			match = regex.matcher(refundTotalInfo[1]);
			if (match.find()) {
				amount = match.group(0);
			}
			
			LogUtils.e(tag, "fee=" + fee + ", amount=" + amount);
			if (fee != null && amount != null){			
				notifyIkaRefundTicket(orderNo, ticektKey, fee, amount);
			}
		}		
	}
	
	/**
	 * Sends {"number": orderNo, "tickets": [{"key", "fee", "amount"}]} as the refund notice, and
	 * does nothing when the order number or ticket key is null.
	 */
	public void notifyIkaRefundTicket( String orderNo, String ticketKey, String fee, String amount) {
		
		if (orderNo == null || ticketKey == null){
			return;
		}
		JSONObject ticParamJson = new JSONObject();
		try {
			JSONArray ticArrJson = new JSONArray();
			JSONObject ticKeyJson = new JSONObject();
			ticKeyJson.put("key", ticketKey);
			ticKeyJson.put("fee", fee);
			ticKeyJson.put("amount", amount);
			
			ticArrJson.put (ticKeyJson);
			
			ticParamJson.put("number", orderNo);
			ticParamJson.put("tickets", ticArrJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TFOrderReundIkaParams params = new TFOrderReundIkaParams(ticParamJson.toString());
		// The returned id is stored before loading is shown, so onHttpDownLoadDone can match this
		// task and end the loading.
		mOrderRefundTaskId = mOrderListStatusService.getOrderListRefundIka(params, this);
		this.showLoading();
	}
	
	@Override
	protected String provideActionListKey() {
		return "list_action_order_list";
	}
	
	/**
	 * The dialog's OK button closes this screen and opens TFOrderListActivity with false.
	 */
	private void showCancelSuccessDlg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_dialog_title);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				TFOrderListActivity.launch(TFRefundConfirmActivity.this, false);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void succeed(Response response) {
		endLoading();
		Toast.makeText(getApplicationContext(), "退票成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, TFIkaOrderListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void fail(int code, String message, Response response) {
		endLoading();
		if (StringUtils.isNotEmpty(message)) {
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
