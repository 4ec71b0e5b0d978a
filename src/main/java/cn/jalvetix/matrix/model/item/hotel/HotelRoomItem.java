/*
 * Holds one rate plan as text fields plus four nested Serializable parts: Room, Rate, Payment, and
 * Payment's list of PaymentChannel. Values are stored as given, without parsing, and anything
 * unset stays null, or false for isSale. Because the plan is written whole into saved state, every
 * part and every object put into it must be Serializable.
 */
package cn.jalvetix.matrix.model.item.hotel;

import cn.jalvetix.matrix.model.item.Item;

import java.io.Serializable;
import java.util.List;

/**
 * One rate plan of a hotel room as price.xml gives it: the source (tel, provider and hotel ids),
 * the room, the rate, the payment with its channels, the nightly and total price, the refund,
 * whether it can be booked (roomAvail "0") and whether it is a sale plan (lplan). Serializable,
 * since the chosen plan is kept in the saved state.
 */
public class HotelRoomItem extends Item {

	private static final long serialVersionUID = 1L;

	private String tel;
	private String providerID;
	private String hotelID;
	/**
	 * roomAvail and guestType are raw codes. Compare them with the constant first, as in
	 * "0".equals(roomAvail), so that a null value does not throw.
	 */
	private String roomAvail;
	private String guestType;
	/**
	 * Nightly and total amounts and the currency symbol are separate texts; joining them for
	 * display and parsing amounts is up to the caller.
	 */
	private String price;
	private String totalPrice;
	private String currencySymbol;
	private String refund;
	private String guarantee;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProviderID() {
		return providerID;
	}

	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}

	public void setHotelID(String hotelID) {
		this.hotelID = hotelID;
	}

	public String getRoomAvail() {
		return roomAvail;
	}

	public void setRoomAvail(String roomAvail) {
		this.roomAvail = roomAvail;
	}

	public String getGuestType() {
		return guestType;
	}

	public void setGuestType(String guestType) {
		this.guestType = guestType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getRefund() {
		return refund;
	}

	public void setRefund(String refund) {
		this.refund = refund;
	}

	public String getGuarantee() {
		return guarantee;
	}

	public void setGuarantee(String guarantee) {
		this.guarantee = guarantee;
	}

	private Room room;

	private Rate rate;

	private Payment payment;

	/**
	 * Stays false until setIsSale(true), so a plan built without it counts as not a sale.
	 */
	private boolean isSale;

	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	public Rate getRate() {
		return rate;
	}

	public void setRate(Rate rate) {
		this.rate = rate;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public boolean isSale() {
		return isSale;
	}

	/**
	 * Stores the flag that isSale() returns.
	 */
	public void setIsSale(boolean isSale) {
		this.isSale = isSale;
	}

	/**
	 * Room, Rate, Payment and PaymentChannel implement Serializable themselves rather than
	 * extending Item, so each declares its own id and name. Each one must stay Serializable, or
	 * saving the chosen plan fails.
	 */
	public static class Room implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String service;
		private String sellUnit;
		private String adult;
		private String child;
		/**
		 * The available count is text; parse it before comparing it with a requested room count.
		 */
		private String avaiCount;
		private String description;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getService() {
			return service;
		}

		public void setService(String service) {
			this.service = service;
		}

		public String getSellUnit() {
			return sellUnit;
		}

		public void setSellUnit(String sellUnit) {
			this.sellUnit = sellUnit;
		}

		public void setAdult(String adult) {
			this.adult = adult;
		}

		public String getChild() {
			return child;
		}

		public void setChild(String child) {
			this.child = child;
		}

		public String getAvaiCount() {
			return avaiCount;
		}

		public void setAvaiCount(String avaiCount) {
			this.avaiCount = avaiCount;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

	/**
	 * The rate part of the plan holds only an id and a name.
	 */
	public static class Rate implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class Payment implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Null until set. The List given must itself be Serializable (ArrayList is), or saving the
		 * plan fails.
		 */
		private List<PaymentChannel> channels;

		public List<PaymentChannel> getChannels() {
			return channels;
		}

		public void setChannels(List<PaymentChannel> channels) {
			// Keeps the list object given, not a copy, so later changes to it show up here.
			this.channels = channels;
		}
	}

	/**
	 * One payment channel, holding only its id.
	 */
	public static class PaymentChannel implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
