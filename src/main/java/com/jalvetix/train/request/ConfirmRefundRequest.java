package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>ConfirmRefundRequest</dt>
 * <dd>Description: 确认退票Request类</dd>
 * </dl>
 */
public class ConfirmRefundRequest {

	/**
	 * Matrix确认退票：订单序列号和车票的key
	 */
	public static final Request matrix(String seqNo, String ticketKey) {
		PairSet params = new PairSet();
		params.put("seq_no", seqNo);
		params.put("ticket_key", ticketKey);
		return new Request("POST", "/pur/order/refund.json", params);
	}
}
