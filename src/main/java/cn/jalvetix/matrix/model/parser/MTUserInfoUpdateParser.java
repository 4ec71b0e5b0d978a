/*
 * Extends the base parser by also reading the data element's update attribute into the adapter.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.parser.adapter.MTUserInfoUpdateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the replies of the verify code, password reset and profile edits:
 * &lt;data code [update="Y"]&gt; with an optional &lt;message&gt;.
 */
public class MTUserInfoUpdateParser extends DefaultBasicParser<MTUserInfoUpdateAdapter> {

	final String UPDATE_ATTR = "update";

	public MTUserInfoUpdateParser(MTUserInfoUpdateAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The base call runs first, to clear the buffer and store the code. When the attribute is
		// absent, getValue returns null and null is stored.
		super.startElement(uri, localName, qName, attributes);
		if (DATA_KEY.equals(localName)) {
			adapter.setUpdate(attributes.getValue(UPDATE_ATTR));
		}
	}
}
