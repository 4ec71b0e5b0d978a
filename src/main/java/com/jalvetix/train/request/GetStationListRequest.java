/*
 * Returns a parameterless request for the fixed station-list path.
 */
package com.jalvetix.train.request;

import com.jalvetix.core.Request;

public class GetStationListRequest {
			
	public static final Request getRequest() {
        return new Request("/sme/train/station/list.json");
	}
}
