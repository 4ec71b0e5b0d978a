/*
 * Serializable bean with a single property, the vendor's service telephone, which Jackson fills
 * from an order reply.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

/**
 * 供应商 of a flight order; its service number takes refund calls.
 */
public class Vendor implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serviceTel;

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}
}
