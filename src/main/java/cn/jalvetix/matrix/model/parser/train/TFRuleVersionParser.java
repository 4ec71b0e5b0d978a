/*
 * Reads a rule version response into an ItemAdapter: the code attribute of the data element
 * becomes its code, the text of message its error description, and the trimmed text of version its
 * version. Its own characters override feeds mBuffer, which is emptied after every end tag.
 */
package cn.jalvetix.matrix.model.parser.train;

import cn.jalvetix.matrix.model.parser.BasicParser;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

import com.jalvetix.train.util.Logger;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFRuleVersionParser extends BasicParser{
     
    final private static String KEY_VERSION = "version";
    
    private ItemAdapter mAdapter;
    public TFRuleVersionParser(ItemAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text is appended to mBuffer after the superclass call; the reads in endElement depend on
        // this append.
        mBuffer.append(ch, start, length);
    }
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("message"))
        {
            mAdapter.setErrorDescription(mBuffer.toString());
        }
        else if (KEY_VERSION.equals(localName)) {
            // trimToEmpty strips the surrounding whitespace, so a text of " 12\n" is stored as
            // "12".
            mAdapter.setVersion(StringUtils.trimToEmpty(mBuffer.toString()));
            Logger.e("version--mAdapter.getVersion is "+
                    mAdapter.getVersion());
        }
        // Emptied at every end tag, so an element sees only the text since the previous end tag;
        // for <a>x<b>y</b>z</a>, the buffer holds "z" at </a>.
        mBuffer.delete(0, mBuffer.length());
        
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("data")) {
            mAdapter.setCode(attributes.getValue("code"));
        }        
    }

}
