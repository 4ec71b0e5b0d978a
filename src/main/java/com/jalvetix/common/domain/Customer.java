/*
 * Adds nothing to Passenger but its own type and serial version.
 */
package com.jalvetix.common.domain;

/**
 * A passenger kept by the company as a customer (not an employee); booked by its id.
 */
public class Customer extends Passenger {

	private static final long serialVersionUID = 1L;
}
