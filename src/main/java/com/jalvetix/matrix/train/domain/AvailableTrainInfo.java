/*
 * Describes one train with its number, id, departure and arrival station details, travel duration
 * and seat classes. The raw seat list feeds getOptionSeats, which filters it down to offerable
 * classes. Each SeatType turns its raw quantity string into display text. SeatType equality rests
 * on code and name only, which is what lets getOptionSeats drop repeated classes.
 */
package com.jalvetix.matrix.train.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AvailableTrainInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String number;
	private StartStationInfo from;
	private ArrivalStationInfo to;
	/**
	 * Raw seat classes as set, possibly with repeats, zero quantities and the 无座 class;
	 * getOptionSeats filters them.
	 */
	private List<SeatType> seats;
	private String duration;
	private String trainId;

	public String getDuration() {
		return duration;
	}

	public StartStationInfo getFrom() {
		return from;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Returns a new list and leaves seats untouched. A seat is kept when its name is not 无座, an
	 * equal code-and-name seat is not already kept, and qty is neither empty nor "0". For seats A
	 * qty "5", A qty "3", B qty "0" and 无座 qty "10", only the first A is kept. A qty of "-1"
	 * passes. A null seats list throws NullPointerException.
	 */
	public List<SeatType> getOptionSeats() {
		List<SeatType> tmp = new ArrayList<SeatType>();
		for (SeatType type : seats) {
			if (!"无座".equals(type.getName()) && !tmp.contains(type) && StringUtils.isNotEmpty(type.getQty())
					&& !"0".equals(type.getQty())) {
				tmp.add(type);
			}
		}
		return tmp;
	}

	public List<SeatType> getSeats() {
		return seats;
	}

	public ArrivalStationInfo getTo() {
		return to;
	}

	public String getTrainId() {
		return trainId;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setFrom(StartStationInfo from) {
		this.from = from;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSeats(List<SeatType> seats) {
		this.seats = seats;
	}

	public void setTo(ArrivalStationInfo to) {
		this.to = to;
	}

	public void setTrainId(String trainId) {
		this.trainId = trainId;
	}

	/**
	 * Arrival side of the trip: station name, time and the last field, all kept as text.
	 */
	public static class ArrivalStationInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String last;
		private String name;
		private String time;

		public String getLast() {
			return last;
		}

		public String getName() {
			return name;
		}

		public String getTime() {
			return time;
		}

		public void setLast(String last) {
			this.last = last;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	/**
	 * One seat class with a quantity string and price; only code and name decide equality.
	 */
	public static class SeatType implements Serializable {
		private static final long serialVersionUID = 1L;
		private String code;

		private String name;

		private String qty;

		private double price;

		/**
		 * Compares code and name with null-safe checks; qty and price are ignored, so two entries
		 * for one class with different counts are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SeatType other = (SeatType) obj;
			if (code == null) {
				if (other.code != null)
					return false;
			} else if (!code.equals(other.code))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		/**
		 * Maps qty to display text: null or empty gives null, "0" gives 无票, "-1" gives 有票, and any
		 * other value such as "12" is returned unchanged.
		 */
		public String getNumberDesc() {
			if (StringUtils.isEmpty(qty)) {
				return null;
			} else if ("0".equals(qty)) {
				return "无票";
			} else if (qty.equals("-1")) {
				return "有票";
			} else {
				return qty;
			}
		}

		public double getPrice() {
			return price;
		}

		public String getQty() {
			return qty;
		}

		/**
		 * Hashes the same two fields as equals, so equal seats land in the same hash bucket.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((code == null) ? 0 : code.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setQty(String qty) {
			this.qty = qty;
		}

		@Override
		public String toString() {
			return "SeatType [code=" + code + ", name=" + name + ", qty=" + qty + ", price=" + price + "]";
		}
	}

	/**
	 * Departure side of the trip: station name, time and the first field, all kept as text.
	 */
	public static class StartStationInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String first;
		private String name;
		private String time;

		public String getFirst() {
			return first;
		}

		public String getName() {
			return name;
		}

		public String getTime() {
			return time;
		}

		public void setFirst(String first) {
			this.first = first;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
