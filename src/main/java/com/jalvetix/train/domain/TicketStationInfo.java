/*
 * Describes one station end of a train with its code, name and time, plus first and last flags.
 * The flags are set from strings but read back as booleans.
 */
package com.jalvetix.train.domain;

import java.io.Serializable;

public class TicketStationInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private boolean first;
  private boolean last;
  private String name;
  private String time;

  public String getCode() {
    return code;
  }

  public boolean getFirst() {
    return first;
  }

  public String getName() {
    return name;
  }

  public String getTime() {
    return time;
  }

  public boolean isLast() {
    return last;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * Only "Y" and "N" change the flag; null or any other text leaves the current value, which is
   * false until set. setLast follows the same rule.
   */
  public void setFirst(String first) {
    if ("Y".equals(first)) {
      this.first = true;
    }
    else if ("N".equals(first)) {
      this.first = false;
    }
  }

  public void setLast(String last) {
    if ("Y".equals(last)) {
      this.last = true;
    }
    else if ("N".equals(last)) {
      this.last = false;
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTime(String time) {
    this.time = time;
  }
}
