/*
 * Reply to booking a flight: the envelope plus a Data bean with the new order's id and code, the
 * total to pay, and the time left to pay.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;

/**
 * 机票订单创建响应
 */
public class BookFlightResponse extends Response {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		public String id;
		public String code;
		/** 应付总额, as text because the payment screen takes it as such */
		public String totalPayPrice;
		/** 剩余支付时间，单位秒 */
		public int payTimeLimitRemain;
	}
}
