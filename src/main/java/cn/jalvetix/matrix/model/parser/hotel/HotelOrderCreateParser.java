/*
 * SAX handler that reads a hotel order creation response into a HotelOrderCreateAdapter. An order
 * element opens a HotelOrderItem from its hotelId, no and id attributes. Until that order closes,
 * price, check-in and check-out dates, refund, guest phone, payment and payment channel codes and
 * payment arguments are routed into the order. The same payment, channel, tel and arguments
 * elements outside an order go to the adapter instead. An arguments element collects token,
 * tradeNo, xml, alipayContent, prepayTel and prepayPrice text into an Arguments object that is
 * attached on close, and whitespace-only text chunks are kept out of the buffer.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderCreateAdapter;

import com.jalvetix.pay.Arguments;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings({"unused", "hiding", "rawtypes"})
public class HotelOrderCreateParser extends
        DefaultBasicParser<HotelOrderCreateAdapter> {
    private static final String TAG = HotelOrderCreateParser.class.getSimpleName();
    public HotelOrderCreateParser(HotelOrderCreateAdapter adapter) {
        this.adapter = adapter;
    }

    final String ORDER_KEY = "order";

    final String NO_ATTR = "no";

    final String ID_ATTR = "id";

    final String HOTEL_ID_ATTR = "hotelId";

    final String PRICE_KEY = "totalPrice";

    final String CHECK_IN_KEY = "checkIn";

    final String CHECK_OUT_KEY = "checkOut";

    final String REFUND_KEY = "refund";

    final String TEL_KEY = "tel";

    final String STATUS_KEY = "status";

    final String PAYMENT_KEY = "payment";

    final String CODE_ATTR = "code";

    final String PAYMENTCHANNEL_KEY = "paymentChannel";

    final String ARGUMENTS_KEY = "arguments";

    final String TOKEN_KEY = "token";

    final String TRADENO_KEY = "tradeNo";

    final String XML_KEY = "xml";

    final String ALICONTENT_KEY = "alipayContent";

    final String PREPAYTEL_KEY = "prepayTel";

    final String PREPAYPRICE_KEY = "prepayPrice";

    // Open order; whether it is null decides if shared elements land on the order or on the
    // adapter.
    private HotelOrderItem orderItem;
    // Arguments being filled; non-null only between arguments tags, so token, tradeNo and the
    // other argument fields must appear inside one.
    private Arguments arguments;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(ORDER_KEY)) {
            orderItem = new HotelOrderItem();
            orderItem.setHotelId(StringUtils.getTrimedText(attributes
                    .getValue(HOTEL_ID_ATTR)));
            orderItem.setNum(StringUtils.getTrimedText(attributes
                    .getValue(NO_ATTR)));
            orderItem.setId(StringUtils.getTrimedText(attributes
                    .getValue(ID_ATTR)));
        } else if (localName.equals(PAYMENT_KEY)) {
            // Example: a payment element nested in order sets the order's payment code, while one
            // at top level sets the adapter's.
            if (orderItem != null) {
                orderItem.setPaymentCode(StringUtils.getTrimedText(attributes
                        .getValue(CODE_ATTR)));
            } else {
                adapter.setPaymentCode(StringUtils.getTrimedText(attributes
                        .getValue(CODE_ATTR)));
            }
        } else if (localName.equals(PAYMENTCHANNEL_KEY)) {
            if (orderItem != null) {
                orderItem
                        .setPaymentChanelCode(StringUtils
                                .getTrimedText(attributes.getValue(CODE_ATTR)));
            } else {
                adapter.setPaymentChannel(StringUtils
                        .getTrimedText(attributes.getValue(CODE_ATTR)));
            }
        } else if (localName.equals(ARGUMENTS_KEY)) {
            arguments = new Arguments();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(ORDER_KEY)) {
            // The order is handed over on close, after all its children; nulling the field
            // afterwards sends later shared elements to the adapter.
            adapter.setOrder(orderItem);
            orderItem = null;
        } else if (localName.equals(PRICE_KEY)) {
            orderItem.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(CHECK_IN_KEY)) {
            orderItem.setCheckIn(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(CHECK_OUT_KEY)) {
            orderItem.setCheckOut(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(TEL_KEY)) {
            // A tel outside an order becomes the adapter's phone; inside an order it becomes the
            // guest mobile.
            if (orderItem == null) {
                adapter.setTel(StringUtils.getTrimedText(mBuffer.toString()));
            } else {
                orderItem.setGuestMobile(StringUtils.getTrimedText(mBuffer
                        .toString()));
            }
        } else if (localName.equals(REFUND_KEY)) {
            LogUtils.d(TAG, "endElement() -- meet REFUND_KEY");
            LogUtils.d(TAG, "endElement() -- refund is " + mBuffer.toString());
            orderItem.setRefund(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ARGUMENTS_KEY)) {
            // Attaches the arguments to whichever owner is open at the moment arguments closes.
            if (orderItem != null) {
                orderItem.setArguments(arguments);
            } else {
                this.adapter.setArguments(arguments);
            }
            arguments = null;
        } else if (localName.equals(TOKEN_KEY)) {
            this.arguments.setToken(StringUtils
                    .getTrimedText(mBuffer.toString()));
        } else if (localName.equals(TRADENO_KEY)) {
            this.arguments.setTradeNo(StringUtils.getTrimedText(mBuffer
                    .toString()));
        } else if (localName.equals(XML_KEY)) {
            this.arguments.setXml(StringUtils
                    .getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ALICONTENT_KEY)) {
            this.arguments.setAlipayContent(StringUtils
                    .getTrimedText(mBuffer.toString()));
        } else if (localName.equals(PREPAYTEL_KEY)) {
            this.arguments.setPrepayTel(StringUtils
                    .getTrimedText(mBuffer.toString()));
        } else if (localName.equals(PREPAYPRICE_KEY)) {
            // The prepay price is passed to setmPrepayPrice as trimmed text, not as a number.
            this.arguments.setmPrepayPrice(StringUtils
                    .getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {
    	String empty = new String(ch, start, length);
    	// Drops a chunk made only of whitespace, such as the newline and indentation between tags:
    	// "\n    " is skipped, while " 12 " is passed on whole. An empty chunk does not match \s+
    	// and is passed on. Each call is judged alone, so the check sees only the piece of text
    	// the SAX parser delivered that time.
    	if (!empty.matches("\\s+")) {
    		super.characters(ch, start, length);
    	}
    }
}
