package com.jalvetix.train.request;

import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>SwitchRequest</dt>
 * <dd>Description: 查询代购是否开放Request类</dd>
 * </dl>
 */
public class SwitchRequest {

	public static final Request matrix() {
		return new Request("GET", "/pur/switch.json", null);
	}
}
