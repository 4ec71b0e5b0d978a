/*
 * Single-method callback that aliPay calls on the main thread after a confirmed payment.
 */
package com.jalvetix.pay.alipay;

/**
 * Told by PayUtil.aliPay when Alipay reports the payment as done.
 */
public interface AlipayCallback {

	void successed();
}
