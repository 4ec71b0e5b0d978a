package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>GetTicketPriceRequest</dt>
 * <dd>Description: 获取车次票价Request类</dd>
 * </dl>
 */
public class GetTicketPriceRequest {

	/**
	 * 出发站、到达站（名字）、出发日期（yyyy-MM-dd）及车次
	 */
	public static class MatrixGetTicketPriceParam {
		public String fromStationName;
		public String toStationName;
		public String date;
		public String trainNumber;
	}

	public static final Request matrix(MatrixGetTicketPriceParam param) {
		PairSet params = new PairSet();
		params.put("from_station_name", param.fromStationName);
		params.put("to_station_name", param.toStationName);
		params.put("date", param.date);
		params.put("train_number", param.trainNumber);
		return new Request("GET", "/pur/train/price.json", params);
	}
}
