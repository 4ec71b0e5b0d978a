package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>PrepareOrderRequest</dt>
 * <dd>Description: 预下单Request类（sme）</dd>
 * </dl>
 */
public class PrepareOrderRequest {

	public static final Request getRequest(String fromCode, String toCode, String trainDate, String trainNo,
			String feeTotal, String depatureTime, String arrivalTime, String fromCity, String arrivalCity,
			String fromStation, String toStation, String seatType, String purchaser, String price) {
		PairSet params = new PairSet();
		params.put("trainFromStationCode", fromCode);
		params.put("trainToStationCode", toCode);
		params.put("date", trainDate);
		params.put("trainNumber", trainNo);
		params.put("feeTotal", feeTotal);
		params.put("trainDepatureTime", depatureTime);
		params.put("trainArrivalTime", arrivalTime);
		params.put("fromStationName", fromCity);
		params.put("toStationName", arrivalCity);
		params.put("trainFromStationName", fromStation);
		params.put("trainToStationName", toStation);
		params.put("seatType", seatType);
		params.put("purchaser", purchaser);
		params.put("price", price);
		return new Request("POST", "/sme/train/order/prepare.json", params);
	}
}
