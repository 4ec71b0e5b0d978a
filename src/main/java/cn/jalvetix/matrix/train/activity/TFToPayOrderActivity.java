/*
 * Shows an order awaiting payment: the selected train's schedule, one row per ticket with
 * passenger, seat and price, a total price, and a pay button that counts down the time left to
 * pay. onCreate runs initData, which reads the payment window and the cached order, before
 * initView, which fills the views from the application's selected ticket and that order and then
 * starts the countdown. A Timer thread posts the remaining seconds once a second to a Handler that
 * relabels the button and, at zero, disables it and stops the timer; onDestroy also cancels the
 * timer. Tapping the button opens the bank list screen.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFPayOrderParOrderResult;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;

import com.jalvetix.matrix.train.domain.PassengerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TFToPayOrderActivity extends BaseActivity implements View.OnClickListener{

	private final String tag = TFToPayOrderActivity.class.getSimpleName();
	private Button mPayBtn;//支付按钮
	private LinearLayout mTicketParent;
	/**
	 * Seconds left to pay; set once in initData, then decremented once per tick by the timer task.
	 */
	private int mDueTimeInSeconds;//待支付时间
	private TFTicketItem mTicket;//车票信息
	private ArrayList<PassengerItem> mOrderPassengerList;//乘客信息
	
	/**
	 * Order taken from MatrixCache; may be null, in which case no ticket rows and no amount are
	 * shown.
	 */
	private TFPayOrderParOrderResult mToPayOrder;
	/**
	 * Kept so onDestroy can cancel the countdown started in displayDownCountText.
	 */
	private Timer mTimer;//支付倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_to_pay_order);
		// Must run before initView, which reads mToPayOrder and mDueTimeInSeconds.
		initData();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		if(mTimer != null){
			mTimer.cancel();
		}
		super.onDestroy();
	}
	
	private void initData(){
		// The configured value is in minutes: "30" gives 30 * 60 = 1800 seconds.
		String timeString = MatrixApplication.mDataSource.getDataItemString("res_pay_order_residue_time");
		try{
			mDueTimeInSeconds = Integer.parseInt(timeString);
			mDueTimeInSeconds *= 60;
		}catch(Exception e){
			mDueTimeInSeconds = 0;
		}
		// A missing, unparseable or zero setting falls back to 2700 seconds (45 minutes).
		if(mDueTimeInSeconds == 0){
			mDueTimeInSeconds = 2700;
		}
		mToPayOrder = MatrixCache.getToPayOrder();
		
	}
	
	private void initView(){
		mTicketParent = (LinearLayout)findViewById(R.id.ticket_info_parent);
		mPayBtn = (Button)findViewById(R.id.submit_success_pay_order);
		mPayBtn.setOnClickListener(this);
		
		//车票信息
		mTicket = mApp.getSelectedTicket();
		if(mTicket != null){
			TextView trainCode = (TextView)findViewById(R.id.ticket_detail_train_no);
			trainCode.setText(mTicket.station_train_code);
			TextView startTime = (TextView)findViewById(R.id.ticket_detail_train_start_time);
			startTime.setText(mTicket.train_start_time);
			TextView startStation = (TextView)findViewById(R.id.ticket_detail_train_from);
			startStation.setText(mTicket.from_station_name);
			TextView endTime = (TextView)findViewById(R.id.ticket_detail_train_end_time);
			endTime.setText(mTicket.arrive_time);
			TextView endStation = (TextView)findViewById(R.id.ticket_detail_train_to);
			endStation.setText(mTicket.to_station_name);
			TextView timeCost = (TextView)findViewById(R.id.ticket_detail_lishi);
			timeCost.setText(getCostTimeString(mTicket.lishi));
			
			// A train that does not start or end at the shown stations gets the alternate start or
			// end marker icon.
			if(!mTicket.isFirstStation){
				ImageView pointImage = (ImageView)findViewById(R.id.tf_ticket_start);
				pointImage.setImageDrawable(getResources().getDrawable(R.drawable.tf_ticket_start_come));
			}
			
			if(!mTicket.isLastStation){
				ImageView pointImage = (ImageView)findViewById(R.id.tf_ticket_end);
				pointImage.setImageDrawable(getResources().getDrawable(R.drawable.tf_ticket_end_come));
			}
			
		}
		
		//展示乘车人信息
		if(mToPayOrder != null){
			// Only the first order's tickets are listed.
			List<TFPayOrderParOrderResult.Order> orders = mToPayOrder.getOrders();
			if((orders != null) && (!orders.isEmpty())){
				TFPayOrderParOrderResult.Order o = orders.get(0);
				List<TFPayOrderParOrderResult.Ticket> tickets = o.getTickets();
				if((tickets != null) && (!tickets.isEmpty())){
					for(TFPayOrderParOrderResult.Ticket tic : tickets){
						mTicketParent.addView(getTicketInfoItem(tic));
					}
				}
			}
		}
		
		//显示支付倒计时
		displayDownCountText();
		//显示总价格
		initTotalPriceText();
	}

	/**
	 * 初始化总价格
	 */
	private void initTotalPriceText(){
		TextView priceText = (TextView)findViewById(R.id.total_price_text);
		
		StringBuilder sb = new StringBuilder();
		sb.append("总价");
		if(mToPayOrder != null){
			// The stored price is divided by 100, so 12350 is shown as ￥123.5.
			sb.append("￥").append(mToPayOrder.getTicket_price_all()/100.0);
		}
		SpannableStringBuilder b = new SpannableStringBuilder(sb.toString());
		// "总价" is two characters and "￥" is the third, so the colour span from index 3 covers only
		// the number; the length exceeds 3 only when a price was appended.
		if(sb.length() > 3){
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.tf_ticket_info));
			b.setSpan(fcs, 3, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		priceText.setText(b);
	}
	
	/**
	 * 展示倒计时
	 */
	private void displayDownCountText(){
		// Held in a final local so the handler can cancel this very timer when time runs out.
		final Timer timer = new Timer();
		mTimer = timer;
		// The handler handles messages on the thread that created it, here the UI thread via
		// onCreate, so the button is only touched there.
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int seconds = msg.arg1;
				// At zero the button shows a timeout, is disabled and the timer stops, so no
				// further ticks arrive.
				if(seconds > 0){
					mPayBtn.setText("支付(" + getMinuteAndSecond(seconds) + ")");
				}else{
					mPayBtn.setText("支付超时");
					mPayBtn.setEnabled(false);
					timer.cancel();
				}
			}
		};
		// First run with no delay, then every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				// Post-decrement: the first tick sends the full value, e.g. 2700, and leaves 2699
				// for the next.
				msg.arg1 = mDueTimeInSeconds--;
				handler.sendMessage(msg);
			}
		} , 0 , 1000);
	}
	
	/**
	 * 将秒数转为 5分10秒 的格式。
	 */
	private String getMinuteAndSecond(int secondInt){
		// For 310 seconds: 310/60 = 5 and 310%60 = 10, giving "5分10秒".
		String minuteString = String.valueOf(secondInt/60);
		String secondString = String.valueOf(secondInt%60);
		return minuteString + "分" + secondString + "秒";
	}
	
	/**
	 * 根据时间字符串获取显示用的时间耗时，时间字符串格式为 15:30，即15个小时30分钟
	 */
	private String getCostTimeString(String timeString){
		if(timeString == null)
			return "";
		// For "15:30" the result is "15" + hour unit + "30" + minute unit; "00:45" gives only "45"
		// + minute unit; input without a colon yields an empty string.
		String[] strs = timeString.split(":");
		if((strs != null) && (strs.length > 1)){
			StringBuilder sb = new StringBuilder();
			if((strs[0] != null) && (!strs[0].equals("00"))){
				sb.append(strs[0]).append(getString(R.string.trainfinder2_char_hour));
			}
			if(strs[1] != null){
				sb.append(strs[1]).append(getString(R.string.trainfinder2_char_minute));
			}
			return sb.toString();
		}
		return "";
	}
	
	@Override
	protected String provideActionListKey() {
		return null;
	}
	
	@Override
	protected String getActionBarTitle() {
		return "订单确认";
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.submit_success_pay_order:
			gotoPayOrder();
			break;
		}
	}

	/**跳转到支付界面**/
	private void gotoPayOrder(){
		// Opens the bank list with no extras.
		Intent intent = new Intent(this, TFBankListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 乘车人信息
	 */
	private View getTicketInfoItem(TFPayOrderParOrderResult.Ticket tic){
		ViewGroup parent = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.tf_ika_order_passenger_item, null);
		TFPayOrderParOrderResult.Passenger passenger = tic.getPassengerDTO();
		if(passenger != null){
			TextView name = (TextView)parent.findViewById(R.id.tf_ticket_passenger_name);
			name.setText(passenger.getPassenger_name());
			
			TextView cardType = (TextView)parent.findViewById(R.id.tf_passenger_card_type);
			cardType.setText(passenger.getPassenger_id_type_name());
			
			TextView cardNumber = (TextView)parent.findViewById(R.id.tf_passenger_card_number);
			cardNumber.setText(passenger.getPassenger_id_no());
		}
		
		TextView seatType = (TextView)parent.findViewById(R.id.tf_ticket_passenger_seat_type);
		StringBuilder sb = new StringBuilder();
		sb.append(tic.getSeat_type_name());
		sb.append(tic.getCoach_name()).append("车");
		sb.append(tic.getSeat_name());
		// Appends "座" only when the seat name does not already end with it, so it is not doubled.
		if(!tic.getSeat_name().endsWith("座")){
			sb.append("座");
		}
		seatType.setText(sb.toString());
		
		TextView ticketType = (TextView)parent.findViewById(R.id.tf_ticket_type);
		ticketType.setText(tic.getTicket_type_name());
		
		sb.setLength(0);
		// Price is divided by 100, as for the total.
		sb.append("￥").append(tic.getTicket_price()/100.0);
		TextView seatPrice = (TextView)parent.findViewById(R.id.tf_ticket_seat_price);
		seatPrice.setText(sb.toString());
		
		View feeParent = parent.findViewById(R.id.extra_fee_layout);
		// The extra-fee block in the item layout is always hidden on this screen.
		feeParent.setVisibility(View.GONE);
		
		return parent;
	}
}
