/*
 * Reply of the tag query; data holds the company's order tags.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.OrderTag;
import com.jalvetix.core.Response;

import java.util.List;

public class GetOrderTagResponse extends Response {
	public List<OrderTag> data;
}
