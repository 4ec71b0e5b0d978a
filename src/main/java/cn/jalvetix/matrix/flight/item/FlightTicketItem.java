/*
 * Holds the price breakdown of one ticket as strings: total, paid price, refund fee, discount
 * rate, oil and airport taxes, and the cabin it was sold in. Callers set every value; no total is
 * computed from the parts here. FlightPassengerItem fills the price and taxes and attaches a cabin
 * through setCabin.
 */
package cn.jalvetix.matrix.flight.item;

import cn.jalvetix.matrix.model.item.Item;

public class FlightTicketItem extends Item {

	private String totelPrice;//总计价格
	private String price;//实际付款
	private String refund;//退票费
	private String discountRate;//折扣率
	private String oilTax;//燃油费（元）
	private String airportTax;//机场建设费（元）
	private FlightCabinItem cabin;//舱位信息
	
	public String getTotelPrice() {
		return totelPrice;
	}

	public void setTotelPrice(String totelPrice) {
		this.totelPrice = totelPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRefund() {
		return refund;
	}

	public void setRefund(String refund) {
		this.refund = refund;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getOilTax() {
		return oilTax;
	}

	public void setOilTax(String oilTax) {
		this.oilTax = oilTax;
	}

	public String getAirportTax() {
		return airportTax;
	}

	public void setAirportTax(String airportTax) {
		this.airportTax = airportTax;
	}
	/**
	 * Replaces the current cabin with an empty one and returns it for the caller to fill.
	 */
	public FlightCabinItem initCabin() {
		cabin = new FlightCabinItem();
		return cabin;
	}

	public void setCabin(FlightCabinItem cabin) {
		this.cabin = cabin;
	}

	public FlightCabinItem getCabin() {
		return cabin;
	}
}
