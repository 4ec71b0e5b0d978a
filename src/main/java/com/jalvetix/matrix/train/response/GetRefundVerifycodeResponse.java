/*
 * Envelope with one extra text property, captcha; callers must decode it from Base64 into image
 * bytes before showing it.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;

/**
 * Reply of the agent's refund captcha request: the captcha image, Base64-encoded.
 */
public class GetRefundVerifycodeResponse extends Response {

	private static final long serialVersionUID = 1L;

	private String captcha;

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
