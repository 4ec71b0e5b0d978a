/*
 * Builds the POST Request that marks a flight order as paid, sending both the order id and the
 * orderer id as form parameters rather than in the path.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class SetOrderStateRequest {
	/**
	 * <b>接口列表</b>：机票订单已支付<br>
	 * <b>使用Http的方法</b>：POST<br>
	 * <b>接口路径</b>：/chumener/flight/order/pay.json<br>
	 * <b>需要设置的HTTP参数</b>：orderId {订单标识符}，ordererId {下单人标识符}<br>
	 */
	public static Request matrix(String orderId, String ordererId) {
		PairSet params = new PairSet();
		params.put("orderId", orderId);
		params.put("ordererId", ordererId);
		return new Request("POST", "/chumener/flight/order/pay.json", params);
	}
}
