/*
 * Builds HotelOrderItem objects from an XML order list through SAX callbacks and adds each
 * completed order to the HotelOrderAdapter. The name tag can appear under hotel, room and rate, so
 * mNodeType records which parent element is open and lets endElement route a name element to the
 * right target. startElement creates the item and its nested room, rate and Arguments objects from
 * attributes. endElement fills them from the trimmed text in mBuffer and attaches each nested
 * object to the order when its element closes. Room count, refund and prepay price are stored here
 * as well.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderAdapter;

import com.jalvetix.pay.Arguments;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 酒店订单列表
 */
public class HotelOrderListParser extends DefaultBasicParser<HotelOrderAdapter> {
	
	private static final String TAG = HotelOrderListParser.class.getSimpleName();

	private static final String NODE_DATA = "data";
	private static final String NODE_MESSAGE = "message";
	private static final String NODE_ORDERS = "orders";
	private static final String NODE_ATTR_ID = "id";
	
	private static final String NO_ATTR = "no";
	private static final String SOURCE_ID = "sourceId";
	
	private static final String NODE_ORDER = "order";
	private static final String NODE_TOKEN = "token";
	private static final String NODE_ARGUMENTS = "arguments";

	private static final String NODE_HOTEL = "hotel";
	private static final String NODE_NAME = "name";

	private static final String NODE_CHECK_IN = "checkIn";
	private static final String NODE_CHECK_OUT = "checkOut";
	private static final String NODE_ROOMS = "rooms";
	private static final String NODE_PAYMENT = "payment";
	private static final String NODE_PAYMENT_CHANNEL = "paymentChannel";
	private static final String NODE_RATE = "rate";

	private static final String NODE_PRICE = "totalPrice";
	private static final String NODE_REFUND = "reward";

	private static final String NODE_GUEST_NAME = "guestName";
	private static final String NODE_GUEST_MOBILE = "guestMobile";
	private static final String NODE_STATUS = "status";
	private static final String NODE_GUEST_EMAIL = "guestEmail";
	
	private static final String NODE_LOCATION_ID = "locationId";
	private static final String NODE_LOCATION_NAME = "locationName";

	private static final String ATTR_CODE = "code";
	private static final String NODE_ROOM = "room";
	private static final String NODE_TRADE_NO = "tradeNo";

	private static final String SUCCESS_CODE = "0";
	
	private static final String XML_KEY = "xml";
	private static final String ALICONTENT_KEY = "alipayContent";
	
	private static final String NODE_PREPAY_PRICE = "prepayPrice";

	/**
	 * Current order; set at each order start and not cleared when it ends, so the null check at
	 * order end only matters when no order element has started yet.
	 */
	private HotelOrderItem orderItem;

	/**
	 * Room and rate under construction; each is created when its element starts and handed to the
	 * order, then cleared, when that element closes.
	 */
	private HotelOrderItem.OrderRate mOrderRate;
	private HotelOrderItem.OrderRoom mOrderRoom;
	/**
	 * Arguments under construction; null outside an arguments element, which makes the token and
	 * tradeNo handlers drop their text there.
	 */
	private Arguments mOrderArguments;

	/**
	 * Which parent element is open. Only one level is tracked: the mode falls back to ORDER
	 * whenever hotel, room, rate, arguments or payment closes, and to null when the order closes.
	 */
	private NodeType mNodeType;

	private enum NodeType {
		HOTEL, ROOM, RATE, ARGUMENTS, PAYMENT, ORDER
	}

	public HotelOrderListParser(HotelOrderAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Reads only attributes, each trimmed; every branch that opens a parent element also switches
	 * mNodeType so that a later name element can be routed.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(NODE_ORDER)) {
			mNodeType = NodeType.ORDER;
			// A new item per order element, identified by its no, id and sourceId attributes.
			orderItem = new HotelOrderItem();
			orderItem.setNum(StringUtils.getTrimedText(attributes.getValue(NO_ATTR)));
			orderItem.setId(StringUtils.getTrimedText(attributes.getValue(NODE_ATTR_ID)));
			orderItem.setSourceId(StringUtils.getTrimedText(attributes.getValue(SOURCE_ID)));
		} else if (localName.equals(NODE_HOTEL)) {
			// Uses the order opened above; the hotel id comes from the id attribute and the hotel
			// name arrives later as a child name element.
			orderItem.setHotelId(StringUtils.getTrimedText(attributes.getValue(NODE_ATTR_ID)));
			mNodeType = NodeType.HOTEL;
		} else if (localName.equals(NODE_RATE)) {
			// Rate and room ids come from the code attribute; their names are filled in by
			// endElement while the matching mode is set.
			mOrderRate = new HotelOrderItem.OrderRate();
			mOrderRate.setId(StringUtils.getTrimedText(attributes
					.getValue(ATTR_CODE)));
			mNodeType = NodeType.RATE;
		} else if (localName.equals(NODE_ROOM)) {
			LogUtils.d(TAG, localName);
			mNodeType = NodeType.ROOM;
			mOrderRoom = new HotelOrderItem.OrderRoom();
			mOrderRoom.setId(StringUtils.getTrimedText(attributes
					.getValue(ATTR_CODE)));
		} else if (localName.equals(NODE_PAYMENT_CHANNEL)) {
			// paymentChannel leaves mNodeType unchanged, so a name element inside it is routed by
			// whatever mode was already set.
			orderItem.setPaymentChanelCode(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));		
		} else if (localName.equals(NODE_ARGUMENTS)) {
			mNodeType = NodeType.ARGUMENTS;
			mOrderArguments = new Arguments();
		} else if (localName.equals(NODE_PAYMENT)) {
			mNodeType = NodeType.PAYMENT;
			// Payment code and name come from attributes; a name child element under payment is
			// not stored, because endElement has no branch for the PAYMENT mode.
			orderItem.setPaymentCode(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
			orderItem.setPaymentName(StringUtils.getTrimedText(attributes.getValue(NODE_NAME)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (NODE_ORDER.equals(localName)) {
			if (null != orderItem) {
				adapter.add(orderItem);
			}
			// With the mode reset, a name element between orders matches none of the routing
			// branches.
			mNodeType = null;
		} else if (NODE_NAME.equals(localName)) {
			LogUtils.d(TAG, "endElement() -- meet NODE_NAME");
			// Example: <hotel id="7"><name>Sea View</name></hotel> sets HOTEL mode at the hotel
			// start, so the closing name goes to setHotelName. The same tag under room or rate
			// goes to that object, and under payment, arguments or directly under order it is
			// ignored.
			if (mNodeType == NodeType.HOTEL) {
				LogUtils.d(TAG, "endElement() -- mNodeType is hotel");
				orderItem.setHotelName(StringUtils.getTrimedText(mBuffer.toString()));
				LogUtils.d(TAG, "endElement() -- orderItem.getHotelName is " + orderItem.getHotelName());
			} else if ((mNodeType == NodeType.ROOM)) { 
				//房间为null时跳过，防止解析时出错
				if (mOrderRoom != null) {
					mOrderRoom.setName(StringUtils.getTrimedText(mBuffer.toString()));
				}
			} else if ((mNodeType == NodeType.RATE)) {
				//房型为null时跳过，防止解析时出错
				if (mOrderRate != null) {
					mOrderRate.setName(StringUtils.getTrimedText(mBuffer.toString()));
				}
			} 
		} else if (NODE_LOCATION_ID.equals(localName)) {
			orderItem.setHotelLocationId(StringUtils.getTrimedText(mBuffer.toString()));
			
		} else if (NODE_LOCATION_NAME.equals(localName)) {
			orderItem.setHotelLocationName(StringUtils.getTrimedText(mBuffer.toString()));
			
		} else if (NODE_PRICE.equals(localName)) {
			LogUtils.d(TAG, "endElement() -- meet NODE_PRICE");
			LogUtils.d(TAG, "endElement() -- price is " + mBuffer.toString());
			orderItem.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_CHECK_IN.equals(localName)) { 
			orderItem.setCheckIn(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_CHECK_OUT.equals(localName)) {
			orderItem.setCheckOut(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_ROOMS.equals(localName)) {
			// The rooms element's text becomes the order's room count, kept as a string.
			orderItem.setRoomCount(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_REFUND.equals(localName)) {
			LogUtils.d(TAG, "endElement() -- meet NODE_REFUND");
			LogUtils.d(TAG, "endElement() -- refund is " + mBuffer.toString());
			// The reward element's text is stored through setRefund.
			orderItem.setRefund(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_GUEST_NAME.equals(localName)) {
			orderItem.setGuestName(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_GUEST_MOBILE.equals(localName)) {
			orderItem.setGuestMobile(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_GUEST_EMAIL.equals(localName)) {
			orderItem.setMail(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_STATUS.equals(localName)) {
			orderItem.setStatus(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_HOTEL.equals(localName)) {
			// Back to ORDER once hotel closes, so later name elements are not taken as the hotel
			// name.
			mNodeType = NodeType.ORDER;
		} 
		
		else if (NODE_TOKEN.equals(localName)) {
			// Token and tradeNo count only inside an arguments element; outside it mOrderArguments
			// is null and the text is dropped.
			if (null != mOrderArguments) {
				mOrderArguments.setToken(StringUtils.getTrimedText(mBuffer.toString()));
			}
		} else if (NODE_TRADE_NO.equals(localName)) {
			if (null != mOrderArguments) {
				mOrderArguments.setTradeNo(StringUtils.getTrimedText(mBuffer.toString()));
			}
		}  
		
		
		else if (NODE_ROOM.equals(localName)) {
			// Attaches the finished room to the order, returns to ORDER mode and clears the field
			// for the next room.
			mNodeType = NodeType.ORDER;
			orderItem.setOrderRoom(mOrderRoom);
			mOrderRoom = null;
		} else if (NODE_RATE.equals(localName)) {
			mNodeType = NodeType.ORDER;
			// Same pattern for the rate: attach, return to ORDER mode, clear.
			orderItem.setOrderRate(mOrderRate);	
			mOrderRate = null;
		} else if (NODE_ARGUMENTS.equals(localName)) {
			mNodeType = NodeType.ORDER;
			// Attaches the Arguments whose token and tradeNo children have already closed;
			// clearing the field makes a later token or tradeNo outside an arguments element be
			// ignored.
			orderItem.setArguments(mOrderArguments);
			 mOrderArguments = null;	
		} else if (NODE_PAYMENT.equals(localName)) {
			// payment carries its data in attributes, so closing it only resets the mode.
			mNodeType = NodeType.ORDER;
		} 
		
		else if (NODE_PREPAY_PRICE.equals(localName)) {
			LogUtils.d(TAG, "endElement()-- meet NODE_PREPAY_PRICE");
			LogUtils.d(TAG, "endElement() -- mBuffer.toString is " + mBuffer.toString());
			// The debug lines above log the raw buffer; the value stored is the trimmed text.
			orderItem.setmPrepayPrice(StringUtils.getTrimedText(mBuffer.toString()));			
		}
		// The base class runs last, after every branch has read mBuffer.
		super.endElement(uri, localName, qName);
	}
}
