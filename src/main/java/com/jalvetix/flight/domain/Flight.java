/*
 * Public-field bean that Jackson fills for one flight of a search reply; the airline, both
 * airports, the lowest price and the cabins are nested beans, and both times are parsed from text.
 */
package com.jalvetix.flight.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One flight of a search result, as the flight list, the order form and the confirm screen read it.
 * Travels in Intents, so it and its parts are Serializable.
 */
public class Flight implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	// 航班号
	public String code;
	public FlightAirlineCompany airlineCompany;
	public Airport depAirport;
	public Airport arrAirport;
	// 出发、到达航站楼
	public String depTerminal;
	public String arrTerminal;
	/**
	 * Because the zone is fixed, the text is read as Shanghai wall time whatever zone the device
	 * uses, so the resulting instant does not shift with the phone's settings.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm", shape = JsonFormat.Shape.STRING, timezone = "Asia/Shanghai")
	public Date depDateTime;
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm", shape = JsonFormat.Shape.STRING, timezone = "Asia/Shanghai")
	public Date arrDateTime;
	// 经停次数, "0" for a direct flight
	public String stopNum;
	// 最低的成人舱位价格
	public FlightCabinPrice lowestAdultCabinPrice;
	public List<FlightCabin> cabins;
}
