package com.jalvetix.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the birthday and gender out of a resident ID card number (15 or 18 digits) that
 * IdcardValidator accepted. The sequence's last digit (17th of 18, 15th of 15) is odd for men.
 * Year, month and day are plain numbers (month 1-12); other numbers give 0 and no gender.
 */
public class IdcardInfoExtractor {

	private int year;

	private int month;

	private int day;

	private String gender;

	private Date birthday;

	public IdcardInfoExtractor(String idcard) {
		if (idcard == null) {
			return;
		}
		idcard = idcard.trim();
		String birth;
		char genderDigit;
		if (idcard.length() == 18) {
			birth = idcard.substring(6, 14);
			genderDigit = idcard.charAt(16);
		} else if (idcard.length() == 15) {
			birth = "19" + idcard.substring(6, 12);
			genderDigit = idcard.charAt(14);
		} else {
			return;
		}
		try {
			year = Integer.parseInt(birth.substring(0, 4));
			month = Integer.parseInt(birth.substring(4, 6));
			day = Integer.parseInt(birth.substring(6, 8));
		} catch (NumberFormatException e) {
			year = month = day = 0;
			return;
		}
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.clear();
		calendar.set(year, month - 1, day);
		birthday = calendar.getTime();
		gender = (genderDigit - '0') % 2 == 1 ? "男" : "女";
	}

	/** "男" or "女". */
	public String getGender() {
		return gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
