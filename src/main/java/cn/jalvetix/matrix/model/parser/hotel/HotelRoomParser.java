/*
 * Builds HotelRoomItem objects from a SAX stream of hotel price plans and passes each finished one
 * to the adapter. The tel, sourceId and hotelId attributes of a sourcePricePlan are held in fields
 * and copied into every pricePlan or lplan item opened inside it. Room, rate, payment and channel
 * elements each build a child object at their start tag, which is attached to its parent when the
 * tag closes. Element text is taken from the inherited mBuffer in endElement before the superclass
 * call. State lives in fields across callbacks, so the handler relies on the elements arriving in
 * that nesting.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelRoomItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelRoomParser extends DefaultBasicParser<HotelRoomItemAdapter> {

    private static final String TAG = HotelRoomParser.class.getSimpleName();

    /**
     * Every key below is compared with localName, which SAX fills in only when the reader is
     * namespace-aware.
     */
    final String SOURCES_KEY = "sourcePricePlans";
    final String SOURCE_KEY = "sourcePricePlan";
    final String TEL_ATTR = "tel";
    final String PROVIDER_ID_ATTR = "sourceId";
    final String HOTEL_ID_ATTR = "hotelId";

    final String PLANS_KEY = "pricePlans";
    final String PLAN_KEY = "pricePlan";
    final String SALE_PLAN_KEY = "lplan";
    final String GUESTTYPE_KEY = "guestType";
    final String GUARANTEE_KEY = "guarantee";
    final String ROOM_KEY = "room";
    final String ID_ATTR = "id";
    final String NAME_KEY = "name";
    final String SERVICE_KEY = "service";
    final String ADULT_KEY = "adult";
    final String CHILD_KEY = "child";
    final String SELL_UNIT_KEY = "sellUnit";
    final String AVAI_COUNT_KEY = "avaiCount";
    final String DESC_KEY = "desc";
    final String RATE_KEY = "rate";
    final String PAYMENTS_KEY = "payments";
    final String PAYMENT_KEY = "payment";
    final String PAYMENTCHANNEL_KEY = "channel";
    final String NAME_ATTR = "name";
    final String TOTAL_PRICE_KEY = "totalPrice";
    final String PRICE_KEY = "price";
    final String REFUND_KEY = "refund";
    final String ROOM_AVAIL_KEY = "roomAvai";
    final String CURRENCY_SYMBOL_KEY = "currencySymbol";
    final String CODE_ATTR = "code";
    private final String KEY_EXTRA_CODE = "extra";

    /**
     * Plan currently being built, set at a pricePlan or lplan start and cleared when it ends; most
     * child handlers dereference it, so those elements must sit inside a plan.
     */
    HotelRoomItem item;
    
    HotelRoomItem.Room room;
    
    HotelRoomItem.Rate rate;
    
    HotelRoomItem.Payment payment;
    
    HotelRoomItem.PaymentChannel channel;
    
    /**
     * Created at each payment start, filled as channel elements close, and handed to the payment
     * when it closes.
     */
    List<HotelRoomItem.PaymentChannel> channels;
    
    /**
     * tel, providerID and hotelID hold the enclosing sourcePricePlan's attributes and are reset to
     * null when it ends, so a plan outside any source gets null for all three.
     */
    String tel;
    
    String providerID;
    
    String hotelID;
    
    public HotelRoomParser(HotelRoomItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr)
            throws SAXException {
        super.startElement(uri, localName, qName, attr);
        if (localName.equals(SOURCE_KEY)) {
            tel = attr.getValue(TEL_ATTR);
            providerID = attr.getValue(PROVIDER_ID_ATTR);
            hotelID = attr.getValue(HOTEL_ID_ATTR);
        } else if (localName.equals(PLAN_KEY)) {
            LogUtils.d(TAG, "Start PLAN_KEY");
            item = new HotelRoomItem();
            item.setTel(tel);
            item.setProviderID(providerID);
            item.setHotelID(hotelID);
        } else if(localName.equals(KEY_EXTRA_CODE)){
            String code = attr.getValue(CODE_ATTR);
            // The extra code is stored on the adapter, not on an item, so it applies to the whole
            // response rather than to one plan; a later extra element overwrites it.
            adapter.setExtraCode(StringUtils.getTrimedText(code));
        } else if (localName.equals(SALE_PLAN_KEY)) {
            LogUtils.d(TAG, "Start PLAN_KEY");
            item = new HotelRoomItem();
            // An lplan is built exactly like a pricePlan except for this sale flag.
            item.setIsSale(true);
            item.setTel(tel);
            item.setProviderID(providerID);
            item.setHotelID(hotelID);
        } else if (localName.equals(ROOM_KEY)) {
            room = new HotelRoomItem.Room();
            String id = attr.getValue(ID_ATTR);
            room.setId(id);
        } else if (localName.equals(RATE_KEY)) {
            rate = new HotelRoomItem.Rate();
            String id = attr.getValue(ID_ATTR);
            rate.setId(id);
        } else if (localName.equals(PAYMENT_KEY)) {
            payment = new HotelRoomItem.Payment();
            String id = attr.getValue(ID_ATTR);
            payment.setId(id);
            String name = attr.getValue(NAME_ATTR);
            payment.setName(name);
            channels = new ArrayList<HotelRoomItem.PaymentChannel>();
        } else if (localName.equals(PAYMENTCHANNEL_KEY)) {
            channel = new HotelRoomItem.PaymentChannel();
            String id = attr.getValue(ID_ATTR);
            channel.setId(id);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(SOURCE_KEY)) {
            tel = null;
            providerID = null;
            hotelID = null;
        } else if (localName.equals(PLAN_KEY) || localName.equals(SALE_PLAN_KEY)) {
            LogUtils.d(TAG, "end PLAN_KEY");
            // Both plan kinds close here; the item is added and then dropped, so a child element
            // arriving after this point would find item null.
            adapter.add(item);
            item = null;
        } else if (localName.equals(ROOM_KEY)) {
            item.setRoom(room);
            room = null;
        } else if (localName.equals(ROOM_AVAIL_KEY)) {
            // Room availability is stored on the plan item, not on the room.
            String roomAVil = mBuffer.toString();
            item.setRoomAvail(StringUtils.getTrimedText(roomAVil));
        } else if (localName.equals(RATE_KEY)) {
            item.setRate(rate);
            rate = null;
        } else if (localName.equals(NAME_KEY)) {
            // The name element is shared; room is checked first, so a name inside a rate is given
            // to the rate only after the room has closed and room is back to null.
            if (room != null) {
                room.setName(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (rate != null) {
                rate.setName(StringUtils.getTrimedText(mBuffer.toString()));
            }
        } else if (localName.equals(SERVICE_KEY)) {
            // service, sellUnit, adult, child, avaiCount and desc apply only to the open room, so
            // they must be nested inside a room element.
            room.setService(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(SELL_UNIT_KEY)) {
            room.setSellUnit(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ADULT_KEY)) {
            room.setAdult(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(CHILD_KEY)) {
            room.setChild(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(AVAI_COUNT_KEY)) {
            room.setAvaiCount(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(DESC_KEY)) {
            room.setDescription(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(PAYMENT_KEY)) {
            // The collected channels move into the payment and the field is cleared; the next
            // payment start creates a new list.
            payment.setChannels(channels);
            channels = null;
            item.setPayment(payment);
        } else if (localName.equals(PAYMENTCHANNEL_KEY)) {
            channels.add(channel);
            channel = null;
        } else if (localName.equals(PRICE_KEY)) {
            item.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(GUESTTYPE_KEY)) {
            LogUtils.d(TAG, "end GUESTTYPE_KEY");
            item.setGuestType(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(TOTAL_PRICE_KEY)) {
            item.setTotalPrice(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(CURRENCY_SYMBOL_KEY)) {
            item.setCurrencySymbol(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(REFUND_KEY)) {
            item.setRefund(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(GUARANTEE_KEY)) {
            // Unlike the other text fields, guarantee text is stored without trimming.
            item.setGuarantee(mBuffer.toString());
        }
        // The superclass runs only after this element's text has been read from mBuffer.
        super.endElement(uri, localName, qName);
    }

}
