/*
 * Turns each reward element into one refund row as soon as its start tag is seen and appends it to
 * the adapter, so the rows follow the server's order.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelRewardDetail;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelRefundDetailAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Refund table of order/reward/detail.xml: {@code <rewards><reward numRoom="1" total="30"/>...},
 * one row per room count, in the server's order.
 */
public class HotelRefundDetailParser extends DefaultBasicParser<HotelRefundDetailAdapter> {

	private static final String NODE_REWARD = "reward";
	private static final String ATTR_NUM_ROOM = "numRoom";
	private static final String ATTR_TOTAL = "total";

	public HotelRefundDetailParser(HotelRefundDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Both values sit in attributes of an empty element, so no end-tag handling is needed;
		// they are kept as trimmed strings, for example numRoom="2" total="60" gives a row holding
		// "2" and "60".
		if (NODE_REWARD.equals(localName)) {
			HotelRewardDetail detail = new HotelRewardDetail();
			detail.setNumRoom(StringUtils.getTrimedText(attributes.getValue(ATTR_NUM_ROOM)));
			detail.setTotal(StringUtils.getTrimedText(attributes.getValue(ATTR_TOTAL)));
			adapter.add(detail);
		}
	}
}
