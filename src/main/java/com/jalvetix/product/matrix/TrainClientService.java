/*
 * Wraps the matrix train endpoints with one method per operation, and every method follows the
 * same path. A static matrix(...) factory on a request class builds the Request.
 * Network.sendRequestAndGetResponse sends it and returns the body as a string. The mapper field,
 * which is not declared here and so comes from Service, binds that string to a typed response.
 * Apart from the URL handed to Service, the class keeps no state, and getInsurance is the only
 * method that edits the body before binding. The nested MatrixService enum pairs each operation
 * constant with a method-name string.
 */
package com.jalvetix.product.matrix;

import com.jalvetix.common.response.GetInsuranceResponse;
import com.jalvetix.core.Network;
import com.jalvetix.core.Request;
import com.jalvetix.core.Response;
import com.jalvetix.core.Service;
import com.jalvetix.matrix.train.response.GetOrderQueueCountResponse;
import com.jalvetix.matrix.train.response.GetPayTokenResponse;
import com.jalvetix.matrix.train.response.GetRefundVerifycodeResponse;
import com.jalvetix.matrix.train.response.GetTicketPriceResponse;
import com.jalvetix.matrix.train.response.GetTrainScheduleResponse;
import com.jalvetix.matrix.train.response.GetTrainSheetResponse;
import com.jalvetix.matrix.train.response.MatrixSubmitOrderResponse;
import com.jalvetix.matrix.train.response.OrderBulkSearchResponse;
import com.jalvetix.matrix.train.response.RequestRefundResponse;
import com.jalvetix.train.param.GetInsuranceParam;
import com.jalvetix.train.request.CancelOrderRequest;
import com.jalvetix.train.request.ConfirmRefundRequest;
import com.jalvetix.train.request.GetOrderQueueRequest;
import com.jalvetix.train.request.GetPayTokenRequest;
import com.jalvetix.train.request.GetRefundVerifycodeRequest;
import com.jalvetix.train.request.GetServiceFeeRequest;
import com.jalvetix.train.request.GetTicketPriceRequest;
import com.jalvetix.train.request.GetTrainScheduleRequest;
import com.jalvetix.train.request.GetTrainSheetsRequest;
import com.jalvetix.train.request.OrderBulkSearchRequest;
import com.jalvetix.train.request.RefundTicketsRequest;
import com.jalvetix.train.request.SubmitOrderRequest;
import com.jalvetix.train.request.SwitchRequest;
import com.jalvetix.utils.Logger;

import org.apache.commons.lang3.StringUtils;

public class TrainClientService extends Service {
	
	/**
	 * The URL goes straight to Service; nothing else is set up here, so every method below relies
	 * on what Service initialises.
	 */
	public TrainClientService(String url) {
		super(url);
	}
	
	
	/**
	 * The body is bound to the generic Response type, so callers only get the fields Response
	 * itself defines, not an operation-specific payload.
	 */
	public Response cancelOrder(String seqNo) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(CancelOrderRequest.matrix(seqNo));
		return mapper.readValue(responseStr, Response.class);
	}
	
	public Response confirmRefund(String orderId, String verifyCode) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(ConfirmRefundRequest.matrix(orderId, verifyCode));
		Logger.e("getRefundVerifyCode() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, Response.class);
	}
	
	/**
	 * Although the result is insurance data, the request is built by GetServiceFeeRequest.matrix
	 * from the insurance param. This is also the only method that rewrites the body before binding
	 * it.
	 */
	public GetInsuranceResponse getInsurance(GetInsuranceParam param) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetServiceFeeRequest.matrix(param));
		
		Logger.e("getInsurance() -- responseStr is " + responseStr);
		// A null or empty body skips the rewrite and reaches the mapper unchanged, so the mapper
		// alone decides how that case fails.
		if (StringUtils.isNotEmpty(responseStr)) {
			// drop the first comma that follows a closing bracket
			StringBuilder sb = new StringBuilder(responseStr);
			// Only the first occurrence is touched. For example, with "[1],[2],[3]" indexOf
			// returns 2 and delete(3, 4) removes the character at index 3, giving "[1][2],[3]",
			// while the later "]," stays as it was.
			int index = sb.indexOf("],"); 
			if (index != -1) {
				sb.delete(index + 1, index + 2);
			}
			responseStr = sb.toString();
			Logger.e("getInsurance() -- after update, responseStr is " + responseStr);
		}
		
		return mapper.readValue(responseStr, GetInsuranceResponse.class);
	}
	
	/**
	 * Takes no arguments; the queue count request is fully built by GetOrderQueueRequest.matrix().
	 */
	public GetOrderQueueCountResponse getOrderQueueCount() throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetOrderQueueRequest.matrix());
		
		Logger.e("getOrderQueueCount() -- responseStr is " + responseStr);
		
		return mapper.readValue(responseStr, GetOrderQueueCountResponse.class);
	}
	
	public GetPayTokenResponse getPayToken(String orderNo) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetPayTokenRequest.matrix(orderNo));
		
		Logger.e("getPayToken() -- responseStr is " + responseStr);
		
		return mapper.readValue(responseStr, GetPayTokenResponse.class);
	}
	
	public GetRefundVerifycodeResponse getRefundVerifyCode(String orderId) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetRefundVerifycodeRequest.matrix(orderId));
		Logger.e("getRefundVerifyCode() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, GetRefundVerifycodeResponse.class);
	}
	
	public Response getSwitch() throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(SwitchRequest.matrix());
		Logger.e("getSwitch() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, Response.class);
	}
	
	/**
	 * Neither the request nor the body is logged here, so a bad price response surfaces only as
	 * the mapper's exception.
	 */
	public GetTicketPriceResponse getTicketPrice(GetTicketPriceRequest.MatrixGetTicketPriceParam param) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetTicketPriceRequest.matrix(param));
		return mapper.readValue(responseStr, GetTicketPriceResponse.class);
	}
	
	public GetTrainScheduleResponse getTrainSchedule(String trainDate) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetTrainScheduleRequest.matrix(trainDate));
		Logger.e("getTrainSchedule() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, GetTrainScheduleResponse.class);
	}
	
	/**
	 * The URL is logged before the request is sent, so the address used still appears in the log
	 * when sending throws.
	 */
	public GetTrainSheetResponse getTrainSheets(GetTrainSheetsRequest.MatrixTrainSheetsParam param) throws Exception {
		Logger.e("getTrainSheets() -- start");
		Request request = GetTrainSheetsRequest.matrix(param);
		Logger.e("getTrainSheets() -- request.getUrl() is " + request.getUrl());
		String responseStr = Network.sendRequestAndGetResponse(request);
		Logger.e("getTrainSheets() -- responseStr is " + responseStr);
		
		return mapper.readValue(responseStr, GetTrainSheetResponse.class);
	}
	
	/**
	 * A refund targets one item of an order, identified by itemNo together with itemType within
	 * orderId; all three are forwarded unchanged.
	 */
	public RequestRefundResponse requestRefund(String orderId, String itemNo, String itemType) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(RefundTicketsRequest.matrix(orderId, itemNo, itemType));
		return mapper.readValue(responseStr, RequestRefundResponse.class);
	}
	
	/**
	 * dateParam is passed through as is; its expected format is decided by
	 * OrderBulkSearchRequest.matrix, not here.
	 */
	public OrderBulkSearchResponse searchOrders(String dateParam) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(OrderBulkSearchRequest.matrix(dateParam));
		Logger.e("searchOrders() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, OrderBulkSearchResponse.class);
	}
	
	public MatrixSubmitOrderResponse submitOrder(SubmitOrderRequest.MatrixSubmitOrderParams params) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(SubmitOrderRequest.matrix(params));
		Logger.e("submitOrder() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, MatrixSubmitOrderResponse.class);
	}

	/**
	 * Each constant carries a method-name string that is fixed at construction and read through
	 * methodName(). Get_INSURANCE keeps its mixed-case spelling, so any code referring to it must
	 * use that exact name.
	 */
	public enum MatrixService {
		REFUND_TICKET("refundTicket"), SEARCH_ORDERS("searchOrders"), GET_TRAIN_SHEETS("getTrainSheets"),
		Get_INSURANCE("getInsurance"), GET_ORDER_QUEUE_COUNT("getOrderQueueCount"), SUBMIT_ORDER("submitOrder"),
		GET_PAY_TOKEN("getPayToken"), CANCEL_ORDER("cancelOrder"), GET_REFUND_VERIFY_CODE("getRefundVerifyCode"),
		REQUEST_REFUND("requestRefund"), CONFIRM_REFUND("confirmRefund"), GET_TRAIN_SCHEDULE("getTrainSchedule"),
		GET_SWITCH("getSwitch"), GET_TICKET_PRICE("getTicketPrice");
		
		private final String methodName;
		
		private MatrixService(String methodName) {
			this.methodName = methodName;
		}
		
		public String methodName() {
			return this.methodName;
		}
	}

}
