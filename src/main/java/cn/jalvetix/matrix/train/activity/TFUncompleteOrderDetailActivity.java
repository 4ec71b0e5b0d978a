/*
 * Shows the details of one unfinished train order passed in by the calling screen, with buttons to
 * cancel it or continue payment. onCreate reads the order from the intent and then builds the
 * views: a header from the first ticket, one row per ticket with passenger, insurance, status,
 * seat and price, then a total-price block appended after those rows. Cancelling calls
 * TrainAgentController with this activity as listener; succeed, fail and occurException each end
 * the loading indicator, and only succeed closes the screen. Continuing payment opens the bank
 * list screen with the order's sequence number.
 */
package cn.jalvetix.matrix.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.IkaTrainOrderStatus;
import cn.jalvetix.matrix.train.control.TrainAgentController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.matrix.train.domain.MatrixOrderInfo;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import java.util.List;

/**
 * 未完成的订单详情界面
 */
public class TFUncompleteOrderDetailActivity extends BaseActivity implements View.OnClickListener, ControllerListener<Response>{
	private MatrixOrderInfo mSelectOrder;//选中的订单信息
	private Button mCancelButton;//取消订单按钮
	private Button mToPayButton;//继续支付按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_uncomplete_order_detail);
		initData();
		initView();
	}
	
	@Override
	protected String provideActionListKey() {
		return null;
	}
	
	@Override
	protected String getActionBarTitle() {
		return "订单详情";
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
		
	}

	private void initData(){
		// The activity expects a serialized MatrixOrderInfo under "select_order"; initView
		// dereferences it without a null check.
		mSelectOrder = (MatrixOrderInfo)getIntent().getSerializableExtra("select_order");
	}
	
	private void initView(){
		TextView numberText = (TextView)findViewById(R.id.train_number_text);
		List<MatrixOrderInfo.Ticket> tickets = mSelectOrder.getTickets();
		if((tickets != null) && (!tickets.isEmpty())){
			// The header shows train, stations, date and time from the first ticket only; the date
			// is converted from yyyy-MM-dd to a month-day form.
			MatrixOrderInfo.Ticket ticket = tickets.get(0);
			numberText.setText(ticket.getTrain_number());
			
			TextView fromStationText = (TextView)findViewById(R.id.from_station);
			fromStationText.setText(ticket.getFrom_station());
			TextView toStationText = (TextView)findViewById(R.id.to_station);
			toStationText.setText(ticket.getTo_station());
			
			TextView startDate = (TextView)findViewById(R.id.start_date_text);
			startDate.setText(StringUtils.convertDate(ticket.getDate(), "yyyy-MM-dd", "MM月dd日 "));
			TextView startTime = (TextView)findViewById(R.id.start_time_text);
			startTime.setText(ticket.getTime());
			
			//显示乘客信息
			addTicketLayout(tickets);
		}
		
		//显示总价
		addPriceText(tickets);
		
		//取消订单
		mCancelButton = (Button)findViewById(R.id.order_handle_button);
		// Each button is shown or hidden by the order's own flags; listeners are attached either
		// way.
		if(mSelectOrder.isAbleToCancel()){
			mCancelButton.setVisibility(View.VISIBLE);
		}else{
			mCancelButton.setVisibility(View.GONE);
		}
		mCancelButton.setOnClickListener(this);
		//继续支付
		mToPayButton = (Button)findViewById(R.id.order_pay_continue_button);
		if(mSelectOrder.isAbleToPay()){
			mToPayButton.setVisibility(View.VISIBLE);
		}else{
			mToPayButton.setVisibility(View.GONE);
		}
		mToPayButton.setOnClickListener(this);
	}
	
	/**
	 * 添加订单信息
	 */
	private void addTicketLayout(List<MatrixOrderInfo.Ticket> tickets){
		LinearLayout orderLayout = (LinearLayout)findViewById(R.id.order_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		tickets.size();
		
		// Each ticket inflates its own row and is appended to order_layout in list order.
		for(MatrixOrderInfo.Ticket ticket : tickets){
			Logger.e("addTicketLayout() -- ticket is " + ticket);
			LinearLayout ticketLayout = (LinearLayout)inflater.inflate(R.layout.tf_ika_order_ticket_layout, null);
			
			TextView passengerNameText = (TextView)ticketLayout.findViewById(R.id.passenger_name);
			MatrixOrderInfo.Passenger passenger = ticket.getPassenger();
			if(passenger != null){
				passengerNameText.setText(passenger.getName());
				//类型
				TextView ticketTypeText = (TextView)ticketLayout.findViewById(R.id.ticket_type);
				ticketTypeText.setText(passenger.getPassenger_type());
				
				// Fee views are only touched when the passenger has an insurance name or amount;
				// otherwise they stay as the layout defines them.
				if(org.apache.commons.lang3.StringUtils.isNotEmpty(passenger.getInsuranceName())
						||org.apache.commons.lang3.StringUtils.isNotEmpty(passenger.getInsuranceAmount())){//保险不为空
					//保险费用
					double insurancePrice = 0.0;
					try{
						// An amount that fails to parse counts as 0, which hides the fee views
						// below.
						insurancePrice = Double.valueOf(passenger.getInsuranceAmount());
					}catch(Exception e){
						
					}
					if(insurancePrice > 0){//如果保险费用大于0，则购买保险了
						TextView feeName = (TextView)ticketLayout.findViewById(R.id.fee_name);
						feeName.setText(passenger.getInsuranceName());
						TextView feePrice = (TextView)ticketLayout.findViewById(R.id.fee_price);
						feePrice.setText("￥" + passenger.getInsuranceAmount());
					}else{
						TextView feeName = (TextView)ticketLayout.findViewById(R.id.fee_name);
						feeName.setVisibility(View.GONE);
						TextView feePrice = (TextView)ticketLayout.findViewById(R.id.fee_price);
						feePrice.setVisibility(View.GONE);
					}
				}
			}
			//车票状态
			TextView ticketStatusText = (TextView)ticketLayout.findViewById(R.id.ticket_status);
			/**
			 * 订单状态为 CN、CFR、CAR、FFR、FS、FAR、H、OS 时显示订单状态；
			 * 其他情况根据车票差价和车票状态决定显示订单状态还是车票状态。
			 */
			String statusDesc = null;

			// For these order statuses the row always shows the order status description, whatever
			// the ticket says.
			if("CN".equals(mSelectOrder.getStatus()) || "CFR".equals(mSelectOrder.getStatus()) || "CAR".equals(mSelectOrder.getStatus())
					|| "FFR".equals(mSelectOrder.getStatus()) || "FS".equals(mSelectOrder.getStatus()) || "FAR".equals(mSelectOrder.getStatus())
					|| "H".equals(mSelectOrder.getStatus()) || "OS".equals(mSelectOrder.getStatus())){
				statusDesc = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder.getStatus());
			}else if("SBC".equals(mSelectOrder.getStatus())){//差价大于0时显示订单的状态
				double balance = 0;
				if(org.apache.commons.lang3.StringUtils.isNotEmpty(ticket.getBalance())){
					try{
						balance = Double.valueOf(ticket.getBalance());
					}catch(Exception e){
						
					}
				}
				if(balance > 0){
					statusDesc = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder.getStatus());
				}
			}else if("SBR".equals(mSelectOrder.getStatus())){//差价大于0时显示订单的状态
				double balance = 0;
				if(org.apache.commons.lang3.StringUtils.isNotEmpty(ticket.getBalance())){
					try{
						balance = Double.valueOf(ticket.getBalance());
					}catch(Exception e){
						
					}
				}
				if(balance > 0){
					statusDesc = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder.getStatus());
				}
			}else if("RS".equals(mSelectOrder.getStatus())){//差价大于0并且车票状态不是RS时，显示订单状态
				double balance = 0;
				if(org.apache.commons.lang3.StringUtils.isNotEmpty(ticket.getBalance())){
					try{
						balance = Double.valueOf(ticket.getBalance());
					}catch(Exception e){
						
					}
				}
				if((balance > 0) && (!"RS".equals(ticket.getStatus()))){
					statusDesc = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder.getStatus());
				}
			}
			//其他情况显示车票
			if(org.apache.commons.lang3.StringUtils.isEmpty(statusDesc)){
				if("N".equals(ticket.getStatus())){//车票状态为N且订单状态为Y时，显示订单的状态
					if("Y".equals(mSelectOrder.getStatus())){
						statusDesc = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder.getStatus());
					}else{
						statusDesc = IkaTrainOrderStatus.getTicketStatusDesc(ticket.getStatus());
					}
				}else{
					statusDesc = IkaTrainOrderStatus.getTicketStatusDesc(ticket.getStatus());
				}
			}
			
			ticketStatusText.setText(statusDesc);
			
			//座位信息
			MatrixOrderInfo.SeatInfo seatInfo = ticket.getSeat();
			// Seat fields keep their layout defaults when the ticket has no seat info.
			if(seatInfo != null){
				TextView seatType = (TextView)ticketLayout.findViewById(R.id.seat_type);
				Logger.e("addTicketLayout()-- textView is " + seatType);
				seatType.setText(seatInfo.getType());
				TextView seatNumber = (TextView)ticketLayout.findViewById(R.id.seat_number);
				seatNumber.setText(seatInfo.getNumber());
			}
			
			//票价
			TextView ticketPriceText = (TextView)ticketLayout.findViewById(R.id.ticket_price);
			// The ticket price is shown as stored, with no scaling.
			ticketPriceText.setText("￥" + ticket.getTicket_price());
			
			orderLayout.addView(ticketLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
	}
	
	/**
	 * 添加价格文本
	 */
	private void addPriceText(List<MatrixOrderInfo.Ticket> tickets){
		LinearLayout orderLayout = (LinearLayout)findViewById(R.id.order_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Total = each ticket price plus each passenger's insurance amount; amounts that fail to
		// parse add 0. Tickets 100.5 and 50 with insurance "20" give 170.5.
		double totalPrice = 0.0;
		if((tickets != null) && (!tickets.isEmpty())){
			for(MatrixOrderInfo.Ticket ticket : tickets){
				double ticketPrice = 0.0;
				ticketPrice = ticket.getTicket_price();
				totalPrice += ticketPrice;
				
				//保险费用
				double insurancePrice = 0.0;
				MatrixOrderInfo.Passenger passenger = ticket.getPassenger();
				if((passenger != null) && (org.apache.commons.lang3.StringUtils.isNotEmpty(passenger.getInsuranceAmount()))){
					try{
						insurancePrice = Double.valueOf(passenger.getInsuranceAmount());
					}catch(Exception e){
						
					}
				}
				totalPrice += insurancePrice;
			}
		}
		
		LinearLayout ticketLayout = (LinearLayout)inflater.inflate(R.layout.tf_price_text, null);
		
		TextView totalPriceText = (TextView)ticketLayout.findViewById(R.id.total_price_text);
		totalPriceText.setText("￥" + totalPrice);
		
		// Called after addTicketLayout, so the total sits below all ticket rows; it is added even
		// when the list is null or empty, showing ￥0.0.
		orderLayout.addView(ticketLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.order_handle_button://取消订单
			requestCancelOrder();
			break;
		case R.id.order_pay_continue_button://继续支付
			Intent intent = new Intent(this, TFIkaPayBankListActivity.class);
			// The order's sequence number is passed to the bank list screen as "order_number".
			intent.putExtra("order_number", mSelectOrder.getSeq_no());
			startActivity(intent);
			break;
		}
	}
	
	/**请求取消订单**/
	private void requestCancelOrder(){
		String orderId = mSelectOrder.getSeq_no();
		// Loading is shown before the call; each of the three listener callbacks ends it.
		showLoading();
		TrainAgentController.call(TrainClientService.MatrixService.CANCEL_ORDER, this, orderId);
	}

	@Override
	public void succeed(Response result) {
		endLoading();
		//提醒用户取消订单成功
		Toast.makeText(getApplicationContext(), "取消订单成功", Toast.LENGTH_SHORT).show();
		// Closes this screen after a successful cancel, returning to the previous one.
		finish();//成功后手动关闭，返回上一级界面。
	}

	@Override
	public void fail(int code, String message, Response result) {
		endLoading();
		// Shows the server message when present, otherwise the generic network error text.
		if(org.apache.commons.lang3.StringUtils.isNotEmpty(message)){
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void occurException(Exception exception) {
		// Any exception from the request is reported as a network error.
		endLoading();
		Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
	}
}
