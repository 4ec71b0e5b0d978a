package com.jalvetix.train.request;

import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>GetVerifycodeRequest</dt>
 * <dd>Description: 获取验证码Request类（sme）</dd>
 * </dl>
 */
public class GetVerifycodeRequest {

	public static final Request sme() {
		return new Request("GET", "/sme/train/verifycode.json", null);
	}
}
