/*
 * Puts the two credentials into a PairSet in order, loginName then pwd, and wraps them in a POST
 * Request.
 */
package com.jalvetix.common.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class LoginRequest {
	/**
	 * 员工登录: POST /sme/employee/login.json with loginName and pwd.
	 */
	public static Request sme(String username, String password) {
		PairSet params = new PairSet();
		params.put("loginName", username);
		params.put("pwd", password);
		return new Request("POST", "/sme/employee/login.json", params);
	}
}
