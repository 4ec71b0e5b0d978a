/*
 * Holds only the service code, which is the value an order sends; it stays null until setCode is
 * called.
 */
package com.jalvetix.common.domain;

import java.io.Serializable;

/**
 * An extra service that costs a fee; orders send the codes of the chosen ones.
 */
public class ServiceFee implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
