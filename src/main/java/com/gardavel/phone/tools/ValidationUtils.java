/*
 * Matches a whole string against a mobile-number pattern: prefix 13x, 15x other than 154, or 18
 * followed by 0 or 5–9, then eight more digits.
 */
package com.gardavel.phone.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

	/**
	 * 11-digit mobile number starting with 13, 15 or 18 (the rule RegisterActivity uses).
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
