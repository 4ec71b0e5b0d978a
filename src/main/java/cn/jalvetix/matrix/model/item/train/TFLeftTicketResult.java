/*
 * Models a query result as a list of rows. The outer object holds status, httpstatus and messages;
 * each Data row pairs a secretStr string with a TFLeftTicketInfo; and TFLeftTicketInfo holds the
 * row's details as flat strings. The classes only store values: no field is parsed, checked or
 * defaulted, so absent input leaves null strings, a null data list, httpstatus 0 and status false.
 * Bean names come from the setters, so setFrom_station_telecode carries the key
 * from_station_telecode.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

public class TFLeftTicketResult {
	/**
	 * One entry per returned row; the list stays null when nothing sets it, so check for null
	 * before iterating.
	 */
	private List<Data> data;

	/**
	 * httpstatus and status are stored independently and nothing here keeps them consistent, so
	 * httpstatus 200 with status false is still representable.
	 */
	private int httpstatus;

	/**
	 * messages stays null, not empty, when nothing sets it.
	 */
	private List<String> messages;

	private boolean status;

	public List<Data> getData() {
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

	public void setData(List<Data> data) {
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
	 * Keeps secretStr next to its details object. The pairing exists only through this wrapper, so
	 * splitting the rows into separate lists loses which string goes with which row.
	 */
	public static class Data {
		private TFLeftTicketInfo queryLeftNewDTO;

		private String secretStr;

		public TFLeftTicketInfo getQueryLeftNewDTO() {
			return queryLeftNewDTO;
		}

		public String getSecretStr() {
			return secretStr;
		}

		public void setQueryLeftNewDTO(TFLeftTicketInfo queryLeftNewDTO) {
			this.queryLeftNewDTO = queryLeftNewDTO;
		}

		public void setSecretStr(String secretStr) {
			this.secretStr = secretStr;
		}
	}

	/**
	 * Flat holder of one row's fields, every one a String. Any ordering, arithmetic or time
	 * comparison on them needs parsing by the caller, and a key the input lacked leaves null.
	 */
	public static class TFLeftTicketInfo {
		/**
		 * arrive_time and start_time are plain strings; comparing them as text orders them
		 * correctly only if both share one fixed-width format.
		 */
		private String arrive_time;

		private String canWebBuy;

		/**
		 * day_difference is kept as text; any arithmetic with it needs a parse that handles null.
		 */
		private String day_difference;

		/**
		 * Each station appears as a name field and a telecode field (start, end, from, to). The
		 * two are set separately and nothing here checks that they match.
		 */
		private String end_station_name;

		private String end_station_telecode;

		private String from_station_name;

		/**
		 * from_station_no and to_station_no are strings; text comparison differs from numeric
		 * order when lengths differ, for example "10" sorts before "9".
		 */
		private String from_station_no;

		private String from_station_telecode;

		/**
		 * The fields ending in _num are strings too and are not parsed here, so null means the key
		 * was absent, not zero.
		 */
		private String gg_num;

		private String gr_num;

		/**
		 * lishi and lishiValue are two separate properties; setting one does not update the other.
		 */
		private String lishi;

		private String lishiValue;

		private String location_code;

		private String qt_num;

		private String rw_num;

		private String rz_num;

		/**
		 * seat_types is stored as one string with no splitting here.
		 */
		private String seat_types;

		private String start_station_name;

		private String start_station_telecode;

		private String start_time;

		private String station_train_code;

		private String swz_num;

		private String to_station_name;

		private String to_station_no;

		private String to_station_telecode;

		private String train_class_name;

		private String train_no;

		private String tz_num;
		private String wz_num;
		private String yb_num;
		/**
		 * yp_info is kept as a single string and is not decoded here.
		 */
		private String yp_info;
		private String yw_num;
		private String yz_num;
		private String ze_num;
		private String zy_num;

		public String getArrive_time() {
			return arrive_time;
		}

		public String getCanWebBuy() {
			return canWebBuy;
		}

		public String getDay_difference() {
			return day_difference;
		}

		public String getEnd_station_name() {
			return end_station_name;
		}

		public String getEnd_station_telecode() {
			return end_station_telecode;
		}

		public String getFrom_station_name() {
			return from_station_name;
		}

		public String getFrom_station_no() {
			return from_station_no;
		}

		public String getFrom_station_telecode() {
			return from_station_telecode;
		}

		public String getGg_num() {
			return gg_num;
		}

		public String getGr_num() {
			return gr_num;
		}

		public String getLishi() {
			return lishi;
		}

		public String getLishiValue() {
			return lishiValue;
		}

		public String getLocation_code() {
			return location_code;
		}

		public String getQt_num() {
			return qt_num;
		}

		public String getRw_num() {
			return rw_num;
		}

		public String getRz_num() {
			return rz_num;
		}

		public String getSeat_types() {
			return seat_types;
		}

		public String getStart_station_name() {
			return start_station_name;
		}

		public String getStart_station_telecode() {
			return start_station_telecode;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getStation_train_code() {
			return station_train_code;
		}

		public String getSwz_num() {
			return swz_num;
		}

		public String getTo_station_name() {
			return to_station_name;
		}

		public String getTo_station_no() {
			return to_station_no;
		}

		public String getTo_station_telecode() {
			return to_station_telecode;
		}

		public String getTrain_class_name() {
			return train_class_name;
		}

		public String getTrain_no() {
			return train_no;
		}

		public String getTz_num() {
			return tz_num;
		}

		public String getWz_num() {
			return wz_num;
		}

		public String getYb_num() {
			return yb_num;
		}

		public String getYp_info() {
			return yp_info;
		}

		public String getYw_num() {
			return yw_num;
		}

		public String getYz_num() {
			return yz_num;
		}

		public String getZe_num() {
			return ze_num;
		}

		public String getZy_num() {
			return zy_num;
		}

		public void setArrive_time(String arrive_time) {
			this.arrive_time = arrive_time;
		}

		public void setCanWebBuy(String canWebBuy) {
			this.canWebBuy = canWebBuy;
		}

		public void setDay_difference(String day_difference) {
			this.day_difference = day_difference;
		}

		public void setEnd_station_name(String end_station_name) {
			this.end_station_name = end_station_name;
		}

		public void setEnd_station_telecode(String end_station_telecode) {
			this.end_station_telecode = end_station_telecode;
		}

		public void setFrom_station_name(String from_station_name) {
			this.from_station_name = from_station_name;
		}

		public void setFrom_station_no(String from_station_no) {
			this.from_station_no = from_station_no;
		}

		public void setFrom_station_telecode(String from_station_telecode) {
			this.from_station_telecode = from_station_telecode;
		}

		public void setGg_num(String gg_num) {
			this.gg_num = gg_num;
		}

		public void setGr_num(String gr_num) {
			this.gr_num = gr_num;
		}

		public void setLishi(String lishi) {
			this.lishi = lishi;
		}

		public void setLishiValue(String lishiValue) {
			this.lishiValue = lishiValue;
		}

		public void setLocation_code(String location_code) {
			this.location_code = location_code;
		}

		public void setQt_num(String qt_num) {
			this.qt_num = qt_num;
		}

		public void setRw_num(String rw_num) {
			this.rw_num = rw_num;
		}

		public void setRz_num(String rz_num) {
			this.rz_num = rz_num;
		}

		public void setSeat_types(String seat_types) {
			this.seat_types = seat_types;
		}

		public void setStart_station_name(String start_station_name) {
			this.start_station_name = start_station_name;
		}
		
		public void setStart_station_telecode(String start_station_telecode) {
			this.start_station_telecode = start_station_telecode;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public void setStation_train_code(String station_train_code) {
			this.station_train_code = station_train_code;
		}

		public void setSwz_num(String swz_num) {
			this.swz_num = swz_num;
		}

		public void setTo_station_name(String to_station_name) {
			this.to_station_name = to_station_name;
		}

		public void setTo_station_no(String to_station_no) {
			this.to_station_no = to_station_no;
		}

		public void setTo_station_telecode(String to_station_telecode) {
			this.to_station_telecode = to_station_telecode;
		}

		public void setTrain_class_name(String train_class_name) {
			this.train_class_name = train_class_name;
		}

		public void setTrain_no(String train_no) {
			this.train_no = train_no;
		}

		public void setTz_num(String tz_num) {
			this.tz_num = tz_num;
		}

		public void setWz_num(String wz_num) {
			this.wz_num = wz_num;
		}

		public void setYb_num(String yb_num) {
			this.yb_num = yb_num;
		}

		public void setYp_info(String yp_info) {
			this.yp_info = yp_info;
		}

		public void setYw_num(String yw_num) {
			this.yw_num = yw_num;
		}

		public void setYz_num(String yz_num) {
			this.yz_num = yz_num;
		}

		public void setZe_num(String ze_num) {
			this.ze_num = ze_num;
		}

		public void setZy_num(String zy_num) {
			this.zy_num = zy_num;
		}

	}
}
