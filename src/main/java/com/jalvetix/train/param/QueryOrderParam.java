/*
 * A mutable bean that holds order-query filters: a keyword, tag ids, company and person ids, a
 * date range and paging values. It has no logic, and every getter returns the field exactly as it
 * was set. String fields left unset stay null, while pageIndex and pageSize default to 0.
 */
package com.jalvetix.train.param;

public class QueryOrderParam {

	/**
	 * The tag ids are held as a single String, and nothing in this class splits or validates them.
	 */
	private String orderTagIds;
	
	private String keyword;
	
	// 公司id
	private String companyId;
	
	// 公司id或员工id
	private String companyIdOrAgentId;
	
	// 用单(下单人)ID
	private String ordererId;
	
	// 下单人id或签单人id
	private String ordererIdOrCheckerId;
	
	// 签单人ID
	private String checkerId;
	
	/**
	 * fromDate and toDate are plain Strings, so no date format or from-before-to ordering is
	 * checked here.
	 */
	private String fromDate;
	
	private String toDate;
	
	/**
	 * Both paging ints default to 0 and are not range-checked, so callers must set them before the
	 * values are used.
	 */
	private int pageIndex;
	
	private int pageSize;
	
	public String getCheckerId() {
		return checkerId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyIdOrAgentId() {
		return companyIdOrAgentId;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getOrderTagIds() {
		return orderTagIds;
	}

	public String getOrdererId() {
		return ordererId;
	}

	public String getOrdererIdOrCheckerId() {
		return ordererIdOrCheckerId;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getToDate() {
		return toDate;
	}

	public void setCheckerId(String checkerId) {
		this.checkerId = checkerId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCompanyIdOrAgentId(String companyIdOrAgentId) {
		this.companyIdOrAgentId = companyIdOrAgentId;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setOrderTagIds(String orderTagIds) {
		this.orderTagIds = orderTagIds;
	}

	public void setOrdererId(String ordererId) {
		this.ordererId = ordererId;
	}

	public void setOrdererIdOrCheckerId(String ordererIdOrCheckerId) {
		this.ordererIdOrCheckerId = ordererIdOrCheckerId;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
}
