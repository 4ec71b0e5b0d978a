/*
 * Carries one order summary as a Serializable holder, mostly through public fields, with the
 * remaining pay time behind a getter and setter.
 */
package com.jalvetix.common.domain;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jalvetix.flight.domain.FlightAirlineCompany;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {

	/**
	 * Jackson writes and reads the departure time as a minute-precision string in the Shanghai
	 * time zone rather than as a number, so JSON input must use that same pattern.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm", timezone = "Asia/Shanghai")
	public Date depDateTime;
	public String arrCityName;
	public String code;
	public String createDateTime;
	public String depCityName;
	public String id;
	public String statusName;
	public String[] passengerNames;
	public String discr;
	public double totalPayPrice;
	private int payTimeLimitRemain;
	public String vehicleName;
	public String vehicleCode;			// 航班号或车次
	public String seatTypeName;			// 坐席名称
	public boolean isComplete;			// 是否成交
	public String belongCompanyShortName;
	public String belongCompanyId;
	public double discount;
	public FlightAirlineCompany vehicleBelongCompany;
	
	public void setPayTimeLimitRemain(int payTimeLimitRemain) {
		this.payTimeLimitRemain = payTimeLimitRemain;
	}
	public int getPayTimeLimitRemain() {
		return payTimeLimitRemain;
	}
	
	private static final long serialVersionUID = 1L;
	
}
