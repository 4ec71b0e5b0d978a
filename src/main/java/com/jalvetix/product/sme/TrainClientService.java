/*
 * SME train client covering station lists, train sheets, service fee, verify codes, login checks,
 * order preparation and submission, order queries and refunds. Each method gets a Request from a
 * request class's factory. It either binds the response body with the inherited mapper or hands
 * the body to Parser.parse for a generic Response. checkLogin and login send through
 * Network.sendRequest instead of sendRequestAndGetResponse. The variables named reqStr hold the
 * response body, not the request. TrainServiceType pairs operation constants with method names.
 */
package com.jalvetix.product.sme;

import com.jalvetix.common.response.GetServiceResponse;
import com.jalvetix.core.Network;
import com.jalvetix.core.Parser;
import com.jalvetix.core.Request;
import com.jalvetix.core.Response;
import com.jalvetix.core.Service;
import com.jalvetix.train.param.QueryOrderParam;
import com.jalvetix.train.param.SubmitOrderParam;
import com.jalvetix.train.request.CheckLoginRequest;
import com.jalvetix.train.request.CheckOrderDetailRequest;
import com.jalvetix.train.request.GetServiceFeeRequest;
import com.jalvetix.train.request.GetStationListRequest;
import com.jalvetix.train.request.GetTrainSheetsRequest;
import com.jalvetix.train.request.GetVerifycodeRequest;
import com.jalvetix.train.request.LoginRequest;
import com.jalvetix.train.request.PrepareOrderRequest;
import com.jalvetix.train.request.QueryOrderRequest;
import com.jalvetix.train.request.RefundTicketsRequest;
import com.jalvetix.train.request.SubmitOrderRequest;
import com.jalvetix.train.response.GetOrderDetailResponse;
import com.jalvetix.train.response.GetOrderListResponse;
import com.jalvetix.train.response.GetStationListResponse;
import com.jalvetix.train.response.GetTrainSheetsResponse;
import com.jalvetix.train.response.GetVerifycodeResponse;
import com.jalvetix.train.response.PrepareOrderResponse;

import java.io.IOException;

public class TrainClientService extends Service {

    public TrainClientService(String serverUrl) {
        super(serverUrl);
    }

    /**
     * The result of Network.sendRequest is fed straight into Parser.parse; login does the same,
     * and every other method here uses sendRequestAndGetResponse.
     */
    public Response checkLogin() throws IOException {
        Request request = CheckLoginRequest.getRequest();
        return Parser.parse(Network.sendRequest(request));
    }

    public GetOrderDetailResponse getOrderDetail(String orderNo) throws IOException {
        Request request = CheckOrderDetailRequest.getRequest(orderNo);
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, GetOrderDetailResponse.class);
    }

    /**
     * The whole QueryOrderParam goes to QueryOrderRequest.getRequest, which decides the query
     * fields.
     */
    public GetOrderListResponse getOrderList(QueryOrderParam qop) throws IOException {
        Request request = QueryOrderRequest.getRequest(qop);
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, GetOrderListResponse.class);
    }

    public GetServiceResponse getServiceFee() throws IOException {
        Request request = GetServiceFeeRequest.sme();
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, GetServiceResponse.class);
    }

    public GetStationListResponse getStationList() throws IOException {
        Request request = GetStationListRequest.getRequest();
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, GetStationListResponse.class);
    }

    /**
     * All four codes and the date are strings passed through unchanged to
     * GetTrainSheetsRequest.sme.
     */
    public GetTrainSheetsResponse getTrainSheets(String fromCode, String toCode, String trainDate,
            String purposeCode) throws IOException {
        Request request = GetTrainSheetsRequest.sme(fromCode, toCode, trainDate, purposeCode);
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, GetTrainSheetsResponse.class);
    }

    public GetVerifycodeResponse getVerifyCode() throws IOException {
        Request request = GetVerifycodeRequest.sme();
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, GetVerifycodeResponse.class);
    }

    public Response login(String username, String password) throws IOException {
        Request request = LoginRequest.sme(username, password);
        return Parser.parse(Network.sendRequest(request));
    }

    /**
     * All fourteen arguments are Strings passed by position. Swapping two of them still compiles,
     * so their order must match PrepareOrderRequest.getRequest exactly.
     */
    public PrepareOrderResponse prepareOrder(String fromCode, String toCode, String trainDate,
            String trainNo, String feeTotal, String depatureTime, String arrivalTime, String fromCity,
            String arrivalCity, String fromStation, String toStation, String seatType,
            String purchaser, String price) throws IOException {

        Request request = PrepareOrderRequest.getRequest(fromCode, toCode, trainDate, trainNo, feeTotal, depatureTime, arrivalTime, fromCity, arrivalCity, fromStation, toStation, seatType, purchaser, price);
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, PrepareOrderResponse.class);
    }

    /**
     * The refund is bound to the generic Response with the mapper, while submitOrder below uses
     * Parser.parse for the same return type.
     */
    public Response refundTicket(String orderNo, String itemNo) throws IOException {
        Request request = RefundTicketsRequest.sme(orderNo, itemNo);
        String reqStr = Network.sendRequestAndGetResponse(request);
        return mapper.readValue(reqStr, Response.class);
    }

    public Response submitOrder(SubmitOrderParam sop) throws IOException {
        Request request = SubmitOrderRequest.sme(sop);
        String reqStr = Network.sendRequestAndGetResponse(request);
        return Parser.parse(reqStr);
    }

    /**
     * Each constant names a method of this class; getOrderList and getStationList have no
     * constant. The accessor here is getMethodName(), not methodName() as in the other service
     * enums.
     */
    public enum TrainServiceType {
        SUBMIT_ORDER("submitOrder"), PREPARE_ORDER("prepareOrder"), GET_TRAIN_SHEETS("getTrainSheets"), CHECK_LOG_IN("checkLogin"), LOG_IN(
                "login"), GET_ORDER_DETAIL("getOrderDetail"), GET_SERVICE_FEE("getServiceFee"), REFUND_TICKET(
                "refundTicket"), GET_VERIFY_CODE("getVerifyCode");

        TrainServiceType(String methodName) {
            this.methodName = methodName;
        }

        /**
         * The field is not final, but it is assigned only in the constructor, so each constant
         * keeps its value.
         */
        private String methodName;

        public String getMethodName() {
            return methodName;
        }
    }
}
