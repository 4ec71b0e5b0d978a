/*
 * Bundles a Train with its AvailableTicketInfo and an extra text note for one result entry.
 */
package com.jalvetix.train.domain;

import java.io.Serializable;

public class TrainSheet implements Serializable {

  private static final long serialVersionUID = 1L;

  private String addition;
  private AvailableTicketInfo tickets;
  private Train train;

  public String getAddition() {
    return addition;
  }

  public AvailableTicketInfo getTickets() {
    return tickets;
  }

  public Train getTrain() {
    return train;
  }

  /**
   * Delegates to the ticket info and treats a missing one as no tickets available.
   */
  public boolean isHaveAvailableTickets() {
    return tickets == null ? false : tickets.isHaveAvailableTickets();
  }

  public void setAddition(String addition) {
    this.addition = addition;
  }

  public void setTickets(AvailableTicketInfo tickets) {
    this.tickets = tickets;
  }

  public void setTrain(Train train) {
    this.train = train;
  }

}
