/*
 * Builds PaymentChannel items from the SAX events. A channel start tag creates an item from its id
 * and priority attributes, the name end tag sets its name from the buffered text, and the channel
 * end tag hands it to the adapter.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.PaymentChannel;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.PaymentChannelAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Payment channels of payment/channel/list.xml:
 * {@code <channels><channel id="1" priority="1"><name>...</name></channel>...</channels>}.
 * Lives in the package its importer (HotelOrderDetailActivity) names.
 */
public class PaymentChannelParser extends DefaultBasicParser<PaymentChannelAdapter> {

	private static final String NODE_CHANNEL = "channel";
	private static final String NODE_NAME = "name";
	private static final String ATTR_ID = "id";
	private static final String ATTR_PRIORITY = "priority";

	/**
	 * The channel being built. It is non-null only between a channel start tag and its end tag.
	 */
	private PaymentChannel mChannel;

	public PaymentChannelParser(PaymentChannelAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (NODE_CHANNEL.equals(localName)) {
			mChannel = new PaymentChannel();
			mChannel.setId(StringUtils.getTrimedText(attributes.getValue(ATTR_ID)));
			mChannel.setPriority(StringUtils.getTrimedText(attributes.getValue(ATTR_PRIORITY)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A name element outside any channel is skipped by the null check.
		if (NODE_NAME.equals(localName) && mChannel != null) {
			mChannel.setName(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_CHANNEL.equals(localName)) {
			// Example: a channel with id 1, priority 2 and a name element Card yields one item
			// with those values. It is added here before the field is cleared for the next
			// channel.
			adapter.add(mChannel);
			mChannel = null;
		}
		super.endElement(uri, localName, qName);
	}
}
