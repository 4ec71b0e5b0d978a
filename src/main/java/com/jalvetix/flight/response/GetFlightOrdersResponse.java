/*
 * Models the paged flight order list reply. The top-level data holds a Condition and a Result:
 * Condition carries the company, agent and orderer-or-assessor ids the listing was scoped by, and
 * Result carries the page of FlightOrder items plus paging counters. Every class is a
 * getter/setter bean filled through its setters. Nothing is computed here, so unset ints read 0
 * and unset objects read null.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;
import com.jalvetix.flight.domain.FlightOrder;

import java.util.List;

/**
 * 机票列表响应
 */
public class GetFlightOrdersResponse extends Response {
	/**
	 * Null until set, so callers check it before reaching condition or result.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Pairs the scope conditions with the page result of one listing call.
	 */
	public static class Data {
		private Condition condition;
		private Result result;

		public Condition getCondition() {
			return condition;
		}

		public Result getResult() {
			return result;
		}

		public void setCondition(Condition condition) {
			this.condition = condition;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		/**
		 * One page of orders with its counters; pageIndex counts from 1, and totalPageNum is the
		 * number of pages totalRowNum splits into at pageSize.
		 */
		public static class Result {
			private List<FlightOrder> pageContent;
			private int pageSize;
			private int pageIndex;
			private int totalRowNum;
			private int totalPageNum;

			/**
			 * May be null or shorter than pageSize on the last page.
			 */
			public List<FlightOrder> getPageContent() {
				return pageContent;
			}

			public int getPageSize() {
				return pageSize;
			}

			public int getPageIndex() {
				return pageIndex;
			}

			public int getTotalRowNum() {
				return totalRowNum;
			}

			public int getTotalPageNum() {
				return totalPageNum;
			}

			public void setPageContent(List<FlightOrder> pageContent) {
				this.pageContent = pageContent;
			}

			public void setPageSize(int pageSize) {
				this.pageSize = pageSize;
			}

			public void setPageIndex(int pageIndex) {
				this.pageIndex = pageIndex;
			}

			public void setTotalRowNum(int totalRowNum) {
				this.totalRowNum = totalRowNum;
			}

			public void setTotalPageNum(int totalPageNum) {
				this.totalPageNum = totalPageNum;
			}
		}

		/**
		 * Scope ids of the listing; belongCompanyId and ordererOrAssessorId may be empty when they
		 * do not apply.
		 */
		public static class Condition {
			private String belongAgentOrCompanyId;
			private String belongCompanyId;
			private String ordererOrAssessorId;

			public String getBelongAgentOrCompanyId() {
				return belongAgentOrCompanyId;
			}

			public String getBelongCompanyId() {
				return belongCompanyId;
			}

			public String getOrdererOrAssessorId() {
				return ordererOrAssessorId;
			}

			public void setBelongAgentOrCompanyId(String belongAgentOrCompanyId) {
				this.belongAgentOrCompanyId = belongAgentOrCompanyId;
			}

			public void setBelongCompanyId(String belongCompanyId) {
				this.belongCompanyId = belongCompanyId;
			}

			public void setOrdererOrAssessorId(String ordererOrAssessorId) {
				this.ordererOrAssessorId = ordererOrAssessorId;
			}
		}
	}
}
