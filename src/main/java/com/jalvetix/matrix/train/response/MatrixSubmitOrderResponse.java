/*
 * Envelope with one extra text property, seqNo, which is the only identifier of the new order that
 * this reply gives back.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;

/**
 * Reply of the agent's order submit: the sequence number of the new order, which the payment
 * screens carry as the order number.
 */
public class MatrixSubmitOrderResponse extends Response {

	private static final long serialVersionUID = 1L;

	private String seqNo;

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
}
