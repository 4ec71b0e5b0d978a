/*
 * Serializable bean for one flight order: route, times, cabin, passengers and tickets, price
 * totals, status, audit and rejection reasons, logs, vendor and cheaper alternative flights.
 * Departure and arrival times carry Jackson formats pinned to the Asia/Shanghai zone; the rest are
 * plain fields. Only some properties have setters, and lowerPriceFlights is a public field, so
 * what outside code can change differs from what it can read.
 */
package com.jalvetix.flight.domain;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jalvetix.flight.domain.matrix.BillDelivery;
import com.jalvetix.flight.domain.matrix.matrixAirlineCompany;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FlightOrder implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**
     * Getter only, like most fields here. Only airlineCompany, arrAirportShortName, billDelivery,
     * contactMobile, contactName, depAirportShortName, operationLogs, payTimeLimitRemain and
     * vendor have setters. Jackson's default settings can still fill a getter-only private field
     * directly.
     */
    private FlightOrderAdultUnitPrice adultUnitPrice;
    //航空公司信息
	private matrixAirlineCompany airlineCompany;
	
	//航空公司的名字
	private String airlineCompanyName;
	
	//到达机场的短名称
	private String arrAirportShorName;
	
	//到达机场的短名称
	private String arrAirportShortName;
	
	//到达城市的名字
	private String arrCityName;
	
	//预计到达时间
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm", shape = JsonFormat.Shape.STRING, timezone = "Asia/Shanghai")
	private Date arrDateTime;
	
	//到达航站楼
	private String arrTerminal;

	//审核人name
	private String assessorName;

	//所属企业Id
	private String belongCompanyId;

	//所属企业短名称
	private String belongCompanyShortName;
	//发票配送信息
	private BillDelivery billDelivery;
	//舱位code
	private String cabinCode;
	
	//舱位名称
	private String cabinName;
	
	//订单编号
	private String code;
	
	//联系人手机号
	private String contactMobile;
	
	//联系人姓名
	private String contactName;
	
	//创建时间
	private String createDateTime;
	
	//出发机场短名称
	private String depAirportShorName;
	
	//出发机场短名称
	private String depAirportShortName;
	
	//出发城市名字
	private String depCityName;
	
	//预计起飞时间
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm", shape = JsonFormat.Shape.STRING, timezone = "Asia/Shanghai")
	private Date depDateTime;
	
	//出发航站楼
	private String depTerminal;
	
	//航班编号
	private String flightCode;
	
	//记录id
	private String id;
	
	//机票信息
	private List<OrderTicket> items;
	
	//低价预定航班
	public List<Flight> lowerPriceFlights;
	
	/**
	 * Held as a double, not a Date or long; no format annotation applies, so it is bound as a
	 * plain number.
	 */
	private double nowTimeStamp;
	
	//订单日志
	private List<OperationLog> operationLogs;
	
	//订单人id
	private String ordererId;
	
	//乘机人姓名
	private String passengerNames;
	
	//乘机人数
	private int passengerNum;
	
	//支付倒计时剩余
	private int payTimeLimitRemain;
	
	//pnr信息
	private String pnr;
	
	//退票费率
	private double refundPercent;
	
	//驳回原因
	private String rejectReason;
	
	//申请原因
	private String requestReason;
	
	//状态Code
	private String statusCode;
	
	//状态名称
	private String statusName;
	
	//总机建
	private double totalAirportConstructionFee;
	
	//总燃油费
	private double totalFuelSurcharge;
	
	//总保险费
	private double totalInsurancePrice;
	
	//总支付价格
	private double totalPayPrice;
	
	//总票面价
	private double totalTicketParPrice;
	
	//总机票费
	private double totalTicketPrice;
	//供应商信息
	private Vendor vendor;
	
	public FlightOrderAdultUnitPrice getAdultUnitPrice() {
        return adultUnitPrice;
    }
	public matrixAirlineCompany getAirlineCompany() {
        return airlineCompany;
    }
	public String getAirlineCompanyName() {
        return airlineCompanyName;
    }
	/**
	 * arrAirportShorName and arrAirportShortName are separate properties under their own JSON
	 * keys. Nothing copies one into the other, so a reader may get a value from one and null from
	 * the other.
	 */
	public String getArrAirportShorName() {
        return arrAirportShorName;
    }
	public String getArrAirportShortName() {
        return arrAirportShortName;
    }
	public String getArrCityName() {
        return arrCityName;
    }
	/**
	 * Parsed and written as yyyy-MM-dd HH:mm in the Asia/Shanghai zone rather than the JVM
	 * default, so the instant does not shift between servers; minutes are the finest unit kept in
	 * the text.
	 */
	public Date getArrDateTime() {
        return arrDateTime;
    }
	public String getArrTerminal() {
        return arrTerminal;
    }
	public String getAssessorName() {
        return assessorName;
    }
	public String getBelongCompanyId() {
        return belongCompanyId;
    }
	public String getBelongCompanyShortName() {
        return belongCompanyShortName;
    }
	public BillDelivery getBillDelivery() {
        return billDelivery;
    }
	public String getCabinCode() {
        return cabinCode;
    }
	public String getCabinName() {
        return cabinName;
    }
	public String getCode() {
        return code;
    }
	public String getContactMobile() {
        return contactMobile;
    }
	public String getContactName() {
        return contactName;
    }
	/**
	 * A plain String, so unlike the departure and arrival times no date format or zone is applied.
	 */
	public String getCreateDateTime() {
        return createDateTime;
    }
	/**
	 * Like the arrival pair, depAirportShorName and depAirportShortName are independent;
	 * setDepAirportShortName touches only the latter.
	 */
	public String getDepAirportShorName() {
        return depAirportShorName;
    }
	public String getDepAirportShortName() {
        return depAirportShortName;
    }
	public String getDepCityName() {
        return depCityName;
    }
	/**
	 * Same pattern and zone as getArrDateTime.
	 */
	public Date getDepDateTime() {
        return depDateTime;
    }
	public String getDepTerminal() {
        return depTerminal;
    }
	public String getFlightCode() {
        return flightCode;
    }
	public String getId() {
        return id;
    }
	/**
	 * Returns the stored list itself, or null if it was never filled; there is no setter.
	 */
	public List<OrderTicket> getItems() {
        return items;
    }
	public double getNowTimeStamp() {
        return nowTimeStamp;
    }
	public List<OperationLog> getOperationLogs() {
        return operationLogs;
    }
	public String getOrdererId() {
        return ordererId;
    }
	public String getPassengerNames() {
        return passengerNames;
    }
	public int getPassengerNum() {
        return passengerNum;
    }
	/**
	 * An int count as supplied, and the only numeric field with a setter; the class does not
	 * decrement it over time.
	 */
	public int getPayTimeLimitRemain() {
        return payTimeLimitRemain;
    }
	public String getPnr() {
        return pnr;
    }
	public double getRefundPercent() {
        return refundPercent;
    }
	public String getRejectReason() {
        return rejectReason;
    }
	public String getRequestReason() {
        return requestReason;
    }
	public String getStatusCode() {
        return statusCode;
    }
	public String getStatusName() {
        return statusName;
    }
	/**
	 * The totals are stored figures, not sums over items or adultUnitPrice; nothing here checks
	 * that they agree.
	 */
	public double getTotalAirportConstructionFee() {
        return totalAirportConstructionFee;
    }
	public double getTotalFuelSurcharge() {
        return totalFuelSurcharge;
    }
	public double getTotalInsurancePrice() {
        return totalInsurancePrice;
    }
	public double getTotalPayPrice() {
        return totalPayPrice;
    }
	public double getTotalTicketParPrice() {
        return totalTicketParPrice;
    }
	public double getTotalTicketPrice() {
        return totalTicketPrice;
    }
	public Vendor getVendor() {
        return vendor;
    }
	public void setAirlineCompany(matrixAirlineCompany airlineCompany) {
        this.airlineCompany = airlineCompany;
    }
	public void setArrAirportShortName(String arrAirportShortName) {
        this.arrAirportShortName = arrAirportShortName;
    }
	public void setBillDelivery(BillDelivery billDelivery) {
        this.billDelivery = billDelivery;
    }
	public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }
	public void setContactName(String contactName) {
        this.contactName = contactName;
    }
	public void setDepAirportShortName(String depAirportShortName) {
        this.depAirportShortName = depAirportShortName;
    }
	/**
	 * Replaces the list reference; the caller's list is kept, not copied.
	 */
	public void setOperationLogs(List<OperationLog> operationLogs) {
        this.operationLogs = operationLogs;
    }
	public void setPayTimeLimitRemain(int payTimeLimitRemain) {
        this.payTimeLimitRemain = payTimeLimitRemain;
    }
	public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }
	
	 /**
	  * Static, so a log entry can be built without an enclosing FlightOrder, which Jackson needs
	  * in order to create it. Its public fields are bound directly, with no accessors.
	  */
	 public static class OperationLog implements Serializable{
	        /**
	         * Unlike the order's times, this pattern keeps seconds, still in the Asia/Shanghai
	         * zone.
	         */
	        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING, timezone = "Asia/Shanghai")
	        public Date operateDateTime;
	        public String operation;
	        public String remark;
	        
	    }
}
