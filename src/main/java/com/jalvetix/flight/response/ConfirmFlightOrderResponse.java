/*
 * Envelope whose data, a public field, is the confirmed FlightOrder.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;
import com.jalvetix.flight.domain.FlightOrder;

/**
 * 机票确认响应 (sme)
 */
public class ConfirmFlightOrderResponse extends Response {
	public FlightOrder data;
}
