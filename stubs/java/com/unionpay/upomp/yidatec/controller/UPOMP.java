// Stand-in for the UnionPay mobile payment SDK's UPOMP (com.unionpay.upomp.yidatec.controller),
// written from the app's callers: getPayResult() gives (once) the result XML of the last payment
// made on SplashActivity, <upomp><merchantOrderId/><respCode/><respDesc/></upomp>. Billing is not
// simulated: respCode is "0000" (paid) only when a test's own call to setNextPaymentPaid(true)
// came before that payment; otherwise "9001" (not paid).
package com.unionpay.upomp.yidatec.controller;

public class UPOMP {
	private static boolean sNextPaymentPaid;
	private static String sPayResult;

	/**
	 * For tests only: whether the next payment (just that one) answers paid. Default not paid.
	 */
	public static synchronized void setNextPaymentPaid(boolean paid) {
		sNextPaymentPaid = paid;
	}

	/**
	 * Each result is read once; with none pending the answer is "not paid".
	 */
	public static synchronized String getPayResult() {
		String payResult = sPayResult != null ? sPayResult : result("", false);
		sPayResult = null;
		return payResult;
	}

	/**
	 * Called by SplashActivity when it takes a payment request: settles it (an invalid request is
	 * never paid) and keeps the result.
	 * @return whether it was paid
	 */
	public static synchronized boolean pay(String merchantOrderId, boolean valid) {
		boolean paid = valid && sNextPaymentPaid;
		sPayResult = result(merchantOrderId, paid);
		sNextPaymentPaid = false;
		return paid;
	}

	private static String result(String merchantOrderId, boolean paid) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Rsp\"><merchantOrderId>"
				+ merchantOrderId + "</merchantOrderId><respCode>" + (paid ? "0000" : "9001")
				+ "</respCode><respDesc>" + (paid ? "交易成功" : "交易未完成") + "</respDesc></upomp>";
	}
}
