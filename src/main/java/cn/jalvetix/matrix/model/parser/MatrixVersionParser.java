/*
 * Fills a MatrixVersionAdapter from a version-check XML response. The data element's code is
 * always stored, and its version and forceUpdate attributes are read only when that code is "0".
 * The text of message, reason, desc and url elements is copied on their end tags.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.parser.adapter.MatrixVersionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MatrixVersionParser extends BasicParser {

    final String VERSION_ATTR = "version";

    final String FORCEUPDATE_ATTR = "forceUpdate";

    final String REASON_ATTR = "reason";

    final String DESC_ATTR = "desc";

    final String URL_ATTR = "url";

    final String MESSAGE_KEY = "message";

    private MatrixVersionAdapter adapter;


    public MatrixVersionParser(MatrixVersionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Emptying the buffer at every start tag leaves it holding only text read since the last
        // tag, so a leaf element such as reason gets just its own text.
        mBuffer.delete(0, mBuffer.length());
        if ("data".equals(localName)) {
            adapter.setCode(attributes.getValue("code"));
            if("0".equals(attributes.getValue("code"))) {
                adapter.setVersion(attributes.getValue(VERSION_ATTR));
                adapter.setForceUpdate(attributes.getValue(FORCEUPDATE_ATTR));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The message is recorded whatever the code is, unlike version and forceUpdate.
        if(MESSAGE_KEY.equals(localName)) {
            adapter.setErrorDescription(mBuffer.toString());
        }
        if (REASON_ATTR.equals(localName)) {
            adapter.setReason(mBuffer.toString());
        } else if (DESC_ATTR.equals(localName)) {
            adapter.setDesc(mBuffer.toString());
        } else if (URL_ATTR.equals(localName)) {
            adapter.setUrl(mBuffer.toString());
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // All text, whitespace included, is appended unfiltered.
        mBuffer.append(ch, start, length);
    }

}
