package com.jalvetix.train.request;

import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>GetOrderQueueRequest</dt>
 * <dd>Description: 获取代购排队人数Request类</dd>
 * </dl>
 */
public class GetOrderQueueRequest {

	public static final Request matrix() {
		return new Request("GET", "/pur/order/queue.json", null);
	}
}
