/*
 * Collects AvailabilityItem objects: each availability start creates an item, a level child gives
 * its value attribute at start and its text at end, a time child gives its text, and the closing
 * availability tag passes the item to the adapter.
 */
package cn.jalvetix.matrix.model.parser.train;

import cn.jalvetix.matrix.model.item.train.AvailabilityItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.train.TFAvailabilityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFAvailabilityParser extends DefaultBasicParser<TFAvailabilityAdapter> {
    
    final String AVAILABILITY = "availability";

    final String LEVEL = "level";
    final String VALUE = "value";

    final String TIME = "time";

    AvailabilityItem item;

    public TFAvailabilityParser(TFAvailabilityAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals(AVAILABILITY)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(LEVEL)) {
            item.setLevelDesc(mBuffer.toString());
        } else if (localName.equals(TIME)) {
            item.setTime(mBuffer.toString());
        }
        // Text is read from mBuffer before the superclass call.
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
        super.startElement(uri, localName, qName, attr);
        if (localName.equals(AVAILABILITY)) {
            item = new AvailabilityItem();
        }
        // A level element dereferences item, so it must sit inside an availability element.
        if (localName.equals(LEVEL)) {
            String value = attr.getValue(VALUE);
            item.setLevelValue(value);
        }
    }
}
