/*
 * Builds the POST Request that cancels a flight order, putting the order id into the URL path and
 * the orderer id into the form parameters, both taken from the SmeRequestParameter the caller
 * fills.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

import java.io.Serializable;

public class CancelFlightOrder {

	/**
	 * 取消机票订单的参数
	 */
	public static class SmeRequestParameter implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 下单人 */
		public String ordererId;
		/** 订单标识符 */
		public String orderId;
	}

	/**
	 * <b>接口列表</b>：取消机票订单<br>
	 * <b>使用Http的方法</b>：POST<br>
	 * <b>接口路径</b>：/chumener/flight/order/{订单标识符}/cancel.json<br>
	 * <b>需要设置的HTTP参数</b>：ordererId {下单人标识符}<br>
	 */
	public static Request matrix(SmeRequestParameter parameter) {
		PairSet params = new PairSet();
		params.put("ordererId", parameter.ordererId);
		// The order id is part of the path rather than a parameter, so it must be set before
		// matrix is called.
		return new Request("POST", "/chumener/flight/order/" + parameter.orderId + "/cancel.json", params);
	}
}
