/*
 * Builds refund requests. matrix sends a GET with the sequence number, ticket key and captcha
 * code. sme posts the order ID and ticket codes to a path that also embeds the order ID.
 */
package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>RefundTicketsRequest</dt>
 * <dd>Description: 退票请求Request类</dd>
 * </dl>
 */
public class RefundTicketsRequest {

	public static final Request matrix(String seqNo, String ticketKey, String verifyCode) {
		PairSet params = new PairSet();
		params.put("seq_no", seqNo);
		params.put("ticket_key", ticketKey);
		params.put("captcha_code", verifyCode);
		return new Request("GET", "/pur/order/refundconfirm.json", params);
	}

	/** 退票订单ID */
	private static final String KEY_ORDER_ID = "orderId";

	/**
	 * Array-style key name; sme passes the whole refundTickets string as its single value.
	 */
	private static final String KEY_REFUND_TICKETS = "ticketCode[]";

	/**
	 * 退票请求（sme）
	 * 
	 * @param orderId
	 * @param refundTickets
	 */
	public static final Request sme(String orderId, String refundTickets) {
		PairSet params = new PairSet();
		params.put(KEY_ORDER_ID, orderId);
		params.put(KEY_REFUND_TICKETS, refundTickets);
		// For orderId "88" the path becomes "/sme/train/order/refund/88.json", and the same ID is
		// also sent as orderId.
		return new Request("POST", "/sme/train/order/refund/" + orderId + ".json", params);
	}
}
