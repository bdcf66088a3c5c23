package com.dorvivia.snail.util;

/**
 * The code's hidden strings pass through here. Nothing is decoded: each call hands back the text
 * it is given.
 */
public final class AppUtils {
	private AppUtils() {
	}

	public static String decode(String text, String key) {
		return text;
	}

	public static String getString(String text, String key) {
		return text;
	}
}
