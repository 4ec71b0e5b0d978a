package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>GetPayTokenRequest</dt>
 * <dd>Description: 获取支付宝支付信息Request类</dd>
 * </dl>
 */
public class GetPayTokenRequest {

	/**
	 * @param orderNo 订单序列号
	 */
	public static final Request matrix(String orderNo) {
		PairSet params = new PairSet();
		params.put("order_no", orderNo);
		return new Request("GET", "/pur/pay/token.json", params);
	}
}
