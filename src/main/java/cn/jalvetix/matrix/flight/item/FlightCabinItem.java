/*
 * Holds one cabin class of a flight as display strings: sale price, discount rate, refund fee,
 * available tickets, the four rule texts, child price and the insurance flag. It is either filled
 * from a FlightOrder through the order constructor, or created empty (as
 * FlightTicketItem.initCabin does) and populated through setters. A FlightTicketItem holds one as
 * its cabin.
 */
package cn.jalvetix.matrix.flight.item;

import cn.jalvetix.matrix.model.item.Item;

import com.jalvetix.flight.domain.FlightOrder;
import com.jalvetix.util.PriceDiscountFormat;

public class FlightCabinItem extends Item{
	private String price;//售价
	private String discountRate;//折扣率
	private String refund;//退票费
	private String avaiTickets;//可用票数 
	private String ruleReturnTicket;//规则 退票描述
	private String ruleChangeDate;//规则 改期描述
	private String ruleChangeFlight;//规则 签转描述
	private String ruleUpgradeCabin;//规则 升舱描述
	private String childPrice;//儿童票价
	private String isInsuranceMust;//是否强制购买保险
	
	/**
	 * Copies the adult unit ticket price, formatted to a string by PriceDiscountFormat, the cabin
	 * name as the item name and the cabin code as the item id. Every other field stays null,
	 * including childPrice, so FlightPassengerItem gets this same adult price in the cabin even
	 * for a passenger built with a different fare.
	 */
	public FlightCabinItem(FlightOrder order){
		super();
		this.price = PriceDiscountFormat.getPrice(order.getAdultUnitPrice().getTicketPrice());
		this.setName(order.getCabinName());
		this.setId(order.getCabinCode());
	}
	
	/**
	 * Leaves every field null for callers that fill the cabin through setters.
	 */
	public FlightCabinItem(){
	}
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getRefund() {
		return refund;
	}

	public void setRefund(String refund) {
		this.refund = refund;
	}

	public String getAvaiTickets() {
		return avaiTickets;
	}

	public void setAvaiTickets(String avaiTickets) {
		this.avaiTickets = avaiTickets;
	}

	public String getRuleReturnTicket() {
		return ruleReturnTicket;
	}

	public void setRuleReturnTicket(String ruleReturnTicket) {
		this.ruleReturnTicket = ruleReturnTicket;
	}

	public String getRuleChangeDate() {
		return ruleChangeDate;
	}

	public void setRuleChangeDate(String ruleChangeDate) {
		this.ruleChangeDate = ruleChangeDate;
	}

	public String getRuleChangeFlight() {
		return ruleChangeFlight;
	}

	public void setRuleChangeFlight(String ruleChangeFlight) {
		this.ruleChangeFlight = ruleChangeFlight;
	}

	public String getRuleUpgradeCabin() {
		return ruleUpgradeCabin;
	}

	public void setRuleUpgradeCabin(String ruleUpgradeCabin) {
		this.ruleUpgradeCabin = ruleUpgradeCabin;
	}

	public String getChildPrice() {
		return childPrice;
	}

	public void setChildPrice(String childPrice) {
		this.childPrice = childPrice;
	}

	public String getIsInsuranceMust() {
		return isInsuranceMust;
	}

	public void setIsInsuranceMust(String isInsuranceMust) {
		this.isInsuranceMust = isInsuranceMust;
	}
	

}
