/*
 * Describes one train segment of an order: train number, departure and arrival stations and times,
 * duration text and status. Every field has a plain getter and setter; only the two dates get
 * special JSON handling.
 */
package com.jalvetix.train.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class OrderTrain {

  /**
   * Both dates travel in JSON as strings of the form year-month-day hour:minute, read and written
   * in the Asia/Shanghai zone, so output drops seconds and does not depend on the JVM's default
   * zone.
   */
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm", shape = JsonFormat.Shape.STRING, timezone = "Asia/Shanghai")
  private Date arrDate;
  private String arrStation;
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm", shape = JsonFormat.Shape.STRING, timezone = "Asia/Shanghai")
  private Date departDate;
  private String departStation;
  /**
   * Plain text set through its setter; nothing here computes it from the two dates.
   */
  private String durationTime;
  private int status;
  private String statusName;
  private String trainNum;

  public Date getArrDate() {
    return arrDate;
  }

  public String getArrStation() {
    return arrStation;
  }

  public Date getDepartDate() {
    return departDate;
  }

  public String getDepartStation() {
    return departStation;
  }

  public String getDurationTime() {
    return durationTime;
  }

  public int getStatus() {
    return status;
  }

  public String getStatusName() {
    return statusName;
  }

  public String getTrainNum() {
    return trainNum;
  }

  public void setArrDate(Date arrDate) {
    this.arrDate = arrDate;
  }

  public void setArrStation(String arrStation) {
    this.arrStation = arrStation;
  }

  public void setDepartDate(Date departDate) {
    this.departDate = departDate;
  }

  public void setDepartStation(String departStation) {
    this.departStation = departStation;
  }

  public void setDurationTime(String durationTime) {
    this.durationTime = durationTime;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStatusName(String statusName) {
    this.statusName = statusName;
  }

  public void setTrainNum(String trainNum) {
    this.trainNum = trainNum;
  }

}
