/*
 * Models a response whose top level carries status, httpstatus, messages and a show-id string,
 * with Data holding the isExist flag and a list of Passenger records. Passenger stores every
 * attribute as a String, including born_date and recordCount, and nothing here parses or validates
 * them. Values stay null, zero or false until a mapper or caller fills them.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

public class TFPassengerDtoResult {
	private Data data;

	private int httpstatus;

	private List<String> messages;

	private boolean status;

	/**
	 * Spelled validateMessagesShowId, unlike validateMessagsShowId in TFGetQueueCountResult, so
	 * each class binds only its own spelling of the key.
	 */
	private String validateMessagesShowId;

	public Data getData() {
		return data;
	}

	public int getHttpstatus() {
		return httpstatus;
	}

	public List<String> getMessages() {
		return messages;
	}

	public String getValidateMessagesShowId() {
		return validateMessagesShowId;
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

	public void setValidateMessagesShowId(String validateMessagesShowId) {
		this.validateMessagesShowId = validateMessagesShowId;
	}

	public static class Data {
		/**
		 * The accessors are isExist() and setExist, so bean-based tools name this property exist,
		 * while a field-based mapper sees isExist. Which key binds depends on the mapper in use.
		 */
		private boolean isExist;

		/**
		 * Stays null when nothing sets it, so check for null before iterating the passengers.
		 */
		private List<Passenger> normal_passengers;

		public List<Passenger> getNormal_passengers() {
			return normal_passengers;
		}

		public boolean isExist() {
			return isExist;
		}

		public void setExist(boolean isExist) {
			this.isExist = isExist;
		}

		public void setNormal_passengers(List<Passenger> normal_passengers) {
			this.normal_passengers = normal_passengers;
		}

	}

	/**
	 * One passenger record; each string attribute binds through its setter name, for example
	 * setPassenger_id_no receives passenger_id_no.
	 */
	public static class Passenger {
		private String born_date;
		
		private String code;

		private String country_code;

		private String email;

		private String first_letter;

		private String mobile_no;

		private String passenger_flag;

		private String passenger_id_no;

		/**
		 * passenger_id_type_code and passenger_id_type_name are set independently; nothing keeps
		 * the code and its name in step.
		 */
		private String passenger_id_type_code;

		private String passenger_id_type_name;

		private String passenger_name;
		
		private String passenger_type;

		private String passenger_type_name;

		/**
		 * recordCount is a string, so using it as a count requires parsing and a null check.
		 */
		private String recordCount;

		private String sex_code;

		/**
		 * born_date is stored as received text; no date parsing happens here.
		 */
		public String getBorn_date() {
			return born_date;
		}
		
		public String getCode() {
			return code;
		}
		
		public String getCountry_code() {
			return country_code;
		}
		
		public String getEmail() {
			return email;
		}
		
		public String getFirst_letter() {
			return first_letter;
		}
		
		public String getMobile_no() {
			return mobile_no;
		}
		
		public String getPassenger_flag() {
			return passenger_flag;
		}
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

		public String getPassenger_type() {
			return passenger_type;
		}

		public String getPassenger_type_name() {
			return passenger_type_name;
		}

		public String getRecordCount() {
			return recordCount;
		}

		public String getSex_code() {
			return sex_code;
		}

		public void setBorn_date(String born_date) {
			this.born_date = born_date;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setCountry_code(String country_code) {
			this.country_code = country_code;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setFirst_letter(String first_letter) {
			this.first_letter = first_letter;
		}

		public void setMobile_no(String mobile_no) {
			this.mobile_no = mobile_no;
		}

		public void setPassenger_flag(String passenger_flag) {
			this.passenger_flag = passenger_flag;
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

		public void setPassenger_type(String passenger_type) {
			this.passenger_type = passenger_type;
		}

		public void setPassenger_type_name(String passenger_type_name) {
			this.passenger_type_name = passenger_type_name;
		}

		public void setRecordCount(String recordCount) {
			this.recordCount = recordCount;
		}

		public void setSex_code(String sex_code) {
			this.sex_code = sex_code;
		}

		/**
		 * Prints all fifteen fields, including passenger_id_no, mobile_no and email, so logging a
		 * Passenger writes those values out in full. The printed order starts with code and
		 * differs from the declaration order.
		 */
		@Override
		public String toString() {
			return "Passenger [code=" + code + ", passenger_name="
					+ passenger_name + ", sex_code=" + sex_code + ", born_date="
					+ born_date + ", country_code=" + country_code
					+ ", passenger_id_type_code=" + passenger_id_type_code
					+ ", passenger_id_type_name=" + passenger_id_type_name
					+ ", passenger_id_no=" + passenger_id_no
					+ ", passenger_type=" + passenger_type
					+ ", passenger_flag=" + passenger_flag
					+ ", passenger_type_name=" + passenger_type_name
					+ ", mobile_no=" + mobile_no + ", email=" + email
					+ ", first_letter=" + first_letter + ", recordCount="
					+ recordCount + "]";
		}
	}
}
