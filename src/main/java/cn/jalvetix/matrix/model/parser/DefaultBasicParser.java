/*
 * Provides the shared SAX handling that every reply parser extends: text buffering plus the code
 * and message fields that all replies share.
 */
package cn.jalvetix.matrix.model.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

/**
 * Base of the XML reply parsers. Every start tag clears mBuffer and characters collect into it,
 * so a subclass reads an element's text at its end tag. The data element's code attribute is
 * always stored and a message element's text becomes the error description. The adapter may be
 * null (then nothing is stored).
 */
public class DefaultBasicParser<T extends DefaultBasicAdapter> extends BasicParser {

	protected T adapter;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Because the buffer is cleared here, an end tag sees only the text since the most recent
		// start tag, so a parent's end tag also sees its last child's text.
		mBuffer.setLength(0);
		if (DATA_KEY.equals(localName) && adapter != null) {
			adapter.setCode(attributes.getValue(CODE_ATTR));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, so chunks are appended rather than
		// assigned.
		mBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (ERROR_KEY.equals(localName) && adapter != null) {
			adapter.setErrorDescription(mBuffer.toString().trim());
		}
	}
}
