package com.torviza.uitl;

import java.util.regex.Pattern;

/**
 * Checks what the user types.
 */
public class Checker {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** True for a mainland China mobile number: 11 digits starting 13 to 19. */
	public static boolean checkTelNum(String tel) {
		return tel != null && MOBILE.matcher(tel.trim()).matches();
	}
}
