package com.jalvetix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.train.domain.Order;

/**
 * Sme reply of an order preparation: the order as it would be submitted.
 */
public class PrepareOrderResponse extends Response {

	private static final long serialVersionUID = 1L;

	public Order data;
}
