/*
 * Client for the SME back end. It covers login and password changes, employee, customer and
 * passenger data, flight search, booking, confirmation, approval and payment, order lookup, and
 * versioned city and station data. Each method builds a Request, either from a request class's
 * factory or from a literal path. It sends that Request through Network.sendRequestAndGetResponse
 * and turns the body into a typed response with the inherited mapper, or into a generic Response
 * through Parser.parse. getLatestCity and getLatestStation first call their version method and
 * download XML only when the server's version is newer. SmeService lists operation constants with
 * their method names.
 */
package com.jalvetix.product.sme;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.jalvetix.common.domain.Employee;
import com.jalvetix.common.request.AddCustomerRequest;
import com.jalvetix.common.request.GetCustomerRequest;
import com.jalvetix.common.request.GetEmployeeRequest;
import com.jalvetix.common.request.GetOrderRequest;
import com.jalvetix.common.request.LoginRequest;
import com.jalvetix.common.request.ModifyPasswordRequest;
import com.jalvetix.common.request.UpdateEmployeeRequest;
import com.jalvetix.common.response.AddCustomerResponse;
import com.jalvetix.common.response.GetCustomerResponse;
import com.jalvetix.common.response.GetEmployeeResponse;
import com.jalvetix.common.response.GetOrderResponse;
import com.jalvetix.common.response.GetOrderTagResponse;
import com.jalvetix.common.response.GetPassengerResponse;
import com.jalvetix.common.response.GetVersionResponse;
import com.jalvetix.common.response.LoginResponse;
import com.jalvetix.core.Network;
import com.jalvetix.core.Parser;
import com.jalvetix.core.Request;
import com.jalvetix.core.Response;
import com.jalvetix.core.Service;
import com.jalvetix.flight.domain.FlightOrder;
import com.jalvetix.flight.request.BookFlightRequest;
import com.jalvetix.flight.request.ConfirmOrderRequest;
import com.jalvetix.flight.request.GetCityVersionRequest;
import com.jalvetix.flight.request.GetFlightOrderDetailRequest;
import com.jalvetix.flight.request.GetFlightOrdersRequest;
import com.jalvetix.flight.request.GetFlightRequest;
import com.jalvetix.flight.request.OrderPayRequest;
import com.jalvetix.flight.request.ReviewOrderRequest;
import com.jalvetix.flight.response.BookFlightResponse;
import com.jalvetix.flight.response.ConfirmFlightOrderResponse;
import com.jalvetix.flight.response.GetCityVersionResponse;
import com.jalvetix.flight.response.GetFlightInsuranceResponse;
import com.jalvetix.flight.response.GetFlightOrderDetailResponse;
import com.jalvetix.flight.response.GetFlightOrdersResponse;
import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.flight.response.GetOrderPayResponse;
import com.jalvetix.train.param.AddCustomerParam;
import com.jalvetix.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClientService extends Service {
	
	/**
	 * The server URL is stored by Service; the mapper used by every method below is likewise
	 * inherited rather than declared here.
	 */
	public ClientService(String serverUrl) {
		super(serverUrl);
	}
	
	public AddCustomerResponse addCustomer(AddCustomerParam param) throws Exception {
		Request request = AddCustomerRequest.getRequest(param);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, AddCustomerResponse.class);
	}
	
	/**
	 * Approve and reject differ only in the ReviewOrderRequest factory used, and both return the
	 * generic Response from Parser.parse rather than a mapper-bound type.
	 */
	public Response approveOrder(String orderId) throws Exception {
		Request request = ReviewOrderRequest.smeApprove(orderId);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return Parser.parse(responseStr);
	}
	
	public BookFlightResponse bookFlight(BookFlightRequest.SmeRequestParameter p) throws Exception {
		Request request = BookFlightRequest.sme(p);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, BookFlightResponse.class);
	}
	
	public Response cancelOrder(String orderId) throws IOException {
		// The path is built inline, so orderId appears in it exactly as given; a null orderId
		// becomes the literal text "null" in the path. The request uses POST with a null third
		// argument.
		Request request = new Request("POST", "/sme/flight/order/" + orderId + "/cancel.json", null);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, Response.class);
	}
	
	/**
	 * The remark is sent together with the order id, and the raw body is logged before binding.
	 */
	public ConfirmFlightOrderResponse confirmOrder(String orderId, String remark) throws IOException {
		Request request = ConfirmOrderRequest.sme(orderId, remark);
		String str = Network.sendRequestAndGetResponse(request);
		Logger.e("confirmOrder() -- str is " + str);
		return mapper.readValue(str, ConfirmFlightOrderResponse.class);
	}
	
	/**
	 * Unlike getStationVersion, there is no empty-body check here, so an empty response goes
	 * straight to the mapper. The int comes from the bound response's version field.
	 */
	public int getCityVersion() throws IOException {
		Request request = GetCityVersionRequest.sme();
		String responseStr = Network.sendRequestAndGetResponse(request);
		GetCityVersionResponse response = mapper.readValue(responseStr, GetCityVersionResponse.class);
		return response.getVersion();
	}
	
	public GetCustomerResponse getCustomer() throws JsonParseException, JsonMappingException, IOException {
		Request request = GetCustomerRequest.sme();
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetCustomerResponse.class);
	}
	
	public GetEmployeeResponse getEmployee() throws IOException {
		Request request = GetEmployeeRequest.sme();
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetEmployeeResponse.class);
	}
	
	public GetFlightInsuranceResponse getFlightInsurance() throws Exception {
		Request request = new Request("/sme/insurance/flight.json");
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetFlightInsuranceResponse.class);
	}
	
	public GetFlightOrderDetailResponse getFlightOrderDetail(String orderId) throws IOException {
		Request request = GetFlightOrderDetailRequest.getRequest(orderId);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetFlightOrderDetailResponse.class);
	}
	
	public GetOrderTagResponse getFlightOrderTagType() throws Exception {
		Request request = new Request("/sme/order/tag/type.json");
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetOrderTagResponse.class);
	}
	
	/**
	 * The result starts as a fresh empty ArrayList, so a response whose code is not 0 yields an
	 * empty list rather than null.
	 */
	public List<FlightOrder> getFlightOrders() throws Exception {
		List<FlightOrder> list = new ArrayList<FlightOrder>();
		
		Request request = GetFlightOrdersRequest.sme();
		String responseStr = Network.sendRequestAndGetResponse(request);
		GetFlightOrdersResponse response = mapper.readValue(responseStr, GetFlightOrdersResponse.class);
		// Code 0 is taken as success. Only then is the list replaced by the page content found
		// under data, then result, in the bound response.
		if (response.getCode() == 0) {
			list = response.getData().getResult().getPageContent();
		}
		
		return list;
	}
	
	/**
	 * The city codes and Calendar are forwarded as given; how the date is formatted is left to
	 * GetFlightRequest.sme.
	 */
	public GetFlightResponse getFlights(String dCityCode, String aCityCode, Calendar calendar) throws Exception {
		Request request = GetFlightRequest.sme(dCityCode, aCityCode, calendar);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetFlightResponse.class);
	}
	
	/**
	 * This makes two requests: one for the version, and one for the XML only when needed. An empty
	 * string means the caller's data is current.
	 */
	public String getLatestCity(int version) throws IOException {
		String cityXml = "";
		
		int remoteCityVersion = getCityVersion();
		// The comparison is strict. With a local version of 7, a remote version of 7 returns "",
		// while a remote version of 8 downloads /flight/city.xml.
		if (remoteCityVersion > version) {
			Request request = new Request("/flight/city.xml");
			cityXml = Network.sendRequestAndGetResponse(request);
		}
		
		return cityXml;
	}
	
	public String getLatestStation(int version) throws IOException {
		String stationXml = "";
		
		// The same rule applies as for cities. Because getStationVersion falls back to 0 on an
		// empty body, a caller passing 0 or more gets "" in that case, since 0 > 0 is false.
		int remoteStationVersion = getStationVersion();
		if (remoteStationVersion > version) {
			Request request = new Request("/sme/train/station.xml");
			stationXml = Network.sendRequestAndGetResponse(request);
		}
		
		// The result is logged whether or not a download happened, so an empty log value means the
		// version check skipped the fetch.
		Logger.e("getLatestStation() -- stationXml is " + stationXml);
		
		return stationXml;
	}
	
	public GetOrderResponse getOrder(String orderId) throws IOException {
		Request request = GetOrderRequest.sme(orderId);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetOrderResponse.class);
	}
	
	public GetOrderPayResponse getOrderPay(String orderId, String appId) throws Exception {
		Request request = OrderPayRequest.sme(orderId, appId);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetOrderPayResponse.class);
	}
	
	public GetPassengerResponse getPassenger() throws IOException {
		Request request = new Request("/sme/company/passenger.json");
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetPassengerResponse.class);
	}
	
	/**
	 * Returns the same response type as getOrder; the two differ only in the factory used,
	 * smePending versus sme.
	 */
	public GetOrderResponse getPendingOrder(String orderId) throws IOException {
		Request request = GetOrderRequest.smePending(orderId);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetOrderResponse.class);
	}
	
	/**
	 * Starts at 0 and keeps 0 when the body is null or empty, since StringUtils.isEmpty is true
	 * for both. The station version is bound with GetCityVersionResponse, so both version
	 * endpoints share one response shape.
	 */
	public int getStationVersion() throws IOException {
		int version = 0;
		
		Request request = new Request("/sme/train/station/version.json");
		String responseStr = Network.sendRequestAndGetResponse(request);
		if (!StringUtils.isEmpty(responseStr)) {
			GetCityVersionResponse response = mapper.readValue(responseStr, GetCityVersionResponse.class);
			version = response.getVersion();
		}
		
		return version;
	}
	
	public GetVersionResponse getVersion() throws Exception {
		Request request = new Request("/sme/client/version.json");
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, GetVersionResponse.class);
	}
	
	/**
	 * Credentials go only into LoginRequest.sme, and the typed LoginResponse is returned.
	 */
	public LoginResponse login(String username, String password) throws Exception {
		Request request = LoginRequest.sme(username, password);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return mapper.readValue(responseStr, LoginResponse.class);
	}
	
	/**
	 * Logout and the other state-changing calls below return the generic Response built by
	 * Parser.parse.
	 */
	public Response logout() throws Exception {
		Request request = new Request("/sme/employee/logout.json");
		String responseStr = Network.sendRequestAndGetResponse(request);
		return Parser.parse(responseStr);
	}
	
	public Response modifyPassword(String oldPwd, String newPwd) throws Exception {
		Request request = ModifyPasswordRequest.sme(oldPwd, newPwd);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return Parser.parse(responseStr);
	}
	
	public Response rejectOrder(String orderId) throws Exception {
		Request request = ReviewOrderRequest.smeReject(orderId);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return Parser.parse(responseStr);
	}
	
	/**
	 * The whole Employee object is handed to UpdateEmployeeRequest.getRequest, which decides which
	 * fields are sent.
	 */
	public Response updateEmployee(Employee employee) throws Exception {
		Request request = UpdateEmployeeRequest.getRequest(employee);
		String responseStr = Network.sendRequestAndGetResponse(request);
		return Parser.parse(responseStr);
	}
	
	/**
	 * Each constant pairs an operation with a method name read through methodName(). The last
	 * constant carries an empty method name, which matches no method in this class. Not every
	 * public method has a constant: getCustomer, getEmployee, getFlightOrders and the version and
	 * latest-data methods have none.
	 */
	public enum SmeService {
		MODIFYPWD("modifyPassword"), 
		LOGIN("login"), 
		LOGOUT("logout"), 
		GET_FLIGHTS("getFlights"),
		GET_PASSENGER("getPassenger"), 
		BOOK_FLIGHT("bookFlight"),
		
		CONFIRM_ORDER("confirmOrder"),
		
		CANCEL_OREDER("cancelOrder"), 
		
		GET_ORDER("getOrder"),
		GET_PENDING_ORDER("getPendingOrder"), 
		
		APPROVE_ORDER("approveOrder"), 
		REJECT_ORDER("rejectOrder"),
		
		ADD_CUSTOMER("addCustomer"),
		
		UPDATE_EMPLOYEE("updateEmployee"),
		
		GET_ORDER_TAG_TYPE("getFlightOrderTagType"),
		GET_FLIGHT_ORDER_DETAIL("getFlightOrderDetail"),
		
		GET_FLIGHT_INSURANCE("getFlightInsurance"),
		
		GET_VERSION("getVersion"),
		
		GET_ORDER_PAY("getOrderPay"),
		
		Z_DUMB("");
		private final String methodName;
		
		private SmeService(String methodName) {
			this.methodName = methodName;
		}
		
		public String methodName() {
			return this.methodName;
		}
	}
	
}
