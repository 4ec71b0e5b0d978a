/*
 * Tracks which payment field the SAX parser is inside by setting currentState from the opening tag
 * name. startElement maps channel, token, tradeNo, countTime, xml and alipayContent to the codes
 * 1, 2, 3, 4, 6 and 7. characters hands every chunk to the base class, and endElement returns the
 * state to 0.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.parser.adapter.PaymentAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTPaymentInformationParser extends DefaultBasicParser<PaymentAdapter> {

    final String PAYMENT_KEY = "payment";
    final String CHANNEL_KEY = "channel";
    final String TOKEN_KEY = "token";
    final String TRADE_NO_KEY = "tradeNo";
    final String COUNT_TIME_KEY = "countTime";
    final String ORDER_STATUS_KEY = "orderStatus";
    final String YIDA_XML_DATA_KEY = "xml";
    final String ALIPAYCONTENT_KEY = "alipayContent";

    /**
     * currentState is matched against these codes; the 0 from BasicParser stays the idle value, so
     * none of these codes may be 0.
     */
    final int CHANNEL = 1;
    final int TOKEN = 2;
    final int TRADE_NO = 3;
    final int COUNT_TIME = 4;
    final int ORDER_STATUS = 5;
    final int YIDA_XML_DATA = 6;
    final int AlIPAY_CONTENT = 7;

    public MTPaymentInformationParser(PaymentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(CHANNEL_KEY)) {
            currentState = CHANNEL;
        }
        else if (localName.equals(TOKEN_KEY)) {
            currentState = TOKEN;
        }
        else if (localName.equals(TRADE_NO_KEY)) {
            currentState = TRADE_NO;
        }
        else if (localName.equals(COUNT_TIME_KEY)) {
            currentState = COUNT_TIME;
        }else if (localName.equals(YIDA_XML_DATA_KEY)) {
            currentState = YIDA_XML_DATA;
        } else if (localName.equals(ALIPAYCONTENT_KEY)){
             currentState = AlIPAY_CONTENT;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Unlike the list parsers, this one does no whitespace filtering, so indentation between
        // tags is passed on too.
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // the collected values are not stored; only the state is reset
        currentState = 0;
        super.endElement(uri, localName, qName);
    }
}
