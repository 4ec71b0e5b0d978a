/*
 * Holds a reply envelope of HTTP status, status flag and messages, for calls where only success
 * and its message text matter.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

/**
 * Railway-site reply that only reports status and messages (submit request, queue confirm, order result); data is not read.
 */
public class TFValidateMessage {

	/**
	 * Typed as Object so any payload shape fits. Nothing here casts or inspects it.
	 */
	private Object data;

	private int httpstatus;

	private List<String> messages;

	private boolean status;

	public Object getData() {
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

	public void setData(Object data) {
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
