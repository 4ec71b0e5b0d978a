/*
 * Serializable bean of price figures for one passenger type in a cabin: fees, surcharge, face and
 * sale prices, discount, refund values and a stayPercent figure, all plain doubles set and read
 * without checks.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

public class FlightCabinPrice implements Serializable{
    private static final long serialVersionUID = 1L;
    
	/**
	 * Every amount is a double defaulting to 0.0, so an absent value reads as zero. If callers add
	 * these, sums carry binary rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double airportConstructionFee;
	private double fuelSurcharge;
	private String passengerType;
	private double refund;
	private double refundPercent;
	private double stayPercent;//扣点
	private double ticketParPrice;
	private double ticketParPriceDiscount;
	private double ticketPrice;
	/**
	 * Stored as supplied; it is not computed from the fee, surcharge or ticket fields here, so
	 * changing one of them does not update it.
	 */
	private double totalPrice;
	
	
	public double getAirportConstructionFee() {
        return airportConstructionFee;
    }
	public double getFuelSurcharge() {
        return fuelSurcharge;
    }
	public String getPassengerType() {
        return passengerType;
    }
	public double getRefund() {
        return refund;
    }
	public double getRefundPercent() {
        return refundPercent;
    }
	public double getStayPercent() {
        return stayPercent;
    }
	public double getTicketParPrice() {
        return ticketParPrice;
    }
	public double getTicketParPriceDiscount() {
        return ticketParPriceDiscount;
    }
	public double getTicketPrice() {
        return ticketPrice;
    }
	public double getTotalPrice() {
        return totalPrice;
    }
	
	public void setAirportConstructionFee(double airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }
	/**
	 * Jackson and other bean tools take the property name fuelSurcharge from the method name, so
	 * the lowercase parameter name has no effect.
	 */
	public void setFuelSurcharge(double fuelsurcharge) {
        this.fuelSurcharge = fuelsurcharge;
    }
	public void setPassengerType(String passengerType) {
        this.passengerType = passengerType;
    }
	public void setRefund(double refund) {
        this.refund = refund;
    }
	public void setRefundPercent(double refundPercent) {
        this.refundPercent = refundPercent;
    }
	public void setStayPercent(double stayPercent) {
        this.stayPercent = stayPercent;
    }
	public void setTicketParPrice(double ticketParPrice) {
        this.ticketParPrice = ticketParPrice;
    }
	public void setTicketParPriceDiscount(double ticketParPriceDiscount) {
        this.ticketParPriceDiscount = ticketParPriceDiscount;
    }
	public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }
	public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
	
	
}
