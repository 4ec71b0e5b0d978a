/*
 * Translates a QueryOrderParam into the GET request for the train order list. Each filter is
 * mapped to its server key. Page size and index are sent only when positive, while the remaining
 * fields are put as read. A null param falls back to a request on the same path with no parameters
 * at all.
 */
package com.jalvetix.train.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;
import com.jalvetix.train.param.QueryOrderParam;

/**
 * <dl>
 * <dt>QueryOrderRequest</dt>
 * <dd>Description: 查询订单列表信息Request类</dd>
 * </dl>
 */
public class QueryOrderRequest {

	/** 页大小KEY */
	private static final String KEY_PAGE_SIZE = "pageSize";
	/** 页数KEY */
	private static final String KEY_PAGE_INDEX = "pageIndex";
	/** 关键字KEY */
	private static final String KEY_WORD = "keyword";
	/**
	 * Key for the plain company ID filter, separate from the combined agent-or-company key below;
	 * both are put on every non-null call.
	 */
	private static final String KEY_COMPANY_ID = "belongCompanyId";
	/** 预订人ID */
	private static final String KEY_ORDERER_ID = "ordererId";
	/** 审批人ID */
	private static final String KEY_ASSESSOR_ID = "assessorId";
	/** 预订人或审批人ID */
	private static final String KEY_ORDERER_OR_ASSESSOR_ID = "ordererOrAssessorId";
	/** 归属代办ID和公司ID */
	private static final String KEY_BELONG_AGENT_OR_COMPANY_ID = "belongAgentOrCompanyId";
	/** 日期从 */
	private static final String KEY_DATE_FROM = "createDateFrom";
	/** 日期到 */
	private static final String KEY_DATE_TO = "createDateTo";
	/** 订单标签ID */
	private static final String KEY_ORDER_TAG_IDS = "orderTagIds";

	/**
	 * 查询订单列表信息Request
	 * 
	 * @param param
	 */
	public static final Request getRequest(QueryOrderParam param) {
		Request request;
		if (param != null) {
			PairSet params = new PairSet();
			// 页大小
			if (param.getPageSize() > 0) {
				// Zero or negative sizes are left out, so pageSize 0 sends no pageSize key.
				params.put(KEY_PAGE_SIZE, String.valueOf(param.getPageSize()));
			}
			// 页数
			if (param.getPageIndex() > 0) {
				// A pageIndex of 3 goes out as the string "3"; an index of 0 is omitted the same
				// way.
				params.put(KEY_PAGE_INDEX, String.valueOf(param.getPageIndex()));
			}
			// 关键字
			params.put(KEY_WORD, param.getKeyword());
			// 归属代办ID和公司ID
			params.put(KEY_BELONG_AGENT_OR_COMPANY_ID, param.getCompanyIdOrAgentId());
			// 公司ID
			params.put(KEY_COMPANY_ID, param.getCompanyId());
			// 预订人ID
			params.put(KEY_ORDERER_ID, param.getOrdererId());
			// 审批人ID
			params.put(KEY_ASSESSOR_ID, param.getCheckerId());
			// 预订人或审批人ID
			params.put(KEY_ORDERER_OR_ASSESSOR_ID, param.getOrdererIdOrCheckerId());
			// 日期从
			params.put(KEY_DATE_FROM, param.getFromDate());
			// 日期到
			params.put(KEY_DATE_TO, param.getToDate());
			// 订单标签ID
			params.put(KEY_ORDER_TAG_IDS, param.getOrderTagIds());

			request = new Request("GET", "/sme/train/order/list.json", params);
		} else {
			// With no param no filters are sent, and this uses the single-argument Request
			// constructor rather than the method-and-params one.
			request = new Request("/sme/train/order/list.json");
		}
		return request;
	}
}
