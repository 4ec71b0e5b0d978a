/*
 * Routes the three public android.util.Xml.parse entry points into one private method, which
 * builds a namespace-aware JDK SAX reader and feeds the caller's ContentHandler. Byte streams take
 * their charset from the Xml.Encoding constant, while readers and strings already supply
 * characters. A new parser factory is created on every call, so separate parses share no parser
 * state.
 */
package cn.jalvetix.matrix.shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import android.util.Xml;

/**
 * Host part, not the app's: Robolectric at sdk 35 has no native expat behind
 * android.util.Xml.parse, so the SAX parsing is handed to the JDK's parser.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException {
		InputSource source = new InputSource(in);
		// The enum name becomes a charset label by swapping underscores for hyphens, for example
		// UTF_8 becomes UTF-8 and ISO_8859_1 becomes ISO-8859-1.
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, contentHandler);
	}

	@Implementation
	public static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
		parse(new InputSource(in), contentHandler);
	}

	@Implementation
	public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			parse(new InputSource(new StringReader(xml)), contentHandler);
		} catch (IOException e) {
			// Reading from an in-memory string is not expected to fail with an I/O error, so any
			// such failure becomes an AssertionError and this method's throws clause stays narrow.
			throw new AssertionError(e);
		}
	}

	private static void parse(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespace awareness the reader reports namespace URIs and local names to the
			// handler's element callbacks.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(source);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			// Parser setup failures are wrapped, so callers only ever see the IOException and
			// SAXException that this API declares.
			throw new SAXException(e);
		}
	}
}
