package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>LoginRequest</dt>
 * <dd>Description: 登录Request类（sme）</dd>
 * </dl>
 */
public class LoginRequest {

	public static final Request sme(String username, String password) {
		PairSet params = new PairSet();
		params.put("loginName", username);
		params.put("pwd", password);
		return new Request("POST", "/sme/employee/login.json", params);
	}
}
