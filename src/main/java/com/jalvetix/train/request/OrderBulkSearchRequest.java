package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>OrderBulkSearchRequest</dt>
 * <dd>Description: 查询用户全部订单Request类</dd>
 * </dl>
 */
public class OrderBulkSearchRequest {

	/**
	 * @param uid 用户ID
	 */
	public static final Request matrix(String uid) {
		PairSet params = new PairSet();
		params.put("uid", uid);
		return new Request("GET", "/pur/order/list.json", params);
	}
}
