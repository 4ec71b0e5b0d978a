package com.jalvetix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.train.domain.TicketStationInfo;

import java.util.List;

/**
 * Sme reply of the station list.
 */
public class GetStationListResponse extends Response {

	private static final long serialVersionUID = 1L;

	public List<TicketStationInfo> data;
}
