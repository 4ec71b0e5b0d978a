/*
 * Collects help questions and answers into one HelpDetailAdapter per qnas block and appends each
 * finished adapter to the caller's list. qnas opens a fresh adapter tagged with its subSystem
 * attribute, and qna opens a HelpDetailItem that question and answer fill. Closing qna adds the
 * item to the adapter, and closing qnas adds the adapter to the list.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.item.HelpDetailItem;
import cn.jalvetix.matrix.model.parser.adapter.HelpDetailAdapter;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTHelpDetailParser extends DefaultBasicParser<HelpDetailAdapter> {

    final String KEY_QNAS = "qnas";
    final String ATTR_SUBSYSTEM = "subSystem";
    final String KEY_QNA = "qna";
    final String KEY_QUESTION = "question";
    final String KEY_ANSWER = "answer";

    private HelpDetailItem item;
    private List<HelpDetailAdapter> mAdapterList;

    public MTHelpDetailParser(List<HelpDetailAdapter> helpDetailAdapter) {
        mAdapterList = helpDetailAdapter;
        // Gives a target adapter before the first qnas tag; it is replaced as soon as qnas opens.
        adapter = new HelpDetailAdapter();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (KEY_QNAS.equals(localName)) {
            adapter = new HelpDetailAdapter();
            adapter.subSystem = attributes.getValue(ATTR_SUBSYSTEM);
        } else if (KEY_QNA.equals(localName)) {
            item = new HelpDetailItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals(KEY_QNA)) {
            adapter.add(item);
            item = null;
        }
        else if (localName.equals(KEY_QUESTION)) {
            item.question = mBuffer.toString();
        }
        else if (localName.equals(KEY_ANSWER)) {
            item.answer = mBuffer.toString();
        }
        else if (KEY_QNAS.equals(localName)) {
            // For a feed with two qnas blocks, the list gains two adapters in document order. The
            // adapter field stays null until the next qnas opens, so a qna between blocks has no
            // adapter to join.
            mAdapterList.add(adapter);
            adapter = null;
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String string = new String(ch, start, length);
        if (!string.matches("\\s+")) {
            super.characters(ch, start, length);
        }
    }
}
