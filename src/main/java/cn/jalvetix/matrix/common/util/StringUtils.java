/*
 * Static helpers for comparing versions and days, parsing and formatting date text, checking
 * input, reading streams, and encoding a secret for the server. Date methods build a new
 * SimpleDateFormat on each call, so no formatter is shared between threads. Parsing goes through
 * convertDateDesc, which returns null rather than throwing. Text checks treat null and blank alike
 * through isTextEmpty.
 */
package cn.jalvetix.matrix.common.util;

import android.util.Base64;

import cn.jalvetix.matrix.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text, date and check helpers shared by the whole app. Dates without a Locale use Locale.CHINA.
 */
public class StringUtils {

	private static final String TAG = "StringUtils";

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String DATE_SECONDS_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Mainland mobile numbers: 11 digits starting with 13x-19x. */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * Compares dotted versions part by part as numbers ("1.10" > "1.9", "1.2" == "1.2.0").
	 * Answers exactly -1, 0 or 1. A null or empty version counts as "0".
	 */
	public static int compareVersion(String version1, String version2) {
		// A blank version becomes no parts, so every position of it reads as 0 below.
		String[] parts1 = isTextEmpty(version1) ? new String[0] : version1.trim().split("\\.");
		String[] parts2 = isTextEmpty(version2) ? new String[0] : version2.trim().split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			int result;
			// When both parts are present but not both are digits, they are compared as text:
			// "1.a" vs "1.b" gives -1 from compareTo. Otherwise both are compared as numbers, with
			// a missing or non-digit part counting as 0. So "1.10" vs "1.9" compares 10 with 9 and
			// gives 1, and "1.2" vs "1.2.0" ends with 0 against 0 and gives 0.
			if (i < parts1.length && i < parts2.length
					&& !(isNumber(parts1[i]) && isNumber(parts2[i]))) {
				result = parts1[i].compareTo(parts2[i]);
			} else {
				long n1 = i < parts1.length ? parseLong(parts1[i]) : 0;
				long n2 = i < parts2.length ? parseLong(parts2[i]) : 0;
				result = n1 < n2 ? -1 : (n1 > n2 ? 1 : 0);
			}
			if (result != 0) {
				// compareTo may answer any int, so the sign is folded to -1 or 1.
				return result < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	private static boolean isNumber(String s) {
		// Digits only: "-1" and "" are not numbers.
		return s.matches("\\d+");
	}

	private static long parseLong(String s) {
		return isNumber(s) ? Long.parseLong(s) : 0;
	}

	/**
	 * Compares by day only (year, then day of year): -1, 0 or 1.
	 */
	public static int compareCalendar(Calendar c1, Calendar c2) {
		// Fields are read in each calendar's own time zone.
		int y1 = c1.get(Calendar.YEAR);
		int y2 = c2.get(Calendar.YEAR);
		if (y1 != y2) {
			return y1 < y2 ? -1 : 1;
		}
		int d1 = c1.get(Calendar.DAY_OF_YEAR);
		int d2 = c2.get(Calendar.DAY_OF_YEAR);
		return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
	}

	/**
	 * Rewrites a date text from inPattern to outPattern. Text that does not parse is returned as
	 * it is (null as "").
	 */
	public static String convertDate(String date, String inPattern, String outPattern) {
		return convertDate(date, inPattern, outPattern, Locale.CHINA);
	}

	public static String convertDate(String date, String inPattern, String outPattern, Locale locale) {
		Date d = convertDateDesc(date, inPattern);
		if (d == null) {
			// Unparsed text comes back unchanged, so a caller cannot tell a failed conversion from
			// a date already in outPattern.
			return date == null ? "" : date;
		}
		return new SimpleDateFormat(outPattern, locale).format(d);
	}

	/**
	 * Parses a date text with the pattern; null when it does not parse.
	 */
	public static Date convertDateDesc(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			// The input is trimmed first. SimpleDateFormat parses leniently by default and stops
			// after the pattern, so "2024-13-01" gives 2025-01-01 and any text after the date is
			// ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
		} catch (ParseException e) {
			LogUtils.w(TAG, "convertDateDesc() -- " + e.getMessage());
			return null;
		}
	}

	public static String convertDateToString(Calendar calendar, String pattern, Locale locale) {
		return convertDateToString(calendar.getTime(), pattern, locale);
	}

	public static String convertDateToString(Date date, String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale).format(date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String formatDateWithSeconds(Calendar calendar) {
		return convertDateToString(calendar, DATE_SECONDS_PATTERN, Locale.CHINA);
	}

	/** yyyy-MM-dd */
	public static String formatDateWithoutTime(Calendar calendar) {
		return convertDateToString(calendar, DATE_PATTERN, Locale.CHINA);
	}

	/**
	 * yyyy-MM-dd of the given day; month counts from 0 as in Calendar.MONTH.
	 */
	public static String formatDateWithoutTime(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// clear() zeroes the time fields, so only the date is set: (2024, 0, 5) gives
		// "2024-01-05".
		calendar.clear();
		calendar.set(year, month, day);
		return formatDateWithoutTime(calendar);
	}

	/**
	 * The date moved by the given number of days.
	 */
	public static Date getOtherDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		// add carries over month and year ends: Jan 31 plus 1 day is Feb 1, and negative days move
		// back.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/** yyyy-MM-dd of the calendar's day. */
	public static String getOtherDayByString(Calendar calendar) {
		return formatDateWithoutTime(calendar);
	}

	/** yyyy-MM-dd of the date moved by the given number of days. */
	public static String getOtherDayByString(Date date, int days) {
		return convertDateToString(getOtherDay(date, days), DATE_PATTERN, Locale.CHINA);
	}

	/** Parses yyyy-MM-dd; null when it does not parse. */
	public static Date stringToDate(String date) {
		return convertDateDesc(date, DATE_PATTERN);
	}

	/** The trimmed text; "" for null. */
	public static String getTrimedText(String text) {
		return text == null ? "" : text.trim();
	}

	/** True for null or blank text. */
	public static boolean isTextEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Checks a mobile number: 0 when valid, else the id of the string resource that says what is
	 * wrong (empty or bad format).
	 */
	public static int mobilePhoneError(String phone) {
		if (isTextEmpty(phone)) {
			// Android resource ids are never 0, so 0 is free to mean valid.
			return R.string.mobile_phone_empty_tip;
		}
		if (!isValidMobilePhoneNum(phone)) {
			return R.string.mobile_phone_invalid_tip;
		}
		return 0;
	}

	public static boolean isValidMobilePhoneNum(String phone) {
		return phone != null && MOBILE_PATTERN.matcher(phone.trim()).matches();
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	/** The number in the text, or defaultValue when it is not one. */
	public static int parseInt(String text, int defaultValue) {
		try {
			// The catch takes the NullPointerException from null text as well as a bad number:
			// parseInt(null, 7) and parseInt("x", 7) both give 7.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Reads the stream to its end as UTF-8. A read error is logged and what was read so far is
	 * returned.
	 */
	public static String streamToString(InputStream in) {
		try {
			// All bytes are read before decoding, so a multi-byte character split across reads is
			// still decoded whole.
			return new String(streamToByteArray(in), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static byte[] streamToByteArray(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// null gives an empty array. Otherwise the stream is always closed, even after a read
		// error.
		if (in == null) {
			return out.toByteArray();
		}
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			LogUtils.w(TAG, "streamToByteArray() -- " + e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
		return out.toByteArray();
	}

	/**
	 * Hides a secret (password, card or ID number) before it is sent. The rule, shared with the
	 * server: take the UTF-8 bytes, reverse their order, then Base64 them
	 * (standard alphabet, with padding, no line breaks). null stays null.
	 */
	public static String server_encrypt(String text) {
		if (text == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		// Swaps bytes from both ends toward the middle; with an odd length the middle byte stays
		// put. "ab" (61 62) becomes 62 61, which Base64 gives as "YmE=".
		for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
			byte b = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = b;
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
