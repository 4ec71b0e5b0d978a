package com.jalvetix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks mainland China resident ID card numbers.
 * 18 digits: 6-digit region (province code first), birthday yyyyMMdd, 3-digit sequence and a
 * check character (ISO 7064 MOD 11-2: weights 7 9 10 5 8 4 2 1 6 3 7 9 10 5 8 4 2, sum mod 11
 * picks from "10X98765432"). 15 digits (old cards): region, birthday yyMMdd of the 1900s, sequence.
 */
public class IdcardValidator {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final String CHECK_CODES = "10X98765432";

	/** Province codes of the first two digits. */
	private static final String[] PROVINCES = { "11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
			"52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };

	/** True for a valid 15- or 18-digit number. */
	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		idcard = idcard.trim();
		if (idcard.length() == 15) {
			return isValidate15Idcard(idcard);
		}
		return isValidate18Idcard(idcard);
	}

	/** True when the text has the shape of an ID number: 15 digits, or 17 digits and 0-9/X. */
	public boolean isIdcard(String idcard) {
		return idcard != null && idcard.trim().matches("\\d{15}|\\d{17}[0-9Xx]");
	}

	private boolean isValidate18Idcard(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		if (!isProvince(idcard.substring(0, 2)) || !isBirthday(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}

	private boolean isValidate15Idcard(String idcard) {
		return idcard != null && idcard.matches("\\d{15}") && isProvince(idcard.substring(0, 2))
				&& isBirthday("19" + idcard.substring(6, 12));
	}

	private boolean isProvince(String code) {
		for (String province : PROVINCES) {
			if (province.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** A real date (yyyyMMdd) from 1900 up to today. */
	private boolean isBirthday(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		try {
			Date birthday = format.parse(text);
			return !birthday.after(new Date()) && text.compareTo("19000101") >= 0;
		} catch (ParseException e) {
			return false;
		}
	}
}
