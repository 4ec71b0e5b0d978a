/*
 * Turns a list of passenger records into a JSON body of insurance tickets. getJsonDesc copies each
 * PassengerItem into a Ticket, numbers the tickets from 1, wraps them in a Tickets holder and
 * serializes it with Jackson. Jackson takes the property names from Ticket's getters, so the
 * snake_case names such as cert_type become the JSON keys. setPassengers must be called before
 * getJsonDesc, or no JSON is produced.
 */
package com.jalvetix.train.param;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.matrix.train.domain.PassengerItem;
import com.jalvetix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GetInsuranceParam {

	private List<PassengerItem> passengers;

	public String getJsonDesc() throws JsonProcessingException {
		String jsonResult = null;
		// A null or empty passengers list makes the method return null, not an empty tickets
		// array.
		if (null != passengers && !passengers.isEmpty()) {
			Tickets tickets = new Tickets();
			Ticket ticket;
			List<Ticket> passengerList = new ArrayList<Ticket>();
			// Sequence numbers start at 1 and follow list order, so three passengers get seq
			// values "1", "2" and "3".
			int index = 1;
			
			for (PassengerItem passengerItem : passengers) {
				ticket = new Ticket();
				ticket.setName(passengerItem.passenger_name);
				ticket.setMobile(passengerItem.mobile_no);
				ticket.setCert_type(passengerItem.passenger_id_type_code);
				ticket.setCert_number(passengerItem.passenger_id_no);
				ticket.setPassenger_type(passengerItem.passenger_type);
				ticket.setSeat_code(passengerItem.seat_type_code);
				// Double.toString turns the price into text, so 120.5 becomes "120.5" and 120
				// becomes "120.0".
				ticket.setPrice(Double.toString(passengerItem.seatPrice));
				ticket.setSeq(Integer.toString(index));
				Logger.e("getJsonDesc()-- ticket seq is " + ticket.getSeq());
				passengerList.add(ticket);
				index++;
			}
			
			tickets.setTickets(passengerList);
			ObjectMapper objectMapper = new ObjectMapper();
			// Serialization failures reach the caller as JsonProcessingException; nothing is
			// caught here.
			jsonResult = objectMapper.writeValueAsString(tickets);
			Logger.e("getJsonDesc() -- jsonResult built for " + passengerList.size() + " tickets");
		}
		return jsonResult;
	}

	/**
	 * Wrapper that makes the top level of the JSON an object holding one "tickets" array, as in
	 * {"tickets":[...]}.
	 */
	public static class Tickets {

		private List<Ticket> tickets;

		public List<Ticket> getTickets() {
			return tickets;
		}

		public void setTickets(List<Ticket> tickets) {
			this.tickets = tickets;
		}
	}

	/**
	 * Every field is a String, so price and seq are written as JSON strings rather than numbers.
	 */
	public static class Ticket {

		// 姓名
		private String name;

		// 手机号
		private String mobile;

		// 证件类型
		private String cert_type;

		// 证件号码
		private String cert_number;

		// 乘车人类型
		private String passenger_type;

		// 席别标识
		private String seat_code;

		// 票面价格
		private String price;

		// 投保顺序(从1开始依次增加)
		private String seq;

		public String getName() {
			return name;
		}

		public String getMobile() {
			return mobile;
		}

		public String getCert_type() {
			return cert_type;
		}

		public String getCert_number() {
			return cert_number;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setCert_type(String cert_type) {
			this.cert_type = cert_type;
		}

		public void setCert_number(String cert_number) {
			this.cert_number = cert_number;
		}

		public String getPassenger_type() {
			return passenger_type;
		}

		public void setPassenger_type(String passenger_type) {
			this.passenger_type = passenger_type;
		}

		public String getSeat_code() {
			return seat_code;
		}

		public void setSeat_code(String seat_code) {
			this.seat_code = seat_code;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getSeq() {
			return seq;
		}

		public void setSeq(String seq) {
			this.seq = seq;
		}

		@Override
		public String toString() {
			return "Ticket [name=" + name + ", mobile=" + mobile
					+ ", cert_type=" + cert_type + ", cert_number="
					+ cert_number + ", passenger_type=" + passenger_type
					+ ", seat_code=" + seat_code + ", price=" + price
					+ ", seq=" + seq + "]";
		}

	}

	public List<PassengerItem> getPassengers() {
		return passengers;
	}

	public void setPassengers(List<PassengerItem> passengers) {
		this.passengers = passengers;
	}
}
