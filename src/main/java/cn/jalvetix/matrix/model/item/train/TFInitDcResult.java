/*
 * Models a nested result whose top level carries loose strings and lists plus a SeatTicketDto,
 * which in turn groups Item lists and a TicketSeatCodeMap. Item, a plain id/value pair, is the
 * shared leaf type for card types, seat type codes, ticket type codes and the per-key seat lists.
 * Jackson's @JsonProperty is used only in TicketSeatCodeMap; elsewhere property names follow the
 * setters, so setKey_check_isChange binds the key key_check_isChange.
 */
package cn.jalvetix.matrix.model.item.train;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TFInitDcResult {
	/**
	 * Item here is the nested TFInitDcResult.Item, not the cn.jalvetix.matrix.model.item.Item that
	 * other classes in this package extend.
	 */
	private List<Item> cardTypes;

	private String key_check_isChange;

	private List<String> leftDetails;

	private String leftTicketStr;
	
	private SeatTicketDto limitBuySeatTicketDTO;

	/**
	 * maxTicketNum is a string, so a caller checking a count against it must parse it first and
	 * handle null.
	 */
	private String maxTicketNum;

	private String purpose_codes;

	private String tour_flag;
	
	private String train_location;

	public List<Item> getCardTypes() {
		return cardTypes;
	}

	public String getKey_check_isChange() {
		return key_check_isChange;
	}

	public List<String> getLeftDetails() {
		return leftDetails;
	}

	public String getLeftTicketStr() {
		return leftTicketStr;
	}

	public SeatTicketDto getLimitBuySeatTicketDTO() {
		return limitBuySeatTicketDTO;
	}

	public String getMaxTicketNum() {
		return maxTicketNum;
	}

	public String getPurpose_codes() {
		return purpose_codes;
	}

	public String getTour_flag() {
		return tour_flag;
	}

	public String getTrain_location() {
		return train_location;
	}

	public void setCardTypes(List<Item> cardTypes) {
		this.cardTypes = cardTypes;
	}

	public void setKey_check_isChange(String key_check_isChange) {
		this.key_check_isChange = key_check_isChange;
	}

	public void setLeftDetails(List<String> leftDetails) {
		this.leftDetails = leftDetails;
	}

	public void setLeftTicketStr(String leftTicketStr) {
		this.leftTicketStr = leftTicketStr;
	}

	public void setLimitBuySeatTicketDTO(SeatTicketDto limitBuySeatTicketDTO) {
		this.limitBuySeatTicketDTO = limitBuySeatTicketDTO;
	}

	public void setMaxTicketNum(String maxTicketNum) {
		this.maxTicketNum = maxTicketNum;
	}

	public void setPurpose_codes(String purpose_codes) {
		this.purpose_codes = purpose_codes;
	}

	public void setTour_flag(String tour_flag) {
		this.tour_flag = tour_flag;
	}

	public void setTrain_location(String train_location) {
		this.train_location = train_location;
	}

	/**
	 * Prints only cardTypes, key_check_isChange, leftDetails and maxTicketNum; the other five
	 * fields, including leftTicketStr and limitBuySeatTicketDTO, never appear in this output.
	 */
	@Override
	public String toString() {
		return "TFInitDcResult [cardTypes=" + cardTypes
				+ ", key_check_isChange=" + key_check_isChange + ", leftDetails="
				+ leftDetails + ", maxTicketNum=" + maxTicketNum + "]";
	}
	
	/**
	 * Groups the seat and ticket code lists with a TicketSeatCodeMap; its toString leaves out
	 * ticket_seat_codeMap, so logs show only the two lists.
	 */
	public static class SeatTicketDto {
		private List<Item> seat_type_codes;

		private TicketSeatCodeMap ticket_seat_codeMap;

		private List<Item> ticket_type_codes;

		public List<Item> getSeat_type_codes() {
			return seat_type_codes;
		}

		public TicketSeatCodeMap getTicket_seat_codeMap() {
			return ticket_seat_codeMap;
		}

		public List<Item> getTicket_type_codes() {
			return ticket_type_codes;
		}

		public void setSeat_type_codes(List<Item> seat_type_codes) {
			this.seat_type_codes = seat_type_codes;
		}

		public void setTicket_seat_codeMap(
				TicketSeatCodeMap ticket_seat_codeMap) {
			this.ticket_seat_codeMap = ticket_seat_codeMap;
		}

		public void setTicket_type_codes(List<Item> ticket_type_codes) {
			this.ticket_type_codes = ticket_type_codes;
		}

		@Override
		public String toString() {
			return "SeatTicketDto [seat_type_codes=" + seat_type_codes
					+ ", ticket_type_codes=" + ticket_type_codes + "]";
		}
		
	}

	/**
	 * Plain id/value pair; toString prints value before id, for example Item [value=x, id=y].
	 */
	public static class Item {
		private String id;
		private String value;

		public String getId() {
			return id;
		}

		public String getValue() {
			return value;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "Item [value=" + value + ", id=" + id + "]";
		}
		
	}
	
	public static class TicketSeatCodeMap {
		@JsonProperty("1")
		private List<Item> seatsForTicketOne;

		@JsonProperty("2")
		private List<Item> seatsForTicketTwo;

		@JsonProperty("3")
		private List<Item> seatsForTicketThree;

		@JsonProperty("4")
		private List<Item> seatsForTicketFour;

		public List<Item> getSeatsForTicketFour() {
			return seatsForTicketFour;
		}

		public List<Item> getSeatsForTicketOne() {
			return seatsForTicketOne;
		}

		public List<Item> getSeatsForTicketThree() {
			return seatsForTicketThree;
		}

		public List<Item> getSeatsForTicketTwo() {
			return seatsForTicketTwo;
		}

		public void setSeatsForTicketFour(List<Item> seatsForTicketFour) {
			this.seatsForTicketFour = seatsForTicketFour;
		}

		public void setSeatsForTicketOne(List<Item> seatsForTicketOne) {
			this.seatsForTicketOne = seatsForTicketOne;
		}

		public void setSeatsForTicketThree(List<Item> seatsForTicketThree) {
			this.seatsForTicketThree = seatsForTicketThree;
		}

		public void setSeatsForTicketTwo(List<Item> seatsForTicketTwo) {
			this.seatsForTicketTwo = seatsForTicketTwo;
		}
	}

}
