/*
 * Maps a reply whose data is a list of service fees.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.ServiceFee;
import com.jalvetix.core.Response;

import java.util.List;

public class GetServiceResponse extends Response {

	public List<ServiceFee> data;
	
}
