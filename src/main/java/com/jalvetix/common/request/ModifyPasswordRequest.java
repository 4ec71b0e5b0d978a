/*
 * Packs the old and the new password into a PairSet, oldPwd first, and wraps them in a POST
 * Request.
 */
package com.jalvetix.common.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class ModifyPasswordRequest {
	/**
	 * 修改密码: POST /sme/employee/password.json with oldPwd and newPwd.
	 */
	public static Request sme(String oldPwd, String newPwd) {
		PairSet params = new PairSet();
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		return new Request("POST", "/sme/employee/password.json", params);
	}
}
