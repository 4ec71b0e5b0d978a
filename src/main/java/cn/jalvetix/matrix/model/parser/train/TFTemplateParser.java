/*
 * Builds one TFTemplateItem per data element, taking its code attribute and the trimmed text of
 * its version and template children. Each item is handed to the adapter when its data element
 * closes.
 */
package cn.jalvetix.matrix.model.parser.train;

import cn.jalvetix.matrix.model.item.train.TFTemplateItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.train.TFTemplateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFTemplateParser extends DefaultBasicParser<TFTemplateAdapter> {
	private final String tag = "TFTemplateParser";
	private final String VERSION = "version";
	private final String TEMPLATE = "template";
	private final String ATTR_CODE = "code";
	private final String DATA = "data";
	private TFTemplateItem item;

	public TFTemplateParser(TFTemplateAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		// version and template must be nested inside a data element, because item is only non-null
		// between a data start and its end.
		if (localName.equals(VERSION)) {
			// mBuffer is the parent parser's text buffer, read here before super.endElement runs.
			item.version = mBuffer.toString().trim();
		} else if (localName.equals(TEMPLATE)) {
			item.template = mBuffer.toString().trim();
		} else if (localName.equals(DATA)) {
			adapter.add(item);
			item = null;
		}

		// 请不要缺少该代码
		super.endElement(uri, localName, qName);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// 请不要缺少该代码
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(DATA)) {
			item = new TFTemplateItem();
			item.code = attributes.getValue(ATTR_CODE);
		}
	}

}
