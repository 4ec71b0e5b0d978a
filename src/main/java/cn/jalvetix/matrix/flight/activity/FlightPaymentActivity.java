/*
 * Takes a flight order passed in as a serialized Payinfo extra and runs its payment. Tapping a
 * channel row calls pay(), which sends a payment-creation request; the Alipay row may first fetch
 * an access token. Replies are parsed in onDataParse and handled in onHttpDownLoadDone, and the
 * task id tells the two requests apart. After a good reply, getPaymentInfoDone opens the payment
 * screen for the order's channel code. mFlag then lets onResume (channel "2") or onActivityResult
 * (channel "1") read that screen's result once. Any confirmed payment updates the order state and
 * then opens the success screen.
 */
package cn.jalvetix.matrix.flight.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.CommonTools;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.flight.control.FlightController;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTGetAlipayTokenParams;
import cn.jalvetix.matrix.model.param.MTPayOrderParams;
import cn.jalvetix.matrix.model.parser.AlipayTokenParser;
import cn.jalvetix.matrix.model.parser.MTPaymentCreateParser;
import cn.jalvetix.matrix.model.parser.adapter.AlipayTokenResponse;
import cn.jalvetix.matrix.model.parser.adapter.PaymentAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.pay.Arguments;
import com.jalvetix.pay.PayUtil;
import com.jalvetix.pay.Payinfo;
import com.jalvetix.pay.alipay.AlipayCallback;
import com.jalvetix.product.matrix.ClientService;
import com.unionpay.upomp.yidatec.controller.UPOMP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

public class FlightPaymentActivity extends BaseActivity implements
		View.OnClickListener, NetworkManager.OnDataParseListener,
		NetworkManager.OnHttpDownloadListener {

	private static final String TAG = FlightPaymentActivity.class
			.getSimpleName();
	/**
	 * These hold the ids returned by getDataFromService. Both callbacks compare the incoming id
	 * with them, and each stays -1 until its request is sent.
	 */
	private int mCreatePaymentTaskID = -1;
	private int mGetAlipayTokenTaskID = -1;

	/**
	 * NULL makes payValid reject pay(). The chosen code is also copied into mOrderItem, and that
	 * copy later picks which payment screen opens.
	 */
	private PaymentChannel mPayStyle = PaymentChannel.NULL;
	private BasicSimpleService mCreatePaymentService;
	/**
	 * Filled in onDataParse for the creation request and read later by handleSubmitError and
	 * getPaymentInfoDone.
	 */
	private PaymentAdapter mHotelPaymentCreateAdapter;
	/**
	 * Built in onDataParse for the token request and read in onHttpDownLoadDone for that same
	 * task.
	 */
	private AlipayTokenResponse getAlipayTokenResponse;

	private Payinfo mOrderItem;
	private boolean mIsFromOrderDetail;
	/**
	 * Captured once in initData and copied into the Arguments that come back from payment
	 * creation.
	 */
	private String mPrepayPrice;

	public static final String ORDER_ID = "ORDER_ID";
	public static final String PAY_TYPE = "PAY_TYPE";
	public static final int Alipay = 0;
	public static final int Umpay = 1;
	public static final int Yida = 2;
	/**
	 * Sent as the first value of both request parameter objects.
	 */
	private static final String MATRIX = "8";
	/**
	 * Set from the token reply and sent with the payment request. It stays null when the Alipay
	 * row skipped the token step.
	 */
	private String alipayAccessToken;

	private static final String TRADE_SUCCESS_CODE = "0000";
	/**
	 * Set just before a payment screen is launched and cleared when its result is read, so each
	 * launch is handled only once.
	 */
	private boolean mFlag = false;
	private ProgressDialog mProgress = null;
	/**
	 * Holds one of Alipay, Umpay or Yida and is passed to the success screen as PAY_TYPE.
	 */
	private int payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_hotel_payment);
		// initData must run first because initView reads the price and time limit from mOrderItem.
		initData();
		superInitView();
		initView();
	}

	@Override
	protected String getActionBarTitle() {
		return "支付";
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
		// For channel "2" the result is read from UPOMP here. If parsing throws, respCode stays
		// empty and the failure toast is shown.
		if (mFlag) {
			if (mOrderItem != null && mOrderItem.getPaymentChanelCode().equals("2")) {
				mFlag = false;
				String result = UPOMP.getPayResult();
				String respCode = "";
				try {
					respCode = parseXML(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (respCode.equals(TRADE_SUCCESS_CODE)) {
					Toast.makeText(this, R.string.mx_trade_success, Toast.LENGTH_SHORT)
							.show();
					changeOrderState();
				} else {
					Toast.makeText(this, R.string.mx_trade_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Keeps the text of the last respCode start tag it meets and stops after the closing upomp tag
	 * or at the end of the document. If no respCode appears it returns an empty string. For
	 * example, <upomp><respCode>0000</respCode></upomp> gives "0000".
	 */
	public static String parseXML(InputStream is) throws Exception {
		XmlPullParser parse = Xml.newPullParser();
		parse.setInput(is, "utf-8");
		int type = parse.getEventType();
		boolean flag = false;
		String str = "";
		while (type != XmlPullParser.END_DOCUMENT) {
			if (flag) {
				break;
			}
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parse.getName().equalsIgnoreCase("respCode")) {
					// nextText leaves the parser on the respCode end tag, so the following next()
					// moves past it.
					str = parse.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if (parse.getName().equalsIgnoreCase("upomp")) {
					flag = true;
				}
				break;
			}
			type = parse.next();
		}
		return str;
	}

	/**
	 * The Yida row and its line are always hidden. The Umpay row is hidden when the application
	 * holds an Alipay app id.
	 */
	private void initView() {
		View yidaPaymentView = findViewById(R.id.yidatec_payment_layout);
		yidaPaymentView.setOnClickListener(this);
		yidaPaymentView.setVisibility(View.GONE);
		View baseChoiceLine = findViewById(R.id.pay_base_line);
		baseChoiceLine.setVisibility(View.GONE);
		View umpayView = findViewById(R.id.umpay_payment_layout);
		umpayView.setOnClickListener(this);
		if (mApplication.alipayAppId != null) {
		    umpayView.setVisibility(View.GONE);
		    View umpayChoiceLine = findViewById(R.id.pay_divider);
		    umpayChoiceLine.setVisibility(View.GONE);
		}
		View alipayView = findViewById(R.id.alipay_payment_layout);
		alipayView.setOnClickListener(this);
		TextView limitTimeInfo = (TextView) findViewById(R.id.order_pay_money);
		String priceInfo = "总价￥" + mOrderItem.getPrepayPrice();
		limitTimeInfo.setText(priceInfo);
		TextView payLimit = (TextView) findViewById(R.id.limitTime);
		String payTime = "*请在" + mOrderItem.getLimitTime() + "内完成支付否则订单自动取消";
		payLimit.setText(payTime);
	}

	private void initData() {
		mPayStyle = PaymentChannel.NULL;
		mOrderItem = (Payinfo) getIntent().getSerializableExtra(
				"extra_order_item");
		mIsFromOrderDetail = getIntent().getBooleanExtra(
				"is_from_order_detail", false);
		// mOrderItem is used here without a check, so starting without extra_order_item throws.
		mPrepayPrice = mOrderItem.getPrepayPrice();
		mApplication = (MatrixApplication) getApplication();
	}

	/**
	 * The reply comes back under mCreatePaymentTaskID, first to onDataParse and then to
	 * onHttpDownLoadDone.
	 */
	private void pay() {
		if (payValid()) {
			showLoadingDialog(getString(R.string.mx_payment_tips));
			String price = mOrderItem.getPrepayPrice();
			LogUtils.d(TAG, "pay() -- prepayPrice is " + price);
			MatrixApplication application = ((MatrixApplication) getApplication());
			MTPayOrderParams paymentParam = new MTPayOrderParams(
					MATRIX, mOrderItem.getCode(),
					mPayStyle.getCode(), price, alipayAccessToken);
			// The token request uses the same service type 8, so only the task ids tell the two
			// replies apart.
			mCreatePaymentService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
			mCreatePaymentTaskID = mCreatePaymentService.getDataFromService(
					paymentParam, this, this);
		} else {
			Toast.makeText(this, R.string.common_hotel_pay_channel_error,
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean payValid() {
		return mPayStyle != PaymentChannel.NULL;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.umpay_payment_layout:
			UmengUtil.onEvent(this, "PaymentChannel", "UmPay");
			mPayStyle = PaymentChannel.UMPAY;
			mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
			payType = Umpay;
			pay();
			break;
		case R.id.yidatec_payment_layout:
			UmengUtil.onEvent(this, "PaymentChannel", "UnionPay");
			mPayStyle = PaymentChannel.YIDA;
			mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
			payType = Yida;
			pay();
			break;
		case R.id.alipay_payment_layout:
			UmengUtil.onEvent(this, "PaymentChannel", "Alipay");
			// With an app id, the token is fetched first and pay() runs only after a token reply
			// with code "0".
			if (mApplication.alipayAppId != null) {
			    getAlipayToken();
			} else {
    			mPayStyle = PaymentChannel.ALIPAY;
    			mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
    			payType = Alipay;
    			pay();
			}
			break;
		default:
			break;
		}
	}

	private void getAlipayToken() {
		showLoadingDialog("准备支付");
		MatrixApplication mApp = (MatrixApplication) getApplication();
		MTGetAlipayTokenParams params = new MTGetAlipayTokenParams(
				MATRIX, mApp.alipayAppId, mApp.alipayAuthToken,
				mApp.alipayRefreshToken);
		BasicSimpleService getAlipayTokenService = (BasicSimpleService) ServiceFactory
				.instance().createService(8);
		mGetAlipayTokenTaskID = getAlipayTokenService
				.getDataFromService(params, this, this);
	}

	/**
	 * Moves the parsed Arguments into the order and sets mFlag. Channel code "1" starts umpay with
	 * the trade number, "2" starts yidaPay with the trimmed XML, and "3" starts aliPay, whose
	 * success callback updates the order directly.
	 */
	private void getPaymentInfoDone() {
		Arguments arguments = mHotelPaymentCreateAdapter
				.getArguments();
		mOrderItem.setArguments(arguments);
		arguments.setmPrepayPrice(mPrepayPrice);
		endLoadingDialog();

		mFlag = true;
		String paymentChannelCode = mOrderItem.getPaymentChanelCode();
		if (mOrderItem != null && "1".equals(paymentChannelCode)) {
			PayUtil.umpay(9, mOrderItem.getArguments().getTradeNo(), this);
		} else if ("2".equals(paymentChannelCode)) {
			PayUtil.yidaPay(mOrderItem.getArguments().getXml().trim(), this);
		} else if ("3".equals(paymentChannelCode)) {
			PayUtil.aliPay(mOrderItem.getArguments().getAlipayContent(), this,
					new AlipayCallback() {
						public void successed() {
							changeOrderState();
						}
					});
		}
	}

	private void paymentSuccess() {
		Intent intent = new Intent(this,
				FlightOrderSuccessfulActivity.class);
		// finish() below removes this screen, so going back from the success screen does not
		// return to payment.
		intent.putExtra("extra_order_item", mOrderItem.getCode());
		intent.putExtra("extra_is_from_prepay", true);
		intent.putExtra(ORDER_ID, mOrderItem.getId());
		intent.putExtra(PAY_TYPE, payType);
		startActivity(intent);
		finish();
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mCreatePaymentTaskID) {
			// On an error only the loading dialog closes, and the user can choose a channel again.
			if (handleSubmitError(result)) {
				endLoadingDialog();
			} else {
				getPaymentInfoDone();
			}
		} else if (taskId == mGetAlipayTokenTaskID) {
			endLoadingDialog();
			// Code "0" goes on to pay() through Alipay using the token stored in onDataParse. Any
			// other code shows the server's error description.
			if ("0".equals(getAlipayTokenResponse.getCode())) {
				mPayStyle = PaymentChannel.ALIPAY;
				mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
				payType = Alipay;
				pay();
			} else {
				CommonTools.showNoticeDialog(this,
						getString(R.string.notice_error_title2),
						getAlipayTokenResponse.getErrorDescription());
			}
		}
	}

	/**
	 * First "Success" from onDataParse must show the XML parsed, and then the adapter code must be
	 * "0". A null result shows the generic error. "Success" with code "1" shows the server's own
	 * description.
	 */
	private boolean handleSubmitError(String result) {
		boolean isError = false;
		if (!"Success".equals(result)) {
			CommonTools.showNoticeDialog(this,
					getString(R.string.notice_error_title2),
					getString(R.string.mx_payment_error_message));
			isError = true;
		} else if (!"0".equals(mHotelPaymentCreateAdapter
				.getCode())) {
			CommonTools.showNoticeDialog(this,
					getString(R.string.notice_error_title2),
					mHotelPaymentCreateAdapter.getErrorDescription());
			isError = true;
		}
		return isError;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		LogUtils.d(TAG, "onDataParse() -- result is " + result);
		if (id == mCreatePaymentTaskID) {
			try {
				mHotelPaymentCreateAdapter = new PaymentAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8, new MTPaymentCreateParser(
						mHotelPaymentCreateAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (id == mGetAlipayTokenTaskID) {
			getAlipayTokenResponse = new AlipayTokenResponse();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new AlipayTokenParser(
						getAlipayTokenResponse));
				MatrixApplication app = (MatrixApplication) getApplication();
				// Also replaces the application's refresh token and clears its auth token, so a
				// later token request sends a null auth token with the new refresh token.
				alipayAccessToken = getAlipayTokenResponse.getAccessToken();
				app.alipayRefreshToken = getAlipayTokenResponse
						.getRefresToken();
				app.alipayAuthToken = null;
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only channel "1" is handled here. The request code must equal
		// PayUtil.UMPAY_REQUEST_CODE, and "0000" means the payment went through.
		if (mFlag && mOrderItem.getPaymentChanelCode().equals("1")) {
			mFlag = false;
			if (requestCode == PayUtil.UMPAY_REQUEST_CODE) {
				String res = data.getStringExtra("resultMessage");
				String backCode = data.getStringExtra("resultCode");
				Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
				if (backCode.equals("0000")) {
					changeOrderState();
				}
			}
		}
	}

	/**
	 * Reports the paid order by order id and user id, and orderlistener decides what happens next.
	 */
	private void changeOrderState() {
		showLoading();
		FlightController.call(ClientService.MatrixService.SET_ORDER_STSTE, orderlistener,
				mOrderItem.getId(), mApplication.getUid());
	}

	/**
	 * Success, failure and exception all close the loading view and open the success screen.
	 */
	private ControllerListener<Response> orderlistener = new ControllerListener<Response>() {

		@Override
		public void succeed(Response t) {
			endLoading();
			paymentSuccess();
		}

		@Override
		public void fail(int errorCode, String errorInfo, Response orgin) {
			endLoading();
			paymentSuccess();
		}

		@Override
		public void occurException(Exception e) {
			endLoading();
			paymentSuccess();
		}
	};

	/**
	 * These codes are the strings compared in getPaymentInfoDone, onResume and onActivityResult.
	 * "0" means no channel is chosen.
	 */
	private enum PaymentChannel {

		// 支付方式（0：未选择 1：优势支付 2:易达支付 3:支付宝支付）
		NULL("0"), YIDA("2"), UMPAY("1"), ALIPAY("3");

		private String mCode;

		PaymentChannel(String code) {
			mCode = code;
		}

		public String getCode() {
			return mCode;
		}
	}
}
