package com.jalvetix.product.matrix;

import com.jalvetix.core.Network;
import com.jalvetix.core.Response;
import com.jalvetix.core.Service;
import com.jalvetix.flight.request.BookFlightRequest;
import com.jalvetix.flight.request.CancelFlightOrder;
import com.jalvetix.flight.request.GetContactUserRequest;
import com.jalvetix.flight.request.GetDeliveryRequest;
import com.jalvetix.flight.request.GetFlightInsuranceRequest;
import com.jalvetix.flight.request.GetFlightOrderDetailRequest;
import com.jalvetix.flight.request.GetFlightOrdersRequest;
import com.jalvetix.flight.request.GetFlightRequest;
import com.jalvetix.flight.request.SetOrderStateRequest;
import com.jalvetix.flight.response.BookFlightResponse;
import com.jalvetix.flight.response.GetContactUserResponse;
import com.jalvetix.flight.response.GetDeliveryResponse;
import com.jalvetix.flight.response.GetFlightInsuranceResponse;
import com.jalvetix.flight.response.GetFlightOrderDetailResponse;
import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.flight.response.GetMatrixFlightOrderResponse;
import com.jalvetix.utils.Logger;

import java.util.Calendar;

/**
 * Client for the matrix flight endpoints. Each method builds its request with the request class's
 * matrix factory, sends it, and maps the JSON body with the inherited mapper. The Controller finds
 * the methods by name, so every name here is used once.
 */
public class ClientService extends Service {

	public ClientService(String url) {
		super(url);
	}

	public BookFlightResponse bookFlight(BookFlightRequest.MatrixRequestParameter parameter) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(BookFlightRequest.matrix(parameter));
		Logger.e("bookFlight() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, BookFlightResponse.class);
	}

	public Response cancelOrder(CancelFlightOrder.SmeRequestParameter parameter) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(CancelFlightOrder.matrix(parameter));
		return mapper.readValue(responseStr, Response.class);
	}

	public GetContactUserResponse getContactUser(String uid) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetContactUserRequest.matrix(uid));
		return mapper.readValue(responseStr, GetContactUserResponse.class);
	}

	public GetDeliveryResponse getDelivery() throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetDeliveryRequest.matrix());
		return mapper.readValue(responseStr, GetDeliveryResponse.class);
	}

	public GetFlightInsuranceResponse getFlightInsurance() throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetFlightInsuranceRequest.matrix());
		return mapper.readValue(responseStr, GetFlightInsuranceResponse.class);
	}

	public GetFlightOrderDetailResponse getFlightOrderDetail(String orderId) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetFlightOrderDetailRequest.getMatrixRequest(orderId));
		Logger.e("getFlightOrderDetail() -- responseStr is " + responseStr);
		return mapper.readValue(responseStr, GetFlightOrderDetailResponse.class);
	}

	public GetMatrixFlightOrderResponse getFlightOrders(String uid) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetFlightOrdersRequest.matrix(uid));
		return mapper.readValue(responseStr, GetMatrixFlightOrderResponse.class);
	}

	public GetFlightResponse getFlights(String dCityCode, String aCityCode, Calendar calendar, String uid) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(GetFlightRequest.matrix(dCityCode, aCityCode, calendar, uid));
		return mapper.readValue(responseStr, GetFlightResponse.class);
	}

	/**
	 * Tells the server that the order has been paid.
	 */
	public Response setOrderState(String orderId, String uid) throws Exception {
		String responseStr = Network.sendRequestAndGetResponse(SetOrderStateRequest.matrix(orderId, uid));
		return mapper.readValue(responseStr, Response.class);
	}

	/**
	 * Each constant carries the name of a public method of this class, returned by methodName().
	 * The constant names are used as the callers spell them.
	 */
	public enum MatrixService {
		GET_FLIGHTS("getFlights"), GET_ORDER("getFlightOrders"), GET_INSURANCE("getFlightInsurance"),
		GET_CONTACT_USER("getContactUser"), GET_DELIVERY("getDelivery"), BOOK_FLIGHT("bookFlight"),
		SET_ORDER_STSTE("setOrderState"), GET_FLIGHT_ORDER_DETAIL("getFlightOrderDetail"),
		CANCEL_OREDER("cancelOrder");

		private final String methodName;

		private MatrixService(String methodName) {
			this.methodName = methodName;
		}

		public String methodName() {
			return this.methodName;
		}
	}

}
