/*
 * Holds one static text check; the trim test alone would also catch the empty string, so the
 * length test is only an early return.
 */
package com.torvifen.managerclient;

public class ExampleUtil {

	/**
	 * null、空串或只有空白时为 true。
	 */
	public static boolean isEmpty(String s) {
		if (null == s) {
			return true;
		}
		if (s.length() == 0) {
			return true;
		}
		if (s.trim().length() == 0) {
			return true;
		}
		return false;
	}
}
