/*
 * Public fields that Jackson fills from the order-list JSON; the nested AirlineCompany keeps only
 * the airline's name.
 */
package com.jalvetix.common.domain;

import java.io.Serializable;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * A flight order as the order list of the flight API returns it. Dates are read with minute
 * precision in the Asia/Shanghai zone, as in Order.
 */
public class OrderMatrix implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String code;
	public String statusCode;
	public String statusName;
	public boolean isComplete;
	public String flightCode;
	/**
	 * Times come as "yyyy-MM-dd HH:mm" strings with no zone and are read as Asia/Shanghai time, so
	 * 08:30 becomes 00:30 UTC; seconds are not part of the pattern.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm", timezone = "Asia/Shanghai")
	public Date depDateTime;
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm", timezone = "Asia/Shanghai")
	public Date arrDateTime;
	public String depAirportShortName;
	public String arrAirportShortName;
	public AirlineCompany airlineCompany;

	public static class AirlineCompany implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;
	}
}
