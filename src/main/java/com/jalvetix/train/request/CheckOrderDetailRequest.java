/*
 * Builds the GET request for one order's detail. The order number goes both into the URL path and
 * into the orderId parameter.
 */
package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class CheckOrderDetailRequest {

	/** 订单编号KEY */
	private static final String KEY_ORDER_ID = "orderId";

	/**
	 * 查看订单详情Request
	 * 
	 * @param orderNo 订单编号
	 */
	public static final Request getRequest(String orderNo) {
		PairSet params = new PairSet();
		params.put(KEY_ORDER_ID, orderNo);

        StringBuilder url = new StringBuilder();
        // For orderNo "123" this yields "/sme/train/order/123.json".
        url.append("/sme/train/order/").append(orderNo).append(".json");

		return new Request("GET", url.toString(), params);
	}
}
