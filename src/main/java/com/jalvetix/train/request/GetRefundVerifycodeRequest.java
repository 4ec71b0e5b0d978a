package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>GetRefundVerifycodeRequest</dt>
 * <dd>Description: 获取退票验证码Request类</dd>
 * </dl>
 */
public class GetRefundVerifycodeRequest {

	/**
	 * @param seqNo 订单序列号
	 */
	public static final Request matrix(String seqNo) {
		PairSet params = new PairSet();
		params.put("seq_no", seqNo);
		return new Request("GET", "/pur/order/refundcaptcha.json", params);
	}
}
