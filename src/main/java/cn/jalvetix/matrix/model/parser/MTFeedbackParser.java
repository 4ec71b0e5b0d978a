/*
 * Adds nothing to the base parser except binding an MTFeedbackAdapter, so the reply's code and
 * message are all it keeps.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.parser.adapter.MTFeedbackAdapter;

/**
 * Parses the feedback reply, &lt;data code&gt; with an optional &lt;message&gt;; the base class
 * stores both.
 */
public class MTFeedbackParser extends DefaultBasicParser<MTFeedbackAdapter> {

	public MTFeedbackParser(MTFeedbackAdapter adapter) {
		this.adapter = adapter;
	}
}
