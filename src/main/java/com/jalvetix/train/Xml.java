/*
 * Parses a stream with a SAX reader and sends the events to the given handler, with external
 * entities turned off first.
 */
package com.jalvetix.train;

import java.io.IOException;
import java.io.InputStream;

import android.util.Xml.Encoding;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Xml {

    public static void parse(InputStream path, Encoding enc, ContentHandler contentHandler) throws IOException,
            SAXException {
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // 禁止解析外部实体
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // A reader that does not support these features still parses, with its own defaults
            // for external entities.
            e.printStackTrace();
        }
        xmlReader.setContentHandler(contentHandler);
        xmlReader.parse(new InputSource(path));
    }
}
