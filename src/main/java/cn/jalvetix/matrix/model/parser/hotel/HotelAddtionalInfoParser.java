/*
 * SAX handler that turns each shopfront element into a HotelItem and adds it to a
 * HotelAddtionalInfoAdapter. The id and lastMinute attributes are copied when the element opens.
 * The text of the price and roomAvai children is copied when those children close, and the item is
 * handed over and dropped when shopfront closes.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelAddtionalInfoAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings("hiding")
public class HotelAddtionalInfoParser extends
        DefaultBasicParser<HotelAddtionalInfoAdapter> {

    public HotelAddtionalInfoParser(HotelAddtionalInfoAdapter adapter) {
        this.adapter = adapter;
    }

    final String SHOPFRONTS_KEY = "shopfronts";

    final String SHOPFRONT_KEY = "shopfront";

    final String ID_KEY = "id";

    final String LASTMINUTES_KEY = "lastMinute";

    final String PRICE_KEY = "price";

    final String ROOMAVAI_KEY = "roomAvai";
    
    /**
     * Current shopfront entry; non-null only between a shopfront's start and end tags, so price
     * and roomAvai must appear inside a shopfront.
     */
    public HotelItem item;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (SHOPFRONT_KEY.equals(localName)) {
            item = new HotelItem();
            item.setId(attributes.getValue(ID_KEY));
            item.setLastMinute(attributes.getValue(LASTMINUTES_KEY));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (SHOPFRONT_KEY.equals(localName)) {
            this.adapter.add(item);
            item = null;
        } else if (PRICE_KEY.equals(localName)) {
            // Text is stored as read, without passing through StringUtils.getTrimedText as the
            // other hotel parsers here do.
            item.setPrice(mBuffer.toString());
        } else if (ROOMAVAI_KEY.equals(localName)) {
            item.setRoomAvai(mBuffer.toString());
        }
        super.endElement(uri, localName, qName);
    }
}
