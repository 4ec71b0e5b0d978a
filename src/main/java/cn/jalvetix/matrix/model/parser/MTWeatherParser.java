/*
 * Turns a weathers XML response into WeatherItem objects held by the adapter. Location ids and the
 * request date are copied from the root element's attributes. Each weather element opens a new
 * item, its child elements store their collected text in matching fields on close, and the closing
 * weather tag adds the item and clears the field. Text reaches mBuffer only through the characters
 * filter, which drops whitespace-only chunks.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.item.WeatherItem;
import cn.jalvetix.matrix.model.parser.adapter.WeatherAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTWeatherParser extends DefaultBasicParser<WeatherAdapter> {

    final String KEY_WEATHERS = "weathers";

    final String ATTR_LOCATIONID = "locationId";

    final String ATTR_WEATHERLOCATIONID = "weatherLocationId";

    final String ATTR_REQUESTDATE = "requestDate";

    final String KEY_WEATHER = "weather";

    final String KEY_DATE = "date";

    final String KEY_HIGHESTTEMP = "highestTemp";

    final String KEY_LOWESTTEMP = "lowestTemp";

    final String KEY_TYPEIDFROM = "typeIdFrom";

    final String KEY_TYPEIDTO = "typeIdTo";

    final String KEY_TYPENAMEFROM = "typeNameFrom";

    final String KEY_TYPENAMETO = "typeNameTo";

    /**
     * Current weather entry, present only while inside a weather element; child values are stored
     * untrimmed.
     */
    private WeatherItem item;

    public MTWeatherParser(WeatherAdapter weatherAdapter) {
        this.adapter = weatherAdapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (KEY_WEATHERS.equals(localName)) {
            adapter.setLocationId(attributes.getValue(ATTR_LOCATIONID));
            adapter.setWeatherLocationId(attributes.getValue(ATTR_WEATHERLOCATIONID));
            adapter.setRequestDate(attributes.getValue(ATTR_REQUESTDATE));
        } else if (localName.equals(KEY_WEATHER)) {
            item = new WeatherItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(KEY_WEATHER)) {
            adapter.add(item);
            // Clearing the reference keeps the next weather element from reusing the item already
            // added.
            item = null;
        } else if (localName.equals(KEY_DATE)) {
            item.date = mBuffer.toString();
        } else if (localName.equals(KEY_HIGHESTTEMP)) {
            item.highestTemp = mBuffer.toString();
        } else if (localName.equals(KEY_LOWESTTEMP)) {
            item.lowestTemp = mBuffer.toString();
        } else if (localName.equals(KEY_TYPEIDFROM)) {
            item.typeIdFrom = mBuffer.toString();
        } else if (localName.equals(KEY_TYPEIDTO)) {
            item.typeIdTo = mBuffer.toString();
        } else if (localName.equals(KEY_TYPENAMEFROM)) {
            item.typeNameFrom = mBuffer.toString();
        } else if (localName.equals(KEY_TYPENAMETO)) {
            item.typeNameTo = mBuffer.toString();
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String temp = new String(ch, start, length);
        // An indent chunk like "\n    " matches \s+ and is skipped, whereas a value such as "25"
        // passes; a zero-length chunk does not match and is passed on as well.
        if (!temp.matches("\\s+")) {
            super.characters(ch, start, length);
        }
    }

}
