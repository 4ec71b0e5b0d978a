/*
 * Builds GET flight search requests from a departure and an arrival city code and a departure
 * Calendar, for two endpoints. matrix also sends userId and sme does not; both format the date the
 * same way.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class GetFlightRequest {
	public final static Request matrix(final String fromCityCode, final String toCityCode, final Calendar departureDate,final String userId) {
		PairSet params = new PairSet();
		// DateFormatUtils renders the Calendar as yyyy-MM-dd, with zero-padded month and day. It
		// uses the Calendar's own time zone, so the day sent is the one the Calendar holds, not
		// the local one.
		params.put("depDate", DateFormatUtils.format(departureDate, "yyyy-MM-dd"));
		params.put("depCityCode", fromCityCode);
		params.put("arrCityCode", toCityCode);
		params.put("userId", userId);
		return new Request("GET", "/chumener/flight.json", params);
	}
	/**
	 * <b>接口列表</b>：机票航班查询<br>
	 * <b>使用Http的方法</b>：GET<br>
	 * <b>接口路径</b>：/sme/flight.json<br>
	 * <b>需要设置的HTTP参数</b><br>
	 * depCityCode {出发城市} String：城市查询的参数（直辖市名字告诉客户会用3字码查询，并且在输入框会显示3字码，客户无法更改；其他会以2字码查询）<br>
	 * arrCityCode {目的城市} String： 城市查询的参数（直辖市名字告诉客户会用3字码查询，并且在输入框会显示3字码，客户无法更改；其他会以2字码查询）<br>
	 * depDate {出发日期} DateString：格式必须是2013-08-10的格式<br>
	 * 
	 * <hr/>
	 * @param fromCityCode
	 * @param toCityCode
	 * @param departureDate
	 * @return {@link Request}
	 */
	public final static Request sme(final String fromCityCode, final String toCityCode, final Calendar departureDate) {
		// Same search as matrix but without userId; departureDate must be non-null for the format
		// call.
		PairSet params = new PairSet();
		params.put("depCityCode", fromCityCode);
		params.put("arrCityCode", toCityCode);
		params.put("depDate", DateFormatUtils.format(departureDate, "yyyy-MM-dd"));
		return new Request("GET", "/sme/flight.json", params);
	}
}
