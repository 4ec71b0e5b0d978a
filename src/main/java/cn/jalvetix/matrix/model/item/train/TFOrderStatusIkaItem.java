/*
 * Holds public order fields plus a ticket list filled through putTicket, which builds each
 * TFTicketInfoItem from its arguments.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

import java.util.ArrayList;
import java.util.List;

public class TFOrderStatusIkaItem extends Item {

	public String insurenceNo;

	public String isInstead;

	public String orderNumber;

	public String status;

	public String statusCode;

	public String type;

	private List<TFTicketInfoItem> tickets = new ArrayList<TFTicketInfoItem>();

	public List<TFTicketInfoItem> getTicketList() {
		return tickets;
	}

	/**
	 * Arguments run seatNumber before passengerName. Duplicates are appended again, and after
	 * setTickets(null) this call throws NullPointerException.
	 */
	public void putTicket(String ticketKey, String seatNumber,
			String passengerName, String insurenceNo, String status,
			String credentialNo) {
		TFTicketInfoItem ticket = new TFTicketInfoItem();
		ticket.ticketKey = ticketKey;
		ticket.passengerName = passengerName;
		ticket.seatNumber = seatNumber;
		ticket.insurenceNo = insurenceNo;
		ticket.status = status;
		ticket.credentialNo = credentialNo;
		tickets.add(ticket);
	}

	/**
	 * Replaces the list reference, so later putTicket calls add to the caller's list.
	 */
	public void setTickets(List<TFTicketInfoItem> tickets) {
		this.tickets = tickets;
	}

}
