package com.jalvetix.flight.request;

import com.jalvetix.core.Request;

public class GetCityVersionRequest {
	/**
	 * <b>接口列表</b>：机票版本号<br>
	 * <b>使用Http的方法</b>：GET<br>
	 * <b>接口路径</b>：/flight/city/version.json<br>
	 * <b>需要设置的HTTP参数</b>无<br>
	 * 
	 * <hr/>
	 * @return {@link Request}
	 */
	public final static Request sme() {
		// This Request is built from the path alone, so no parameters are sent.
		return new Request("/flight/city/version.json");
	}
}
