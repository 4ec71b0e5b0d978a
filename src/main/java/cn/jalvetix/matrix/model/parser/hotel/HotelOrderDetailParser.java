/*
 * Turns an XML order-detail response into HotelOrderItem objects through SAX callbacks and hands
 * each finished order to the adapter. startElement opens a new item at each order element and
 * reads attribute values. endElement copies the text gathered in mBuffer, passed through
 * StringUtils.getTrimedText, into the open item or its Arguments. characters filters out
 * whitespace-only text chunks before they reach the base class. The current order and arguments
 * live in fields between callbacks, so hotel and text elements must close inside an open order,
 * and token, tradeNo, xml and alipayContent only after an arguments element has started.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

import com.jalvetix.pay.Arguments;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 订单详情
 */
public class HotelOrderDetailParser extends DefaultBasicParser<BasicAdapter<HotelOrderItem>> {
	private static final String NODE_ORDERS = "orders";
	private static final String ORDER_KEY = "order";
	private static final String HOTEL_KEY = "hotel";
	private static final String NAME_KEY = "name";
	private static final String ROOMS_KEY = "rooms";
	private static final String ROOM_KEY = "room";
	private static final String STATUS_KEY = "status";
	private static final String TOKEN_KEY = "token";
	private static final String ARGUMENTS_KEY = "arguments";
	private static final String PAYMENT_KEY = "payment";
	private static final String PAYMENT_CHANNEL_KEY = "paymentChannel";
	private static final String RATE_KEY = "rate";
	private static final String PRICE_KEY = "totalPrice";
	private static final String PREPAYPRICE_KEY = "prepayPrice";
	private static final String REWARD_SCORE_KEY = "reward";
	private static final String GUEST_NAME_KEY = "guestName";
	private static final String GUEST_MOBILE_KEY = "guestMobile";
	private static final String CHECK_IN_KEY = "checkIn";
	private static final String CHECK_OUT_KEY = "checkOut";
	private static final String NODE_GUEST_EMAIL = "guestEmail";
	private static final String ID_ATTR = "id";
	private static final String ATTR_CODE = "code";
	
	private static final String NO_ATTR = "no";//订单号
	private static final String SOURCE_ID = "sourceId";
	private static final String SUCCESS_CODE = "0";//返回成功
	

	
	private static final String ALICONTENT_KEY = "alipayContent";
	private static final String XML_KEY = "xml";
	private static final String TRADENO_KEY = "tradeNo";
	
	private static final String LOCATION_ID_KEY = "locationId";
	private static final String LOCATION_NAME_KEY = "locationName";
	
	/**
	 * The order being built; set when an order element starts and set back to null when it ends,
	 * so hotel and text elements that close outside an order have no item to write to.
	 */
	private HotelOrderItem orderItem;
	private HotelRoomItem.Payment payment;
	private HotelRoomItem.PaymentChannel channel;
	/**
	 * Created at each arguments start and not cleared afterwards; the token, tradeNo, xml and
	 * alipayContent handlers write into whichever instance was created last.
	 */
	private Arguments arguments;

	/**
	 * The adapter stored here receives each finished order in endElement.
	 */
	public HotelOrderDetailParser(BasicAdapter<HotelOrderItem> adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Calls the base class first, then branches on the local name; only attribute values are read
	 * here, because element text is handled when the element closes.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The id, no and sourceId attributes go onto a fresh item untrimmed; under the SAX
		// Attributes contract an absent attribute yields null.
		if (localName.equals(ORDER_KEY)) {
			orderItem = new HotelOrderItem();
			orderItem.setId(attributes.getValue(ID_ATTR));
			orderItem.setNum(attributes.getValue(NO_ATTR));
			orderItem.setSourceId(attributes.getValue(SOURCE_ID));
			
		} else if (localName.equals(HOTEL_KEY)) {
			// Relies on orderItem from the enclosing order element; the hotel id comes from this
			// element's id attribute.
			orderItem.setHotelId(attributes.getValue(ID_ATTR));
		} else if (localName.equals(RATE_KEY)) {
		} else if (localName.equals(ROOM_KEY)) {
			attributes.getValue(ATTR_CODE);
		}else if (localName.equals(PAYMENT_KEY)) {
			payment = new HotelRoomItem.Payment();
			payment.setId(attributes.getValue(ATTR_CODE));
			payment.setName(attributes.getValue(NAME_KEY));
		}  else if (localName.equals(PAYMENT_CHANNEL_KEY)) {
			channel = new HotelRoomItem.PaymentChannel();
			channel.setId(attributes.getValue(ATTR_CODE));
		} else if (localName.equals(ARGUMENTS_KEY)) {
			// A fresh Arguments per arguments element; it is attached to the order only when that
			// element closes.
			arguments = new Arguments();
		}
		

	}
	
	/**
	 * Reads the buffered text of the closing element before calling the base class and passes it
	 * to one setter per tag; name, rate, rooms, reward, payment, paymentChannel and prepayPrice
	 * match empty branches, so their text is not stored.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(ORDER_KEY)) {
			// Hands the finished order to the adapter, then clears the reference so the next order
			// starts from a new item.
			adapter.add(orderItem);
			orderItem = null;
		}
		
		else if (localName.equals(NAME_KEY)) {
		} 
		else if (localName.equals(LOCATION_ID_KEY)) {
			orderItem.setHotelLocationId(StringUtils.getTrimedText(mBuffer.toString()));
			
		}else if (localName.equals(LOCATION_NAME_KEY)) {
			orderItem.setHotelLocationName(StringUtils.getTrimedText(mBuffer.toString()));
			
		}
		
		else if (localName.equals(PRICE_KEY)) {
			orderItem.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
		} 
		
		
		else if (localName.equals(CHECK_IN_KEY)) {
			orderItem.setCheckIn(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(CHECK_OUT_KEY)) {
			orderItem.setCheckOut(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(ROOMS_KEY) ) {
		} else if (localName.equals(REWARD_SCORE_KEY)) {
		} else if (localName.equals(GUEST_NAME_KEY)) {
			orderItem.setGuestName(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(GUEST_MOBILE_KEY)) {
			orderItem.setGuestMobile(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(STATUS_KEY)) {
			orderItem.setStatus(StringUtils.getTrimedText(mBuffer.toString()));
		}  else if (localName.equals(NODE_GUEST_EMAIL)) {
			orderItem.setMail(StringUtils.getTrimedText(mBuffer.toString()));
		}  else if (localName.equals(PAYMENT_KEY) || localName.equals(PAYMENT_CHANNEL_KEY) ) {
		} else if (localName.equals(ARGUMENTS_KEY)) {
			// Attaches the same Arguments object whose token, tradeNo, xml and alipayContent
			// children have already closed, so those values are in place by now.
			orderItem.setArguments(arguments);
		} else if (localName.equals(TOKEN_KEY)) {
			// Needs an arguments element to have started earlier in the document, since arguments
			// is null until then.
			arguments.setToken(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(TRADENO_KEY)) {
			arguments.setTradeNo(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(XML_KEY)) {
			arguments.setXml(StringUtils.getTrimedText(mBuffer.toString()));
		}else if (localName.equals(ALICONTENT_KEY)) {
			arguments.setAlipayContent(StringUtils.getTrimedText(mBuffer.toString()));
		} 
		
		
		else if (PREPAYPRICE_KEY.equals(localName)) {
		}
		// The base class is called only after the branches above have read mBuffer.
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Skips any chunk made only of whitespace, such as the newline and tabs between tags, and
		// forwards all others whole; for example " 12 " is passed on. A zero-length chunk does not
		// match \s+ and is also forwarded.
		if (!new String(ch, start, length).matches("\\s+"))
			super.characters(ch, start, length);
	}

}
