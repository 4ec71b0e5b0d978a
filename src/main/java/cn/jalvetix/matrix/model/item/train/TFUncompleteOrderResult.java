/*
 * Models the uncompleted-orders reply as nested beans: the envelope holds Data, Data holds the
 * order list, each Order holds its tickets, and each Ticket points to a passenger and a
 * station-train object of TFCompleteOrderListResult. Orders and tickets are Serializable, so a
 * whole order, tickets included, can be written out in one piece.
 */
package cn.jalvetix.matrix.model.item.train;

import java.io.Serializable;
import java.util.List;

/**
 * Railway-site reply of the uncompleted orders (orders waiting for payment or for a resign to be
 * paid). Same envelope as TFCompleteOrderListResult; passengers and trains use its classes.
 */
public class TFUncompleteOrderResult {

	/**
	 * Stays null until setData is called. Callers reach the orders through
	 * getData().getOrderDBList().
	 */
	private Data data;

	private int httpstatus;

	private List<String> messages;

	private boolean status;

	public Data getData() {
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

	public static class Data {

		/**
		 * Orders in the order the reply listed them. It is null rather than empty when
		 * setOrderDBList was never called.
		 */
		private List<Order> orderDBList;

		public List<Order> getOrderDBList() {
			return orderDBList;
		}

		public void setOrderDBList(List<Order> orderDBList) {
			this.orderDBList = orderDBList;
		}
	}

	/**
	 * Serializing an Order also serializes its tickets list and every Ticket in it.
	 */
	public static class Order implements Serializable {

		private static final long serialVersionUID = 1L;

		private String sequence_no;

		private String train_code_page;

		/** "yyyy-MM-dd HH:mm" */
		private String start_train_date_page;

		/**
		 * The flag is kept as the reply's text; compare it as a string, since no boolean form is
		 * given.
		 */
		private String pay_resign_flag;

		/**
		 * Tickets of this order. The list stays null until setTickets is called, so check it
		 * before iterating.
		 */
		private List<Ticket> tickets;

		public String getPay_resign_flag() {
			return pay_resign_flag;
		}

		public String getSequence_no() {
			return sequence_no;
		}

		public String getStart_train_date_page() {
			return start_train_date_page;
		}

		public List<Ticket> getTickets() {
			return tickets;
		}

		public String getTrain_code_page() {
			return train_code_page;
		}

		public void setPay_resign_flag(String pay_resign_flag) {
			this.pay_resign_flag = pay_resign_flag;
		}

		public void setSequence_no(String sequence_no) {
			this.sequence_no = sequence_no;
		}

		public void setStart_train_date_page(String start_train_date_page) {
			this.start_train_date_page = start_train_date_page;
		}

		public void setTickets(List<Ticket> tickets) {
			this.tickets = tickets;
		}

		public void setTrain_code_page(String train_code_page) {
			this.train_code_page = train_code_page;
		}
	}

	/**
	 * Serializing a Ticket also writes its passengerDTO and stationTrainDTO when they are set.
	 * Those types must then be serializable too, or writing fails with NotSerializableException.
	 */
	public static class Ticket implements Serializable {

		private static final long serialVersionUID = 1L;

		private String coach_no;

		/** Payment deadline, "yyyy-MM-dd HH:mm:ss". */
		private String lose_time;

		/**
		 * Shared type from TFCompleteOrderListResult, so both order replies expose passengers the
		 * same way.
		 */
		private TFCompleteOrderListResult.Passenger passengerDTO;

		private String seat_name;

		private String seat_type_name;

		private TFCompleteOrderListResult.StationTrain stationTrainDTO;

		/**
		 * Price already formatted for display, kept next to the numeric ticket_price. The two are
		 * set separately, and nothing here keeps them in step.
		 */
		private String str_ticket_price_page;

		/** In hundredths of a yuan. */
		private double ticket_price;

		private String ticket_status_name;

		private String ticket_type_name;

		public String getCoach_no() {
			return coach_no;
		}

		public String getLose_time() {
			return lose_time;
		}

		public TFCompleteOrderListResult.Passenger getPassengerDTO() {
			return passengerDTO;
		}

		public String getSeat_name() {
			return seat_name;
		}

		public String getSeat_type_name() {
			return seat_type_name;
		}

		public TFCompleteOrderListResult.StationTrain getStationTrainDTO() {
			return stationTrainDTO;
		}

		public String getStr_ticket_price_page() {
			return str_ticket_price_page;
		}

		/**
		 * Returns hundredths of a yuan: 12350 stands for 123.50, so divide by 100 before showing
		 * yuan.
		 */
		public double getTicket_price() {
			return ticket_price;
		}

		public String getTicket_status_name() {
			return ticket_status_name;
		}

		public String getTicket_type_name() {
			return ticket_type_name;
		}

		public void setCoach_no(String coach_no) {
			this.coach_no = coach_no;
		}

		public void setLose_time(String lose_time) {
			this.lose_time = lose_time;
		}

		public void setPassengerDTO(TFCompleteOrderListResult.Passenger passengerDTO) {
			this.passengerDTO = passengerDTO;
		}

		public void setSeat_name(String seat_name) {
			this.seat_name = seat_name;
		}

		public void setSeat_type_name(String seat_type_name) {
			this.seat_type_name = seat_type_name;
		}

		public void setStationTrainDTO(TFCompleteOrderListResult.StationTrain stationTrainDTO) {
			this.stationTrainDTO = stationTrainDTO;
		}

		public void setStr_ticket_price_page(String str_ticket_price_page) {
			this.str_ticket_price_page = str_ticket_price_page;
		}

		public void setTicket_price(double ticket_price) {
			this.ticket_price = ticket_price;
		}

		public void setTicket_status_name(String ticket_status_name) {
			this.ticket_status_name = ticket_status_name;
		}

		public void setTicket_type_name(String ticket_type_name) {
			this.ticket_type_name = ticket_type_name;
		}
	}
}
