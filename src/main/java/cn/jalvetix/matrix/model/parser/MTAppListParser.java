/*
 * Reads an app list XML feed into AppItem objects added to an AppAdapter. Each app tag opens a new
 * item, and the end of each known child tag copies the collected text into it. The end of app
 * hands the item to the adapter and clears the field.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.item.AppItem;
import cn.jalvetix.matrix.model.parser.adapter.AppAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTAppListParser extends DefaultBasicParser<AppAdapter> {

    final String NAME = "name";
    final String LOGO = "logo";
    final String URL = "url";
    final String PRICE = "price";
    final String DESC = "desc";
    final String INDEX = "index";
    final String APP = "app";
    final String APPS = "apps";
    final String TYPE_ATTR = "type";

    AppItem item;
    public MTAppListParser(AppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(APPS)) {
        } else if (localName.equals(APP)) {
            item = new AppItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // This class does not override characters, so whitespace between tags is not filtered out;
        // each value is trimmed instead, so "\n  Maps  \n" becomes "Maps".
        if (localName.equals(APP)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(NAME)) {
            item.setName(mBuffer.toString().trim());
        } else if (localName.equals(LOGO)) {
            item.setLogo(mBuffer.toString().trim());
        } else if (localName.equals(URL)) {
            item.setUrl(mBuffer.toString().trim());
        } else if (localName.equals(PRICE)) {
            item.setPrice(mBuffer.toString().trim());
        } else if (localName.equals(DESC)) {
            item.setDesc(mBuffer.toString().trim());
        } else if (localName.equals(INDEX)) {
            item.setIndex(mBuffer.toString().trim());
        }
        // Buffer contents are read before the base class handles the end tag.
        super.endElement(uri, localName, qName);
    }
}
