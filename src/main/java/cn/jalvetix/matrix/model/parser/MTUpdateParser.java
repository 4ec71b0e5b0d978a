/*
 * Reads an update descriptor into a single UpdateItem created in the constructor and passes it to
 * the adapter when the data element closes. Version and forceUpdate come from the data element's
 * attributes. Reason, desc and each url come from element text gathered in the inherited mBuffer,
 * and characters filters out whitespace-only chunks before they reach that buffer.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.item.UpdateItem;
import cn.jalvetix.matrix.model.parser.adapter.UpdateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTUpdateParser extends DefaultBasicParser<UpdateAdapter> {

    final String KEY_DATA = "data";

    final String ATTR_VERSION = "version";

    final String ATTR_FORCEUPDATE = "forceUpdate";

    final String KEY_REASON = "reason";

    final String KEY_DESC = "desc";

    final String KEY_URLS = "urls";

    final String KEY_URL = "url";

    private UpdateItem item;

    public MTUpdateParser(UpdateAdapter updateAdapter) {
        this.adapter = updateAdapter;
        item = new UpdateItem();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (KEY_DATA.equals(localName)) {
            item.version = attributes.getValue(ATTR_VERSION);
            item.setForceUpdate(attributes.getValue(ATTR_FORCEUPDATE));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(KEY_DATA)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(KEY_REASON)) {
            item.reason = mBuffer.toString();
        } else if (localName.equals(KEY_DESC)) {
            item.desc = mBuffer.toString();
        } else if (localName.equals(KEY_URL)) {
            // Each url element appends to the list, so several urls are kept in document order.
            item.urlList.add(mBuffer.toString());
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String temp = new String(ch, start, length);
        // Chunks made only of whitespace, such as the newline and indent between tags, are
        // dropped; a chunk with any other character, like "  v2", is passed on whole.
        if (!temp.matches("\\s+")) {
            super.characters(ch, start, length);
        }
    }

}
