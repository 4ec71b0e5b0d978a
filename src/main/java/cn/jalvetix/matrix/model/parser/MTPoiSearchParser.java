/*
 * Declares the tags and attributes of a POI search XML feed and a parser typed to the caller's
 * MTPoiItem subclass E, so the PoiItemAdapter it fills holds E items. The callbacks match the
 * pois, poi and field tag names and then pass each event to DefaultBasicParser.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The type parameter reaches only the adapter type; the item field is declared as the base
 * MTPoiItem.
 */
public class MTPoiSearchParser<E extends MTPoiItem> extends DefaultBasicParser<PoiItemAdapter<E>> {

    final String POIS_KEY = "pois";
    final String POI_KEY = "poi";
    final String TOTAL_ROW_NUM_ATTR = "totalRowNum";
    final String START_ROW_INDEX_ATTR = "startRowIndex";
    final String ROW_NUM_ATTR = "rowNum";
    final String ID_ATTR = "id";
    final String TYPE_ATTR = "type";
    final String NAME_KEY = "name";
    final String POSTER_KEY = "poster";
    final String INTRODUCE_KEY = "introduce";
    final String LOGO_KEY = "logo";
    final String ADDRESS_KEY = "address";
    final String LAT_KEY = "lat";
    final String LON_KEY = "lon";
    final String PRICE_KEY = "price";
    MTPoiItem item;

    public MTPoiSearchParser(PoiItemAdapter<E> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(POIS_KEY)) {

        } else if(localName.equals(POI_KEY)) {

        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(POI_KEY)) {

        } else if (localName.equals(POSTER_KEY)) {

        } else if (localName.equals(PRICE_KEY)) {

        } else if (localName.equals(INTRODUCE_KEY)) {

        } else if (localName.equals(ADDRESS_KEY)) {

        } else if (localName.equals(LAT_KEY)) {

        } else if (localName.equals(LON_KEY)) {

        } else if (localName.equals(NAME_KEY)) {

        }
        // The end event reaches the base class after the tag-name checks, whichever tag closed.
        super.endElement(uri, localName, qName);
    }
}
