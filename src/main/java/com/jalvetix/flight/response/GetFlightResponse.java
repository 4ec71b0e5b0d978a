/*
 * Envelope of a flight search, whose data carries the id of the result and the list of Flight
 * beans found.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;
import com.jalvetix.flight.domain.Flight;

import java.util.List;

/**
 * 机票航班查询响应
 */
public class GetFlightResponse extends Response {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/** 本次查询结果（flights）的标识符，预订时作为flightsId发送 */
		public String id;
		public List<Flight> flights;
	}
}
