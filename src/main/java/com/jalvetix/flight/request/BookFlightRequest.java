/*
 * Builds POST requests for two flight order endpoints from a booking parameter object. matrix
 * copies a MatrixRequestParameter field by field, sends per-passenger values under []-suffixed
 * keys, and adds the contact and bill-delivery groups only when their gate field is set. sme sends
 * only passenger ids split by Employee or Customer, the flight choice, a Y/N insurance flag, the
 * password, tag ids and the reason. Both methods only build a Request and never change the
 * parameter object.
 */
package com.jalvetix.flight.request;

import com.jalvetix.common.domain.Customer;
import com.jalvetix.common.domain.Employee;
import com.jalvetix.common.domain.OrderTag;
import com.jalvetix.common.domain.Passenger;
import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class BookFlightRequest extends Request {
	/**
	 * Builds the POST to /chumener/flight/order.json. passengers must be non-null or the loop
	 * throws NullPointerException, and the other fields go to put without null checks.
	 */
	public static Request matrix(MatrixRequestParameter parameter) {
		PairSet parameters = new PairSet();
		// Each []-suffixed key is put once per passenger in list order. With two passengers, each
		// key gets two values, and the Nth value of every key belongs to the Nth passenger.
		for (Passenger passenger : parameter.passengers) {
			parameters.put("passengerNames[]", passenger.name);
			parameters.put("passengerCertificateTypes[]", passenger.certificateType);
			parameters.put("passengerCertificateCodes[]", passenger.certificateCode);
			// needInsurances comes from the shared parameter, so the same value repeats for each
			// passenger.
			parameters.put("needInsurances[]", parameter.needInsurances);
			parameters.put("passengerNeedAddToContacts[]", passenger.passengerNeedAddToContacts);
			parameters.put("passengerBirthdays[]", passenger.passengerBirthday);
			parameters.put("passengerTypes[]", passenger.types);
			parameters.put("passengerGenders[]", passenger.gender);
		}
		parameters.put("ordererId", parameter.uid);
		parameters.put("flightsId", parameter.flightsId);
		parameters.put("flightId", parameter.flightId);
		parameters.put("cabinCode", parameter.cabinCode);
		parameters.put("totalAirportConstructionFee", parameter.totalAirportConstructionFee);
		parameters.put("totalFuelSurcharge", parameter.totalFuelSurcharge);
		parameters.put("totalTicketPrice", parameter.totalTicketPrice);
		// linkmanName alone decides whether contact data is sent. When it is set, contactMobile is
		// put even if linkmanPhone is null.
		if (parameter.linkmanName != null) {
			parameters.put("contactName", parameter.linkmanName);
			parameters.put("contactMobile", parameter.linkmanPhone);
		}
		// billDeliveryType gates the whole delivery group, so a null type drops the name, mobile,
		// address and zip code even when they are filled.
		if (parameter.billDeliveryType != null) {
			parameters.put("billDeliveryType", parameter.billDeliveryType);
			parameters.put("billDeliveryLinkmanName", parameter.billDeliveryLinkmanName);
			parameters.put("billDeliveryLinkmanMobile", parameter.billDeliveryLinkmanMobile);
			parameters.put("billDeliveryAddress", parameter.billDeliveryAddress);
			parameters.put("billDeliveryZipCode", parameter.billDeliveryZipCode);
		}
		return new Request("POST", "/chumener/flight/order.json", parameters);
	}

	/**
	 * Serializable carrier for matrix; its public fields are read directly by the method above.
	 */
	public static class MatrixRequestParameter implements Serializable {
		private static final long serialVersionUID = 1L;
		public String flightsId;
		public String flightId;
		public String cabinCode;
		public String totalAirportConstructionFee;
		public String totalFuelSurcharge;
		public String totalTicketPrice;
		public String linkmanName;
		public String linkmanPhone;
		public String billDeliveryType;
		public String billDeliveryName;
		public String billDeliveryLinkmanName;
		public String billDeliveryLinkmanMobile;
		public String billDeliveryAddress;
		public String billDeliveryZipCode;
		public String billDeliveryPrice;
		public String needInsurances;
		public String uid;
		public List<? extends Passenger> passengers;
	}

	/**
	 * 机票订单
	 */
	public static class SmeRequestParameter {
		/** 乘车人,包括员工和常旅客 */
		public List<? extends Passenger> passengers;
		/** 选定航班的标识符 */
		public String flightsId;
		/** 选定航班上的某一班 */
		public String flightId;
		/** 所选的舱等 */
		public String cabinCode;
		/** 是否要求购买保险 */
		public boolean needInsurance;
		/** 客户所选的支付密码 */
		public String pwd;
		/** 订单标签 */
		public Collection<OrderTag> tags;
		/** 预订原因 */
		public String requestReason;
	}

	/**
	 * <b>接口列表</b>：机票订单<br>
	 * <b>使用Http的方法</b>：POST<br>
	 * <b>接口路径</b>：/sme/flight/order.json<br>
	 * <b>需要设置的HTTP参数</b><br>
	 * 
	 * <hr/>
	 * passengerEmployeeIds[] {员工标识符} String： 乘车人,员工<br>
	 * passengerCustomerIds[] {常旅客标识符} String： 乘车人,常旅客<br>
	 * flightsId {航班标识符} String： 选定航班的标识符<br>
	 * flightId {具体变次标识符} String： 选定航班上的某一班<br>
	 * cabinCode {舱位编号} String： 所选的舱等<br>
	 * needInsurance {要求保险} Boolean(Y或者N)： 是否要求购买保险<br>
	 * tagIds[] {标签标识符} String： 订单标签<br>
	 * requestReason {预定机票的原因} String： 预订原因<br>
	 * 
	 * <hr/>
	 * @param parameter
	 * @return {@link Request}
	 */
	public static Request sme(SmeRequestParameter parameter) {
		// Only passenger ids are sent. Employee ids go under passengerEmployeeIds[] and Customer
		// ids under passengerCustomerIds[]; a Passenger of any other type is skipped, and a null
		// list throws.
		PairSet parameters = new PairSet();
		for (Passenger passenger : parameter.passengers) {
			if (passenger instanceof Employee) {
				parameters.put("passengerEmployeeIds[]", ((Employee) passenger).getId());
			} else if (passenger instanceof Customer) {
				parameters.put("passengerCustomerIds[]", ((Customer) passenger).id);
			}
		}
		parameters.put("flightsId", parameter.flightsId);// 航班标识符
		parameters.put("flightId", parameter.flightId);// 具体一个标识符
		parameters.put("cabinCode", parameter.cabinCode);// 舱位编号
		// The boolean is sent as the text Y or N, not true or false.
		parameters.put("needInsurance", parameter.needInsurance ? "Y" : "N");// 是否要求
		// 客户所选的支付密码
		parameters.put("pwd", parameter.pwd);
		// 忽略客户所选的支付金额
		parameters.put("totalDealPrice", "0");
		// tags must be non-null; an empty collection just sends no tagIds[].
		for (OrderTag tag : parameter.tags) {
			parameters.put("tagIds[]", tag.getId());
		}
		parameters.put("requestReason", parameter.requestReason);
		return new Request("POST", "/sme/flight/order.json", parameters);
	}

}
