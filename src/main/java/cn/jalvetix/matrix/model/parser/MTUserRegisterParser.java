/*
 * Binds an MTRegisterAdapter to the base parser and adds no handling of its own, so only code and
 * message are kept.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.parser.adapter.MTRegisterAdapter;

/**
 * Parses the register reply, &lt;data code&gt; with an optional &lt;message&gt;; the base class
 * stores both.
 */
public class MTUserRegisterParser extends DefaultBasicParser<MTRegisterAdapter> {

	public MTUserRegisterParser(MTRegisterAdapter adapter) {
		this.adapter = adapter;
	}
}
