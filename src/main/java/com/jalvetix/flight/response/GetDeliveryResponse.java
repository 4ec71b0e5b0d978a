/*
 * Envelope whose data array lists the bill delivery options, each with a code, a name and a price
 * kept as text.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;

/**
 * 行程单配送方式响应
 */
public class GetDeliveryResponse extends Response {
	private Data[] data;

	public Data[] getData() {
		return data;
	}

	public void setData(Data[] data) {
		this.data = data;
	}

	public static class Data {
		/** 配送方式: 2 is 快递 */
		public String code;
		public String name;
		public String price;
	}
}
