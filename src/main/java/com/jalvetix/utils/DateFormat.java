/*
 * Shared date and time pattern strings, from month-day and weekday forms to full year-to-minute
 * forms with slashes or dashes.
 */
package com.jalvetix.utils;

public class DateFormat {
	public static final String Mdd = "M月dd日";
	public static final String MddE = "M月dd日 E";
	public static final String HHmm = "HH:mm";
	public static final String YY_MM_DD = "yyyy/MM/dd";
	public static final String YY_MM_DD_HH_MM = "yyyy/MM/dd HH:mm";
	public static final String YYYYMMdd = "yyyy-MM-dd";
	public static final String YYYYMMDDHHMM = "yyyy-MM-dd HH:mm";
}
