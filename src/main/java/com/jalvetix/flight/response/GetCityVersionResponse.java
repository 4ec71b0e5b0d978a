/*
 * Carries the city data version number; the annotated getter maps it to the reply's data field
 * instead of version.
 */
package com.jalvetix.flight.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvetix.core.Response;

public class GetCityVersionResponse extends Response {
	private int version;

	@JsonProperty("data")
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
