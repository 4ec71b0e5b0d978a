/*
 * Builds the POST that pays a flight order, sending the order id and payment type code as
 * parameters.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class OrderPayRequest {
	public static Request sme(String orderId, String paymentTypeCode) {
		PairSet parameter = new PairSet();
		parameter.put("orderId", orderId);
		parameter.put("paymentTypeCode", paymentTypeCode);
		return new Request("POST", "/sme/flight/order/pay.json", parameter);
	}
}
