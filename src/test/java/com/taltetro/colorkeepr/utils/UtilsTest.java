/*
 * Checks the static helpers directly, with no activity or server: DES encryption with a key, MD5
 * signatures, ID card validation, and mobile and email format checks.
 */
package com.taltetro.colorkeepr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the requests and the forms rest on. */
public class UtilsTest {

	@Test
	public void desRoundTripGivesUrlSafeHexAndDependsOnTheKey() throws Exception {
		String json = "{\"realname\":\"张伟\",\"sum\":12.5}";
		String encrypted = Algorithm.DesEncrypt(json, "YOUR_KEY");
		// The output is lowercase hex only, so it needs no URL escaping, and decrypting with the
		// same key returns the JSON, Chinese text included.
		assertTrue(encrypted.matches("[0-9a-f]+"));
		assertEquals(json, Algorithm.DesDecrypt(encrypted, "YOUR_KEY"));
		assertNotEquals(encrypted, Algorithm.DesEncrypt(json, "SECRET_KEY"));
	}

	@Test
	public void signatureIsLowerHexMd5() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Algorithm.Md5Encrypt("abc"));
	}

	@Test
	public void idCardNeedsItsCheckDigitAndARealBirthDate() {
		assertTrue(IdcardUtils.validateCard("11010519491231002X"));
		assertTrue(IdcardUtils.validateCard("11010519491231002x"));
		// Ending in 1 instead of X breaks the check digit; 110105194913310026 fails on month 13.
		assertFalse(IdcardUtils.validateCard("110105194912310021"));
		assertFalse(IdcardUtils.validateCard("110105194913310026"));
		// A 15-digit number with a two-digit year passes, while 16 digits and the empty string
		// fail.
		assertTrue(IdcardUtils.validateCard("110105491231002"));
		assertFalse(IdcardUtils.validateCard("1101051949123100"));
		assertFalse(IdcardUtils.validateCard(""));
	}

	@Test
	public void mobileAndEmailChecks() {
		assertTrue(CommUtil.isMobileNO("13800000001"));
		// A number must start with 13 and have 11 digits to pass here: a 12 prefix or 10 digits
		// fails.
		assertFalse(CommUtil.isMobileNO("12800000001"));
		assertFalse(CommUtil.isMobileNO("1380000000"));
		assertTrue(CommUtil.isEmailNO("agent.li@example.com"));
		assertFalse(CommUtil.isEmailNO("agent@example"));
		assertFalse(CommUtil.isEmailNO(""));
	}
}
