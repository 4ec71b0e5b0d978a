/*
 * Envelope whose data array holds one saved passenger per element: name, gender, birthday text,
 * and a nested Certificate with the document type and number.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;

/**
 * 常用乘机人响应
 */
public class GetContactUserResponse extends Response {
	private Data[] data;

	public Data[] getData() {
		return data;
	}

	public void setData(Data[] data) {
		this.data = data;
	}

	public static class Data {
		public String name;
		/** M or F */
		public String gender;
		/** yyyy-MM-dd */
		public String birthday;
		public Certificate certificate;
	}

	public static class Certificate {
		/** IDENTITY_CARD, PASSPORT or OTHERS */
		public String type;
		public String code;
	}
}
