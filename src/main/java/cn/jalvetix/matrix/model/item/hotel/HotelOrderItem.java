/*
 * Holds one order as text fields plus three objects: the payment Arguments, the booked room and
 * the booked rate. Values are stored and returned as given, with no parsing or checks. Counts,
 * prices and dates therefore stay text, and any field a response lacked stays null. Readers reach
 * the booked room and rate through getOrderRoom and getOrderRate.
 */
package cn.jalvetix.matrix.model.item.hotel;

import cn.jalvetix.matrix.model.item.Item;

import com.jalvetix.pay.Arguments;

/**
 * One hotel order, as the order list, create and detail responses give it. Travels in intents
 * (order list to detail, submit to success and payment), so it and its parts are Serializable.
 */
public class HotelOrderItem extends Item {

	private static final long serialVersionUID = 1L;

	/** The order number shown to the user; the id (Item) is the server's order id. */
	private String mNum;
	private String mSourceId;
	/**
	 * Hotel and location each keep an id and a display name, set separately; nothing here keeps a
	 * pair in step.
	 */
	private String mHotelId;
	private String mHotelName;
	private String mHotelLocationId;
	private String mHotelLocationName;
	private String mHotelType;
	/**
	 * Check-in and check-out stay in whatever text form the response used. Compare them as dates
	 * only after parsing, for example with StringUtils.stringToDate when they are yyyy-MM-dd.
	 */
	private String mCheckIn;
	private String mCheckOut;
	/**
	 * Room count and amounts are text, so "2" rooms or a price must be parsed before any
	 * arithmetic; a missing value stays null.
	 */
	private String mRoomCount;
	private String mPrice;
	private String mRefund;
	private String mGuestName;
	private String mGuestMobile;
	private String mMail;
	/**
	 * Raw status text; no mapping to order states happens in this class.
	 */
	private String mStatus;
	private String mPaymentCode;
	private String mPaymentName;
	private String mPaymentChanelCode;
	private String mPrepayPrice;
	private String mCustomerTel;
	/**
	 * For the whole order to travel in an Intent, this value must be Serializable too; otherwise
	 * writing the order throws NotSerializableException.
	 */
	private Arguments mArguments;
	/**
	 * Null until set, so readers check before use.
	 */
	private OrderRoom mOrderRoom;
	private OrderRate mOrderRate;

	/** The booked room type: code and name. */
	public static class OrderRoom extends Item {
		/**
		 * Id and name are inherited from Item; the nested type declares only its own serial id.
		 */
		private static final long serialVersionUID = 1L;
	}

	/** The booked rate plan: code and name. */
	public static class OrderRate extends Item {
		/**
		 * Like OrderRoom, the rate adds nothing but a serial id to Item's id and name.
		 */
		private static final long serialVersionUID = 1L;
	}

	public String getNum() {
		return mNum;
	}

	public void setNum(String num) {
		mNum = num;
	}

	public String getSourceId() {
		return mSourceId;
	}

	public void setSourceId(String sourceId) {
		mSourceId = sourceId;
	}

	public String getHotelId() {
		return mHotelId;
	}

	public void setHotelId(String hotelId) {
		mHotelId = hotelId;
	}

	public String getHotelName() {
		return mHotelName;
	}

	public void setHotelName(String hotelName) {
		mHotelName = hotelName;
	}

	public String getHotelLocationId() {
		return mHotelLocationId;
	}

	public void setHotelLocationId(String hotelLocationId) {
		mHotelLocationId = hotelLocationId;
	}

	public String getHotelLocationName() {
		return mHotelLocationName;
	}

	public void setHotelLocationName(String hotelLocationName) {
		mHotelLocationName = hotelLocationName;
	}

	public String getHotelType() {
		return mHotelType;
	}

	public String getCheckIn() {
		return mCheckIn;
	}

	public void setCheckIn(String checkIn) {
		mCheckIn = checkIn;
	}

	public String getCheckOut() {
		return mCheckOut;
	}

	public void setCheckOut(String checkOut) {
		mCheckOut = checkOut;
	}

	public String getRoomCount() {
		return mRoomCount;
	}

	public void setRoomCount(String roomCount) {
		mRoomCount = roomCount;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public String getRefund() {
		return mRefund;
	}

	public void setRefund(String refund) {
		mRefund = refund;
	}

	public String getGuestName() {
		return mGuestName;
	}

	public void setGuestName(String guestName) {
		mGuestName = guestName;
	}

	public String getGuestMobile() {
		return mGuestMobile;
	}

	public void setGuestMobile(String guestMobile) {
		mGuestMobile = guestMobile;
	}

	public String getMail() {
		return mMail;
	}

	public void setMail(String mail) {
		mMail = mail;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public String getPaymentCode() {
		return mPaymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		mPaymentCode = paymentCode;
	}

	public void setPaymentName(String paymentName) {
		mPaymentName = paymentName;
	}

	public String getPaymentChanelCode() {
		return mPaymentChanelCode;
	}

	public void setPaymentChanelCode(String paymentChanelCode) {
		mPaymentChanelCode = paymentChanelCode;
	}

	public String getPrepayPrice() {
		return mPrepayPrice;
	}

	/**
	 * Sets the amount that getPrepayPrice returns.
	 */
	public void setmPrepayPrice(String prepayPrice) {
		mPrepayPrice = prepayPrice;
	}

	public String getCustomerTel() {
		return mCustomerTel;
	}

	public Arguments getArguments() {
		return mArguments;
	}

	/**
	 * Keeps the caller's object itself, not a copy, so later changes to it show up in the order.
	 */
	public void setArguments(Arguments arguments) {
		mArguments = arguments;
	}

	public OrderRoom getOrderRoom() {
		return mOrderRoom;
	}

	/**
	 * Stores the reference as given; the same holds for setOrderRate.
	 */
	public void setOrderRoom(OrderRoom orderRoom) {
		mOrderRoom = orderRoom;
	}

	public OrderRate getOrderRate() {
		return mOrderRate;
	}

	public void setOrderRate(OrderRate orderRate) {
		mOrderRate = orderRate;
	}
}
