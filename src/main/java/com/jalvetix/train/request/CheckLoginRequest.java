package com.jalvetix.train.request;

import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>CheckLoginRequest</dt>
 * <dd>Description: 检查登录状态Request类（sme）</dd>
 * </dl>
 */
public class CheckLoginRequest {

	public static final Request getRequest() {
		return new Request("GET", "/sme/employee/checkLogin.json", null);
	}
}
