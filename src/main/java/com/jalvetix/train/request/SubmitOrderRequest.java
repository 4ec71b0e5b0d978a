/*
 * Builds order-submission POST requests for two backends. matrix takes a MatrixSubmitOrderParams
 * holding the trip fields and a list of MatrixPassenger. It starts from the common parameters,
 * flattens the fields into snake_case keys and adds the passenger list as one JSON string. sme
 * takes a SubmitOrderParam, serializes its employee and customer passenger lists to JSON and
 * copies the trip fields under camelCase keys. It then appends one entry per selected tag and per
 * service fee. Both methods call param's getters directly, so param must be non-null.
 */
package com.jalvetix.train.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.common.domain.OrderTag;
import com.jalvetix.common.domain.ServiceFee;
import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;
import com.jalvetix.matrix.train.param.ParamUtils;
import com.jalvetix.train.param.SubmitOrderParam;
import com.jalvetix.utils.Logger;

import java.util.List;

/**
 * <dl>
 * <dt>SubmitOrderRequest</dt>
 * <dd>Description: 提交订单信息Request类</dd>
 * </dl>
 */
public class SubmitOrderRequest {

	/**
	 * 乘车人信息
	 */
	public static class MatrixPassenger {
		/**
		 * Fields use snake_case because Jackson derives property names from the getters, where
		 * getCert_number gives "cert_number". This makes the keys in getPassengersAsJson's output
		 * match the field names.
		 */
		private String cert_number;
		private String cert_type;
		private String name;
		private String passenger_type;
		/**
		 * Price and the other values are held as strings, so they serialize as JSON strings rather
		 * than numbers.
		 */
		private String price;
		private String seat_code;
        private String seq;

		public String getCert_number() {
			return cert_number;
		}

		public String getCert_type() {
			return cert_type;
		}

		public String getName() {
			return name;
		}

		public String getPassenger_type() {
			return passenger_type;
		}

		public String getPrice() {
			return price;
		}

		public String getSeat_code() {
			return seat_code;
		}

        public String getSeq() {
            return seq;
        }

		public void setCert_number(String cert_number) {
			this.cert_number = cert_number;
		}

		public void setCert_type(String cert_type) {
			this.cert_type = cert_type;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPassenger_type(String passenger_type) {
			this.passenger_type = passenger_type;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setSeat_code(String seat_code) {
			this.seat_code = seat_code;
		}

        public void setSeq(String seq) {
            this.seq = seq;
        }
	}

	/**
	 * Input holder for matrix, filled through its setters. Passengers reach the request only as
	 * the JSON string produced by getPassengersAsJson.
	 */
	public static final class MatrixSubmitOrderParams {
		// 证件号码
		private String credentialNo;
		// 出发站三字码
		private String fromStationCode;
		// 目的地三字码
		private String toStationCode;
		// 出发站名字
		private String fromStationName;
		// 目的地站名字
		private String toStationName;
		// 开始时间
		private String startDate;
		// 出发时间
		private String departureTime;
		// 车次序列号
		private String trainNumber;
		// 是否投保
		private boolean isFree;
		// 联系电话
		private String contactPhone;
		// 乘车人列表信息
		private List<MatrixPassenger> passengers;
		// 用户ＩＤ
		private String userId;
		// 支付的渠道
		private String payChannel;
		
		public String getContactPhone() {
			return contactPhone;
		}

		public String getCredentialNo() {
			return credentialNo;
		}

		public String getDepartureTime() {
			return departureTime;
		}

		public String getFromStationCode() {
			return fromStationCode;
		}

		public String getFromStationName() {
			return fromStationName;
		}
		
		public List<MatrixPassenger> getPassengers() {
			return passengers;
		}
		
		/**
		 * A new ObjectMapper is made on each call. A null list serializes to the string "null",
		 * and failures surface through the declared Exception.
		 */
		public String getPassengersAsJson() throws Exception {
			ObjectMapper objectMapper = new ObjectMapper();
			return objectMapper.writeValueAsString(passengers);
		}

		public String getPayChannel() {
			return payChannel;
		}

		public String getStartDate() {
			return startDate;
		}

		public String getToStationCode() {
			return toStationCode;
		}

		public String getToStationName() {
			return toStationName;
		}

		public String getTrainNumber() {
			return trainNumber;
		}

		public String getUserId() {
			return userId;
		}

		/**
		 * Boolean getter that matrix reads to choose between "Y" and "N" for is_free.
		 */
		public boolean isFree() {
			return isFree;
		}

		public void setContactPhone(String contactPhone) {
			this.contactPhone = contactPhone;
		}

		public void setCredentialNo(String credentialNo) {
			this.credentialNo = credentialNo;
		}

		public void setDepartureTime(String departureTime) {
			this.departureTime = departureTime;
		}

		public void setFree(boolean isFree) {
			this.isFree = isFree;
		}

		public void setFromStationCode(String fromStationCode) {
			this.fromStationCode = fromStationCode;
		}

		public void setFromStationName(String fromStationName) {
			this.fromStationName = fromStationName;
		}
		
		public void setPassengers(List<MatrixPassenger> passengers) {
			this.passengers = passengers;
		}

		public void setPayChannel(String payChannel) {
			this.payChannel = payChannel;
		}

		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}

		public void setToStationCode(String toStationCode) {
			this.toStationCode = toStationCode;
		}

		public void setToStationName(String toStationName) {
			this.toStationName = toStationName;
		}
		
		public void setTrainNumber(String trainNumber) {
			this.trainNumber = trainNumber;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

	}
	
	/** 预订员工ID */
	private static final String KEY_ORDERER_EMPLOYEE_ID = "ordererEmployeeId";
	/** 乘车员工list */
	private static final String KEY_PASSENGER_EMPLOYEES = "passengerEmployees";
	/** 乘车客户list */
	private static final String KEY_PASSENGER_CUSTOMERS = "passengerCustomers";
	/** 车次ID */
	private static final String KEY_TRAIN_ID = "trainId";
	/** 用户密码 */
	private static final String KEY_PWD = "pwd";
	/** 出发时间 */
	private static final String KEY_DATE = "date";
	/** 出发站名字 */
	private static final String KEY_FROM_STATION_NAME = "fromStationName";
	/** 目的地站名字 */
	private static final String KEY_TO_STATION_NAME = "toStationName";
	/** 出发站名字 */
	private static final String KEY_TRAIN_FROM_STATION_NAME = "trainFromStationName";
	/** 目的地站名字 */
	private static final String KEY_TRAIN_TO_STATION_NAME = "trainToStationName";
	/** token */
	private static final String KEY_TOKEN = "utoken";
	/** 出发站三字码 */
	private static final String KEY_TRAIN_FROM_STATION_CODE = "trainFromStationCode";
	/** 到达站三字码 */
	private static final String KEY_TRAIN_TO_STATION_CODE = "trainToStationCode";
	/** 车次序列号 */
	private static final String KEY_TRAIN_NUMBER = "trainNumber";
	/** 开始时间 */
	private static final String KEY_TRAIN_DEPARTURE_TIME = "trainDepatureTime";
	/** 结束时间 */
	private static final String KEY_TRAIN_ARRIVAL_TIME = "trainArrivalTime";
	/** 行程时间 */
	private static final String KEY_TRAIN_DURATION = "trainDuration";
	
	/**
	 * Matrix提交订单
	 * 
	 * @param param
	 */
	public static final Request matrix(MatrixSubmitOrderParams param) {
		// The order fields are added on top of whatever ParamUtils.getCommonParams(null) returns,
		// as GetServiceFeeRequest.matrix also does.
		PairSet params = ParamUtils.getCommonParams(null);
		// 出发站三字码
		params.put("from_station_code", param.getFromStationCode());
		// 出发站名字
		params.put("from_station_name", param.getFromStationName());
		// 到达站三字码
		params.put("to_station_code", param.getToStationCode());
		// 到达站名字
		params.put("to_station_name", param.getToStationName());
		// 开始时间
		params.put("date", param.getStartDate());
		// 车次序列号
		params.put("train_number", param.getTrainNumber());
		// 出发时间
		params.put("departure_time", param.getDepartureTime());
		// 是否购买保险
		if(param.isFree()) {
			// true sends is_free "Y" and false sends "N", so the key is always present.
			params.put("is_free", "Y");
		} else {
			params.put("is_free", "N");
		}
		// 用户ID
		params.put("uid", param.getUserId());
		// 支付渠道
		params.put("pay_channel", param.getPayChannel());
		// 手机号码
		params.put("user_mobile", param.getContactPhone());
		// getPassengersAsJson declares throws Exception, so the broad catch is needed to compile,
		// and the narrower JsonProcessingException clause must precede it. Either failure prints
		// the trace and leaves passengers out, while the request is still built.
		try {
			// 乘车人信息
			params.put("passengers", param.getPassengersAsJson());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is built before the log lines so that getUrl can report the final path.
		Request request = new Request("POST", "/pur/order/submit.json", params);
		// Only the URL and the train number are passed to Logger.e; no passenger or phone data
		// goes into these messages.
		Logger.e("matrix() -- reqeust.getUrl is " + request.getUrl());
		Logger.e("matrix() -- request params built for train " + param.getTrainNumber());
		return request;
	}

	/**
	 * Sme提交订单
	 * 
	 * @param param
	 */
	public static final Request sme(SubmitOrderParam param) {
		// Starts from an empty PairSet, unlike matrix, so no common parameters are included.
		PairSet params = new PairSet();
		// Each list is serialized in its own try block, so a JsonProcessingException on employees
		// still lets customers be added; the key that failed is simply left out.
		try {
			params.put(KEY_PASSENGER_EMPLOYEES, param.getPassengerEmployeesAsJson());
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}
		try {
			params.put(KEY_PASSENGER_CUSTOMERS, param.getPassengerCustomersAsJson());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		// 用户密码
		params.put(KEY_PWD, param.getPassword());
		// 车次序列号
		params.put(KEY_TRAIN_NUMBER, param.getTrainNumber());
		// 车次ID
		params.put(KEY_TRAIN_ID, param.getTrainId());
		// 出发时间
		params.put(KEY_DATE, param.getDate());
		// 出发城市名字
		params.put(KEY_FROM_STATION_NAME, param.getFromStationName());
		// 目的地城市名字
		params.put(KEY_TO_STATION_NAME, param.getToStationName());
		// 出发站三字码
		params.put(KEY_TRAIN_FROM_STATION_CODE, param.getTrainFromStationCode());
		// 出发站名字
		params.put(KEY_TRAIN_FROM_STATION_NAME, param.getTrainFromStationName());
		// 到达站三字码
		params.put(KEY_TRAIN_TO_STATION_CODE, param.getTrainToStationCode());
		// 到达站名字
		params.put(KEY_TRAIN_TO_STATION_NAME, param.getTrainToStationName());
		// 出发时间
		params.put(KEY_TRAIN_DEPARTURE_TIME, param.getTrainDepatureTime());
		// 到达时间
		params.put(KEY_TRAIN_ARRIVAL_TIME, param.getTrainArrivalTime());
		// 历程时间
		params.put(KEY_TRAIN_DURATION, param.getTrainDuration());
		// 预订员工ID
		params.put(KEY_ORDERER_EMPLOYEE_ID, param.getOrdererEmployeeId());
		// Tags and fees are optional: a null or empty list adds nothing.
		List<OrderTag> tags = param.getSelectTags();
		if (tags != null && !tags.isEmpty()) {
			for (OrderTag orderTag : tags) {
				// One tagIds[] put is made per tag, so two selected tags produce two tagIds[]
				// puts, each carrying that tag's ID.
				params.put("tagIds[]", orderTag.getId());
			}
		}
		List<ServiceFee> fees = param.getServiceFees();
		if (fees != null && !fees.isEmpty()) {
			for (ServiceFee fee : fees) {
				// Same pattern for fees: each ServiceFee contributes its code under
				// extraFeeCodes[].
				params.put("extraFeeCodes[]", fee.getCode());
			}
		}
		return new Request("POST", "/sme/train/order/submit.json", params);
	}

}
