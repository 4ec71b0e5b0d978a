/*
 * Envelope whose data array lists the insurance products offered with a flight, each with a code,
 * a name, a numeric price and a description page.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;

/**
 * 机票保险响应
 */
public class GetFlightInsuranceResponse extends Response {
	private Data[] data;

	public Data[] getData() {
		return data;
	}

	public void setData(Data[] data) {
		this.data = data;
	}

	public static class Data {
		public String code;
		public String name;
		public double price;
		/** 保险说明页面的地址 */
		public String descUrl;
	}
}
