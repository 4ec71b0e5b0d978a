/*
 * Writes the buffered text of each version element into the adapter when that element closes; all
 * other elements only pass through to the base parser.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelVersionAdapter;

import org.xml.sax.SAXException;

/**
 * Reads the version of a city's hotel list: the trimmed text of the version element.
 */
public class HotelVersionParser extends DefaultBasicParser<HotelVersionAdapter> {

    final String VERSION_KEY = "version";

    public HotelVersionParser(HotelVersionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // If the reply holds several version elements, the last one wins; if it holds none, the
        // version stays null.
        if (VERSION_KEY.equals(localName)) {
            adapter.setVersion(StringUtils.getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }
}
