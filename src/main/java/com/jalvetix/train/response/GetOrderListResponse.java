package com.jalvetix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.train.domain.Order;

import java.util.List;

/**
 * Sme reply of an order list query.
 */
public class GetOrderListResponse extends Response {

	private static final long serialVersionUID = 1L;

	public List<Order> data;
}
