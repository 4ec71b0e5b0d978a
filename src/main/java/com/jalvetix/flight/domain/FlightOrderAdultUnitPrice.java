/*
 * Bean of per-adult price figures for an order: ticket, face and discounted face price, fees,
 * insurance, refund rate, and cost counterparts of ticket, insurance and total. Unlike the other
 * price beans, it does not implement Serializable.
 */
package com.jalvetix.flight.domain;

public class FlightOrderAdultUnitPrice {
    /**
     * Every field is a primitive double defaulting to 0.0, so a figure absent from input reads as
     * zero, the same as a real zero.
     */
    private double airportConstructionFee;
    private double fuelSurcharge;
    private double insuranceCostPrice;
    private double insurancePrice;
    private double refundPercent;
    /**
     * Cost fields sit beside the sale fields as separate values. With ticketPrice 500 and
     * ticketCostPrice 480, nothing here derives the 20 difference; callers must subtract.
     */
    private double ticketCostPrice;
    private double ticketParPrice;
    private double ticketParPriceDiscount;
    private double ticketPrice;
    private double totalCostPrice;
    /**
     * totalPrice and totalCostPrice are stored as given, not summed from the fields above, so
     * setting ticketPrice leaves them unchanged.
     */
    private double totalPrice;
    
    public double getAirportConstructionFee() {
        return airportConstructionFee;
    }
    
    public double getFuelSurcharge() {
        return fuelSurcharge;
    }
    
    public double getInsuranceCostPrice() {
        return insuranceCostPrice;
    }
    
    public double getInsurancePrice() {
        return insurancePrice;
    }
    
    public double getRefundPercent() {
        return refundPercent;
    }
    
    public double getTicketCostPrice() {
        return ticketCostPrice;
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
    
    public double getTotalCostPrice() {
        return totalCostPrice;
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
    
    public void setInsuranceCostPrice(double insuranceCostPrice) {
        this.insuranceCostPrice = insuranceCostPrice;
    }
    
    public void setInsurancePrice(double insurancePrice) {
        this.insurancePrice = insurancePrice;
    }
    
    /**
     * A bare double with no range check; any value set is returned unchanged.
     */
    public void setRefundPercent(double refundPercent) {
        this.refundPercent = refundPercent;
    }
    
    public void setTicketCostPrice(double ticketCostPrice) {
        this.ticketCostPrice = ticketCostPrice;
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
    
    public void setTotalCostPrice(double totalCostPrice) {
        this.totalCostPrice = totalCostPrice;
    }
    
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
    
}
