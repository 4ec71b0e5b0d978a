/*
 * Envelope holding a list of Train beans, each pairing a train number with its list of SeatType
 * beans; every level is a Serializable bean that Jackson fills through getters and setters, and
 * the nested classes are static so that Jackson can create them without an outer instance.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the agent's ticket price query: per train number, each seat class with its code and
 * price (price as text, e.g. "553.5").
 */
public class GetTicketPriceResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<Train> trains;

	public List<Train> getTrains() {
		return trains;
	}

	public void setTrains(List<Train> trains) {
		this.trains = trains;
	}

	public static class Train implements Serializable {

		private static final long serialVersionUID = 1L;

		private String number;
		private List<SeatType> seats;

		public String getNumber() {
			return number;
		}

		public List<SeatType> getSeats() {
			return seats;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public void setSeats(List<SeatType> seats) {
			this.seats = seats;
		}
	}

	public static class SeatType implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		private String code;
		/**
		 * The price is kept as text such as "553.5", so it must be parsed before prices are added;
		 * a missing price stays null.
		 */
		private String price;

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}
}
