/*
 * Public-field bean with an airline's full name, short name and service telephone, read from an
 * order reply.
 */
package com.jalvetix.flight.domain.matrix;

import java.io.Serializable;

/**
 * 航空公司 of a flight order; its service number takes change calls.
 */
public class matrixAirlineCompany implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String shortName;
	public String serviceTel;
}
