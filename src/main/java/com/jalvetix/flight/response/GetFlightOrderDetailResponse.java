/*
 * Envelope whose data is one FlightOrder with its full details, read through a bean getter and
 * setter.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;
import com.jalvetix.flight.domain.FlightOrder;

/**
 * 机票订单明细响应
 */
public class GetFlightOrderDetailResponse extends Response {
	private FlightOrder data;

	public FlightOrder getData() {
		return data;
	}

	public void setData(FlightOrder data) {
		this.data = data;
	}
}
