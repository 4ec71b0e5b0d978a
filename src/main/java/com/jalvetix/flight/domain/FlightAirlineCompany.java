/*
 * Serializable bean that Jackson fills with an airline's code, full name and short name; it only
 * carries data through its getters and setters.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

/**
 * 航空公司 of a Flight (and of an Order's vehicle).
 */
public class FlightAirlineCompany implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String shortName;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
