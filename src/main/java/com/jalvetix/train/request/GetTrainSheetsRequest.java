/*
 * Builds train-schedule queries for two backends. matrix reads a MatrixTrainSheetsParam holder,
 * filled through its setters, and maps its fields to snake_case keys, adding train_type only when
 * a MatrixTrainType is set. sme takes the token, station codes and date directly. Both return GET
 * requests carrying a PairSet.
 */
package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

/**
 * <dl>
 * <dt>GetTrainSheetsRequest</dt>
 * <dd>Description: 获取车次信息Request类</dd>
 * </dl>
 */
public class GetTrainSheetsRequest {

	/**
	 * Filter values for matrix; each constant carries the string that is sent as train_type.
	 */
	public static enum MatrixTrainType {
		// 所有
		ALL("0"),
		// 动车
		DONGCHE("3");
		
		private String code;

		private MatrixTrainType(String code) {
			this.code = code;
		}

		/**
		 * Private, but still reachable from matrix because both sit inside the same top-level
		 * class.
		 */
		private String getCode() {
			return code;
		}
		
	}
	
	/**
	 * Mutable holder for matrix's inputs; trainType may stay null to send no filter.
	 */
	public static class MatrixTrainSheetsParam {
		// 出发城市名字
		private String fromStationName;
		// 目的地城市名称
		private String toStationName;
		// 出发日期
		private String startDate;
		// 车次筛选
		private MatrixTrainType trainType;
		
		public String getFromStationName() {
			return fromStationName;
		}
		
		public String getStartDate() {
			return startDate;
		}
		
		public String getToStationName() {
			return toStationName;
		}
		
		public MatrixTrainType getTrainType() {
			return trainType;
		}
		
		public void setFromStationName(String fromStationName) {
			this.fromStationName = fromStationName;
		}
		
		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}
		
		public void setToStationName(String toStationName) {
			this.toStationName = toStationName;
		}
		
		public void setTrainType(MatrixTrainType trainType) {
			this.trainType = trainType;
		}

	}
	
	/** 出发站点ID */
	private static final String KEY_DEP_STATION = "depStation";
	/** 到达站点ID */
	private static final String KEY_ARR_STATION = "arrStation";
	/** 出发日期 */
	private static final String KEY_DEP_DATE = "depDate";
	
	/**
	 * 获取Matrix车次信息Request
	 * 
	 * @param param 出发站、到达站、出发日期及车次筛选
	 */
	public static final Request matrix(MatrixTrainSheetsParam param) {
		// Stays null when param is null, so callers of matrix must check for a null Request.
		Request request = null;
		if(param != null) {
			PairSet params = new PairSet();
			// 出发城市名字
			params.put("from_station_name", param.getFromStationName());
			// 目的地城市名字
			params.put("to_station_name", param.getToStationName());
			// 出发时间
			params.put("date", param.getStartDate());
			// 车次筛选
			if(param.getTrainType() != null) {
				// For example, DONGCHE adds train_type "3", while a null trainType leaves the key
				// out entirely.
				params.put("train_type", param.getTrainType().getCode());
			}
			request = new Request("GET", "/pur/train/number.json", params);
			
		}
		return request;
	}
	
	/**
	 * 获取Sme车次信息Request
	 * 
	 * @param token 用户token
	 * @param depStationCode 起始站点CODE
	 * @param arrStationCode 到达站点CODE
	 * @param depDate 出发日期
	 */
    public static final Request sme(String token, String depStationCode, String arrStationCode, String depDate) {
		PairSet params = new PairSet();
        params.put(KEY_DEP_STATION, depStationCode);
        params.put(KEY_ARR_STATION, arrStationCode);
		params.put(KEY_DEP_DATE, depDate);
		// The token travels as the utoken parameter alongside the three query keys.
		params.put("utoken", token);
		return new Request("GET", "/sme/train/leftTicket/list.json", params);
	}
}
