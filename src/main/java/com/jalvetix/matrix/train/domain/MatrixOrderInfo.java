/*
 * Holds one train order: order-level ids, status, balance and total price as strings, plus its
 * tickets, each with a passenger and a seat. isAbleToCancel and isAbleToPay derive the allowed
 * actions from the status field alone, and orderStatus is not read by either. Per ticket,
 * isAbleToRefund reads only the refundable flag. The nested classes are getter/setter beans that
 * keep snake_case names such as seq_no as they stand. Their toString methods nest, so printing an
 * order prints every ticket with its passenger and seat.
 */
package com.jalvetix.matrix.train.domain;

import java.io.Serializable;
import java.util.List;

public class MatrixOrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String balance;
	private String isComplete;
	private String number;
	/**
	 * Stored apart from status; the cancel and pay checks never consult it.
	 */
	private String orderStatus;
	private String seq_no;
	/**
	 * Raw status code that decides isAbleToCancel and isAbleToPay.
	 */
	private String status;
	private List<Ticket> tickets;
	/**
	 * Kept as text, unlike the double prices on each Ticket, so callers parse it for arithmetic.
	 */
	private String totalPrice;
	private String trade_no;
	private String uid;

	public String getBalance() {
		return balance;
	}

	public String getIsComplete() {
		return isComplete;
	}

	public String getNumber() {
		return number;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getSeq_no() {
		return seq_no;
	}

	public String getStatus() {
		return status;
	}

	public List<Ticket> getTickets() {
		return tickets;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * True unless status equals one of CFR, H, OS, FFR, FS, SBC, TR or RF. A null or unlisted
	 * status therefore allows cancelling, for example status "Y" gives true and status "H" gives
	 * false.
	 */
	public boolean isAbleToCancel() {
		return !("CFR".equals(status) || "H".equals(status) || "OS".equals(status) || "FFR".equals(status)
				|| "FS".equals(status) || "FS".equals(status) || "SBC".equals(status) || "TR".equals(status) || "RF"
					.equals(status));
	}

	/**
	 * Requires everything isAbleToCancel requires, and additionally rejects status "Y". So "Y"
	 * gives cancel true and pay false, "H" gives both false, and null gives both true.
	 */
	public boolean isAbleToPay() {
		return isAbleToCancel() && !"Y".equals(status);
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Prints ids, tickets, uid and status only; balance, totals and orderStatus are left out.
	 */
	@Override
	public String toString() {
		return "MatrixOrderInfo [seq_no=" + seq_no + ", trade_no=" + trade_no + ", number=" + number + ", tickets="
				+ tickets + ", uid=" + uid + ", status=" + status + "]";
	}

	/**
	 * Ticket holder details with certificate, mobile and insurance data, all as strings. It is
	 * nested here and is not the Passenger type used by the flight booking requests.
	 */
	public static class Passenger implements Serializable {
		private static final long serialVersionUID = 1L;

		private String cert_number;
		private String cert_type;
		private String insuranceAmount;
		private String insuranceName;
		private String insuranceNumber;
		private String insuranceStatus;
		private String mobile;
		private String name;
		private String passenger_type;

		public String getCert_number() {
			return cert_number;
		}

		public String getCert_type() {
			return cert_type;
		}

		public String getInsuranceAmount() {
			return insuranceAmount;
		}

		public String getInsuranceName() {
			return insuranceName;
		}

		public String getInsuranceNumber() {
			return insuranceNumber;
		}

		public String getInsuranceStatus() {
			return insuranceStatus;
		}

		public String getMobile() {
			return mobile;
		}

		public String getName() {
			return name;
		}

		public String getPassenger_type() {
			return passenger_type;
		}

		public void setCert_number(String cert_number) {
			this.cert_number = cert_number;
		}

		public void setCert_type(String cert_type) {
			this.cert_type = cert_type;
		}

		public void setInsuranceAmount(String insuranceAmount) {
			this.insuranceAmount = insuranceAmount;
		}

		public void setInsuranceName(String insuranceName) {
			this.insuranceName = insuranceName;
		}

		public void setInsuranceNumber(String insuranceNumber) {
			this.insuranceNumber = insuranceNumber;
		}

		public void setInsuranceStatus(String insuranceStatus) {
			this.insuranceStatus = insuranceStatus;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPassenger_type(String passenger_type) {
			this.passenger_type = passenger_type;
		}

		/**
		 * Includes the certificate number and mobile in plain text, which matters wherever orders
		 * are logged.
		 */
		@Override
		public String toString() {
			return "Passenger [name=" + name + ", mobile=" + mobile + ", cert_type=" + cert_type + ", cert_number="
					+ cert_number + ", passenger_type=" + passenger_type + ", insuranceName=" + insuranceName
					+ ", insuranceStatus=" + insuranceStatus + ", insuranceAmount=" + insuranceAmount + "]";
		}
	}

	/**
	 * Seat placement of one ticket as a type and a number.
	 */
	public static class SeatInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String number;
		private String type;

		public String getNumber() {
			return number;
		}

		public String getType() {
			return type;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "SeatInfo [type=" + type + ", number=" + number + "]";
		}
	}

	/**
	 * One ticket of the order, linking a passenger and a seat to a train run, with prices and
	 * Y-style flags.
	 */
	public static class Ticket implements Serializable {
		private static final long serialVersionUID = 1L;

		private String balance;
		private String changeable;
		private String date;
		private String from_station;
		private String key;
		private Passenger passenger;
		/**
		 * Prices are doubles and read 0.0 when never set.
		 */
		private double payment_price;
		private String refundable;
		private SeatInfo seat;
		private String status;
		private double ticket_price;
		private String time;
		private String to_station;
		private String train_number;

		public String getBalance() {
			return balance;
		}

		public String getChangeable() {
			return changeable;
		}

		public String getDate() {
			return date;
		}

		public String getFrom_station() {
			return from_station;
		}

		public String getKey() {
			return key;
		}

		public Passenger getPassenger() {
			return passenger;
		}

		public double getPayment_price() {
			return payment_price;
		}

		public String getRefundable() {
			return refundable;
		}

		public SeatInfo getSeat() {
			return seat;
		}

		public String getStatus() {
			return status;
		}

		public double getTicket_price() {
			return ticket_price;
		}

		public String getTime() {
			return time;
		}

		public String getTo_station() {
			return to_station;
		}

		public String getTrain_number() {
			return train_number;
		}

		/**
		 * Only the exact string "Y" counts as refundable; null, lowercase y or any other value
		 * gives false.
		 */
		public boolean isAbleToRefund() {
			return "Y".equals(refundable);
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public void setChangeable(String changeable) {
			this.changeable = changeable;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setFrom_station(String from_station) {
			this.from_station = from_station;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setPassenger(Passenger passenger) {
			this.passenger = passenger;
		}

		public void setPayment_price(double payment_price) {
			this.payment_price = payment_price;
		}

		public void setRefundable(String refundable) {
			this.refundable = refundable;
		}

		public void setSeat(SeatInfo seat) {
			this.seat = seat;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setTicket_price(double ticket_price) {
			this.ticket_price = ticket_price;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setTo_station(String to_station) {
			this.to_station = to_station;
		}

		public void setTrain_number(String train_number) {
			this.train_number = train_number;
		}

		/**
		 * Nests the passenger and seat toString output, so the passenger's certificate data
		 * appears here too.
		 */
		@Override
		public String toString() {
			return "Ticket [key=" + key + ", train_number=" + train_number + ", date=" + date + ", time=" + time
					+ ", ticket_price=" + ticket_price + ", payment_price=" + payment_price + ", from_station="
					+ from_station + ", to_station=" + to_station + ", passenger=" + passenger + ", status=" + status
					+ ", seat=" + seat + "]";
		}
	}
}
