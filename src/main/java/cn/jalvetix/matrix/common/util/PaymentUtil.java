/*
 * Drives an order payment, from asking the server how to pay to reporting the outcome. pay()
 * stores the order details and sends a payment-information request; onDataParse fills a
 * PaymentAdapter from the XML reply, and onHttpDownLoadDone picks a channel from it and launches
 * UmpayActivity, the UPOMP SplashActivity or the Alipay secure payer, or finishes at once. Alipay
 * results return through mHandler, while the hosting activity must forward the other two screens'
 * results to umPayComplete and yidaComplete. Every path ends in gotoOrderSuccess or a failure
 * toast and reports to the stored OnPayListener. Because each object holds the state of one
 * payment, instance() returns a new object on every call.
 */
package cn.jalvetix.matrix.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTGetPaymentInformationParams;
import cn.jalvetix.matrix.model.param.train.TFPaymentAlipayParam;
import cn.jalvetix.matrix.model.parser.FlightAlipayContentParser;
import cn.jalvetix.matrix.model.parser.MTPaymentInformationParser;
import cn.jalvetix.matrix.model.parser.adapter.PaymentAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.rules.ActionHelper;

import com.jalvetix.pay.PayUtil;
import com.jalvetix.pay.alipay.BaseHelper;
import com.jalvetix.pay.alipay.MobileSecurePayHelper;
import com.jalvetix.pay.alipay.MobileSecurePayer;
import com.jalvetix.pay.alipay.ResultChecker;
import com.jalvetix.train.util.Logger;
import com.umpay.creditcard.android.UmpayActivity;
import com.unionpay.upomp.yidatec.controller.UPOMP;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

public class PaymentUtil implements NetworkManager.OnHttpDownloadListener,
		NetworkManager.OnDataParseListener {
	/**
	 * Callbacks for the caller: showLoading runs before a request, endLoad when a request returns
	 * or fails, and payComplete from gotoOrderSuccess.
	 */
	public interface OnPayListener {
		public void payComplete();

		public void payFail();

		public void showLoading();

		public void endLoad();
	}

	private PaymentAdapter mPaymentAdapter;

	private OnPayListener mListener;

	private String mPoint;

	private String mPrice;

	private MatrixApplication mApp;

	private String oid;

	/**
	 * Lets both network callbacks tell the payment-information reply apart from the Alipay reply;
	 * it stays -1 until getPayInformation runs.
	 */
	private int mGetPaymentInformationTaskId = -1;

	private BasicSimpleService paymentService;
	private BasicSimpleService alipayService;
	private Activity mContext;
	private ActionHelper mHelper;

	/**
	 * Set from the server reply to a value from 0 to 3 and read through getPayChannel; it stays -1
	 * until a reply with code 0 names a known channel.
	 */
	private int mPayChannel = -1;
	private String mChannel = null;

	public static PaymentUtil instance() {
		return new PaymentUtil();
	}

	/**
	 * Must run before any completion method, because it sets the context and listener they use. It
	 * returns at once, and the outcome arrives later through the network callbacks.
	 */
	public void pay(Activity context, OnPayListener listener,
			MatrixApplication application, String point, String price,
			String oid, String payChannel) {
		mContext = context;
		mListener = listener;
		mApp = application;
		mPoint = point;
		mPrice = price;
		this.oid = oid;
		mChannel = payChannel;
		getPayInformation();
	}

	/**
	 * Pulls respCode out of the UPOMP result XML and treats 0000 as success. If parsing throws,
	 * respCode stays empty and the fail toast shows.
	 */
	public void yidaComplete() {
		String result = UPOMP.getPayResult();
		String respCode = "";
		try {
			respCode = parseXML(new ByteArrayInputStream(result.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (respCode.equals("0000")) {
			gotoOrderSuccess();
		} else {
            Toast.makeText(mContext, R.string.common_trade_fail,
                    Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Meant to be forwarded from the activity's onActivityResult. Only UMPAY_REQUEST_CODE is
	 * handled: 0 means success, 1 shows the fail toast, and any other result code is ignored.
	 */
	public void umPayComplete(int requestCode, int resultCode) {
		if (requestCode == PayUtil.UMPAY_REQUEST_CODE) {
			if (resultCode == 0) {
				gotoOrderSuccess();
			} else if (resultCode == 1) {
				Toast.makeText(mContext, R.string.common_trade_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts the UPOMP screen with the XML from the payment reply. No result comes back here, so
	 * yidaComplete must be called afterwards.
	 */
	private void yidaPay() {
		Intent intent = new Intent(mContext, SplashActivity.class);
		Bundle mBundle = new Bundle();
		String xml = mPaymentAdapter.getArguments().getXml();
		mBundle.putString("xml", xml);
		mBundle.putString(
				"sign",
				"YOUR_UPOMP_SIGN");

		intent.putExtras(mBundle);
		mContext.startActivity(intent);
	}

	/**
	 * Uses startActivityForResult with UMPAY_REQUEST_CODE so that the result reaches umPayComplete
	 * through the activity.
	 */
	private void umpay() {
		Intent intent = new Intent(mContext, UmpayActivity.class);
		intent.putExtra("token", mPaymentAdapter.getArguments().getToken());
		intent.putExtra("tradNo", mPaymentAdapter.getArguments().getTradeNo());
		mContext.startActivityForResult(intent, PayUtil.UMPAY_REQUEST_CODE);

	}

	/**
	 * Hands the Alipay content from the parsed reply to MobileSecurePayer, which posts its result
	 * to mHandler with what 1. If detectMobile_sp returns false, the method returns without paying
	 * or telling the listener. When pay returns true, a paying progress dialog replaces any
	 * earlier one, and mHandler closes it.
	 */
	private void aliPay() {
		try {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
					mContext);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (isMobile_spExist) {
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp
						.pay(mPaymentAdapter.getArguments().getAlipayContent(),
								mHandler, 1, mContext);
				if (bRet) {
					closeProgress();
					mProgress = BaseHelper.showProgress(mContext, null,
							mContext.getString(R.string.common_paying), false,
							true);
				}
			}
		} catch (Exception e) {
			mListener.endLoad();
			Toast.makeText(mContext, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Entry for callers that already hold an Alipay token, bypassing pay(); it sets its own
	 * listener and context. The context must be an Activity, or the cast throws and lands in the
	 * catch, which ends loading and shows the failure toast.
	 */
	public void aliPay(String alipayToken,OnPayListener mListener,Context context){
		Logger.e("aliPay()--success");
		try {
			this.mListener=mListener;
			mContext=(Activity) context;
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
					context);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (isMobile_spExist) {
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(alipayToken, mHandler, 1,
						(Activity) context);
				if (bRet) {
					closeProgress();
					mProgress = BaseHelper.showProgress(context, null,
							context.getString(R.string.common_paying), false,
							true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			mListener.endLoad();
			Toast.makeText(context, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates this object, and Alipay results are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.e("handleMessage() -- start");
			try {
				String strRet = (String) msg.obj;

				switch (msg.what) {
				case 1:
					closeProgress();
					// The reply has the form resultStatus={S};memo=M;result=R. The status is the
					// text between resultStatus={ and };memo=, and the memo is the text between
					// memo= and ;result=. For resultStatus={9000};memo=ok;result=x the status is
					// 9000 and the memo is ok, which at two characters is not toasted.
					try {
							// 解析返回内容
							String memo = "memo=";
							String resultStatus = "resultStatus={";
							int imemoStart = strRet.indexOf(resultStatus);
							imemoStart += resultStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");

							resultStatus = strRet.substring(imemoStart,
									imemoEnd);

							imemoStart = strRet.indexOf("memo=");
							imemoStart += memo.length();
							imemoEnd = strRet.indexOf(";result=");
							memo = strRet.substring(imemoStart, imemoEnd);
							ResultChecker resultChecker = new ResultChecker(
									strRet);
							// Success needs both status 9000 and a getSuccess of true. Otherwise
							// the check-sign-failed dialog shows and the listener is not told.
							if (!"9000".equals(resultStatus)
									|| !"true".equalsIgnoreCase(resultChecker
											.getSuccess())) {
								BaseHelper
										.showDialog(
												mContext,
												mContext.getString(R.string.common_attention_notice),
												mContext.getResources()
														.getString(
																R.string.check_sign_failed),
												android.R.drawable.ic_dialog_alert);
							} else {
								if (memo.length() > 2)
									Toast.makeText(mContext, memo,
											Toast.LENGTH_LONG).show();
								gotoOrderSuccess();
							}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(mContext,
								mContext.getString(R.string.common_attention_notice),
								strRet, R.drawable.infoicon);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Dismissed by closeProgress, which also nulls it, so a second call does nothing.
	 */
	private ProgressDialog mProgress = null;

	void closeProgress() {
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
	 * Creates the service once and reuses it. Passing this as both the download and parse listener
	 * sends the reply first to onDataParse and then to onHttpDownLoadDone, matched by the stored
	 * task id.
	 */
	private void getPayInformation() {
		mListener.showLoading();
		if (paymentService == null) {
			paymentService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
		}
		mGetPaymentInformationTaskId = paymentService.getDataFromService(
				new MTGetPaymentInformationParams(mApp.getUid(), oid, mChannel,
						mPrice, mPoint, "MF"), this,
				this);
	}

	private void getPayInformationFailed() {
		mListener.endLoad();
        Toast.makeText(mContext, R.string.common_pay_failed,
                Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the text of the last respCode element seen before the closing upomp tag, or an empty
	 * string if there is none. For <upomp><respCode>0000</respCode></upomp> it returns 0000.
	 */
	public static String parseXML(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(is, "utf-8"); // 设置输入流 并指明编码方式
		int eventType = parser.getEventType();
		boolean done = false;
		String respCode = "";
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equalsIgnoreCase("respCode")) {
					respCode = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equalsIgnoreCase("upomp")) {
					done = true;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return respCode;
	}

	/**
	 * Appends a newline after every line, including the last, and closes the stream in every case.
	 * An IOException keeps only the text read before it.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private int mGetAlipayTaskId = -1;

	/**
	 * Parses the reply into a fresh PaymentAdapter with the parser that fits whichever request the
	 * id matches. It returns Success only when parsing finishes; a parse error or an unknown id
	 * returns null, which the payment-information branch below treats as failure.
	 */
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		if (id == mGetPaymentInformationTaskId) {
			mPaymentAdapter = new PaymentAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new MTPaymentInformationParser(mPaymentAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (id == mGetAlipayTaskId) {
			mPaymentAdapter = new PaymentAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new FlightAlipayContentParser(
						mPaymentAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * For payment information, a Success parse with code 0 picks the action from the channel
	 * string: 0 completes at once, 1 runs umpay, 2 runs yidaPay and 3 runs aliPay. Any other
	 * channel leaves mPayChannel unchanged and calls nothing more.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mGetPaymentInformationTaskId) {
			mListener.endLoad();
			if ("Success".equals(result)) {
				if (mPaymentAdapter.getCode().equals("0")) {
					if (mPaymentAdapter.getChannel().equals("0")) {
						mPayChannel = 0;
						gotoOrderSuccess();
					} else if (mPaymentAdapter.getChannel().equals("1")) {
						mPayChannel = 1;
						umpay();
					} else if (mPaymentAdapter.getChannel().equals("2")) {
						mPayChannel = 2;
						yidaPay();
					} else if (mPaymentAdapter.getChannel().equals("3")) {
						mPayChannel = 3;
						aliPay();
					}

				} else {
					getPayInformationFailed();
				}
			} else {
				getPayInformationFailed();
			}
		}
		else if (taskId == mGetAlipayTaskId) 
		{
			// The Alipay reply goes straight to aliPay, which reads the content parsed into
			// mPaymentAdapter.
			mListener.endLoad();
			aliPay();
		}
	}

	public int getPayChannel() {
		return mPayChannel;
	}

	/**
	 * Uses its own service object and task id, so its reply takes the mGetAlipayTaskId branches.
	 * isResign changes only the description text sent.
	 */
	public void getAlipayInfo(Activity context,OnPayListener listener, String orderId,
			String totalPrice,boolean isResign,String expireTime) {
		mContext = context;
		mListener = listener;
		mListener.showLoading();
		if (alipayService == null) {
			alipayService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
		}
		String patDesc="支付宝代付支付";
		if(isResign)
		{
			patDesc="支付宝改签支付";
		}
		mGetAlipayTaskId = alipayService.getDataFromService(
				new TFPaymentAlipayParam("7", orderId, "3", totalPrice,expireTime,patDesc), this,
				this);
	}

	/**
	 * Shared success path for every channel. The only outcome it delivers is the listener call.
	 */
	private void gotoOrderSuccess() {
		Logger.e("totoOrderSuccess() -- start");
		mListener.payComplete();
		mContext.getString(R.string.moviefinder_order_success_notice);
	}

	/**
	 * When a dialog is cancelled, forwards a back key press with a null event to the given
	 * activity.
	 */
	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
