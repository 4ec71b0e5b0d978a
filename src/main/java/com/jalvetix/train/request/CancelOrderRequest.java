package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>CancelOrderRequest</dt>
 * <dd>Description: 取消订单Request类</dd>
 * </dl>
 */
public class CancelOrderRequest {

	/**
	 * Matrix取消订单，以订单序列号标识
	 */
	public static final Request matrix(String seqNo) {
		PairSet params = new PairSet();
		params.put("seq_no", seqNo);
		return new Request("POST", "/pur/order/cancel.json", params);
	}
}
