package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>GetTrainScheduleRequest</dt>
 * <dd>Description: 获取车次经停站Request类</dd>
 * </dl>
 */
public class GetTrainScheduleRequest {

	/**
	 * @param trainNo 车次，如G101
	 */
	public static final Request matrix(String trainNo) {
		PairSet params = new PairSet();
		params.put("train_no", trainNo);
		return new Request("GET", "/pur/train/schedule.json", params);
	}
}
