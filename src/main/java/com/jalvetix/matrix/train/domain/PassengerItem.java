/*
 * Serializable public-field bean for one train passenger; a new instance saves the contact by
 * default. Two methods flatten it into the comma-separated entries that the booking form sends.
 * Both methods write empty text for null fields, so the word null never appears in those entries.
 */
package com.jalvetix.matrix.train.domain;

import java.io.Serializable;

/**
 * A train passenger as the booking forms, the saved-passenger table and the order requests use it.
 * The fields follow the tree's model/item/train/TFPassengerItem.
 */
public class PassengerItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * New instances default to saving the contact ("Y").
	 */
	public PassengerItem() {
		this.isSaveContact = "Y";
	}

	public String passenger_name; // 乘客名称

	public String passenger_id_no;

	public String passenger_id_type_code;

	public String passengerIdTypeText;

	public String mobile_no; // 手机号码

	public String first_letter;

	public String isSaveContact; // 是否保存联系人信息

	public double seatPrice; // 座位价格

	public String seat_type_code; // 座位类型

	public String ticket_type_code; // 票的类型

	public String recordCount;

	public String passenger_type; // 乘客类型

	public String passenger_type_name; // 乘客类型名称，如"成人"、"学生"

	public int id;

	public String getPassenger_type_name() {
		return passenger_type_name;
	}

	/**
	 * The railway site's passengerTicketStr entry of this passenger:
	 * seat,0,ticket type,name,card type,card number,mobile,save flag. Empty values stay empty.
	 */
	public String getPassengerTicketStr() {
		// For seat "O", ticket type "1", name "A", card type "1", number "123", a null mobile and
		// the default flag, this yields "O,0,1,A,1,123,,Y".
		StringBuilder sb = new StringBuilder();
		sb.append(emptyIfNull(seat_type_code)).append(",0,");
		sb.append(emptyIfNull(ticket_type_code)).append(",");
		sb.append(emptyIfNull(passenger_name)).append(",");
		sb.append(emptyIfNull(passenger_id_type_code)).append(",");
		sb.append(emptyIfNull(passenger_id_no)).append(",");
		sb.append(emptyIfNull(mobile_no)).append(",");
		// Only the exact value "Y" counts; null, "y" or any other text gives "N".
		sb.append("Y".equals(isSaveContact) ? "Y" : "N");
		return sb.toString();
	}

	/**
	 * The railway site's oldPassengerStr entry: name,card type,card number,passenger type and a
	 * closing "_", so entries are simply concatenated.
	 */
	public String getOldPassengerTicketStr() {
		// For name "A", card type "1", number "123" and passenger type "1" this gives
		// "A,1,123,1_"; two such entries joined give "A,1,123,1_B,1,456,1_".
		StringBuilder sb = new StringBuilder();
		sb.append(emptyIfNull(passenger_name)).append(",");
		sb.append(emptyIfNull(passenger_id_type_code)).append(",");
		sb.append(emptyIfNull(passenger_id_no)).append(",");
		sb.append(emptyIfNull(passenger_type)).append("_");
		return sb.toString();
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}
}
