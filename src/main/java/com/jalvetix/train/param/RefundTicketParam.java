/*
 * Holds a refund request made of a number and a list of tickets, where each ticket keeps its key,
 * fee and amount as Strings.
 */
package com.jalvetix.train.param;

import java.util.List;

public class RefundTicketParam {

	private String number;
	
	private List<Ticket> tickets;
	
	/**
	 * Ticket is a non-static inner class, so each instance must be created through an enclosing
	 * RefundTicketParam.
	 */
	public class Ticket {
		private String key;
		
		private String fee;
		
		private String amount;

		public String getAmount() {
			return amount;
		}

		public String getFee() {
			return fee;
		}

		public String getKey() {
			return key;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public void setKey(String key) {
			this.key = key;
		}
		
		
	}

	public String getNumber() {
		return number;
	}

	public List<Ticket> getTickets() {
		return tickets;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}
}
