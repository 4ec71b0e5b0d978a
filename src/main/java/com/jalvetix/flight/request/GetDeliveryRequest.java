/*
 * Builds the GET Request for the bill delivery options, passing null instead of a parameter set.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.Request;

public class GetDeliveryRequest {
	/**
	 * <b>接口列表</b>：行程单配送方式<br>
	 * <b>使用Http的方法</b>：GET<br>
	 * <b>接口路径</b>：/chumener/delivery.json<br>
	 */
	public static Request matrix() {
		return new Request("GET", "/chumener/delivery.json", null);
	}
}
