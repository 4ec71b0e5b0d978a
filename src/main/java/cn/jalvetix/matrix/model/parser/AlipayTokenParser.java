/*
 * Stores the access token and refresh token texts into the adapter as their end tags arrive, and
 * leaves code and message to the base class.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.parser.adapter.AlipayTokenResponse;

import org.xml.sax.SAXException;

/**
 * Reads &lt;data code&gt;&lt;alipay_access_token/&gt;&lt;alipay_refresh_token/&gt;&lt;/data&gt;, the
 * payment system's answer to get_alipay_token.
 */
public class AlipayTokenParser extends DefaultBasicParser<AlipayTokenResponse> {

	private static final String NODE_ACCESS_TOKEN = "alipay_access_token";
	private static final String NODE_REFRESH_TOKEN = "alipay_refresh_token";

	public AlipayTokenParser(AlipayTokenResponse adapter) {
		this.adapter = adapter;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// mBuffer holds only this element's text, because every start tag clears it.
		if (NODE_ACCESS_TOKEN.equals(localName)) {
			adapter.setAccessToken(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_REFRESH_TOKEN.equals(localName)) {
			adapter.setRefresToken(StringUtils.getTrimedText(mBuffer.toString()));
		}
		// Called last, so a message element still reaches the error description.
		super.endElement(uri, localName, qName);
	}
}
