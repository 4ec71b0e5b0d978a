/*
 * A reply whose tickets list carries Insurance entries, each a bean of three strings filled
 * through its setters.
 */
package com.jalvetix.common.response;

import com.jalvetix.core.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the insurance query: one entry per passenger, in the order asked, with the insurance
 * name, its amount and the ticket price to pay.
 */
public class GetInsuranceResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setTickets is called.
	 */
	private List<Insurance> tickets;

	public List<Insurance> getTickets() {
		return tickets;
	}

	public void setTickets(List<Insurance> tickets) {
		this.tickets = tickets;
	}

	public static class Insurance implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		/**
		 * The amount and the ticket price stay strings as sent, so any arithmetic must parse them
		 * first.
		 */
		private String amount;
		private String ticketPrice;

		public String getAmount() {
			return amount;
		}

		public String getName() {
			return name;
		}

		public String getTicketPrice() {
			return ticketPrice;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTicketPrice(String ticketPrice) {
			this.ticketPrice = ticketPrice;
		}
	}
}
