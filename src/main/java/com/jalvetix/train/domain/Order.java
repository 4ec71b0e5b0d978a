/*
 * Carries one order as bound from JSON: identifiers and owning company, status, price totals, the
 * train segments it covers and the tickets issued on it. The segment and ticket lists are stored
 * exactly as passed to the setters, and nothing here checks them against each other or against the
 * totals.
 */
package com.jalvetix.train.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Jackson ignores the properties orderStatuses, tags and operationLogs, so input carrying those
 * keys binds without them instead of failing as unknown properties.
 */
@JsonIgnoreProperties({"orderStatuses", "tags", "operationLogs"})
public class Order {

  private String belongCompanyId;
  private String belongCompanyName;
  private String code;
  private String createTime;
  // Exposed through isRefund and setRefund, so bean-based tools such as Jackson see this as the
  // property refund, not isRefund.
  private boolean isRefund;
  private String orderId;
  private int payNow;
  private List<OrderTrain> segments;
  private int status;
  private String statusName;
  private List<OrderTicket> tickets;
  // The extra fee is an int while totalPrice is a double, so only the total can hold fractional
  // amounts.
  private int totalExtraFee;
  private double totalPrice;
  private String trainAcount;
  private String trainPwd;

  public String getBelongCompanyId() {
    return belongCompanyId;
  }

  public String getBelongCompanyName() {
    return belongCompanyName;
  }

  public String getCode() {
    return code;
  }

  public String getCreateTime() {
    return createTime;
  }

  public String getOrderId() {
    return orderId;
  }

  public int getPayNow() {
    return payNow;
  }

  public List<OrderTrain> getSegments() {
    return segments;
  }

  public int getStatus() {
    return status;
  }

  public String getStatusName() {
    return statusName;
  }

  public List<OrderTicket> getTickets() {
    return tickets;
  }

  public int getTotalExtraFee() {
    return totalExtraFee;
  }

  public double getTotalPrice() {
    return totalPrice;
  }

  public String getTrainAcount() {
    return trainAcount;
  }

  public String getTrainPwd() {
    return trainPwd;
  }

  public boolean isRefund() {
    return isRefund;
  }

  public void setBelongCompanyId(String belongCompanyId) {
    this.belongCompanyId = belongCompanyId;
  }

  public void setBelongCompanyName(String belongCompanyName) {
    this.belongCompanyName = belongCompanyName;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setPayNow(int payNow) {
    this.payNow = payNow;
  }

  public void setRefund(boolean isRefund) {
    this.isRefund = isRefund;
  }

  public void setSegments(List<OrderTrain> segments) {
    this.segments = segments;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStatusName(String statusName) {
    this.statusName = statusName;
  }

  public void setTickets(List<OrderTicket> tickets) {
    this.tickets = tickets;
  }

  public void setTotalExtraFee(int totalExtraFee) {
    this.totalExtraFee = totalExtraFee;
  }

  public void setTotalPrice(double totalPrice) {
    this.totalPrice = totalPrice;
  }

  public void setTrainAcount(String trainAcount) {
    this.trainAcount = trainAcount;
  }

  public void setTrainPwd(String trainPwd) {
    this.trainPwd = trainPwd;
  }

}
