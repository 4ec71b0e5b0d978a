/*
 * Envelope with one extra property, count, which is kept as the text the agent sends rather than
 * as a number, so callers must parse it.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;

/**
 * Reply of the agent's queue query: how many free-service orders wait before a new one.
 */
public class GetOrderQueueCountResponse extends Response {

	private static final long serialVersionUID = 1L;

	private String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
