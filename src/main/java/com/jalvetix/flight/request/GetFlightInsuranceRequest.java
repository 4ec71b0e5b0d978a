/*
 * Builds a GET request to the flight insurance path with no parameters.
 */
package com.jalvetix.flight.request;

import com.jalvetix.core.Request;

public class GetFlightInsuranceRequest {
	public final static Request matrix(){
		return new Request("GET","/chumener/insurance/flight.json", null);
	}
}
