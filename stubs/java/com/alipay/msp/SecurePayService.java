// Stand-in for Alipay's mobile secure payment service (the payment app that the project's
// com.jalvetix.pay.alipay helpers hand an order to), written from those helpers and the result
// strings their callers parse: resultStatus={code};memo={text};result={order&success="true"}.
// Billing is not simulated: an order answers 6001 (not paid) unless a test's own call to
// setNextPaymentPaid(true) made the next payment answer 9000 with success="true". A paid order
// that names a notify_url is first told to it, as Alipay's server tells the merchant's: a form
// post of out_trade_no, trade_no (Alipay's), trade_status=TRADE_SUCCESS and total_fee.
package com.alipay.msp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurePayService {
	private static boolean sNextPaymentPaid;
	private static long sTradeNo = 2013000000000000L;

	/**
	 * For tests only: whether the next payment (just that one) answers paid. Default not paid.
	 */
	public static synchronized void setNextPaymentPaid(boolean paid) {
		sNextPaymentPaid = paid;
	}

	/**
	 * Settles the order text (partner, out_trade_no, subject, total_fee... joined by '&').
	 */
	public static synchronized String pay(String orderInfo) {
		boolean paid = sNextPaymentPaid;
		sNextPaymentPaid = false;
		if (orderInfo == null || !orderInfo.contains("out_trade_no=")) {
			return "resultStatus={4001};memo={订单信息错误};result={}";
		}
		if (!paid) {
			return "resultStatus={6001};memo={支付未完成};result={}";
		}
		if (field(orderInfo, "notify_url").length() > 0) {
			// Here the device posts the notice itself, on the calling thread, before pay returns.
			// With Alipay, the notify_url notice comes later, from Alipay's servers.
			post(field(orderInfo, "notify_url"), "out_trade_no=" + encode(field(orderInfo, "out_trade_no")) + "&trade_no="
					+ (++sTradeNo) + "&trade_status=TRADE_SUCCESS&total_fee=" + encode(field(orderInfo, "total_fee")));
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** A field of the order text (name="value"), or "". */
	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** Posts the notice; a merchant's server out of reach leaves the trade paid all the same. */
	private static void post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
