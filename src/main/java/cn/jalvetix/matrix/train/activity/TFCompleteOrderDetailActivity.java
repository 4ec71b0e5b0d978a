/*
 * Shows a finished train order handed over in the "select_order" intent extra and runs the refund
 * flow for its tickets. onCreate must call initData before initView, because initView reads
 * mSelectOrder without a null check. The header comes from the first ticket, and then one row is
 * added for each ticket. A row's refund handler opens a dialog that loads a Base64 captcha image
 * through this activity's own ControllerListener callbacks. Confirming sends the order's seq_no,
 * the ticket key and the typed code; on success it opens TFRefundConfirmActivity. The dialog and
 * its captcha views are fields shared by the dialog builder and all captcha callbacks.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.IkaTrainOrderStatus;
import cn.jalvetix.matrix.train.control.TrainAgentController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.domain.MatrixOrderInfo;
import com.jalvetix.matrix.train.domain.MatrixOrderInfo.Ticket;
import com.jalvetix.matrix.train.response.GetRefundVerifycodeResponse;
import com.jalvetix.matrix.train.response.RequestRefundResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import java.util.List;

public class TFCompleteOrderDetailActivity extends BaseActivity implements ControllerListener<GetRefundVerifycodeResponse>{

	/**
	 * Read in onCreate from the intent; initView needs it non-null, while the request methods skip
	 * their call when it is null.
	 */
	private MatrixOrderInfo mSelectOrder;
	/**
	 * Created on the first showVerifyCodeDialog call and reused afterwards; only its content view
	 * changes.
	 */
	private Dialog mDialog;
	/**
	 * These three views always belong to the layout the dialog showed most recently; they stay
	 * null until the dialog has opened once, which is why the captcha callbacks check mDialog
	 * first.
	 */
	private ImageView mVerifyCodeImage;
	private View mVerifyCodeLoadingView;
	private TextView mRefreshVerifycodeText;
	
	private void initData(){
		// The cast throws ClassCastException if the extra holds some other Serializable; a missing
		// extra leaves the field null.
		mSelectOrder = (MatrixOrderInfo) getIntent().getSerializableExtra("select_order");
	}
	
	@Override
	protected String getActionBarTitle() {
		return "订单详情";
	}

	private void initView() {
		TextView trainNumberText = (TextView) findViewById(R.id.train_number_text);

		// With a null or empty ticket list no rows are added and the header views keep their
		// layout defaults.
		List<Ticket> tickets = mSelectOrder.getTickets();

		if (tickets != null && !tickets.isEmpty()) {
			Ticket ticket = tickets.get(0);
			trainNumberText.setText(ticket.getTrain_number());

			TextView fromStationText = (TextView) findViewById(R.id.from_station);
			fromStationText.setText(ticket.getFrom_station());

			TextView toStationText = (TextView) findViewById(R.id.to_station);
			Logger.e("initView() -- ticket.getTo_station() is "+ticket.getTo_station());
			toStationText.setText(ticket.getTo_station());

			TextView startDateText = (TextView) findViewById(R.id.start_date_text);
			// Reformats the ticket date from the "yyyy-MM-dd" pattern to the month/day pattern
			// with a trailing space.
			startDateText.setText(StringUtils.convertDate(ticket.getDate(),
					"yyyy-MM-dd", "MM月dd日 "));

			TextView startTimeText = (TextView) findViewById(R.id.start_time_text);
			startTimeText.setText(ticket.getTime());

			addTicketLayout(tickets);
		}
		
		View orderNumberLayout = findViewById(R.id.order_number_layout);
		
		View orderNumberDivider = findViewById(R.id.order_number_divider);
		
		// The order number row and its divider are hidden or shown together; a null or empty
		// number hides both.
		if(org.apache.commons.lang3.StringUtils.isEmpty(mSelectOrder.getNumber())){
			orderNumberLayout.setVisibility(View.GONE);
			orderNumberDivider.setVisibility(View.GONE);
		} else {
			orderNumberLayout.setVisibility(View.VISIBLE);
			orderNumberDivider.setVisibility(View.VISIBLE);
			
			TextView orderNumberText = (TextView) findViewById(R.id.order_number_text);
			orderNumberText.setText(mSelectOrder.getNumber());
		}
	}
	
	/**
	 * True only for status "F"; putting the literal first makes a null status give false.
	 */
	private boolean isAbleToRefund(Ticket ticket) {
		return "F".equals(ticket.getStatus());
	}

	/**
	 * Inflates one row per ticket and appends the rows to order_layout in list order; each
	 * listener captures its own ticket and row.
	 */
	private void addTicketLayout(List<Ticket> tickets) {
		LinearLayout orderLayout = (LinearLayout) findViewById(R.id.order_layout);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		int count = tickets.size();
		TextView textView;
		for (final Ticket ticket : tickets) {
			Logger.e("addTicketLayout() -- ticket is "+ticket);
			final LinearLayout ticketLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.tf_ika_order_ticket_layout, null);
			textView = (TextView) ticketLayout.findViewById(R.id.passenger_name);
			
			final MatrixOrderInfo.Passenger passenger = ticket.getPassenger();
			// If there is no passenger, the name, type, fee and insurance views keep their layout
			// defaults.
			if (passenger != null) {
				
				textView.setText(passenger.getName());
				
				textView = (TextView) ticketLayout.findViewById(R.id.ticket_type);
				textView.setText(passenger.getPassenger_type());
				
				// The fee branch runs only when the insurance name or the amount is non-empty. A
				// null or unparseable amount stays 0 and hides the fee views, so "20" shows "￥20"
				// while "0" or "abc" hides them.
				if(org.apache.commons.lang3.StringUtils.isNotEmpty(passenger.getInsuranceName()) || org.apache.commons.lang3.StringUtils.isNotEmpty(passenger.getInsuranceAmount())){
					double insurancePrice = 0.0f;
					try {
						insurancePrice = Double.valueOf(passenger.getInsuranceAmount());
					} catch (Exception e) {
					}
					if (insurancePrice > 0.0f) {
						textView = (TextView) ticketLayout
								.findViewById(R.id.fee_name);
						textView.setText(passenger.getInsuranceName());
						textView = (TextView) ticketLayout
								.findViewById(R.id.fee_price);
						textView.setText("￥" + passenger.getInsuranceAmount());
					} else {
						textView = (TextView) ticketLayout.findViewById(R.id.fee_name);
						textView.setVisibility(View.GONE);
						textView = (TextView) ticketLayout.findViewById(R.id.fee_price);
						textView.setVisibility(View.GONE);
					}
				}
				
				textView = (TextView) ticketLayout.findViewById(R.id.insurance_info_text);
				
				// A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				// The insurance link appears only when the name contains "险" and a policy number
				// exists.
				if(org.apache.commons.lang3.StringUtils.isNotEmpty(passenger.getInsuranceName())
						&& passenger.getInsuranceName().contains("险")
						&& org.apache.commons.lang3.StringUtils.isNotEmpty(passenger.getInsuranceNumber())){
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
				
				String s = getString(R.string.mx_train_check_insurance_detail_text);
				SpannableString checkInsuranceSpanString = new SpannableString(getString(R.string.mx_train_check_insurance_detail_text));
				// The span covers the whole string. Tapping it opens TFInsuranceInfo with the
				// passenger name, certificate number and policy number, drawn underlined in the
				// order number colour.
				checkInsuranceSpanString.setSpan(new ClickableSpan(){

					@Override
					public void onClick(View widget) {
						final Intent intent = new Intent(TFCompleteOrderDetailActivity.this, TFInsuranceInfo.class);
						intent.putExtra("PASSENGER_NAME", passenger.getName());
						intent.putExtra("PASSENGER_ID", passenger.getCert_number());
						intent.putExtra("INSURANCE_NO", passenger.getInsuranceNumber());
						startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
				        ds.setColor(getResources().getColor(R.color.mx_order_number_color)); 
				        ds.setFlags(Paint.UNDERLINE_TEXT_FLAG); 
				    }
					
				}, 0, s.length(), 33);
				
				textView.setText(checkInsuranceSpanString);
			}

			textView = (TextView) ticketLayout.findViewById(R.id.ticket_status);
			String status = null;
			// For these order statuses the row always shows the order's status text, whatever the
			// ticket holds.
			if ("CN".equals(mSelectOrder.getStatus())
					|| "CFR".equals(mSelectOrder.getStatus())
					|| "CAR".equals(mSelectOrder.getStatus())
					|| "FFR".equals(mSelectOrder.getStatus())
					|| "FS".equals(mSelectOrder.getStatus())
					|| "FAR".equals(mSelectOrder.getStatus())
					|| "H".equals(mSelectOrder.getStatus())
					|| "OS".equals(mSelectOrder.getStatus())) {
				status = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder
						.getStatus());
			} else if ("SBC".equals(mSelectOrder.getStatus())) {
				// An empty or unparseable balance stays 0, so the order status is not used and the
				// fallback below decides.
				double balanceDouble = 0;
				if (org.apache.commons.lang3.StringUtils.isNotEmpty(ticket.getBalance())) {
					try {
						balanceDouble = Double.valueOf(ticket.getBalance());
					} catch (Exception e) {
					}
				}
				if (balanceDouble > 0) {
					status = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder
							.getStatus());
				}
			} else if ("SBR".equals(mSelectOrder.getStatus())) {
				Logger.e("addTicketLayout() -- mSelectOrder.getStatus is SBR");
				double balanceDouble = 0;
				if (org.apache.commons.lang3.StringUtils.isNotEmpty(ticket.getBalance())) {
					Logger.e("addTicketLayout() -- ticket.getBalance() is "+ticket.getBalance());
					try {
						balanceDouble = Double.valueOf(ticket.getBalance());
					} catch (Exception e) {
					}
				}
				Logger.e("addTicketLayout() -- balanceDouble is "+balanceDouble);
				if (balanceDouble > 0) {
					Logger.e("addTicketLayout() -- balanceDouble > 0");
					status = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder
							.getStatus());
				}
			} else if ("RS".equals(mSelectOrder.getStatus())) {
				double balanceDouble = 0;
				if (org.apache.commons.lang3.StringUtils.isNotEmpty(ticket.getBalance())) {
					try {
						balanceDouble = Double.valueOf(ticket.getBalance());
					} catch (Exception e) {
					}
				}
				// For "RS" the order status is also skipped when the ticket itself is "RS".
				if (balanceDouble > 0 && !"RS".equals(ticket.getStatus())) { // 只要不是已经退票成功的票，就显示订单状态
					status = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder
							.getStatus());
				}
			}

			// Fallback when no order status was chosen: a ticket "N" inside an order "Y" shows the
			// order status, and every other case shows the ticket's own status. For example, order
			// "SBC" with balance "0" ends here and shows the ticket status.
			if (org.apache.commons.lang3.StringUtils.isEmpty(status)) {
				if ("N".equals(ticket.getStatus())) {
					if ("Y".equals(mSelectOrder.getStatus())) {
						status = IkaTrainOrderStatus.getOrderStatusDetail(mSelectOrder
								.getStatus());
					} else {
						status = IkaTrainOrderStatus.getTicketStatusDesc(ticket
								.getStatus());
					}
				} else {
					status = IkaTrainOrderStatus.getTicketStatusDesc(ticket
							.getStatus());
				}
			}
			textView.setText(status);

			final MatrixOrderInfo.SeatInfo seatInfo = ticket.getSeat();
			// Without seat info the seat type and number views keep their layout defaults.
			if (seatInfo != null) {
				textView = (TextView) ticketLayout.findViewById(R.id.seat_type);
				Logger.e("addTicketLayout()-- textView is " + textView);
				textView.setText(seatInfo.getType());

				textView = (TextView) ticketLayout
						.findViewById(R.id.seat_number);
				textView.setText(seatInfo.getNumber());
			}

			textView = (TextView) ticketLayout.findViewById(R.id.ticket_price);
			textView.setText("￥" + ticket.getTicket_price());

			final View buttonHandler = ticketLayout.findViewById(R.id.tf_order_complete_buttons_omit);
			// Uses Ticket's own isAbleToRefund, not the status check in this activity.
			if(ticket.isAbleToRefund()){
				buttonHandler.setVisibility(View.VISIBLE);
			} else {
				buttonHandler.setVisibility(View.GONE);
			}
			
			// Tapping the handler hides it and reveals the row's hidden button group.
			buttonHandler.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buttonHandler.setVisibility(View.GONE);
					ticketLayout.findViewById(R.id.tf_order_complete_buttons).setVisibility(View.VISIBLE);
				}
			});
			
			Button cancelButton = (Button) ticketLayout.findViewById(R.id.tf_order_passenger_cancel);
			// Puts the handler back, hides the button group, then opens the verification dialog
			// for this row's ticket.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buttonHandler.setVisibility(View.VISIBLE);
					ticketLayout.findViewById(R.id.tf_order_complete_buttons).setVisibility(View.GONE);

					showVerifyCodeDialog(ticket);
				}
			});
			
			orderLayout.addView(ticketLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Only valid after showVerifyCodeDialog has bound the captcha views; it shows the spinner
	 * before asking again.
	 */
	private void requestRefreshVerifyCode() {
		mVerifyCodeLoadingView.setVisibility(View.VISIBLE);
		mVerifyCodeImage.setVisibility(View.GONE);
		mRefreshVerifycodeText.setVisibility(View.GONE);
		requestGetRefundVerifyCode();
	}
	
	private void showVerifyCodeDialog(final Ticket ticket) {
		// A fresh layout is inflated on each call, and the fields below are rebound so that
		// callbacks update the latest dialog.
		LinearLayout verifyCodeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tf_refund_verify_code_layout, null);
		// Tapping the layout outside any child that takes the click fetches a new captcha.
		verifyCodeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestRefreshVerifyCode();
			}
		});
		mVerifyCodeLoadingView = verifyCodeLayout.findViewById(R.id.verify_code_loading);
		mVerifyCodeImage = (ImageView) verifyCodeLayout.findViewById(R.id.imageView_verify_code);
		mRefreshVerifycodeText = (TextView) verifyCodeLayout.findViewById(R.id.imageView_verify_code_text);
		// The typed text is sent as is; an empty code is still submitted.
		final EditText verifyCodeInput = (EditText) verifyCodeLayout.findViewById(R.id.verify_text);
		Button confirmVerifyCodeButton = (Button) verifyCodeLayout.findViewById(R.id.confirm_refund_verify_code_button);
		confirmVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String verifyCode = verifyCodeInput.getText().toString();
				requestGetRefundInfo(ticket, verifyCode);
			}
		});
		
		Button cancelRefundButton = (Button) verifyCodeLayout.findViewById(R.id.cancel_refund_verify_code_button);
		cancelRefundButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		 
		// The title bar is removed only once, when the dialog is first created.
		if(mDialog == null) {
			mDialog = new Dialog(this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mDialog.setContentView(verifyCodeLayout);
		mDialog.show();
		
		// Runs after show(), so the isShowing check in requestGetRefundVerifyCode passes and the
		// spinner appears.
		requestGetRefundVerifyCode();
	}
	
	/**
	 * Sends seq_no, the ticket key and the code. The result is acted on only if the dialog is
	 * still open, so a dismissed dialog drops it.
	 */
	private void requestGetRefundInfo(final Ticket ticket, final String captchaCode) {
		if(mSelectOrder != null) {
			showLoading();
			String seqNo = mSelectOrder.getSeq_no();
			TrainAgentController.call(TrainClientService.MatrixService.REQUEST_REFUND, new ControllerListener<RequestRefundResponse>() {

				@Override
				public void succeed(
						RequestRefundResponse response) {
					endLoading();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						Intent intent = new Intent(TFCompleteOrderDetailActivity.this, TFRefundConfirmActivity.class);
						intent.putExtra("select_ticket", ticket);
						intent.putExtra("select_seq_no", mSelectOrder.getSeq_no());
						
						// Only the first entry of the refund list is passed on, as policy, fee and
						// refund amount.
						intent.putExtra("policy", response.getRefund().get(0).getPolicy());
						intent.putExtra("refund_fee", response.getRefund().get(0).getFee());
						intent.putExtra("refund_amount", response.getRefund().get(0).getRefund());
						startActivity(intent);
					}
				}

				@Override
				public void fail(int code, String message,
						RequestRefundResponse response) {
					endLoading();
					Logger.e("fail() -- code is "+code);
					Logger.e("fail() -- message is "+message);

					// The server's message is preferred, and the generic network error text is the
					// fallback.
					if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
						Toast.makeText(TFCompleteOrderDetailActivity.this.getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TFCompleteOrderDetailActivity.this.getApplicationContext(), R.string.common_network_error,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void occurException(Exception exception) {
					endLoading();
					Toast.makeText(TFCompleteOrderDetailActivity.this.getApplicationContext(), R.string.common_network_error,
							Toast.LENGTH_SHORT).show();
				}
			}, seqNo, ticket.getKey(), captchaCode);
		}
	}
	
	/**
	 * Switches the dialog to its loading state when it is showing. The reply arrives in this
	 * activity's succeed, fail or occurException.
	 */
	private void requestGetRefundVerifyCode() {
		if (mDialog != null && mDialog.isShowing() && mVerifyCodeLoadingView != null) {
			mVerifyCodeLoadingView.setVisibility(View.VISIBLE);
			mVerifyCodeImage.setVisibility(View.GONE);
			mRefreshVerifycodeText.setVisibility(View.GONE);
		}
		
		if(mSelectOrder != null) {
			// The captcha request carries only the order's seq_no, not a ticket key.
			TrainAgentController.call(TrainClientService.MatrixService.GET_REFUND_VERIFY_CODE, this, mSelectOrder.getSeq_no());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_complete_order_detail);
		initData();
		initView();
	}

	/**
	 * Left empty: this screen handles no HTTP download results.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {

	}

	@Override
	protected String provideActionListKey() {
		return null;
	}


	@Override
	public void succeed(GetRefundVerifycodeResponse response) {
		if (mDialog != null && mDialog.isShowing()) {
			String captchaCode = response.getCaptcha();
			byte[] codeArray = Base64.decode(captchaCode,Base64.DEFAULT);
			Bitmap codeBitmap = BitmapFactory.decodeByteArray(codeArray, 0, codeArray.length);
			mVerifyCodeLoadingView.setVisibility(View.GONE);
			mRefreshVerifycodeText.setVisibility(View.GONE);
			mVerifyCodeImage.setVisibility(View.VISIBLE);
			mVerifyCodeImage.setImageBitmap(codeBitmap);
		}
	}


	@Override
	public void fail(int code, String message,
			GetRefundVerifycodeResponse response) {
		if (mDialog != null && mDialog.isShowing() && mVerifyCodeLoadingView != null) {
		    mVerifyCodeLoadingView.setVisibility(View.GONE);
		    mVerifyCodeImage.setVisibility(View.GONE);
		    mRefreshVerifycodeText.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void occurException(Exception exception) {
		if (mDialog != null && mDialog.isShowing() && mVerifyCodeLoadingView != null) {
			mVerifyCodeLoadingView.setVisibility(View.GONE);
			mVerifyCodeImage.setVisibility(View.GONE);
			mRefreshVerifycodeText.setVisibility(View.VISIBLE);
		}
	}
}
