/*
 * Gathers the data an order submission carries: the train with its stations and times, service
 * fees, selected tags, passengers split into customers and employees, credentials and the
 * orderer's id. Both passenger groups are wrapped in CustomerList so that each can be serialized
 * with Jackson through its own AsJson getter. Each of those getters builds a fresh ObjectMapper on
 * every call. Apart from those two methods the class holds only plain getters and setters, and any
 * field left unset stays null.
 */
package com.jalvetix.train.param;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.common.domain.OrderTag;
import com.jalvetix.common.domain.ServiceFee;

import java.util.List;

public class SubmitOrderParam {

	private String date;

	private String trainNumber;

	private String trainFromStationCode;

	private String trainToStationCode;

	private String trainFromStationName;

	private String trainToStationName;

	private String trainId;

	/**
	 * The departure, arrival and duration values are stored as given, with no parsing and no check
	 * that they agree with each other.
	 */
	private String trainDepatureTime;

	private String trainArrivalTime;

	private String trainDuration;

	/**
	 * These station names are separate from the train-prefixed ones above, and each pair is set
	 * and read on its own.
	 */
	private String fromStationName;

	private String toStationName;

	/**
	 * The setters for the service-fee and tag lists store the caller's list reference, so later
	 * changes to that list show through here.
	 */
	private List<ServiceFee> serviceFees;

	/**
	 * Customers and employees share the CustomerList type but sit in separate fields, so each
	 * group is serialized separately.
	 */
	private CustomerList passengerCustomers;

	private CustomerList passengerEmployees;

	private String password;

	private String verifyCode;

	private String ordererEmployeeId;

	private String utoken;

	private List<OrderTag> selectTags;
	
	private String addition;

	/**
	 * Jackson picks up the public passengers field directly, which gives JSON of the form
	 * {"passengers":[...]}.
	 */
	public static class CustomerList {
		public List<Customer> passengers;
	}

	/**
	 * All fields are public Strings, so Jackson writes every value as a JSON string and writes an
	 * unset field as null.
	 */
	public static class Customer {
		public String id;

		public String name;

		public String mobile;

		public String certificateType;

		public String certificateCode;

		public String seatType; // 席别(编号)

		public String seatName; // 席别名称

		/**
		 * The price is text, for example "120.5", so a reader must parse it before doing any
		 * arithmetic.
		 */
		public String seatPrice; // 席别价格

		public String insurance; // 保险

		public String type; // 用户类型
	}

	public String getAddition() {
		return addition;
	}

	public String getDate() {
		return date;
	}

	public String getFromStationName() {
		return fromStationName;
	}

	public String getOrdererEmployeeId() {
		return ordererEmployeeId;
	}

	public CustomerList getPassengerCustomers() {
		return passengerCustomers;
	}

	/**
	 * When passengerCustomers is null, Jackson returns the literal text "null". Otherwise it
	 * returns {"passengers":[...]} built from the stored list.
	 */
	public String getPassengerCustomersAsJson() throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(passengerCustomers);
	}

	public CustomerList getPassengerEmployees() {
		return passengerEmployees;
	}

	/**
	 * Works the same way as the customer version but reads passengerEmployees, and failures
	 * surface as JsonProcessingException.
	 */
	public String getPassengerEmployeesAsJson()
			throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(passengerEmployees);
	}

	public String getPassword() {
		return password;
	}

	public List<OrderTag> getSelectTags() {
		return selectTags;
	}

	public List<ServiceFee> getServiceFees() {
		return serviceFees;
	}

	public String getToStationName() {
		return toStationName;
	}

	public String getTrainArrivalTime() {
		return trainArrivalTime;
	}

	public String getTrainDepatureTime() {
		return trainDepatureTime;
	}

	public String getTrainDuration() {
		return trainDuration;
	}

	public String getTrainFromStationCode() {
		return trainFromStationCode;
	}

	public String getTrainFromStationName() {
		return trainFromStationName;
	}

	public String getTrainId() {
		return trainId;
	}

	public String getTrainNumber() {
		return trainNumber;
	}

	public String getTrainToStationCode() {
		return trainToStationCode;
	}

	public String getTrainToStationName() {
		return trainToStationName;
	}

	public String getUtoken() {
		return utoken;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFromStationName(String fromStationName) {
		this.fromStationName = fromStationName;
	}

	public void setOrdererEmployeeId(String ordererEmployeeId) {
		this.ordererEmployeeId = ordererEmployeeId;
	}

	public void setPassengerCustomers(CustomerList passengerCustomers) {
		this.passengerCustomers = passengerCustomers;
	}

	public void setPassengerEmployees(CustomerList passengerEmployees) {
		this.passengerEmployees = passengerEmployees;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSelectTags(List<OrderTag> selectTags) {
		this.selectTags = selectTags;
	}

	public void setServiceFees(List<ServiceFee> serviceFees) {
		this.serviceFees = serviceFees;
	}

	public void setToStationName(String toStationName) {
		this.toStationName = toStationName;
	}

	public void setTrainArrivalTime(String trainArrivalTime) {
		this.trainArrivalTime = trainArrivalTime;
	}

	public void setTrainDepatureTime(String trainDepatureTime) {
		this.trainDepatureTime = trainDepatureTime;
	}

	public void setTrainDuration(String trainDuration) {
		this.trainDuration = trainDuration;
	}

	public void setTrainFromStationCode(String trainFromStationCode) {
		this.trainFromStationCode = trainFromStationCode;
	}

	public void setTrainFromStationName(String trainFromStationName) {
		this.trainFromStationName = trainFromStationName;
	}

	public void setTrainId(String trainId) {
		this.trainId = trainId;
	}

	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	public void setTrainToStationCode(String trainToStationCode) {
		this.trainToStationCode = trainToStationCode;
	}

	public void setTrainToStationName(String trainToStationName) {
		this.trainToStationName = trainToStationName;
	}

	public void setUtoken(String utoken) {
		this.utoken = utoken;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

}
