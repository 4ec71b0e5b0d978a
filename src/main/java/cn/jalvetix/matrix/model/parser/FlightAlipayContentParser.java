/*
 * Reuses MTPaymentCreateParser unchanged under its own name; all parsing happens in that class.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.model.parser.adapter.PaymentAdapter;

/**
 * Reads the payment system's order_submit reply for an Alipay payment (PaymentUtil.getAlipayInfo).
 * The reply has the form MTPaymentCreateParser reads for the flight payments:
 * data code, then arguments with tradeNo, token, alipayContent and xml; the Alipay order text
 * ends up in the adapter's Arguments.
 */
public class FlightAlipayContentParser extends MTPaymentCreateParser {

	public FlightAlipayContentParser(PaymentAdapter adapter) {
		// Passes the adapter to MTPaymentCreateParser, which fills it.
		super(adapter);
	}
}
