/*
 * Models a continue-to-pay response as a status flag, an httpstatus number, a message list and a
 * Data body holding errorMsg and existError. Every field is filled through a setter and read
 * through a getter, with no logic linking them. Primitive fields default to 0 and false when never
 * set.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

public class TFContinueToPayOrderResult {
	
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
	 * Both fields are kept as raw strings. existError is not turned into a boolean here, so
	 * callers compare its text themselves.
	 */
	public static class Data {
		
		private String errorMsg;
		
		private String existError;

		public String getErrorMsg() {
			return errorMsg;
		}

		public String getExistError() {
			return existError;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

		public void setExistError(String existError) {
			this.existError = existError;
		}

	}
	
}
