/*
 * Holds a wait-time query response. An outer envelope carries an int status code, a message list
 * and a boolean flag, and wraps a Data object with the order id, request id, error code and wait
 * time. Values are only stored and returned, and nothing checks that the envelope status and the
 * Data contents agree.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

public class TFQueryOrderWaitTimeResult {
	/**
	 * Null until setData runs, so check getData() for null before reading waitTime or orderId.
	 */
	private Data data;
	private int httpstatus;
	private List<String> messages;
	private boolean status;

	public Data getData() {
		return this.data;
	}

	public int getHttpstatus() {
		return this.httpstatus;
	}

	public List<String> getMessages() {
		return this.messages;
	}

	public boolean isStatus() {
		return this.status;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setHttpstatus(int httpstatus) {
		this.httpstatus = httpstatus;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	static public class Data {

		private String errorcode;
		private String msg;
		private String orderId;
		private boolean queryOrderWaitTimeStatus;
		private String requestId;
		private String tourFlag;
		/**
		 * A long that defaults to 0 when unset, so zero cannot be told apart from a value that was
		 * never filled in.
		 */
		private long waitTime;

		public String getErrorcode() {
			return this.errorcode;
		}

		public String getMsg() {
			return this.msg;
		}

		public String getOrderId() {
			return this.orderId;
		}

		public String getRequestId() {
			return this.requestId;
		}

		public String getTourFlag() {
			return this.tourFlag;
		}

		public long getWaitTime() {
			return this.waitTime;
		}

		public boolean isQueryOrderWaitTimeStatus() {
			return this.queryOrderWaitTimeStatus;
		}

		public void setErrorcode(String errorcode) {
			this.errorcode = errorcode;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setQueryOrderWaitTimeStatus(boolean queryOrderWaitTimeStatus) {
			this.queryOrderWaitTimeStatus = queryOrderWaitTimeStatus;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public void setTourFlag(String tourFlag) {
			this.tourFlag = tourFlag;
		}

		public void setWaitTime(long waitTime) {
			this.waitTime = waitTime;
		}
	}
}
