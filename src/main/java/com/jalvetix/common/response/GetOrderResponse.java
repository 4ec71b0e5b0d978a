/*
 * Nests the page two levels deep, data then result, with the page's orders in pageContent and its
 * paging numbers beside them.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.Order;
import com.jalvetix.core.Response;

import java.util.List;

/**
 * One page of orders, shaped as the flight order pages: data.result.pageContent.
 */
public class GetOrderResponse extends Response {

	public Data data;

	public static class Data {
		public Result result;
	}

	public static class Result {
		public List<Order> pageContent;
		public int pageSize;
		public int pageIndex;
		public int totalRowNum;
		public int totalPageNum;
	}
}
