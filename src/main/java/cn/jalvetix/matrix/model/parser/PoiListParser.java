/*
 * Builds hotel entries from a shopfronts XML list for a PoiItemAdapter. The root element supplies
 * count, version and city id. Each shopfront start tag decides from its type attribute whether an
 * item is built, its children's text fills name, address, coordinates and price, and the closing
 * shopfront tag adds the item if one exists. The item field doubles as the skip flag that the
 * end-tag handler checks before touching any child field.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PoiListParser extends DefaultBasicParser<PoiItemAdapter> {

    final String SHOP_FRONTS = "shopfronts";

    final String COUNT_ATTR = "count";

    final String VERSION_ATTR = "version";

    final String CITY_ID_ATTR = "cityId";

    final String SHOP_FRONT = "shopfront";

    final String TYPE_ATTR = "type";

    final String ID_ATTR = "id";

    final String RECOMMEND = "recommend";

    final String NAME = "name";

    final String LOGO = "logo";

    final String ADDRESS = "address";

    final String LAT = "lat";

    final String LON = "lng";

    final String PRICE = "price";

    /**
     * Entry under construction, or null while outside a shopfront or inside a skipped one.
     */
    MTPoiItem item;

    /**
     * Type attribute of the most recently started shopfront.
     */
    String type;

    public PoiListParser(PoiItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(SHOP_FRONTS)) {
            adapter.setCount(attributes.getValue(COUNT_ATTR));
            adapter.setVersion(attributes.getValue(VERSION_ATTR));
            adapter.setCityId(attributes.getValue(CITY_ID_ATTR));
        } else if (localName.equals(SHOP_FRONT)) {

            // Only the hotel type creates an item, a HotelItem carrying the recommend attribute;
            // for another type or without a type attribute item stays null for the whole
            // shopfront, which is skipped.
            type = attributes.getValue(TYPE_ATTR);
            if (type != null) {
                if (type.equals(MatrixApplication.HOTEL_TYPE)) {
                    item = new HotelItem();
                    ((HotelItem) item)
                            .setRecommend(attributes.getValue(RECOMMEND));
                    item.setId(attributes.getValue(ID_ATTR));
                    item.setType(type);
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(SHOP_FRONT)) {
            if (item != null) {
                adapter.add(item);
            }
            // Resetting after every shopfront, whether added or skipped, stops a later non-hotel
            // shopfront's children from landing on the previous hotel.
            item = null;
        } else if (item == null) {
            // a skipped shopfront's child
        } else if (localName.equals(NAME)) {
            // Child values are stored as read, untrimmed; the later price branch casts to
            // HotelItem, which holds because HotelItem is the only type ever assigned to item.
            item.setName(mBuffer.toString());
        } else if (localName.equals(ADDRESS)) {
            item.setAddress(mBuffer.toString());
        } else if (localName.equals(LAT)) {
            item.setLatitude(mBuffer.toString());
        } else if (localName.equals(LON)) {
            item.setLongitude(mBuffer.toString());
        } else if (localName.equals(PRICE)) {
            ((HotelItem) item).setPrice(mBuffer.toString());
        }
        super.endElement(uri, localName, qName);
    }
}
