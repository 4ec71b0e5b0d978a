/*
 * Envelope whose data object is kept as an untyped map of names to values.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;

import java.util.Map;

/**
 * 机票支付响应 (sme); data is kept as it came.
 */
public class GetOrderPayResponse extends Response {
	public Map<String, Object> data;
}
