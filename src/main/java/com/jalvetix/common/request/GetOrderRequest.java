/*
 * Builds two GET queries against the same order endpoint: one for orders placed by a user, and one
 * for orders waiting on a given assessor.
 */
package com.jalvetix.common.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class GetOrderRequest {

	public static Request sme(String userId) {
		PairSet params = new PairSet();
		params.put("ordererId", userId);
		// Asks for up to 100 orders in one page; no page number is sent.
		params.put("pageSize", "100");
		return new Request("GET", "/sme/order.json", params);
	}
	
	// 查询待审批订单（status = 14），userId 为审单人的employeeId
	public static Request smePending(String userId){
		PairSet params = new PairSet();
		params.put("assessorId", userId);
		params.put("status[]", "14");
		return new Request("GET", "/sme/order.json", params);
	}
	
}
