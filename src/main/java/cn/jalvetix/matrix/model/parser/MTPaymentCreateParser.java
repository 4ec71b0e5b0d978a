/*
 * Builds the payment arguments returned when a payment is created. Opening arguments creates an
 * Arguments object and records the paymentChannel attribute on the adapter. Each child tag's
 * trimmed text is copied into that object as the tag closes, and closing arguments hands the
 * filled object to the adapter. The child tags must sit inside arguments, because mArguments is
 * only created there.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.parser.adapter.PaymentAdapter;

import com.jalvetix.pay.Arguments;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTPaymentCreateParser extends DefaultBasicParser<PaymentAdapter> {

    private static final String TAG = MTPaymentCreateParser.class.getSimpleName();

    private static final String ATTR_PAYMENT_CHANNEL = "paymentChannel";

    private static final String NODE_ARGUMENTS = "arguments";
    private static final String NODE_TRADE_NO = "tradeNo";
    private static final String NODE_TOKEN = "token";
    private static final String NODE_ALIPAY_CONTENT = "alipayContent";
    private static final String NODE_XML = "xml";

    private Arguments mArguments;

    public MTPaymentCreateParser(PaymentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (NODE_ARGUMENTS.equals(localName)) {
            mArguments = new Arguments();
            adapter.setChannel(attributes.getValue(ATTR_PAYMENT_CHANNEL));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Every end tag is logged by name, which traces the order in which the server sent the
        // fields.
        LogUtils.d(TAG, "endElement() -- localName is " + localName);
        if (NODE_TRADE_NO.equals(localName)) {
            LogUtils.d(TAG, "trade_no is " + mBuffer.toString());
            mArguments.setTradeNo(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_TOKEN.equals(localName)) {
            // the token value itself is not logged
            LogUtils.d(TAG, "token received");
            mArguments.setToken(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_ALIPAY_CONTENT.equals(localName)) {
            mArguments.setAlipayContent(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_XML.equals(localName)) {
            mArguments.setXml(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_ARGUMENTS.equals(localName)) {
            // The adapter receives the Arguments object only here, so a response without a closing
            // arguments tag leaves the adapter without one.
            adapter.setArguments(mArguments);
        }
        super.endElement(uri, localName, qName);
    }
}
