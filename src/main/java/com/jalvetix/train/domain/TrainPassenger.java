/*
 * Pairs a passenger with a seat type and gives the pair value semantics. equals, hashCode and
 * toString all read both fields through their getters, so two instances are equal exactly when
 * both fields are equal or both are null.
 */
package com.jalvetix.train.domain;

import com.jalvetix.common.domain.Passenger;

import java.io.Serializable;

public class TrainPassenger implements Serializable {

  public Passenger passenger;

  private SeatType seatType;

  public TrainPassenger(Passenger passenger) {
    super();
    this.passenger = passenger;
  }

  /**
   * Lets a subclass that overrides this refuse equality with a plain TrainPassenger; equals calls
   * it on the other object so the relation stays symmetric.
   */
  public boolean canEqual(Object o) {
    return o instanceof TrainPassenger;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof TrainPassenger)) {
      return false;
    }
    TrainPassenger other = (TrainPassenger) o;
    if (!other.canEqual(this)) {
      return false;
    }
    Passenger thisPassenger = getPassenger();
    Passenger otherPassenger = other.getPassenger();
    if (thisPassenger == null ? otherPassenger != null : !thisPassenger.equals(otherPassenger)) {
      return false;
    }
    SeatType thisSeatType = getSeatType();
    SeatType otherSeatType = other.getSeatType();
    if (thisSeatType == null ? otherSeatType != null : !thisSeatType.equals(otherSeatType)) {
      return false;
    }
    return true;
  }

  public Passenger getPassenger() {
    return passenger;
  }

  public SeatType getSeatType() {
    return seatType;
  }

  @Override
  public int hashCode() {
    // Folds both fields with multiplier 31, using 0 for null; with both null the result is 31 *
    // (31 * 1 + 0) + 0 = 961. Changing either field while the object is a hash set member or map
    // key changes this value.
    int result = 1;
    Passenger passenger = getPassenger();
    result = result * 31 + (passenger == null ? 0 : passenger.hashCode());
    SeatType seatType = getSeatType();
    result = result * 31 + (seatType == null ? 0 : seatType.hashCode());
    return result;
  }

  public void setPassenger(Passenger passenger) {
    this.passenger = passenger;
  }

  public void setSeatType(SeatType seatType) {
    this.seatType = seatType;
  }

  @Override
  public String toString() {
    return "TrainPassenger(passenger=" + getPassenger() + ", seatType=" + getSeatType() + ")";
  }

}
