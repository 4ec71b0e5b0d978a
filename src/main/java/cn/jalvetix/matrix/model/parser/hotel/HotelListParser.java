/*
 * SAX handler that reads a hotel list into a PoiItemAdapter of HotelItem. The shopfronts root's
 * count, version and cityId attributes are stored on the adapter. Each shopfront element starts a
 * HotelItem from its recommend, id and type attributes. The child elements name, address, logo,
 * lat, lng, price and star fill that item from their trimmed text when they close, and closing
 * shopfront adds the item to the adapter and clears the field.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings({"unchecked", "hiding", "rawtypes"})
public class HotelListParser extends DefaultBasicParser<PoiItemAdapter<HotelItem>>{

    public HotelListParser(PoiItemAdapter<HotelItem> adapter)  {
        this.adapter = adapter;
    }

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
    
    final String STAR = "star";
    
    // Entry being built; set only between a shopfront's start and end tags, so the child fields
    // must appear inside a shopfront.
    HotelItem item;
    
    String type;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.equals(SHOP_FRONTS)) {
            // Attribute values are passed as strings; a missing attribute yields null from
            // Attributes.getValue.
            adapter.setCount(attributes.getValue(COUNT_ATTR));
            adapter.setVersion(attributes.getValue(VERSION_ATTR));
            adapter.setCityId(attributes.getValue(CITY_ID_ATTR));
        } else if (localName.equals(SHOP_FRONT)) {
            // Recommend, id and type are attributes of the shopfront.
            item = new HotelItem();
            item.setRecommend(attributes.getValue(RECOMMEND));
            item.setId(attributes.getValue(ID_ATTR));
            item.setType(attributes.getValue(TYPE_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Adding happens on the closing tag, so an item reaches the adapter only after all its
        // children have been read.
        if (localName.equals(SHOP_FRONT)) {
            this.adapter.add(item);
            item = null;
        } else if (localName.equals(NAME)) {
            item.setName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ADDRESS)) {
            item.setAddress(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LOGO)) {
            // The logo element's text is stored as the item's image.
            item.setImg(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LAT)) {
            // The element is named lng but fills the longitude setter, just as lat fills latitude.
            item.setLatitude(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LON)) {
            item.setLongitude(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(PRICE)) {
            item.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(STAR)) {
            item.setStar(StringUtils.getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }
}
