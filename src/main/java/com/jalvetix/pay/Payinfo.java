/*
 * Serializable bean that holds one order on its way to payment; it keeps the identifiers, the
 * prepay price, the time limit and the channel code as text, together with the nested Arguments
 * that the chosen channel reads, and passes every value through unchanged.
 */
package com.jalvetix.pay;

import java.io.Serializable;

/**
 * An order about to be paid: id, code, the price to prepay, the time left to pay, the chosen payment channel (1 UmPay, 2 UnionPay, 3 Alipay) and the payment's Arguments.
 */
public class Payinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String code;

	private String prepayPrice;

	private String limitTime;

	/**
	 * Kept as the text "1", "2" or "3", so compare it with equals rather than as a number.
	 */
	private String paymentChanelCode;

	private Arguments arguments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPrepayPrice() {
		return prepayPrice;
	}

	public void setPrepayPrice(String prepayPrice) {
		this.prepayPrice = prepayPrice;
	}

	public String getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}

	public String getPaymentChanelCode() {
		return paymentChanelCode;
	}

	public void setPaymentChanelCode(String paymentChanelCode) {
		this.paymentChanelCode = paymentChanelCode;
	}

	public Arguments getArguments() {
		return arguments;
	}

	public void setArguments(Arguments arguments) {
		this.arguments = arguments;
	}
}
