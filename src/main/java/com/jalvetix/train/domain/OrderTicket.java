/*
 * Describes one issued ticket within an order: passenger, seat grade, status, ticket price,
 * insurance and any extra fee with its name. It declares getters only, so no method of this class
 * sets its fields.
 */
package com.jalvetix.train.domain;

public class OrderTicket {

  /**
   * An int, unlike the double ticketPrice and insurance, so only whole amounts fit here.
   */
  private int extraFee;
  private String extraFeeName;
  private double insurance;
  private String passengerName;
  private String seatGrade;
  private String seatGradeName;
  private int status;
  private String statusName;
  private String ticketCode;
  private double ticketPrice;
  private String trainNum;

  public int getExtraFee() {
    return extraFee;
  }

  public String getExtraFeeName() {
    return extraFeeName;
  }

  public double getInsurance() {
    return insurance;
  }

  public String getPassengerName() {
    return passengerName;
  }

  public String getSeatGrade() {
    return seatGrade;
  }

  public String getSeatGradeName() {
    return seatGradeName;
  }

  public int getStatus() {
    return status;
  }

  public String getStatusName() {
    return statusName;
  }

  public String getTicketCode() {
    return ticketCode;
  }

  public double getTicketPrice() {
    return ticketPrice;
  }

  public String getTrainNum() {
    return trainNum;
  }

}
