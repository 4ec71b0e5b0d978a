package com.jalvetix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.train.domain.Order;

/**
 * Sme reply of one order's detail.
 */
public class GetOrderDetailResponse extends Response {

	private static final long serialVersionUID = 1L;

	public Order data;
}
