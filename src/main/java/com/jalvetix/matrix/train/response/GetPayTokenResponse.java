/*
 * Envelope with one extra text property, form, which Jackson reads through its setter; it carries
 * no other data.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;

/**
 * Reply of the agent's pay token request: the signed order text handed to the Alipay client.
 */
public class GetPayTokenResponse extends Response {

	private static final long serialVersionUID = 1L;

	private String form;

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}
}
