/*
 * Parses a promotions XML feed through SAX callbacks into PromotionItem objects collected by the
 * adapter. The root element's num and version attributes go straight onto the adapter. Each
 * promotion element starts a fresh item from its id and isWebView attributes. Its child elements
 * fill text fields from the inherited mBuffer when they close, and the item is handed to the
 * adapter when the promotion element closes.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.item.PromotionItem;
import cn.jalvetix.matrix.model.parser.adapter.PromotionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTPromotionParser extends DefaultBasicParser<PromotionAdapter> {
	
	/**
	 * The promotion being filled; it is set between a promotion start tag and its end tag and is
	 * null outside that span.
	 */
	PromotionItem item;
	final String PROMOTIONS = "promotions";
	final String NUM = "num";
	final String VERSION = "version";
	final String PROMOTION = "promotion";
	final String ID = "id";
	final String ISWEBVIEW = "isWebView";
	final String TITLE = "title";
	final String BODY = "body";
	final String LINK = "link";
	final String SHARETEXT = "shareText";
	final String SHARELINK = "shareLink";
	final String BANNER = "banner";
	final String ENDED = "ended";
	
	public MTPromotionParser(PromotionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(localName.equals(PROMOTIONS)){
			adapter.num = attributes.getValue(NUM);
			adapter.version = attributes.getValue(VERSION);
		}else if(localName.equals(PROMOTION)){
			item = new PromotionItem();
			item.setIsWebView(attributes.getValue(ISWEBVIEW));
			item.id = attributes.getValue(ID);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(PROMOTION)) {
            adapter.add(item);
            item = null;
		}else if(localName.equals(TITLE)){
			// Child texts are trimmed, so a value written with surrounding indentation such as "
			// Sale  " is stored as "Sale".
			item.title = mBuffer.toString().trim();
		}else if(localName.equals(BODY)){
			item.body = mBuffer.toString().trim();
		}else if(localName.equals(LINK)){
			item.link = mBuffer.toString().trim();
		}else if(localName.equals(SHARETEXT)){
			item.shareText = mBuffer.toString().trim();
		}else if(localName.equals(SHARELINK)){
			item.shareLink = mBuffer.toString().trim();
		}else if(localName.equals(BANNER)){
			item.banner = mBuffer.toString().trim();
		}else if(localName.equals(ENDED)){
			item.setEnded(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
	
}
