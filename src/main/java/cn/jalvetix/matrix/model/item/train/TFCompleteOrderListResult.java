/*
 * Models a completed-order list response as a tree of nested beans. The top level holds status,
 * httpstatus, messages and a Data body; Data holds the Order list and a total; each Order holds
 * its Tickets; and each Ticket holds one Passenger and one StationTrain. The JsonProperty import
 * shows the tree is bound with Jackson through these setters. No setter copies or checks its
 * argument, so lists are shared with whoever supplied them. Only StationTrain defines value
 * equality.
 */
package cn.jalvetix.matrix.model.item.train;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class TFCompleteOrderListResult {
	
	/**
	 * Stays null when setData is never called, so callers must check it before reaching the order
	 * list.
	 */
	private Data data;
	
	/**
	 * Primitive int, so a value that is never set reads as 0 rather than null.
	 */
	private int httpstatus;
	
	private List<String> messages;
	
	/**
	 * Primitive boolean, so it defaults to false when never set.
	 */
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

	/**
	 * Declared static so it can be created without an enclosing result instance, which a binder
	 * needs in order to instantiate it on its own.
	 */
	public static class Data {
		
		/**
		 * The annotation binds the JSON key "OrderDTODataList" with its capital O. Without it, the
		 * property name would come from the getter as orderDTODataList and would not match that
		 * key.
		 */
		@JsonProperty("OrderDTODataList")
		private List<Order> orderDTODataList;
		
		/**
		 * Kept as text and never parsed here. Nothing checks it against the size of
		 * orderDTODataList.
		 */
		private String order_total_number;

		public List<Order> getOrderDTODataList() {
			return orderDTODataList;
		}

		public String getOrder_total_number() {
			return order_total_number;
		}

		public void setOrderDTODataList(List<Order> orderDTODataList) {
			this.orderDTODataList = orderDTODataList;
		}

		public void setOrder_total_number(String order_total_number) {
			this.order_total_number = order_total_number;
		}

	}
	
	/**
	 * One order: its flag strings, display strings and ticket list. The passenger and station name
	 * fields are lists rather than single strings, so one order can carry several entries.
	 */
	public static class Order {
		
		private List<String> array_passser_name_page;
		
		private String arrive_time_page;
		
		/**
		 * The flag fields are raw strings. Nothing here maps them to booleans, so callers compare
		 * their text.
		 */
		private String cancel_flag;
		
		private String confirm_flag;
		
		private List<String> from_station_name_page;
		
		private String order_date;
		
		private String pay_flag;
		
		private String pay_resign_flag;
		
		private String resign_flag;
		
		private String return_flag;
		
		private String sequence_no;
		
		private String start_time_page;
		
		private String start_train_date_page;
		
		/**
		 * Both price fields are stored as given: ticket_price_all as an int and
		 * ticket_total_price_page as text. Nothing here derives either one from the other.
		 */
		private int ticket_price_all;
		
		private String ticket_total_price_page;
		
		/**
		 * Primitive int, so it reads 0 when never set. Nothing checks it against the size of
		 * tickets.
		 */
		private int ticket_totalnum;
		
		/**
		 * Null until setTickets is called; the list is stored by reference.
		 */
		private List<Ticket> tickets;
		
		private List<String> to_station_name_page;
		
		private String train_code_page;

		public List<String> getArray_passser_name_page() {
			return array_passser_name_page;
		}

		public String getArrive_time_page() {
			return arrive_time_page;
		}

		public String getCancel_flag() {
			return cancel_flag;
		}

		public String getConfirm_flag() {
			return confirm_flag;
		}

		public List<String> getFrom_station_name_page() {
			return from_station_name_page;
		}

		public String getOrder_date() {
			return order_date;
		}

		public String getPay_flag() {
			return pay_flag;
		}

		public String getPay_resign_flag() {
			return pay_resign_flag;
		}

		public String getResign_flag() {
			return resign_flag;
		}

		public String getReturn_flag() {
			return return_flag;
		}

		public String getSequence_no() {
			return sequence_no;
		}

		public String getStart_time_page() {
			return start_time_page;
		}

		public String getStart_train_date_page() {
			return start_train_date_page;
		}

		public int getTicket_price_all() {
			return ticket_price_all;
		}

		public String getTicket_total_price_page() {
			return ticket_total_price_page;
		}

		public int getTicket_totalnum() {
			return ticket_totalnum;
		}

		public List<Ticket> getTickets() {
			return tickets;
		}

		public List<String> getTo_station_name_page() {
			return to_station_name_page;
		}

		public String getTrain_code_page() {
			return train_code_page;
		}

		public void setArray_passser_name_page(List<String> array_passser_name_page) {
			this.array_passser_name_page = array_passser_name_page;
		}

		public void setArrive_time_page(String arrive_time_page) {
			this.arrive_time_page = arrive_time_page;
		}

		public void setCancel_flag(String cancel_flag) {
			this.cancel_flag = cancel_flag;
		}

		public void setConfirm_flag(String confirm_flag) {
			this.confirm_flag = confirm_flag;
		}

		public void setFrom_station_name_page(List<String> from_station_name_page) {
			this.from_station_name_page = from_station_name_page;
		}

		public void setOrder_date(String order_date) {
			this.order_date = order_date;
		}

		public void setPay_flag(String pay_flag) {
			this.pay_flag = pay_flag;
		}

		public void setPay_resign_flag(String pay_resign_flag) {
			this.pay_resign_flag = pay_resign_flag;
		}

		public void setResign_flag(String resign_flag) {
			this.resign_flag = resign_flag;
		}

		public void setReturn_flag(String return_flag) {
			this.return_flag = return_flag;
		}

		public void setSequence_no(String sequence_no) {
			this.sequence_no = sequence_no;
		}

		public void setStart_time_page(String start_time_page) {
			this.start_time_page = start_time_page;
		}

		public void setStart_train_date_page(String start_train_date_page) {
			this.start_train_date_page = start_train_date_page;
		}

		public void setTicket_price_all(int ticket_price_all) {
			this.ticket_price_all = ticket_price_all;
		}

		public void setTicket_total_price_page(String ticket_total_price_page) {
			this.ticket_total_price_page = ticket_total_price_page;
		}

		public void setTicket_totalnum(int ticket_totalnum) {
			this.ticket_totalnum = ticket_totalnum;
		}

		public void setTickets(List<Ticket> tickets) {
			this.tickets = tickets;
		}

		public void setTo_station_name_page(List<String> to_station_name_page) {
			this.to_station_name_page = to_station_name_page;
		}

		public void setTrain_code_page(String train_code_page) {
			this.train_code_page = train_code_page;
		}

	}
	
	/**
	 * Ticket implements Serializable, so its nested Passenger and StationTrain must be
	 * Serializable too for default Java serialization to succeed, and both are.
	 */
	public static class Ticket implements Serializable {

		private String batch_no;
		
		private String coach_name;
		
		private String coach_no;
		
		private String confirm_flag;
		
		private String lose_time;
		
		/**
		 * Points at the nested Passenger bean and is null when not set.
		 */
		private Passenger passengerDTO;
		
		private String pay_limit_time;
		
		private String pay_mode_code;
		
		private String resign_flag;
		
		private String return_flag;
		
		private String seat_name;
		
		private String seat_no;
		
		private String seat_type_code;
		
		private String seat_type_name;
		
		/**
		 * The same field name appears on Order, but nothing here links a ticket to its order
		 * except the Order's tickets list.
		 */
		private String sequence_no;
		
		private String start_train_date_page;
		
		/**
		 * StationTrain overrides equals and hashCode, so two tickets' train segments can be
		 * compared by value.
		 */
		private StationTrain stationTrainDTO;
		
		private String str_ticket_price_page;
		
		private String ticket_no;
		
		/**
		 * A double, unlike the text in str_ticket_price_page. The two are set independently and
		 * never reconciled.
		 */
		private double ticket_price;
		
		private String ticket_status_code;
		
		private String ticket_status_name;
		
		private String ticket_type_code;
		
		private String ticket_type_name;
		
		/**
		 * Kept as a plain string, like start_train_date_page; no date parsing happens in this
		 * class.
		 */
		private String train_date;

		public String getBatch_no() {
			return batch_no;
		}

		public String getCoach_name() {
			return coach_name;
		}

		public String getCoach_no() {
			return coach_no;
		}

		public String getConfirm_flag() {
			return confirm_flag;
		}

		public String getLose_time() {
			return lose_time;
		}

		public Passenger getPassengerDTO() {
			return passengerDTO;
		}

		public String getPay_limit_time() {
			return pay_limit_time;
		}

		public String getPay_mode_code() {
			return pay_mode_code;
		}

		public String getResign_flag() {
			return resign_flag;
		}

		public String getReturn_flag() {
			return return_flag;
		}

		public String getSeat_name() {
			return seat_name;
		}

		public String getSeat_no() {
			return seat_no;
		}

		public String getSeat_type_code() {
			return seat_type_code;
		}

		public String getSeat_type_name() {
			return seat_type_name;
		}

		public String getSequence_no() {
			return sequence_no;
		}

		public String getStart_train_date_page() {
			return start_train_date_page;
		}

		public StationTrain getStationTrainDTO() {
			return stationTrainDTO;
		}

		public String getStr_ticket_price_page() {
			return str_ticket_price_page;
		}
 
		public String getTicket_no() {
			return ticket_no;
		}

		public double getTicket_price() {
			return ticket_price;
		}

		public String getTicket_status_code() {
			return ticket_status_code;
		}

		public String getTicket_status_name() {
			return ticket_status_name;
		}

		public String getTicket_type_code() {
			return ticket_type_code;
		}

		public String getTicket_type_name() {
			return ticket_type_name;
		}

		public String getTrain_date() {
			return train_date;
		}

		public void setBatch_no(String batch_no) {
			this.batch_no = batch_no;
		}

		public void setCoach_name(String coach_name) {
			this.coach_name = coach_name;
		}

		public void setCoach_no(String coach_no) {
			this.coach_no = coach_no;
		}

		public void setConfirm_flag(String confirm_flag) {
			this.confirm_flag = confirm_flag;
		}

		public void setLose_time(String lose_time) {
			this.lose_time = lose_time;
		}

		public void setPassengerDTO(Passenger passengerDTO) {
			this.passengerDTO = passengerDTO;
		}

		public void setPay_limit_time(String pay_limit_time) {
			this.pay_limit_time = pay_limit_time;
		}

		public void setPay_mode_code(String pay_mode_code) {
			this.pay_mode_code = pay_mode_code;
		}

		public void setResign_flag(String resign_flag) {
			this.resign_flag = resign_flag;
		}

		public void setReturn_flag(String return_flag) {
			this.return_flag = return_flag;
		}

		public void setSeat_name(String seat_name) {
			this.seat_name = seat_name;
		}

		public void setSeat_no(String seat_no) {
			this.seat_no = seat_no;
		}

		public void setSeat_type_code(String seat_type_code) {
			this.seat_type_code = seat_type_code;
		}

		public void setSeat_type_name(String seat_type_name) {
			this.seat_type_name = seat_type_name;
		}

		public void setSequence_no(String sequence_no) {
			this.sequence_no = sequence_no;
		}

		public void setStart_train_date_page(String start_train_date_page) {
			this.start_train_date_page = start_train_date_page;
		}

		public void setStationTrainDTO(StationTrain stationTrainDTO) {
			this.stationTrainDTO = stationTrainDTO;
		}

		public void setStr_ticket_price_page(String str_ticket_price_page) {
			this.str_ticket_price_page = str_ticket_price_page;
		}
 
		public void setTicket_no(String ticket_no) {
			this.ticket_no = ticket_no;
		}

		public void setTicket_price(double ticket_price) {
			this.ticket_price = ticket_price;
		}

		public void setTicket_status_code(String ticket_status_code) {
			this.ticket_status_code = ticket_status_code;
		}

		public void setTicket_status_name(String ticket_status_name) {
			this.ticket_status_name = ticket_status_name;
		}

		public void setTicket_type_code(String ticket_type_code) {
			this.ticket_type_code = ticket_type_code;
		}

		public void setTicket_type_name(String ticket_type_name) {
			this.ticket_type_name = ticket_type_name;
		}

		public void setTrain_date(String train_date) {
			this.train_date = train_date;
		}

	}
	
	/**
	 * Holds the passenger's id number, id type code, id type name and passenger name, all strings
	 * stored as given.
	 */
	public static class Passenger implements Serializable {
		
		private String passenger_id_no;
		
		private String passenger_id_type_code;
		
		private String passenger_id_type_name;
		
		private String passenger_name;

		public String getPassenger_id_no() {
			return passenger_id_no;
		}

		public String getPassenger_id_type_code() {
			return passenger_id_type_code;
		}

		public String getPassenger_id_type_name() {
			return passenger_id_type_name;
		}

		public String getPassenger_name() {
			return passenger_name;
		}

		public void setPassenger_id_no(String passenger_id_no) {
			this.passenger_id_no = passenger_id_no;
		}

		public void setPassenger_id_type_code(String passenger_id_type_code) {
			this.passenger_id_type_code = passenger_id_type_code;
		}

		public void setPassenger_id_type_name(String passenger_id_type_name) {
			this.passenger_id_type_name = passenger_id_type_name;
		}

		public void setPassenger_name(String passenger_name) {
			this.passenger_name = passenger_name;
		}

	}
	
	/**
	 * One train segment: the train code, the departure and arrival station names and telecodes,
	 * and the start and arrive times. It is the only bean in this file with value equality.
	 */
	public static class StationTrain implements Serializable {
		
		private String arrive_time;
		
		private String from_station_name;
		
		private String from_station_telecode;
		
		private String start_time;
		
		private String station_train_code;
		
		private String to_station_name;
		
		private String to_station_telecode;

		/**
		 * Two objects are equal only when they have the same runtime class and all seven fields
		 * match. The getClass check means a subclass instance never equals a plain StationTrain.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StationTrain other = (StationTrain) obj;
			// Each field is compared null-safely: a null here matches only a null there, and
			// otherwise String.equals decides. The first mismatch returns false.
			if (arrive_time == null) {
				if (other.arrive_time != null)
					return false;
			} else if (!arrive_time.equals(other.arrive_time))
				return false;
			if (from_station_name == null) {
				if (other.from_station_name != null)
					return false;
			} else if (!from_station_name.equals(other.from_station_name))
				return false;
			if (from_station_telecode == null) {
				if (other.from_station_telecode != null)
					return false;
			} else if (!from_station_telecode.equals(other.from_station_telecode))
				return false;
			if (start_time == null) {
				if (other.start_time != null)
					return false;
			} else if (!start_time.equals(other.start_time))
				return false;
			if (station_train_code == null) {
				if (other.station_train_code != null)
					return false;
			} else if (!station_train_code.equals(other.station_train_code))
				return false;
			if (to_station_name == null) {
				if (other.to_station_name != null)
					return false;
			} else if (!to_station_name.equals(other.to_station_name))
				return false;
			if (to_station_telecode == null) {
				if (other.to_station_telecode != null)
					return false;
			} else if (!to_station_telecode.equals(other.to_station_telecode))
				return false;
			// Reached only after all seven fields have matched.
			return true;
		}

		/**
		 * Hashes the same seven fields that equals compares, so objects that are equal get equal
		 * hashes, which HashMap and HashSet rely on. Any change to the field list must be made in
		 * both methods.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			// Starts at 1, then for each field multiplies by 31 and adds that field's hash, using
			// 0 for null. With every field null the result is 31^7 = 27512614111, which wraps in
			// int arithmetic to 1742810335. With only arrive_time set to hash h, it is (31 + h) *
			// 31^6, also wrapping.
			int result = 1;
			result = prime * result
					+ ((arrive_time == null) ? 0 : arrive_time.hashCode());
			result = prime
					* result
					+ ((from_station_name == null) ? 0 : from_station_name
							.hashCode());
			result = prime
					* result
					+ ((from_station_telecode == null) ? 0
							: from_station_telecode.hashCode());
			result = prime * result
					+ ((start_time == null) ? 0 : start_time.hashCode());
			result = prime
					* result
					+ ((station_train_code == null) ? 0 : station_train_code
							.hashCode());
			result = prime
					* result
					+ ((to_station_name == null) ? 0 : to_station_name
							.hashCode());
			result = prime
					* result
					+ ((to_station_telecode == null) ? 0 : to_station_telecode
							.hashCode());
			return result;
		}

		public String getArrive_time() {
			return arrive_time;
		}

		public String getFrom_station_name() {
			return from_station_name;
		}

		public String getFrom_station_telecode() {
			return from_station_telecode;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getStation_train_code() {
			return station_train_code;
		}

		public String getTo_station_name() {
			return to_station_name;
		}

		public String getTo_station_telecode() {
			return to_station_telecode;
		}

		/**
		 * Each setter changes a field used by equals and hashCode. A StationTrain changed while it
		 * is a HashSet element or HashMap key will no longer be found by lookups.
		 */
		public void setArrive_time(String arrive_time) {
			this.arrive_time = arrive_time;
		}

		public void setFrom_station_name(String from_station_name) {
			this.from_station_name = from_station_name;
		}

		public void setFrom_station_telecode(String from_station_telecode) {
			this.from_station_telecode = from_station_telecode;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public void setStation_train_code(String station_train_code) {
			this.station_train_code = station_train_code;
		}

		public void setTo_station_name(String to_station_name) {
			this.to_station_name = to_station_name;
		}

		public void setTo_station_telecode(String to_station_telecode) {
			this.to_station_telecode = to_station_telecode;
		}

	}
	
}
