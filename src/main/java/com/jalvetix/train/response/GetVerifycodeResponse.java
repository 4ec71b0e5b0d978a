package com.jalvetix.train.response;

import com.jalvetix.core.Response;

/**
 * Sme reply of a verify code request: the code image, Base64-encoded.
 */
public class GetVerifycodeResponse extends Response {

	private static final long serialVersionUID = 1L;

	public String data;
}
