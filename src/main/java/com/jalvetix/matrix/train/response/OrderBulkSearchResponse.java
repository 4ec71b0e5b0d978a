/*
 * Envelope whose orders list holds MatrixOrderInfo beans in the order the reply lists them; the
 * list is null when the reply has no orders property.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.matrix.train.domain.MatrixOrderInfo;

import java.util.List;

/**
 * Reply of the agent's order search: all train orders of one user, newest first.
 */
public class OrderBulkSearchResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<MatrixOrderInfo> orders;

	public List<MatrixOrderInfo> getOrders() {
		return orders;
	}

	public void setOrders(List<MatrixOrderInfo> orders) {
		this.orders = orders;
	}
}
