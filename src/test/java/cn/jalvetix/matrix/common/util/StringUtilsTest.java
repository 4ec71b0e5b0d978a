/*
 * Unit checks of StringUtils: version comparison, date conversion and day arithmetic, calendar
 * comparison by day, and phone and email validation.
 */
package cn.jalvetix.matrix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jalvetix.matrix.R;

/**
 * Runs with a plain Application, so MatrixApplication's startup does not run for these pure
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

	@Test
	public void compareVersionAnswersMinusOneZeroOrOneByNumericParts() {
		// Parts are compared as numbers, so 2 is below 10.
		assertEquals(-1, StringUtils.compareVersion("1.2.0", "1.10"));
		assertEquals(1, StringUtils.compareVersion("1.10", "1.9"));
		// Missing trailing parts count as zero.
		assertEquals(0, StringUtils.compareVersion("1.2", "1.2.0"));
		assertEquals(1, StringUtils.compareVersion("2.0.1", "2.0"));
		assertEquals(-1, StringUtils.compareVersion("0.9", "10.0"));
	}

	@Test
	public void datesConvertBetweenPatternsAndMoveByDays() {
		assertEquals("05月08日", StringUtils.convertDate("2013-05-08", "yyyy-MM-dd", "MM月dd日"));
		// Text that the input pattern cannot parse comes back unchanged.
		assertEquals("not a date", StringUtils.convertDate("not a date", "yyyy-MM-dd", "MM月dd日"));
		assertEquals("2014-01-01", StringUtils.getOtherDayByString(StringUtils.stringToDate("2013-12-31"), 1));
		// 2013 is not a leap year, so March 1 minus one day is February 28.
		assertEquals("2013-02-28", StringUtils.getOtherDayByString(StringUtils.stringToDate("2013-03-01"), -1));
		// The month is Calendar's zero-based constant, and the output shows 12.
		assertEquals("2013-12-31", StringUtils.formatDateWithoutTime(2013, Calendar.DECEMBER, 31));
		assertEquals("2013-05-08 07:06:05",
				StringUtils.formatDateWithSeconds(new GregorianCalendar(2013, Calendar.MAY, 8, 7, 6, 5)));

		Calendar morning = new GregorianCalendar(2013, Calendar.MAY, 8, 1, 0);
		Calendar evening = new GregorianCalendar(2013, Calendar.MAY, 8, 23, 0);
		Calendar nextYear = new GregorianCalendar(2014, Calendar.JANUARY, 1, 0, 0);
		// Only the day counts, so 23:00 and 01:00 on the same date compare equal.
		assertEquals(0, StringUtils.compareCalendar(evening, morning));
		assertEquals(-1, StringUtils.compareCalendar(evening, nextYear));
		assertEquals(1, StringUtils.compareCalendar(nextYear, morning));
	}

	@Test
	public void phoneAndEmailChecks() {
		assertTrue(StringUtils.isValidMobilePhoneNum("13800138000"));
		assertFalse(StringUtils.isValidMobilePhoneNum("1380013800"));
		// Ten digits fail, and so does a leading 2 instead of 1.
		assertFalse(StringUtils.isValidMobilePhoneNum("23800138000"));
		assertEquals(0, StringUtils.mobilePhoneError("18912345678"));
		// Spaces alone count as empty. The result is 0 when there is no error, otherwise a string
		// resource id.
		assertEquals(R.string.mobile_phone_empty_tip, StringUtils.mobilePhoneError(" "));
		assertEquals(R.string.mobile_phone_invalid_tip, StringUtils.mobilePhoneError("12345"));

		assertTrue(StringUtils.isValidEmail("li.ming@mail.example.com"));
		// A domain without a dot fails.
		assertFalse(StringUtils.isValidEmail("li.ming@example"));
		assertFalse(StringUtils.isValidEmail("li.ming.example.com"));
	}
}
