package com.jalvetix.flight.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

public class GetFlightOrdersRequest extends Request {
	/**
	 * Asks for one page of at most 100 orders placed by this user. No pageIndex is sent, so the
	 * server picks the page.
	 */
	public static Request matrix(String uid) {
		PairSet params = new PairSet();
		params.put("ordererId", uid);
		params.put("pageSize", "100");
		return new Request("GET", "/chumener/flight/order.json", params);
	}
	
	
	/**
	 * <b>基本信息</b>
	 * 接口列表：机票单分页查询
	 * <b>接口地址</b><a>/sme/flight/order.json</a>
	 * 如果客户已经登录，可以不传递任何参数，最简的请求就像这个样子：/sme/flight/order.json
	 * <b>参数</b>
	 * {pageIndex} Integer：第几页，如果没有传递或者出现非法输入，则默认为1
	 * {pageSize} Integer： 每页显示记录数。如果没有设置这个值，或者值为非法输入，则默认为每页显示十条记录；
	 * <b>返回结果</b>
	 * result.totalPageNum：返回查询条件满足时一共能分成多少页；
	 * result.totalRowNum：返回满足查询条件的记录总数
	 * result.pageContent：当前页的机票单列表
	 * result.pageSize：页容量
	 * result.pageIndex：页编号，应当从1从开始计数
	 * conditon.belongAgentOrCompanyId: 登录企业的标识符
	 * conditon.belongCompanyId: 登录企业所属( 如果这个企业是代理，则这个值会给出一个标识符 ；如果这个企业是客户，则这个值为空 )的客户标识符
	 * conditon.ordererOrAssessorId：登录用户是否既是预订人又是审批人的标识符（也就是当前用户如果既是预订人又是审批人，则给出一个值，如果不是两者得其一，则这个字段为空。）
	 *
	 * @param pageSize   每页显示记录数。如果没有设置这个值，或者值为非法输入，则默认为每页显示十条记录
	 * @param pageIndex  第几页，如果没有传递或者出现非法输入，则默认为1
	 * @param keyword    关键字（包括机票单标识符，出发城市名字标识符，到达城市名字标识符）
	 * @param companyId  客户标识符
	 
	 * @param agentId       代理标识符
	 * @param userId        用户标识符
	 * @param assessorId    审批人的标识符
	 * @param byAssessorId  经办人的标识符
	 * @param beginTime     开始时间
	 * @param endTime       结束时间
	 * @param orderStatuses 机票单状态
	 * @param cabinType     舱位类型（不发送）
	 * @param orderTagIds   机票订单标签 多个标签之间以,分隔  
	 * @return
	 */
	public static Request sme(String pageSize, String pageIndex, String keyword,
			String companyId, String agentId, String userId, String assessorId,
			String byAssessorId, String beginTime, String endTime,
			String orderStatuses, String cabinType,String orderTagIds) {
		// Each argument is sent under the server's own key. cabinType is never put, as its doc
		// says.
		PairSet params = new PairSet();
		
		//分页
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageIndex);
		
		//关键字搜索
		params.put("keyword", keyword);
		
		//机票种类查询
		params.put("belongCompanyId", companyId);
		// agentId goes to belongAgentOrCompanyId and companyId to belongCompanyId. Keep this
		// mapping if the argument order changes.
		params.put("belongAgentOrCompanyId", agentId);
		params.put("ordererId", userId);
		params.put("assessorId", assessorId);
		// byAssessorId is sent as ordererOrAssessorId.
		params.put("ordererOrAssessorId", byAssessorId);
		
		
		//时间段查询
		params.put("createDateFrom", beginTime);
		// Both dates are passed through as given, so the caller owns their format.
		params.put("createDateTo", endTime);
		//下单查询
		params.put("status", orderStatuses);
		//标签查询
		params.put("orderTagIds", orderTagIds);
		// status and orderTagIds are sent as single strings. Several tags are joined with commas
		// by the caller.
		return new Request("GET", "/sme/flight/order.json", params);
	}

	
	
	/**
	 * 接口地址：/sme/flight/order.json
	 * <p/>
	 * Param： 
	 * {pageIndex} Integer：第几页，如果没有传递或者出现非法输入，则默认为1；
	 * {pageSize} Integer： 每页显示记录数。如果没有设置这个值，或者值为非法输入，则默认为每页显示十条记录；
	 * 
	 * @return
	 */
	public static Request sme() {
		// Sends no parameters, so the server defaults apply: page 1 with ten rows, per the doc
		// above.
		return new Request("/sme/flight/order.json");
	}

}
