/*
 * Public-field bean for how the bill is delivered: the delivery type, its price as text, the
 * contact person, the address and the zip code.
 */
package com.jalvetix.flight.domain.matrix;

import java.io.Serializable;

/**
 * 报销凭证（行程单）的配送信息 of a flight order.
 */
public class BillDelivery implements Serializable {
	private static final long serialVersionUID = 1L;

	public String deliveryTypeName;
	public String deliveryPrice;
	public String linkmanName;
	public String linkmanMobile;
	public String address;
	public String zipCode;
}
