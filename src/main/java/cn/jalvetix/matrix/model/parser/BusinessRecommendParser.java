/*
 * Turns a recommendation XML feed into BusinessRecommendItem objects and pushes them into the
 * adapter passed in. startElement opens a new item at each recommend tag. endElement copies the
 * collected text of each known child into that item and hands the finished item to the adapter
 * when recommend closes. The item field is the only state carried between callbacks, so child tags
 * must appear inside a recommend element.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.item.BusinessRecommendItem;
import cn.jalvetix.matrix.model.parser.adapter.BusinessRecommengAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BusinessRecommendParser extends DefaultBasicParser<BusinessRecommengAdapter> {

    final String RECOMMEND_KEY = "recommend";
    final String TARGETSUBSYSTEM_ATTR = "targetSubSystem";
    final String LOCATIONIDFROM_KEY = "locationIdFrom";
    final String LOCATIONIDTO_KEY = "locationIdTo";
    final String LAT_KEY = "lat";
    final String LON_KEY = "lng";
    final String BEGINCONSUMEDATETIME_KEY = "beginConsumeDatetime";
    final String ENDCONSUMEDATETIME_KEY = "endConsumeDatetime";

    BusinessRecommendItem item;

    public BusinessRecommendParser(BusinessRecommengAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(RECOMMEND_KEY)) {
            item = new BusinessRecommendItem();
            // targetSubSystem comes from an attribute of the opening tag, not from child text;
            // getValue returns null when the attribute is absent.
            item.setTargetSubSystem(attributes.getValue(TARGETSUBSYSTEM_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // A child element outside recommend finds item null, and the setter call throws
        // NullPointerException.
        if (localName.equals(RECOMMEND_KEY)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(LOCATIONIDFROM_KEY)) {
            item.setLocationIdFrom(mBuffer.toString());
        } else if (localName.equals(LOCATIONIDTO_KEY)) {
            item.setLocationIdTo(mBuffer.toString());
        } else if (localName.equals(LAT_KEY)) {
            item.setLat(mBuffer.toString());
        } else if (localName.equals(LON_KEY)) {
            item.setLon(mBuffer.toString());
        } else if (localName.equals(BEGINCONSUMEDATETIME_KEY)) {
            item.setBeginConsumeDatetime(mBuffer.toString());
        } else if (localName.equals(ENDCONSUMEDATETIME_KEY)) {
            item.setEndConsumeDatetime(mBuffer.toString());
        }
        // The buffer is read before the base class handles the end tag.
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String string = new String(ch, start, length);
        // Drops chunks made only of whitespace, such as the newline and indent between tags, so
        // they never reach the base class handler; a chunk like " Beijing " still passes with its
        // spaces.
        if (!string.matches("\\s+")) {
            super.characters(ch, start, length);
        }
    }
}
