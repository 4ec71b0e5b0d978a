/*
 * Describes one train in a search result: its id and number, two duration texts, a bookable
 * marker, and the departure and arrival stations as TicketStationInfo objects, which are
 * Serializable as well.
 */
package com.jalvetix.train.domain;

import java.io.Serializable;

public class Train implements Serializable {

  private static final long serialVersionUID = 1L;

  private String bookable;
  private String duration;
  private String durationTime;
  private TicketStationInfo from;
  private String id;
  private String number;
  private TicketStationInfo to;

  public String getDuration() {
    return duration;
  }

  public String getDurationTime() {
    return durationTime;
  }

  public TicketStationInfo getFrom() {
    return from;
  }

  public String getId() {
    return id;
  }

  public String getNumber() {
    return number;
  }

  public TicketStationInfo getTo() {
    return to;
  }

  /**
   * Returns the raw String stored by setBookable despite the is-prefix; since it is not boolean,
   * JavaBeans introspection and Jackson do not treat it as the getter for bookable.
   */
  public String isBookable() {
    return bookable;
  }

  public void setBookable(String bookable) {
    this.bookable = bookable;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public void setDurationTime(String durationTime) {
    this.durationTime = durationTime;
  }

  public void setFrom(TicketStationInfo from) {
    this.from = from;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public void setTo(TicketStationInfo to) {
    this.to = to;
  }
}
