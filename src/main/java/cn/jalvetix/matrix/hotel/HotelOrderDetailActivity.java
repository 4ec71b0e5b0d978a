/*
 * Shows one hotel order passed in through the intent and lets the user cancel it, resume payment,
 * call a guarantee line or call customer service. The order is read from the intent in
 * getActionBarTitle and laid out by initView with the inner DisplayFormat helper. Its status
 * decides which of the three action buttons are shown. Cancelling and fetching payment channels
 * both go through a service whose callbacks return here: onDataParse fills a fresh adapter for the
 * matching task id, then onHttpDownLoadDone acts on the outcome. Payment opens
 * HotelPaymentActivity for a result, and a successful return marks the order paid and hides all
 * three buttons.
 */
package cn.jalvetix.matrix.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.activity.RefundDescriptionActivity;
import cn.jalvetix.matrix.common.util.CommonTools;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.HotelOrderStatus;
import cn.jalvetix.matrix.model.HotelSourceType;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.PaymentChannel;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.param.MTPaymentChannelParams;
import cn.jalvetix.matrix.model.param.hotel.MTHotelOrderCancelParams;
import cn.jalvetix.matrix.model.param.hotel.PaymentChannelParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderAdapter;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderCancelAdatper;
import cn.jalvetix.matrix.model.parser.adapter.hotel.PaymentChannelAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelOrderCancelParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

public class HotelOrderDetailActivity extends BaseActivity implements NetworkManager.OnDataParseListener,NetworkManager.OnHttpDownloadListener {

	/**
	 * Request code for HotelPaymentActivity; onActivityResult reacts only to this code combined
	 * with RESULT_OK.
	 */
	private static final int REQUEST_PAYMENT = 1;
	/**
	 * Check-in and check-out strings from the order are parsed with this pattern;
	 * CLIENT_DATE_PATTERN is only the display form that formatLiveDate converts them to.
	 */
	private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
	private static final String CLIENT_DATE_PATTERN = "yyyy/MM/dd";
	/**
	 * Payment code that, together with status TOPAY and channel code "102", makes the guarantee
	 * button show.
	 */
	private static final String GUANRANTEE_PAYMENT_CODE = "1";
	/**
	 * Ids of the latest requests, -1 until one starts; both callbacks compare the incoming taskId
	 * with these to tell a cancel reply from a payment-channel reply.
	 */
	private int mOrderCancelTaskId = -1;
	private int mGetPaymentChannelTaskId = -1;
	/**
	 * Assigned only in getActionBarTitle from the "hotel_order_item" extra, and switched to paid
	 * in onActivityResult.
	 */
	private HotelOrderItem mOrderItem;
	private Button mGuanranteeButton;
	private Button mPaymentButton;
	private Button mCancelButton;
	private ImageButton mRefundHelpButton;
	private boolean flag = false;
	private ProgressDialog mProgress = null;
		
	/**
	 * Replaced by a new instance for every parsed reply in onDataParse, so the callbacks always
	 * read the latest response.
	 */
	private HotelOrderCancelAdatper mOrderCancelAdapter;
	private PaymentChannelAdapter mPaymentChannelAdapter;
	private HotelOrderAdapter mOrderAdapter;
	/**
	 * Both services are created lazily on first use and reused for later requests.
	 */
	private BasicSimpleService mCancelOrderService;
	private BasicSimpleService mGetPaymentChannelsService;
	/**
	 * Looked up from the order's source id when the menu is built; besides the call dialog,
	 * DisplayFormat.formatRoomNumber reads it to choose between room and people wording.
	 */
	private HotelSourceType mCustomerService;
	private static final String TAG = HotelOrderDetailActivity.class.getSimpleName();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful payment the local copy is set to PAID without refetching; the three
		// checks below then hide cancel, guarantee and payment, since none of them accepts PAID.
		if(requestCode == REQUEST_PAYMENT && resultCode == Activity.RESULT_OK) {
			mOrderItem.setStatus(HotelOrderStatus.PAID.getAbbriviation());
			TextView statusText = (TextView)findViewById(R.id.order_status_text);
			statusText.setText(HotelOrderStatus.PAID.getDescription(this));
			checkVisibilityOfCancelButton(mOrderItem);
			checkVisibilityOfGuanranteeButton(mOrderItem);
			checkVisibilityOfPaymentButton(mOrderItem);
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_hotel_order_detail);
		superInitView();
        // mOrderItem is assigned only in getActionBarTitle, so that method has to have run by this
        // point; initView dereferences the item at once and would throw on null.
        initView(mOrderItem);
	}
	
	@Override
	protected String getActionBarTitle() {
		// Besides producing the title, this reads the order from the intent into mOrderItem, which
		// the rest of the activity depends on; a null order or empty hotel name falls back to the
		// base title.
		mOrderItem = (HotelOrderItem)getIntent().getSerializableExtra("hotel_order_item");
		if(mOrderItem != null) {
			String title = mOrderItem.getHotelName();
			if(!StringUtils.isTextEmpty(title)) {
				return title;
			}
		}
		return super.getActionBarTitle();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/**
		 * 添加酒店详情
		 */
		MenuItem menuItem = menu.add(R.string.mx_hotel_detail_title).setIcon(R.drawable.mx_detail_selector);
		// Opens hotel details by building a minimal HotelItem from the order's fields and handing
		// it over through the application object rather than the intent.
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				if(mOrderItem != null) {
					HotelItem hotelItem = new HotelItem();
					hotelItem.setId(mOrderItem.getHotelId());
					hotelItem.setName(mOrderItem.getHotelName());
					hotelItem.setCityId(mOrderItem.getHotelLocationId());
					hotelItem.setCityName(mOrderItem.getHotelLocationName());
					hotelItem.setType(mOrderItem.getHotelType());
					mApplication.setSelectedHotelItem(hotelItem);
					Intent intent = new Intent(HotelOrderDetailActivity.this, HotelDetailActivity.class);
					startActivity(intent);
				}
				return true;
			}
		});
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		/**
		 * 添加客服电话
		 */
			String sourceId = mOrderItem.getSourceId();
			// The phone item is added only when the source id is non-empty and maps to a known
			// HotelSourceType; otherwise the menu holds just the detail item.
			if(!StringUtils.isTextEmpty(sourceId)) {
				mCustomerService = HotelSourceType.getBySouceId(sourceId); 
				if(mCustomerService != null) {
					MenuItem customerServiceItem = menu.add(R.string.mx_customer_service_title).setIcon(R.drawable.mx_tel_selector);
					customerServiceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							if(mCustomerService != null) {			
								AlertDialog.Builder builder = new AlertDialog.Builder(HotelOrderDetailActivity.this);
								builder.setTitle(R.string.mx_customer_service_dialog_title);
								builder.setMessage(getString(R.string.mx_require_customer_service_message, 
										mCustomerService.getName(HotelOrderDetailActivity.this),
										mCustomerService.getPhone(HotelOrderDetailActivity.this)));
								builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// ACTION_CALL dials at once; a missing dialer or missing
										// call permission is caught and only printed, so the user
										// sees no message when the call is refused.
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mCustomerService.getPhone(HotelOrderDetailActivity.this)));   
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException | SecurityException e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton(R.string.cancel, null).show();					
							}
							return true;
						}
					});
					customerServiceItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				}
			}
		return true;
	}
	
	
	
	private void initView(final HotelOrderItem orderItem) {
		StringBuilder numBuilder = new StringBuilder(orderItem.getNum());
		
		DisplayFormat displayFormat = new DisplayFormat();
		
		TextView orderNumberText = (TextView)findViewById(R.id.order_number_text);
		orderNumberText.setSelected(true);
		orderNumberText.setText(numBuilder.toString());
		
		// An unknown status abbreviation maps to null, which leaves the layout's default status
		// text in place.
		HotelOrderStatus status = HotelOrderStatus.getByAbbriviation(orderItem.getStatus());
		
		if(status != null) {
			((TextView)findViewById(R.id.order_status_text)).setText(status.getDescription(this));
		}
		
		((TextView) findViewById(R.id.total_price_text)).setText(displayFormat.formatPriceDesc(StringUtils.getTrimedText(orderItem.getPrice())));
		
		((TextView)findViewById(R.id.customer_name_text)).setText(orderItem.getGuestName());
		((TextView)findViewById(R.id.customer_phone_text)).setText(orderItem.getGuestMobile());
		
		// The mail row is made visible only when an address exists; the text itself is assigned
		// either way.
		if(!StringUtils.isTextEmpty(orderItem.getMail())) {
			
			findViewById(R.id.customer_mail_layout).setVisibility(View.VISIBLE);
			
			TextView mailText = (TextView)findViewById(R.id.customer_mail_text);
			mailText.setText(orderItem.getMail());
		}
		((TextView)findViewById(R.id.customer_mail_text)).setText(orderItem.getMail());
		
		HotelOrderItem.OrderRoom room = orderItem.getOrderRoom();
		if(room != null) {
			((TextView)findViewById(R.id.room_type_text)).setText(room.getName());
		}
		

		// Each date becomes null when empty or not in SERVER_DATE_PATTERN; if either is null the
		// night count stays "0".
		Date inDate = convertFromStringToDate(orderItem.getCheckIn());
		Date outDate = convertFromStringToDate(orderItem.getCheckOut());
		
		String dayNumText = "0";
		String roomNumText;
		
		if(inDate != null && outDate != null) {
			int dayNo = calculateDayDifference(inDate, outDate);
			dayNumText = Integer.toString(dayNo);
		} 

		// The count is wrapped in its resource string only after the fallback, so "0" is formatted
		// the same way as a real count.
		dayNumText = displayFormat.formatDayNumber(dayNumText);
		roomNumText = displayFormat.formatRoomNumber(orderItem.getRoomCount());
		
		((TextView)findViewById(R.id.room_num_text)).setText(new StringBuilder(roomNumText).toString());
		((TextView)findViewById(R.id.day_num_text)).setText(new StringBuilder(dayNumText).toString());
		((TextView)findViewById(R.id.live_date_text)).setText(displayFormat.formatLiveDate(orderItem.getCheckIn(), orderItem.getCheckOut()));
		
		HotelOrderItem.OrderRate orderRate = orderItem.getOrderRate();
		if(orderRate != null) {
			((TextView)findViewById(R.id.pay_method_text)).setText(orderRate.getName());
		}
		
		((TextView) findViewById(R.id.refund_cash_text)).setText(displayFormat.formatPriceDesc(StringUtils.getTrimedText(orderItem.getRefund())));
		
		// Tapping the refund title opens the refund description screen; no order data is passed to
		// it.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RefundDescriptionActivity.launch(HotelOrderDetailActivity.this);
				
			}
		};
		
		findViewById(R.id.refund_cash_title).setOnClickListener(clickListener);
		
		/**
		 * 取消订单的button
		 */
		mCancelButton = (Button)findViewById(R.id.order_handle_button);
		mPaymentButton = (Button) findViewById(R.id.order_pay_continue_button);
		mGuanranteeButton = (Button) findViewById(R.id.order_phone_guanrantee_button);
		
		// Each check reads the status afresh and sets its own button; the payment check re-runs
		// the guarantee check and shows payment only when guarantee is hidden, so at most one of
		// those two is visible.
		checkVisibilityOfCancelButton(orderItem);
		checkVisibilityOfGuanranteeButton(orderItem);
		checkVisibilityOfPaymentButton(orderItem);
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(HotelOrderDetailActivity.this, "hotel_order_cancel");
				cancelOrder(orderItem);
			}
		});
		
		mPaymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continuePayment(orderItem);
			}
		});
		
		mGuanranteeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Falls back to a fixed number when the order arguments carry no prepay telephone;
				// call failures are caught and printed as in the menu dialog.
				String number = mOrderItem.getArguments().getPrepayTel();
				if(StringUtils.isTextEmpty(number)) {
					number = "4000000000";
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + number));   
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException | SecurityException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Cancel is offered for PROCESSING, CONFIRM and TOPAY; any other status, including an unknown
	 * one that maps to null, hides the button. Returns whether it is now visible.
	 */
	private boolean checkVisibilityOfCancelButton(HotelOrderItem orderItem) {
		boolean isVisible = false;
		HotelOrderStatus status = HotelOrderStatus.getByAbbriviation(orderItem.getStatus());
		if(status == HotelOrderStatus.PROCESSING || status == HotelOrderStatus.CONFIRM 
				|| status == HotelOrderStatus.TOPAY) {
			mCancelButton.setVisibility(View.VISIBLE);
			isVisible = true;

		} else {
			mCancelButton.setVisibility(View.GONE);		
		}
		return isVisible;
	}
	
	/**
	 * Visible only when all three tests pass: status TOPAY, payment code "1" and channel code
	 * "102". The first failing test hides the button and returns false; for example TOPAY with
	 * code "1" but channel "101" stays hidden.
	 */
	private boolean checkVisibilityOfGuanranteeButton(HotelOrderItem orderItem) {
		boolean isGuanranteeVisible = false;
		HotelOrderStatus status = HotelOrderStatus.getByAbbriviation(orderItem.getStatus());
		if(status != HotelOrderStatus.TOPAY) {
			isGuanranteeVisible = false;
			mGuanranteeButton.setVisibility(View.GONE);
			return isGuanranteeVisible;
		} 
		if(!GUANRANTEE_PAYMENT_CODE.equals(orderItem.getPaymentCode())) {
			isGuanranteeVisible = false;
			mGuanranteeButton.setVisibility(View.GONE);
			return isGuanranteeVisible;
		}
		if(!"102".equals(orderItem.getPaymentChanelCode())) {
			isGuanranteeVisible = false;
			mGuanranteeButton.setVisibility(View.GONE);
			return isGuanranteeVisible;
		}
		isGuanranteeVisible = true;
		mGuanranteeButton.setVisibility(View.VISIBLE);
		return isGuanranteeVisible;	
	}
	
	/**
	 * Visible only for TOPAY when the guarantee button is hidden; e.g. TOPAY with payment code "2"
	 * hides guarantee and shows payment. Calling this also updates the guarantee button as a side
	 * effect.
	 */
	private boolean checkVisibilityOfPaymentButton(HotelOrderItem orderItem) {
		boolean isPaymentVisible = false;
		HotelOrderStatus status = HotelOrderStatus.getByAbbriviation(orderItem.getStatus());
		if(status != HotelOrderStatus.TOPAY) {
			isPaymentVisible = false;
			mPaymentButton.setVisibility(View.GONE);
			return isPaymentVisible;
		} 
		if(!checkVisibilityOfGuanranteeButton(orderItem)) {
			isPaymentVisible = true;
		}
		if(isPaymentVisible) {
			mPaymentButton.setVisibility(View.VISIBLE);
		} else {
			mPaymentButton.setVisibility(View.GONE);
		}
		return isPaymentVisible;
	}
	
	/**
	 * The loading dialog shown here is closed in onHttpDownLoadDone, or earlier in onDataParse
	 * when parsing fails; the returned task id is stored so the callbacks can recognise the reply.
	 */
	protected void continuePayment(HotelOrderItem orderItem) {
		showLoadingDialog(getString(R.string.mx_get_payment_channels_tip));
		if(mGetPaymentChannelsService == null) {
			mGetPaymentChannelsService = (BasicSimpleService)ServiceFactory.instance().createService(8);
		}
		MTPaymentChannelParams param = new MTPaymentChannelParams(mApplication.getUid(), "HF");
		mGetPaymentChannelTaskId = mGetPaymentChannelsService.getDataFromService(param, this, this);
	}

	/**
	 * 取消订单
	 * @param orderItem
	 */
	private void cancelOrder(HotelOrderItem orderItem) {
		// Same flow as continuePayment; the request carries the user id, order number, source id
		// and hotel id, and the task id is stored for dispatch.
		showLoadingDialog(getString(R.string.mx_cancel_order_tip));
		if(mCancelOrderService == null) {
			mCancelOrderService = (BasicSimpleService)ServiceFactory.instance().createService(8);
		}
		MTHotelOrderCancelParams orderParams = new MTHotelOrderCancelParams(getUserId_2(), orderItem.getNum(),
				orderItem.getSourceId(), orderItem.getHotelId());
		mOrderCancelTaskId = mCancelOrderService.getDataFromService(orderParams, this, this);
		
	}
	
	/**
	 * Supplies the uid from the application object; cancelOrder takes the user id only through
	 * this method.
	 */
	protected String getUserId_2() {
		return mApplication.getUid();
	}
	
	/**
	 * 将其他格式的日期转化为Date对象
	 * @param dateDesc
	 * @return
	 */
	private Date convertFromStringToDate(String dateDesc) {
		// Returns null for empty or unparsable input, so callers must check before use; a new
		// formatter is built on each call.
		Date date = null;
		if(StringUtils.isTextEmpty(dateDesc)) {
			return date;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SERVER_DATE_PATTERN);
		try {
			date = simpleDateFormat.parse(dateDesc);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
		return date;
	}
	
	/**
	 * 计算两天时间差
	 * @param earlyDay
	 * @param lateDay
	 * @return
	 */
	private int calculateDayDifference(Date earlyDay, Date lateDay) {
		// Whole days by integer division of the millisecond gap: 172,800,000 ms / 1000 / 60 / 60 /
		// 24 = 2. A 36-hour gap truncates to 1, and a check-out before check-in gives a negative
		// count.
		return (int)((lateDay.getTime() - earlyDay.getTime()) / 1000 / 60 / 60 / 24);
	}
	
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		LogUtils.d(TAG, "onHttpDownLoadDone() -- start");
		LogUtils.d(TAG, "onHttpDownLoadDone() -- result is " + result);
		// A successful cancel closes the activity; a failure shows the server's error description
		// when one exists, else a generic failure message.
		if(mOrderCancelTaskId == taskId) {
			endLoadingDialog();
			boolean isError = isError(result, mOrderCancelAdapter);
			if(isError) {
				if(mOrderCancelAdapter != null && !StringUtils.isTextEmpty(mOrderCancelAdapter.getErrorDescription())) {
					CommonTools.showNoticeDialog(this, getString(R.string.notice_information_title), 
							mOrderCancelAdapter.getErrorDescription());
				} else {
					CommonTools.showNoticeDialog(this, getString(R.string.notice_information_title),
							getString(R.string.mx_cancel_order_failed_message));
				}
			} else {
				finish();
			}
			
		} else if(mGetPaymentChannelTaskId == taskId) {
			// The loading dialog is closed on both branches; the error handler shows its own
			// dialog, and only a clean reply moves on to payment.
			if(handleGetPaymentChannelError(result)) {
				endLoadingDialog();
			} else {
				endLoadingDialog();
				getPaymentChannelSuccess();
			}
		}
		
	}
	
	private void getPaymentChannelSuccess() {
		// Channel ids are copied into an ArrayList so they fit putExtra's Serializable overload;
		// the order and an origin flag travel with them, and the result comes back through
		// onActivityResult.
		List<PaymentChannel> channels = mPaymentChannelAdapter.getList();
		ArrayList<String> channelIds = new ArrayList<String>();
		for(PaymentChannel channel : channels) {
			channelIds.add(channel.getId());
		}
		Intent intent = new Intent(HotelOrderDetailActivity.this, HotelPaymentActivity.class);
		intent.putExtra("extra_channels", channelIds);
		intent.putExtra("extra_order_item", mOrderItem);
		intent.putExtra("is_from_order_detail", true);
		startActivityForResult(intent, REQUEST_PAYMENT);
	}
	
	private boolean handleGetPaymentChannelError(String result) {
		boolean isError = false;
		// "Success" is the string onDataParse returns after a full parse, so anything else means a
		// network or parse failure and gets a generic message. A parsed reply whose code is not
		// "0" shows the server's own description instead.
		if(!"Success".equals(result)) {
			CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2), 
					getString(R.string.mx_get_payment_channels_error_message));
			isError = true;
		} else if(!"0".equals(mPaymentChannelAdapter.getCode())) {
			CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2), 
					mPaymentChannelAdapter.getErrorDescription());
			isError = true;
		}
		return isError;
	}
	
	private boolean handleGetDetailError(String result) {
		boolean isError = false;
		if(!"Success".equals(result)) {
			Toast.makeText(this, getString(R.string.mx_get_order_detail_fail_message), Toast.LENGTH_SHORT).show();
			isError = true;
		} else if(!"0".equals(mOrderAdapter.getCode())) {
			Toast.makeText(this, mOrderAdapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
			isError = true;
		}
		return isError;
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		LogUtils.d(TAG, "onDataParse() -- start");
		String result = null;
		// A fresh adapter is created for each reply. "Success" is returned only when the XML parse
		// completes; on IO or SAX failure the loading dialog is closed here and null is returned.
		// A task id matching neither request also yields null.
		if(mOrderCancelTaskId == taskId) {
			mOrderCancelAdapter = new HotelOrderCancelAdatper();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new HotelOrderCancelParser(mOrderCancelAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
				endLoadingDialog();
			} catch (SAXException e) {
				endLoadingDialog();
				e.printStackTrace();
			}
		} else if(mGetPaymentChannelTaskId == taskId) {
			mPaymentChannelAdapter = new PaymentChannelAdapter();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new PaymentChannelParser(mPaymentChannelAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
				endLoadingDialog();
			} catch (SAXException e) {
				endLoadingDialog();
				e.printStackTrace();
			}
		} 
		return result;
	}
	
	/**
	 * 判断返回结果是否是正确
	 * @param result
	 * @param cancelOrderAdapter
	 * @return
	 */
	private boolean isError(String result, HotelOrderCancelAdatper cancelOrderAdapter) {
		// Treated as an error when parsing failed, no adapter exists, or the server code is not
		// "0"; in that last case the code and description are logged.
		boolean isError = false;
		if(!"Success".equals(result)) {
			isError = true;
		} else if(cancelOrderAdapter == null) {
			isError = true;
		} else if(!"0".equals(cancelOrderAdapter.getCode())) {
			isError = true;
			LogUtils.d(TAG, "isError()--code is " + cancelOrderAdapter.getCode());
			LogUtils.d(TAG, "isError() -- message is " + cancelOrderAdapter.getErrorDescription());
		}
		
		return isError;
	}
	
	/**
	 * 关闭Dialog
	 */
	void closeProgress() {
		// The dialog reference is cleared after dismissing, so a second call does nothing; any
		// exception from dismiss is printed and swallowed.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @desc 展示样式转化，包含了符合本地化需要等相关内容。
	 */
	private class DisplayFormat {
		
		//房间数，或入住人数(轻芒果网,不使用“房间”概念)
		private String formatRoomNumber(String roomNo) {
			// Uses people wording for the QINGMANGGUO source and room wording for any other
			// source, including null; it reads whatever mCustomerService holds when it is called.
			return mCustomerService == HotelSourceType.QINGMANGGUO ? 
					getResources().getString(R.string.hotel_people_no_desc, roomNo) :
					getResources().getString(R.string.hotel_room_no_desc, roomNo);
		}

		//天数
		private String formatDayNumber(String dayNo) {
			return getResources().getString(R.string.hotel_day_no_desc, dayNo);
		}

		//参考价格
		private CharSequence formatPriceDesc(String avgCost) {
			// Empty input gives the "no price" text. Otherwise the value is truncated to an int,
			// e.g. "199.9" gives 199, and unparsable text falls back to 0 because the exception is
			// swallowed. Only the first character of the result is then sized to 14dip.
			String result;
			if (StringUtils.isTextEmpty(avgCost)) {
				result = getString(R.string.hotel_room_list_price_null_desc);
			} else {
				int value = 0;
				try {
					value = Double.valueOf(avgCost).intValue();
				} catch (Exception e) {}
				result = getResources().getString(R.string.hotel_room_list_price_desc, value);
			}
			SpannableString ss = new SpannableString(result);
			int size = ss.length();
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);
			ss.setSpan(ass, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ss;
		}

		//居住日期
		private String formatLiveDate(String inDate, String outDate) {
			// Both dates empty gives null; only check-in gives that date alone; both give "in -
			// out"; only check-out gives that date alone. Each date is converted from
			// SERVER_DATE_PATTERN to CLIENT_DATE_PATTERN.
			StringBuilder liveDateText = new StringBuilder();
			if (StringUtils.isTextEmpty(inDate) && StringUtils.isTextEmpty(outDate)) {
				return null;
			}
			if (!StringUtils.isTextEmpty(inDate)) {
				liveDateText.append(StringUtils.convertDate(inDate, SERVER_DATE_PATTERN, CLIENT_DATE_PATTERN));
				if (!StringUtils.isTextEmpty(outDate)) {
					liveDateText.append(" ").append("-").append(" ").append(StringUtils.convertDate(outDate, SERVER_DATE_PATTERN, CLIENT_DATE_PATTERN));
				}
			} else {
				liveDateText.append(StringUtils.convertDate(outDate, SERVER_DATE_PATTERN, CLIENT_DATE_PATTERN));
			}
			return liveDateText.toString();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking via UmengUtil; pairs with the call in onPause.
		UmengUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}
}
