/*
 * Checks identity card numbers. A 15-digit number needs only a valid past birth date; an 18-digit
 * one also needs a check character that matches one computed from its first 17 digits.
 */
package com.taltetro.colorkeepr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 居民身份证号码校验：15位（旧号）或18位（末位为校验码）
 */
public class IdcardUtils {

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean validateCard(String idcard) {
		if (idcard == null) {
			return false;
		}
		String card = idcard.trim().toUpperCase();
		if (card.matches("^\\d{15}$")) {
			// Old numbers carry a six-digit yyMMdd date, which is read as 19xx.
			return isDate("19" + card.substring(6, 12));
		}
		if (!card.matches("^\\d{17}[\\dX]$") || !isDate(card.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * WEIGHT[i];
		}
		// The weighted digit sum modulo 11 indexes CHECK_CODE; a remainder of 2 requires X.
		return CHECK_CODE[sum % 11] == card.charAt(17);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects dates such as 20010230 instead of rolling them over into March.
		format.setLenient(false);
		try {
			return format.parse(yyyyMMdd).getTime() < System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
