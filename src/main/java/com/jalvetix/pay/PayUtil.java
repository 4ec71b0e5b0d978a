/*
 * Starts a payment from an Activity through one of three SDKs. umpay and yidaPay only launch the
 * SDK's screen with the trade number or the signed xml. aliPay checks for the service, then hands
 * the order text to MobileSecurePayer, whose worker thread posts the raw answer to a main-looper
 * Handler that parses it and either calls back or shows a dialog.
 */
package com.jalvetix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.jalvetix.matrix.common.util.LogUtils;

import com.jalvetix.pay.alipay.AlipayCallback;
import com.jalvetix.pay.alipay.BaseHelper;
import com.jalvetix.pay.alipay.MobileSecurePayHelper;
import com.jalvetix.pay.alipay.MobileSecurePayer;
import com.jalvetix.pay.alipay.ResultChecker;
import com.umpay.creditcard.android.UmpayActivity;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

/**
 * Hands a payment to a payment SDK, as the hotel payment screen does it.
 * UmPay answers in onActivityResult with request code UMPAY_REQUEST_CODE (result 0 = paid,
 * 1 = failed); UnionPay is left to its own screens (UPOMP.getPayResult() tells the result);
 * Alipay answers through the AlipayCallback.
 */
public class PayUtil {

	private static final String TAG = "PayUtil";

	/**
	 * Callers check for this code in onActivityResult to tell the UmpayActivity answer apart from
	 * their other results.
	 */
	public static final int UMPAY_REQUEST_CODE = 888;

	/**
	 * Used both to send and to filter the Alipay answer; the handler ignores any other what value.
	 */
	private static final int ALIPAY_WHAT = 1;

	/** The app's UnionPay merchant signature, as the hotel payment screen sends it. */
	private static final String YIDA_SIGN = "6809C049732778B4C04E701A417A144B49F2DE1D0A97CE416C213A5407276553BBE1A88F7117E1075A47F99124BB34AF42F8A108338D21F645BD108E990BE392B8F96EA1D31525FDDE71C3DF8ED3B06415AB75D527AB674D5E1EEEEA3A5FEF12CCE71F97E4F5294BFCCFBDF8A0025D7ABD7910D52504E8BABF0D1EB6FEC177F3621DC2F21A1948DAD47AB2656E32EF4D4FA42A56E7AF3605BA7A78FD1F17DBF3DA14DD59F2E7CB7BFC592903811BDABE";

	public static void umpay(int payType, String tradeNo, Activity activity) {
		LogUtils.d(TAG, "umpay() -- tradeNo is " + tradeNo);
		Intent intent = new Intent(activity, UmpayActivity.class);
		intent.putExtra("payType", String.valueOf(payType));
		intent.putExtra("tradNo", tradeNo);
		activity.startActivityForResult(intent, UMPAY_REQUEST_CODE);
	}

	public static void yidaPay(String xml, Activity activity) {
		LogUtils.d(TAG, "yidaPay() -- xml is " + xml);
		Intent intent = new Intent(activity, SplashActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("xml", xml);
		bundle.putString("sign", YIDA_SIGN);
		intent.putExtras(bundle);
		// Started without a request code, so no answer comes back through onActivityResult.
		activity.startActivity(intent);
	}

	/**
	 * Pays the Alipay order text. The callback is told on the main thread when Alipay answers
	 * resultStatus={9000} with success="true"; any other answer is shown in a dialog.
	 */
	public static void aliPay(String content, final Activity activity, final AlipayCallback callback) {
		try {
			MobileSecurePayHelper helper = new MobileSecurePayHelper(activity);
			if (!helper.detectMobile_sp()) {
				return;
			}
			// Bound to the main looper so that the dialog and the callback run on the UI thread,
			// even though the answer is sent from a worker thread.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what != ALIPAY_WHAT) {
						return;
					}
					String ret = (String) msg.obj;
					// Both tests must pass: "resultStatus={9000};result={success="true"}" calls
					// back, while status 4000 or success="false" shows the dialog.
					if ("9000".equals(getResultStatus(ret))
							&& "true".equalsIgnoreCase(new ResultChecker(ret).getSuccess())) {
						if (callback != null) {
							callback.successed();
						}
					} else {
						BaseHelper.showDialog(activity, "提示", "支付未完成：" + ret,
								android.R.drawable.ic_dialog_alert);
					}
				}
			};
			new MobileSecurePayer().pay(content, handler, ALIPAY_WHAT, activity);
		} catch (Exception e) {
			LogUtils.w(TAG, "aliPay() -- " + e);
			Toast.makeText(activity, "无法调用支付宝", Toast.LENGTH_SHORT).show();
		}
	}

	/** The text between "resultStatus={" and "}" of an Alipay answer; "" when absent. */
	private static String getResultStatus(String ret) {
		// For "resultStatus={9000};memo={}" the start lands after the brace and the end at the
		// next "}", giving "9000"; a null answer or a missing key gives "".
		String key = "resultStatus={";
		int start = ret == null ? -1 : ret.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = ret.indexOf('}', start);
		return end < 0 ? "" : ret.substring(start, end);
	}
}
