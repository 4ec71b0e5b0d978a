/*
 * Stores one integer per seat class for a train and turns them into label/text pairs for display.
 * Every count follows one encoding: -2 drops the class from the list, -1 becomes "有票", 0 becomes
 * "无", a positive number is shown as its digits, and any other negative becomes an empty string.
 * getSeatNumberInfo builds the pairs in a fixed class order, and isHaveAvailableTickets rebuilds
 * that list and scans it, so both read the counts the same way.
 */
package com.jalvetix.train.domain;

import com.jalvetix.common.domain.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AvailableTicketInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private int business; // 商务座
  private int supreme; // 特等座
  private int firstClass; // 一等座
  private int secondClass; // 二等座
  private int hgSoftBerthSeat; // 高级软卧
  private int softBerth; // 软卧
  private int hardBerth; // 硬卧
  private int soft; // 软座
  private int hard; // 硬座
  private int seatless; // 无座
  private int other; // 其他

  /**
   * Maps a count to its display text, for example 12 gives "12", -1 gives "有票" and -3 gives "";
   * its only caller skips -2 before calling.
   */
  private String convertNumberToDesc(int number) {
    if (number == -1) {
      return "有票";
    }
    if (number == 0) {
      return "无";
    }
    if (number > 0) {
      return Integer.toString(number);
    }
    return "";
  }

  public int getBusiness() {
    return business;
  }

  public int getFirstClass() {
    return firstClass;
  }

  public int getHard() {
    return hard;
  }

  public int getHardBerth() {
    return hardBerth;
  }

  public int getHgSoftBerthSeat() {
    return hgSoftBerthSeat;
  }

  public int getOther() {
    return other;
  }

  /**
   * Builds a new list on each call, in field declaration order from 商务座 to 其他, skipping any class
   * whose count is -2. With every field at its default 0, the list holds all eleven classes, each
   * shown as "无".
   */
  public List<Pair> getSeatNumberInfo() {
    List<Pair> ret = new ArrayList<>();
    if (business != -2) {
      ret.add(new Pair("商务座", convertNumberToDesc(business)));
    }
    if (supreme != -2) {
      ret.add(new Pair("特等座", convertNumberToDesc(supreme)));
    }
    if (firstClass != -2) {
      ret.add(new Pair("一等座", convertNumberToDesc(firstClass)));
    }
    if (secondClass != -2) {
      ret.add(new Pair("二等座", convertNumberToDesc(secondClass)));
    }
    if (hgSoftBerthSeat != -2) {
      ret.add(new Pair("高级软卧", convertNumberToDesc(hgSoftBerthSeat)));
    }
    if (softBerth != -2) {
      ret.add(new Pair("软卧", convertNumberToDesc(softBerth)));
    }
    if (hardBerth != -2) {
      ret.add(new Pair("硬卧", convertNumberToDesc(hardBerth)));
    }
    if (soft != -2) {
      ret.add(new Pair("软座", convertNumberToDesc(soft)));
    }
    if (hard != -2) {
      ret.add(new Pair("硬座", convertNumberToDesc(hard)));
    }
    if (seatless != -2) {
      ret.add(new Pair("无座", convertNumberToDesc(seatless)));
    }
    if (other != -2) {
      ret.add(new Pair("其他", convertNumberToDesc(other)));
    }
    return ret;
  }

  public int getSeatless() {
    return seatless;
  }

  public int getSecondClass() {
    return secondClass;
  }

  public int getSoft() {
    return soft;
  }

  public int getSoftBerth() {
    return softBerth;
  }

  public int getSupreme() {
    return supreme;
  }

  /**
   * Returns true at the first listed class whose text is not "无", so "有票", a number, or the empty
   * string from an unknown negative all count as available. An empty list (every class -2) or all
   * zeros gives false.
   */
  public boolean isHaveAvailableTickets() {
    List<Pair> seatNumberInfo = getSeatNumberInfo();
    if (!seatNumberInfo.isEmpty()) {
      Iterator<Pair> iterator = seatNumberInfo.iterator();
      while (iterator.hasNext()) {
        if (!"无".equals(iterator.next().getValue())) {
          return true;
        }
      }
    }
    return false;
  }

  public void setBusiness(int business) {
    this.business = business;
  }

  public void setFirstClass(int firstClass) {
    this.firstClass = firstClass;
  }

  public void setHard(int hard) {
    this.hard = hard;
  }

  public void setHardBerth(int hardBerth) {
    this.hardBerth = hardBerth;
  }

  public void setHgSoftBerthSeat(int hgSoftBerthSeat) {
    this.hgSoftBerthSeat = hgSoftBerthSeat;
  }

  public void setOther(int other) {
    this.other = other;
  }

  public void setSeatless(int seatless) {
    this.seatless = seatless;
  }

  public void setSecondClass(int secondClass) {
    this.secondClass = secondClass;
  }

  public void setSoft(int soft) {
    this.soft = soft;
  }

  public void setSoftBerth(int softBerth) {
    this.softBerth = softBerth;
  }

  public void setSupreme(int supreme) {
    this.supreme = supreme;
  }
}
