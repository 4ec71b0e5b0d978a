/*
 * Each call builds a new Request for a fixed path, with no parameters.
 */
package com.jalvetix.common.request;

import com.jalvetix.core.Request;

public class GetCustomerRequest {
	/**
	 * 常旅客列表: GET /sme/customer.json, for the logged-in employee.
	 */
	public static Request sme() {
		return new Request("/sme/customer.json");
	}
}
