/*
 * Serializable bean that Jackson fills for one end of a Flight, holding the airport code, full
 * name and short name through plain getters and setters, with no logic of its own.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

/**
 * 机场: the departure or arrival airport of a Flight.
 */
public class Airport implements Serializable {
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
