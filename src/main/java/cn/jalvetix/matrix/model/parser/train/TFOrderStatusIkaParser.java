/*
 * Turns order status XML into TFOrderStatusIkaItem objects whose data comes from attributes; no
 * element text is read here. Attributes of order fill the item, each ticket element's attributes
 * fill a TFTicketInfoItem, and a tickets element gathers those into a list. Closing tags attach
 * each level to the next: ticket into the list, tickets into the item, order into the adapter. The
 * constructor empties the adapter's list first, so results from an earlier parse are dropped.
 */
package cn.jalvetix.matrix.model.parser.train;

import cn.jalvetix.matrix.model.adapter.train.TFOrderStatusIkaAdapter;
import cn.jalvetix.matrix.model.item.train.TFOrderStatusIkaItem;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;

import com.jalvetix.train.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFOrderStatusIkaParser extends DefaultBasicParser<TFOrderStatusIkaAdapter> {
    
    private static final String ORDER = "order";

    private static final String TICKET = "ticket";
    private static final String TICKETS = "tickets";
    
    private static final String STATUSCODE = "statusCode";
    
    private static final String STATUS = "status";

    private static final String NUMBER = "number";
    
    private static final String ISINSTEAD = "isInstead";
    
    private static final String TYPE = "type";
    
    private static final String KEY = "key";
    
    private static final String NAME = "name";
    
    private static final String SEATNO = "seatNo";
    
    private static final String CREDENTIALNO = "credentialNo";
    
    private static final String INSURANCE_NAME = "insuranceName";
    
    private static final String PRICE = "price";
    
    private static final String INSURANCENO = "insuranceNo";
    
    /**
     * Open order, non-null only between order start and end; a tickets element outside an order
     * would dereference null.
     */
    private TFOrderStatusIkaItem item;
    
    /**
     * Created at a tickets start, so each ticket element must be nested inside tickets.
     */
    private List<TFTicketInfoItem> ticketItems;
    
    private TFTicketInfoItem ticketItem;
    
    public TFOrderStatusIkaParser(TFOrderStatusIkaAdapter adapter) {
        this.adapter = adapter;
        // Clearing happens once, at construction; reusing one instance for a second document adds
        // to the same list.
        this.adapter.getList().clear();
    }

    /* (non-Javadoc)
     * @see cn.jalvetix.matrix.model.parser.DefaultBasicParser#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals(ORDER)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(TICKET)){
            // Tickets are appended as they close, so the list keeps document order.
            ticketItems.add(ticketItem);
            ticketItem = null;
        } else if (localName.equals(TICKETS)) {
            // The list goes to the item and the field is cleared; a second tickets element in the
            // same order would replace the first list.
            item.setTickets(ticketItems);
            ticketItems = null;
        }
        super.endElement(uri, localName, qName);
    }

    /* (non-Javadoc)
     * @see cn.jalvetix.matrix.model.parser.DefaultBasicParser#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Every start element is logged at warning level.
        Logger.w("startElement() -- localName is " + localName);
        if (localName.equals(ORDER)) {
            item = new TFOrderStatusIkaItem();
            item.statusCode = attributes.getValue(STATUSCODE);
            item.status = attributes.getValue(STATUS);
            item.orderNumber = attributes.getValue(NUMBER);
            item.isInstead = attributes.getValue(ISINSTEAD);
            item.type = attributes.getValue(TYPE);
            Logger.w("startElement() -- item.statusCode is " + item.statusCode);
            Logger.w("startElement() -- item.status is " + item.status);
            Logger.w("startElement() -- item.orderNumber is " + item.orderNumber);
            Logger.w("startElement() -- item.isInstead is " + item.isInstead);
            Logger.w("startElement() -- item.type is " + item.type);
        } else if (localName.equals(TICKET)) {
            ticketItem = new TFTicketInfoItem();
            ticketItem.status = attributes.getValue(STATUS);
            ticketItem.ticketKey = attributes.getValue(KEY);
            ticketItem.passengerName = attributes.getValue(NAME);
            ticketItem.seatNumber = attributes.getValue(SEATNO);
            ticketItem.credentialNo = attributes.getValue(CREDENTIALNO);
            ticketItem.insuranceName = attributes.getValue(INSURANCE_NAME);
            // The price attribute is stored as extraFeePrice and insuranceNo as insurenceNo.
            ticketItem.extraFeePrice = attributes.getValue(PRICE);
            ticketItem.insurenceNo = attributes.getValue(INSURANCENO);
            Logger.w("startElement() -- ticketItem.status is " + ticketItem.status);
            Logger.w("startElement() -- ticketItem.ticketKey is " + ticketItem.ticketKey);
            // For passenger name, credential number and insurance number only whether the value is
            // present is logged, not the value itself.
            Logger.w("startElement() -- ticketItem.passengerName present is " + (ticketItem.passengerName != null));
            Logger.w("startElement() -- ticketItem.seatNumber is " + ticketItem.seatNumber);
            Logger.w("startElement() -- ticketItem.credentialNo present is " + (ticketItem.credentialNo != null));
            Logger.w("startElement() -- ticketItem.insuranceName is " + ticketItem.insuranceName);
            Logger.w("startElement() -- ticketItem.extraFeePrice is " + ticketItem.extraFeePrice);
            Logger.w("startElement() -- ticketItem.insuranceNo present is " + (ticketItem.insurenceNo != null));
        } else if (localName.equals(TICKETS)) {
            ticketItems = new ArrayList<TFTicketInfoItem>();
        }
    }
}
