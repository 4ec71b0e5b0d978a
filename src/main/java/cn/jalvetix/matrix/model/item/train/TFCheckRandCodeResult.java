/*
 * Holds the captcha-check reply envelope as a bean, with the verdict carried as text in data
 * rather than in a nested object.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

/**
 * Railway-site reply of a captcha check: data "Y" when the code is right, "N" when not.
 */
public class TFCheckRandCodeResult {

	/**
	 * Compared as a string such as "Y" or "N". It stays null until setData is called, and null is
	 * neither answer.
	 */
	private String data;

	private int httpstatus;

	private List<String> messages;

	private boolean status;

	public String getData() {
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

	public void setData(String data) {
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
}
