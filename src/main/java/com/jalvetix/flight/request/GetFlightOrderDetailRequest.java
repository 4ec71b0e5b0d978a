/*
 * Builds GET requests for one flight order by placing its id in the path. The sme variant also
 * repeats the id as an orderId parameter.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class GetFlightOrderDetailRequest {
	/**
	 * 获取航班机票订单明细
	 * @param orderId
	 * @return
	 */
	public static final Request getMatrixRequest(String orderId) {
		PairSet params = new PairSet();
		params.put("orderId", orderId);
		// For orderId "A1" the path becomes /chumener/flight/order/A1.json, and the request
		// carries no parameters.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/chumener/flight/");
		urlBuilder.append("order/");
		urlBuilder.append(orderId + ".json");
		return new Request("GET", urlBuilder.toString(), null);
	}
	/**
	 * <b>接口列表</b>：机票单<br>
	 * <b>使用Http的方法</b>：GET<br>
	 * <b>接口路径</b>：/sme/flight/order/{订单标识符}.json<br>
	 * <b>需要设置的HTTP参数</b>无<br>
	 * 
	 * <hr/>
	 * 
	 * @param orderId
	 * @return {@link Request}
	 */
	public final static Request getRequest(final String orderId) {
		PairSet params = new PairSet();
		params.put("orderId", orderId);
		StringBuilder urlBuilder = new StringBuilder();
		// For orderId "A1" the path becomes /sme/flight/order/A1.json, with the same id also sent
		// as orderId.
		urlBuilder.append("/sme/flight/order/");
		urlBuilder.append(orderId).append(".json");
		return new Request("GET", urlBuilder.toString(), params);
	}
}
