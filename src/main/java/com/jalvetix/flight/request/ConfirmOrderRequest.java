package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

import org.apache.commons.lang3.StringUtils;

public class ConfirmOrderRequest {
	/**
	 * <b>接口列表</b>：机票确认<br>
	 * <b>使用Http的方法</b>：POST<br>
	 * <b>接口路径</b>：/sme/flight/order/{订单标识符}/confirm.json<br>
	 * <b>需要设置的HTTP参数</b><br>
	 * 
	 * <hr/>
	 * paymentTypeCode {支付方式} String： 企业不指定支付方式，也可以下单，但需要用到此参数确认<br>
	 * 
	 * <hr/>
	 * @param orderId
	 * @return {@link Request}
	 */
	public final static Request sme(final String orderId, final String paymentTypeCode) {
		PairSet params = new PairSet();
		// A null or empty payment type is left out, so the order is confirmed without a payment
		// method.
		if (StringUtils.isNotEmpty(paymentTypeCode)) {
			params.put("paymentTypeCode", paymentTypeCode);
		}
		return new Request("POST", "/sme/flight/order/" + orderId + "/confirm.json", params);
	}
}
