/*
 * Envelope of a paged order list: Condition echoes the orderer id that was asked for, and Result
 * holds one page of OrderMatrix rows with the page size, the page index and the totals.
 */
package com.jalvetix.flight.response;

import com.jalvetix.common.domain.OrderMatrix;
import com.jalvetix.core.Response;

import java.util.List;

/**
 * 机票订单列表响应, shaped as GetFlightOrdersResponse: data.condition and one page in data.result.
 */
public class GetMatrixFlightOrderResponse extends Response {
	public Data data;

	public static class Data {
		public Condition condition;
		public Result result;
	}

	public static class Result {
		public List<OrderMatrix> pageContent;
		public int pageSize;
		public int pageIndex;
		public int totalRowNum;
		public int totalPageNum;
	}

	public static class Condition {
		public String ordererId;
	}
}
