/*
 * Serializable bean for one cabin class on a flight: its code and name, free seat count, change
 * rule, an auto-issue flag held as an int, and prices, with an adult price held apart from the
 * full price list.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;
import java.util.List;

public class FlightCabin implements Serializable{
    private static final long serialVersionUID = 1L;

	private FlightCabinPrice adultCabinPrice;
	/**
	 * Primitive ints read 0 when not set, so no seats and an unset count look the same.
	 */
	private int avaiTicketNum;
	private int canAutoIssue;
	private String changeRule;
	private String code;
	private String name;
	/**
	 * Stored as given; nothing here keeps adultCabinPrice in step with this list or checks either
	 * one for null.
	 */
	private List<FlightCabinPrice> prices;
	public FlightCabinPrice getAdultCabinPrice() {
        return adultCabinPrice;
    }
	public int getAvaiTicketNum() {
        return avaiTicketNum;
    }
	public int getCanAutoIssue() {
        return canAutoIssue;
    }
	public String getChangeRule() {
        return changeRule;
    }
	public String getCode() {
        return code;
    }
	public String getName() {
        return name;
    }
	public List<FlightCabinPrice> getPrices() {
        return prices;
    }
	
	public void setAdultCabinPrice(FlightCabinPrice adultCabinPrice) {
        this.adultCabinPrice = adultCabinPrice;
    }
	public void setAvaiTicketNum(int avaiTicketNum) {
        this.avaiTicketNum = avaiTicketNum;
    }
	public void setCanAutoIssue(int canAutoIssue) {
        this.canAutoIssue = canAutoIssue;
    }
	public void setChangeRule(String changeRule) {
        this.changeRule = changeRule;
    }
	public void setCode(String code) {
        this.code = code;
    }
	public void setName(String name) {
        this.name = name;
    }
	public void setPrices(List<FlightCabinPrice> prices) {
        this.prices = prices;
    }
}
