/*
 * Builds one bank item per bank element as the SAX events arrive and adds it to the adapter when
 * that element closes, so the banks keep the document's order.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelBankItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelBankAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Guarantee banks: {@code <banks><bank id="..."><name>...</name></bank>...</banks>}.
 */
public class HotelBankListParser extends DefaultBasicParser<HotelBankAdapter> {

	private static final String NODE_BANK = "bank";
	private static final String NODE_NAME = "name";
	private static final String ATTR_ID = "id";

	/**
	 * The bank being read: created at a bank start tag, cleared after its end tag, and null
	 * between banks.
	 */
	private HotelBankItem mBankItem;

	public HotelBankListParser(HotelBankAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (NODE_BANK.equals(localName)) {
			mBankItem = new HotelBankItem();
			mBankItem.setId(StringUtils.getTrimedText(attributes.getValue(ATTR_ID)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A name outside any bank finds no item and is dropped; if a bank has several names, the
		// last one wins.
		if (NODE_NAME.equals(localName) && mBankItem != null) {
			mBankItem.setName(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_BANK.equals(localName)) {
			// The item goes in only at its end tag, after its name has been set.
			adapter.add(mBankItem);
			mBankItem = null;
		}
		super.endElement(uri, localName, qName);
	}
}
