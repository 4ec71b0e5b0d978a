/*
 * Holds a response envelope whose top level carries the status flag, the httpstatus code, the
 * messages list and a show-id string, while the nested Data object carries the payload strings.
 * Nothing here validates or converts values, so every field stays null, zero or false until a
 * mapper or caller sets it.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

public class TFGetQueueCountResult {
	private Data data;

	private int httpstatus;

	private List<String> messages;

	private boolean status;

	/**
	 * The property is spelled validateMessagsShowId, so under bean naming only an input key with
	 * that same spelling binds here.
	 */
	private String validateMessagsShowId;

	public Data getData() {
		return data;
	}

	public int getHttpstatus() {
		return httpstatus;
	}

	public List<String> getMessages() {
		return messages;
	}

	public String getValidateMessagsShowId() {
		return validateMessagsShowId;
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

	public void setValidateMessagsShowId(String validateMessagsShowId) {
		this.validateMessagsShowId = validateMessagsShowId;
	}

	public static class Data {
		/**
		 * count and countT are kept as strings, so callers doing arithmetic must parse them and
		 * handle null.
		 */
		private String count;

		private String countT;

		private String op_1;
		private String op_2;
		private String ticket;

		public String getCount() {
			return count;
		}

		public String getCountT() {
			return countT;
		}

		public String getOp_1() {
			return op_1;
		}

		public String getOp_2() {
			return op_2;
		}

		public String getTicket() {
			return ticket;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public void setCountT(String countT) {
			this.countT = countT;
		}

		public void setOp_1(String op_1) {
			this.op_1 = op_1;
		}

		public void setOp_2(String op_2) {
			this.op_2 = op_2;
		}

		public void setTicket(String ticket) {
			this.ticket = ticket;
		}

	}
}
