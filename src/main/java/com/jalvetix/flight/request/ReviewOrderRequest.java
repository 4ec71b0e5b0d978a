/*
 * Builds approve and reject requests for a flight order. Both POST to
 * /sme/flight/order/{orderId}/assess.json and differ only in isPass, Y or N.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class ReviewOrderRequest extends Request{
	public static Request smeApprove(String orderId) {
		PairSet parameters = new PairSet();
		parameters.put("isPass", "Y");
		// orderId is concatenated into the path as is.
		return new Request("POST", "/sme/flight/order/" + orderId + "/assess.json", parameters);

	}

	public static Request smeReject(String orderId) {
		PairSet parameters = new PairSet();
		parameters.put("isPass", "N");
		return new Request("POST", "/sme/flight/order/" + orderId + "/assess.json", parameters);

	}
}
