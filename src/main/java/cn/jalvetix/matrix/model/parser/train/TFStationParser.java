/*
 * Turns each station element of a SAX stream into a LocationItem built from its attributes, and
 * hands it to the adapter when that element closes. startElement creates the item and endElement
 * passes it on, so the item field holds at most one station at a time. The hot-city list passed to
 * the constructor sets each station's hot index from its position in that list.
 */
package cn.jalvetix.matrix.model.parser.train;

import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.train.TFStationAdapter;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFStationParser extends DefaultBasicParser<TFStationAdapter> {
	private final String tag = "TFTemplateParser";
	private final String STATION = "station";
	private final String NAME = "name";
	private final String CODE = "code";
	private final String PINYIN = "pinyin";
	private final String JIANPIN = "jianpin";
	private LocationItem item;

	private List<String> mHotCityList;

	public TFStationParser(List<String> hotCity, TFStationAdapter adapter) {
		super();
		this.adapter = adapter;
		this.mHotCityList = hotCity;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (localName.equals(STATION)) {
			adapter.add(item);
			// Clearing the field means a stray station end tag without a matching start would pass
			// null to the adapter.
			item = null;
		}

		// 请不要缺少该代码
		super.endElement(uri, localName, qName);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// 请不要缺少该代码
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(STATION)) {
			item = new LocationItem();

			item.setName(attributes.getValue(NAME));
			item.setCode(attributes.getValue(CODE));
			item.setNamePinyin(attributes.getValue(PINYIN));
			item.setJianPin(attributes.getValue(JIANPIN));
			item.setSupportSubSys(String.valueOf(64));

			// The hot index is the code's position in the list as text, e.g. list [A, B] with code
			// B gives "1"; codes not in the list keep the item's default hot index.
			if (mHotCityList.contains(item.getCode())) {
				item.setHotIndex(String.valueOf(mHotCityList.indexOf(item.getCode())));
			}
		}
	}

}
