/*
 * Builds the GET Request for a user's saved passengers, passing the user id as its only parameter.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class GetContactUserRequest {
	/**
	 * <b>接口列表</b>：常用乘机人<br>
	 * <b>使用Http的方法</b>：GET<br>
	 * <b>接口路径</b>：/chumener/contact.json<br>
	 * <b>需要设置的HTTP参数</b>：userId {用户标识符}<br>
	 */
	public static Request matrix(String userId) {
		PairSet params = new PairSet();
		params.put("userId", userId);
		return new Request("GET", "/chumener/contact.json", params);
	}
}
