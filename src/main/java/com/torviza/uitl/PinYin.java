package com.torviza.uitl;

/**
 * The index letter of a name: what the A-Z sections of a list sort it under.
 */
public class PinYin {

	/**
	 * "A"-"Z" for text starting with a Latin letter or with a Chinese character (its pinyin's first
	 * letter), "#" for anything else, an empty text or null.
	 */
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		if (c > 0x7f) {
			String py = CharacterParser.getInstance().pinyin(c);
			if (py == null) {
				return "#";
			}
			c = py.charAt(0);
		}
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		return "#";
	}
}
