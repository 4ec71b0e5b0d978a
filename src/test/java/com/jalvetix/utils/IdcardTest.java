/*
 * Checks IdcardValidator and IdcardInfoExtractor against fixed numbers. Full validation accepts
 * 18-digit numbers with a real region, birthday and check digit, in either letter case, and also a
 * 15-digit one, but rejects 16 digits. isIdcard accepts a wrong check digit but not an A in the
 * check place.
 */
package com.jalvetix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class IdcardTest {

	private final IdcardValidator mValidator = new IdcardValidator();

	@Test
	public void eighteenDigitNumbersNeedRegionBirthdayAndCheckDigit() {
		assertTrue(mValidator.isValidatedAllIdcard("11010519491231002X"));
		assertTrue(mValidator.isValidatedAllIdcard("11010519491231002x"));
		assertTrue(mValidator.isValidatedAllIdcard("440304199003071213"));
		// The weights 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2 over the first 17 digits give a sum of
		// 240. 240 mod 11 is 9, which maps to check digit 3, so a final 4 fails.
		assertFalse("wrong check digit", mValidator.isValidatedAllIdcard("440304199003071214"));
		assertFalse("no 30 February", mValidator.isValidatedAllIdcard("110105194902300020"));
		assertFalse("no region 00", mValidator.isValidatedAllIdcard("000105194912310024"));
		assertFalse(mValidator.isValidatedAllIdcard("1101051949123100"));
		assertTrue(mValidator.isValidatedAllIdcard("110105491231002"));
		assertTrue(mValidator.isIdcard("440304199003071214"));
		assertFalse(mValidator.isIdcard("44030419900307121A"));
	}

	@Test
	public void extractorReadsBirthdayAndGender() {
		IdcardInfoExtractor man = new IdcardInfoExtractor("440304199003071213");
		assertEquals("男", man.getGender());
		assertEquals(1990, man.getYear());
		assertEquals(3, man.getMonth());
		assertEquals(7, man.getDay());
		assertEquals("1990-03-07", new SimpleDateFormat("yyyy-MM-dd").format(man.getBirthday()));

		assertEquals("女", new IdcardInfoExtractor("11010519491231002X").getGender());
		assertEquals("女", new IdcardInfoExtractor("110105491231002").getGender());
	}
}
