/*
 * Envelope whose refund list holds Refund beans, each with the policy text and two amounts: the
 * fee kept and the sum returned; both are doubles, so a missing value reads as 0.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the agent's refund request: for the ticket, the refund policy text, the fee kept and
 * the amount paid back.
 */
public class RequestRefundResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<Refund> refund;

	public List<Refund> getRefund() {
		return refund;
	}

	public void setRefund(List<Refund> refund) {
		this.refund = refund;
	}

	public static class Refund implements Serializable {

		private static final long serialVersionUID = 1L;

		private String policy;
		/**
		 * As doubles, amounts such as 0.1 are not stored exactly; round them before showing or
		 * adding them.
		 */
		private double fee;
		private double refund;

		public double getFee() {
			return fee;
		}

		public String getPolicy() {
			return policy;
		}

		public double getRefund() {
			return refund;
		}

		public void setFee(double fee) {
			this.fee = fee;
		}

		public void setPolicy(String policy) {
			this.policy = policy;
		}

		public void setRefund(double refund) {
			this.refund = refund;
		}
	}
}
