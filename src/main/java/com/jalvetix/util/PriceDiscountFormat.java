/*
 * Turns numbers into display text, dropping ".0" from whole values: a discount of 10.0 becomes
 * "全价", 8.0 becomes "8折", 8.5 becomes "8.5折", and a price of 12.0 becomes "12".
 */
package com.jalvetix.util;

public class PriceDiscountFormat {

	public static String getDisount(double discountNum) {
		String discountFee = "";
		
		if(discountNum == 10.0){
			discountFee = "全价";
		}else if(discountNum % 1 == 0){
			discountFee = String.valueOf((long)discountNum)+"折";
		}else{
			discountFee = String.valueOf(discountNum)+"折";
		}
		return discountFee;
	}
	
	public static String getPrice(double price) {
		String result = "";

		if (price % 1 == 0) {
			result = String.valueOf((long) price);
		} else {
			result = String.valueOf(price);
		}
		return result;
	}
	
}
