/*
 * Feeds XML replies to DefaultBasicParser through Android's SAX Xml.parse and checks what it
 * stores on its adapter. An error reply must give the code and the trimmed message, a success
 * reply only the code, and a parser with no adapter must get through an error reply without
 * throwing.
 */
package cn.jalvetix.matrix.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

/**
 * A plain Application is used, so nothing in the app's own application class runs for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultBasicParserTest {

	/**
	 * The message is wrapped in newlines and indentation, which the parser has to trim off.
	 */
	private static final String ERROR_REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<data code=\"1\">\n  <message>\n    用户名或密码错误\n  </message>\n</data>";

	@Test
	public void errorReplyStoresCodeAndTrimmedMessage() throws Exception {
		DefaultBasicParser<DefaultBasicAdapter> parser = new DefaultBasicParser<DefaultBasicAdapter>();
		// The adapter is a field set directly, and the parser writes the reply's values into it.
		parser.adapter = new DefaultBasicAdapter();
		Xml.parse(ERROR_REPLY, parser);
		assertEquals("1", parser.adapter.getCode());
		assertEquals("用户名或密码错误", parser.adapter.getErrorDescription());
	}

	@Test
	public void successReplyStoresCodeOnlyAndNullAdapterIsTolerated() throws Exception {
		DefaultBasicParser<DefaultBasicAdapter> parser = new DefaultBasicParser<DefaultBasicAdapter>();
		parser.adapter = new DefaultBasicAdapter();
		// A self-closing element with only attributes has no message child, so the description
		// stays null.
		Xml.parse("<data code=\"0\" update=\"Y\"/>", parser);
		assertEquals("0", parser.adapter.getCode());
		assertNull(parser.adapter.getErrorDescription());

		// No adapter is set; the test passes as long as parsing does not throw.
		Xml.parse(ERROR_REPLY, new DefaultBasicParser<DefaultBasicAdapter>());
	}
}
