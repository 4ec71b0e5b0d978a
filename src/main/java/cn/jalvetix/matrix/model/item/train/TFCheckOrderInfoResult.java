/*
 * Holds the order-check reply as a bean: the envelope's HTTP status, status flag and message list,
 * plus a nested Data that carries the refusal text and the submit flag, each set through its
 * setter.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

/**
 * Railway-site reply of the order check before queueing; data.errMsg explains a refusal.
 */
public class TFCheckOrderInfoResult {

	private Data data;

	private int httpstatus;

	private List<String> messages;

	private boolean status;

	public Data getData() {
		return data;
	}

	public int getHttpstatus() {
		return httpstatus;
	}

	public List<String> getMessages() {
		return messages;
	}

	public boolean isStatus() {
		return status;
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

	/**
	 * Nested payload. The outer data field stays null until setData is called, so check it before
	 * reading errMsg.
	 */
	public static class Data {

		private String errMsg;

		private boolean submitStatus;

		public String getErrMsg() {
			return errMsg;
		}

		public void setErrMsg(String errMsg) {
			this.errMsg = errMsg;
		}

		public void setSubmitStatus(boolean submitStatus) {
			this.submitStatus = submitStatus;
		}
	}
}
