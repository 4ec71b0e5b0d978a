/*
 * Describes one passenger on a flight order together with the ticket bought for them. The main
 * constructor maps an OrderTicket and caller-supplied prices into string fields. It builds a
 * FlightTicketItem with formatted fare and taxes and attaches a FlightCabinItem made from the same
 * FlightOrder. The insurance fields, save flag and description texts are not set there and come
 * only through setters. The no-arg constructor plus initTicket serve callers that assemble the
 * object piece by piece.
 */
package cn.jalvetix.matrix.flight.item;

import cn.jalvetix.matrix.model.item.Item;

import com.jalvetix.flight.domain.FlightOrder;
import com.jalvetix.flight.domain.OrderTicket;
import com.jalvetix.util.PriceDiscountFormat;

public class FlightPassengerItem extends Item{
	private String certificateNumber;
	private String certificateType;//乘机人证件类型
	private String type;//乘机人旅客类型
	private String birthday;
	private FlightTicketItem ticket;
	
	private String insuranceDesc;//保险信息
	private String insurancePrice;//乘机人保险的金额
	private String insuranceCode;
	private boolean isSave;
	private String certificateTypeDisc;
	private String typeDisc;
	
	public FlightPassengerItem(OrderTicket item,double price,double airportTax,double oilTax,FlightOrder order){
		super();
		this.setName(item.getPassengerName());
		this.certificateNumber=item.getPassengerCertificateCode();
		// Maps the certificate type name by its ending: 身份证 gives "0", 护照 gives "1", 其他 gives "2";
		// any other name leaves certificateType null.
		if(item.getPassengerCertificateTypeName().endsWith("身份证")){
			certificateType = "0";
		}else if(item.getPassengerCertificateTypeName().endsWith("护照")){
			certificateType = "1";
		}else if(item.getPassengerCertificateTypeName().endsWith("其他")){
			certificateType = "2";
		}
		// Fare, airport tax and oil tax come from the arguments, not from the OrderTicket, so the
		// caller chooses which price applies to this passenger.
		FlightTicketItem ticketTmp = new FlightTicketItem();
		ticketTmp.setPrice(PriceDiscountFormat.getPrice(price));
		ticketTmp.setAirportTax(PriceDiscountFormat.getPrice(airportTax));
		ticketTmp.setOilTax(PriceDiscountFormat.getPrice(oilTax));
		
		// Each call builds a new cabin, so this passenger's ticket gets its own cabin instance.
		FlightCabinItem cabin = new FlightCabinItem(order);
		ticketTmp.setCabin(cabin);
		this.ticket = ticketTmp;
		
		this.birthday=item.getBirthday();
		// Set from gender: "F" gives "1", any other value, null included, gives "0".
		type=("F".equals(item.getGender())?"1":"0");
	
	}
	
	public FlightPassengerItem(){
	}
	public boolean isSave() {
		return isSave;
	}

	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	public String getCertificateTypeDisc() {
		return certificateTypeDisc;
	}

	public void setCertificateTypeDisc(String certificateTypeDisc) {
		this.certificateTypeDisc = certificateTypeDisc;
	}

	public void setTypeDisc(String content){
		typeDisc = content;
	}
	
	public String getTypeDisc(){
		return typeDisc;
	}

	public String getInsuranceDesc() {
		return insuranceDesc;
	}

	public void setInsuranceDesc(String insuranceDesc) {
		this.insuranceDesc = insuranceDesc;
	}

	public String getInsuranceCode() {
		return insuranceCode;
	}

	public void setInsuranceCode(String insuranceCode) {
		this.insuranceCode = insuranceCode;
	}

	public String getInsurancePrice() {
		return insurancePrice;
	}

	public void setInsurancePrice(String insurancePrice) {
		this.insurancePrice = insurancePrice;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	public String getCertificateNumber() {
		return certificateNumber;
	}

	public void setCertificateNumber(String certificateNumber) {
		this.certificateNumber = certificateNumber;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Replaces any existing ticket with an empty one and returns it for filling; ticket has no
	 * setter.
	 */
	public FlightTicketItem initTicket() {
		ticket = new FlightTicketItem();
		return ticket;
	}

	public FlightTicketItem getTicket() {
		return ticket;
	}
	
}
