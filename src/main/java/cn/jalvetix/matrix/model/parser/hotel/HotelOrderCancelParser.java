/*
 * SAX handler that records a failure from a hotel order cancel response. When the data element's
 * code attribute is anything but "0", the code is stored on the adapter and an error flag is
 * raised. The message element's trimmed text is then stored as the error description. A success
 * response leaves the adapter untouched.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings({"hiding", "rawtypes"})
public class HotelOrderCancelParser extends DefaultBasicParser<DefaultBasicAdapter> {
    public HotelOrderCancelParser(DefaultBasicAdapter adapter) {
        this.adapter = adapter;
    }
    
    private static final String NODE_DATA = "data";
    private static final String NODE_MESSAGE = "message";
    private static final String ATTR_CODE = "code";
    private static final String SUCCESS_CODE = "0";
    
    private boolean mIsError;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (NODE_DATA.equals(localName)) {
            String code = attributes.getValue(ATTR_CODE);
            // A missing code attribute gives null, which also differs from "0" and counts as an
            // error.
            if (!SUCCESS_CODE.equals(code)) {
                mIsError = true;
                this.adapter.setCode(code);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (NODE_MESSAGE.equals(localName) && mIsError) {
        	adapter.setErrorDescription(StringUtils.getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }
}
