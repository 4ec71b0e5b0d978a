// Stand-in for Alipay's mobile secure payment service (the payment app that the project's
// com.jalvetix.pay.alipay helpers hand an order to), written from those helpers and the result
// strings their callers parse: resultStatus={code};memo={text};result={order&success="true"}.
// Billing is not simulated: an order answers 6001 (not paid) unless a test's own call to
// setNextPaymentPaid(true) made the next payment answer 9000 with success="true".
package com.alipay.msp;

public class SecurePayService {
	private static boolean sNextPaymentPaid;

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
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
