/*
 * Bean of one ticket's price breakdown: face and sale price, airport fee, fuel surcharge,
 * insurance, total, and refund amount, rate and type.
 */
package com.jalvetix.flight.domain;

public class Price {
    /**
     * Primitive doubles default to 0.0, so missing amounts read as zero.
     */
    private double airportConstructionFee;
    private double fuelSurcharge;
    private double insurancePrice;
    private double refund;
    private double refundPercent;
    /**
     * The only non-numeric field; held as free text, with no fixed set of values checked here.
     */
    private String refundType;
    private double ticketParPrice;
    private double ticketPrice;
    /**
     * Stored as supplied and not recomputed from the parts, so with ticketPrice 1000, airport fee
     * 50 and fuel 0, nothing forces totalPrice to 1050.
     */
    private double totalPrice;
    
    public double getAirportConstructionFee() {
        return airportConstructionFee;
    }
    
    public double getFuelSurcharge() {
        return fuelSurcharge;
    }
    
    public double getInsurancePrice() {
        return insurancePrice;
    }
    
    public double getRefund() {
        return refund;
    }
    
    public double getRefundPercent() {
        return refundPercent;
    }
    
    public String getRefundType() {
        return refundType;
    }
    
    public double getTicketParPrice() {
        return ticketParPrice;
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
    
    public void setFuelSurcharge(double fuelSurcharge) {
        this.fuelSurcharge = fuelSurcharge;
    }
    
    public void setInsurancePrice(double insurancePrice) {
        this.insurancePrice = insurancePrice;
    }
    
    /**
     * refund and refundPercent are set independently; setting the rate does not update the amount.
     */
    public void setRefund(double refund) {
        this.refund = refund;
    }
    
    public void setRefundPercent(double refundPercent) {
        this.refundPercent = refundPercent;
    }
    
    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }
    
    public void setTicketParPrice(double ticketParPrice) {
        this.ticketParPrice = ticketParPrice;
    }
    
    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }
    
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
    
}
