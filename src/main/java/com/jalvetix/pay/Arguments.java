/*
 * Serializable bean that carries one order's payment data to PayUtil: tradeNo for umpay, xml for
 * yidaPay, and alipayContent for aliPay, plus the prepay price and phone; each channel reads only
 * its own fields, so the others may be null.
 */
package com.jalvetix.pay;

import java.io.Serializable;

/**
 * What a payment SDK needs to take a payment, as payment/create.xml returns it: the trade number and token (UmPay), the signed xml (UnionPay), the order text (Alipay), and the prepay price and phone.
 */
public class Arguments implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tradeNo;

	private String token;

	private String alipayContent;

	private String xml;

	private String mPrepayPrice;

	private String prepayTel;

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAlipayContent() {
		return alipayContent;
	}

	public void setAlipayContent(String alipayContent) {
		this.alipayContent = alipayContent;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	/**
	 * The accessors keep the mPrepayPrice casing, so renaming them changes the bean property name
	 * that any mapper reads and writes.
	 */
	public String getmPrepayPrice() {
		return mPrepayPrice;
	}

	public void setmPrepayPrice(String mPrepayPrice) {
		this.mPrepayPrice = mPrepayPrice;
	}

	public String getPrepayTel() {
		return prepayTel;
	}

	public void setPrepayTel(String prepayTel) {
		this.prepayTel = prepayTel;
	}
}
