/*
 * Fills a CityAdapter from a location XML feed. The id and name attributes of the locationGroup
 * tag describe the adapter itself. Each location tag starts a LocationItem whose id comes from its
 * attribute and whose other fields come from the text of child elements, read in endElement. Each
 * finished item is added to the adapter when its location tag closes, and the item field is
 * cleared so the next one starts fresh.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.parser.adapter.CityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityListParser  extends DefaultBasicParser<CityAdapter> {

    private LocationItem item;

    final String LOCATIONGROUNP_KEY = "locationGroup";
    final String LOCATIONS_KEY = "locations";
    final String LOCATION_KEY = "location";

    final String ID_ATTR = "id";

    final String NAME = "name";
    final String NAME_PINYIN = "namePinyin";
    final String LAT = "lat";
    final String LON = "lng";
    final String HOTINDEX = "hotIndex";
    final String TYPE = "type";
    final String SUPPORTSUBSYS = "supportedSubSystem";

    public CityListParser(CityAdapter cityAdapter) {
        adapter = cityAdapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (LOCATIONGROUNP_KEY.equals(localName)) {
            // If a feed holds several locationGroup elements, each one overwrites the adapter's id
            // and name, so the last one wins.
            adapter.setId(attributes.getValue(ID_ATTR));
            adapter.setName(attributes.getValue(NAME));
        } else if (localName.equals(LOCATION_KEY)) {
            item = new LocationItem();
            item.setId(attributes.getValue(ID_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(LOCATION_KEY)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(NAME)) {
            item.setName(mBuffer.toString());
        } else if (localName.equals(NAME_PINYIN)) {
            item.setNamePinyin(mBuffer.toString());
        } else if (localName.equals(LAT)) {
            item.setLat(mBuffer.toString());
        } else if (localName.equals(LON)) {
            item.setLon(mBuffer.toString());
        } else if (localName.equals(HOTINDEX)) {
            item.setHotIndex(mBuffer.toString());
        } else if (localName.equals(TYPE)) {
            // type is the one numeric field: the buffered text, for example "2", is passed for
            // parsing with 0 as the fallback argument.
            item.setType(StringUtils.parseInt(mBuffer.toString(), 0));
        } else if (localName.equals(SUPPORTSUBSYS)) {
            item.setSupportSubSys(mBuffer.toString());
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String string = new String(ch, start, length);
        // Whitespace-only chunks are skipped here, as in the other feed parsers, so indentation
        // does not reach the buffer through the base class.
        if (!string.matches("\\s+")) {
            super.characters(ch, start, length);
        }
    }
}
