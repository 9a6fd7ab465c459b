/*
 * Shared constants: key characters and codes, effect names, characters to escape, a network-state
 * enum, the preview file name pattern and numeric marker strings.
 */
package com.evrinex.library.util;

public class StyleConstants {

	public static final char[] keyChars = "YOUR_32_CHAR_HEX_KEY_PLACEHOLDER".toCharArray();

	// placeholder key codes
	public static final int[] keyCodes = new int[32];

	public static final String[] effectNames = { "[REGULAR]", "shadow", "plant",
			"glass", "mask", "flare", "cutout", "env" };

	public static final char[] escapeChars = new char[] { '&', '<', '>', '/',
			'\\', '"', '\'', '?', '+', '*', '%', '(', ')', '$', '_', '-' };


	public enum NetworkType {
		OFFLINE, WIFI, MOBILE, OTHER
	}

	public static String previewFileName(int tmFileVersion) {
		// e.g. version 3 gives "preview_3.jpg".
		return "preview_" + tmFileVersion + ".jpg";
	}

	public static final String[] sentinels = new String[] { "0", "143" };
	

	/**
	 * Integer.MAX_VALUE as text is "2147483647", so defaultError is "2147483646".
	 */
	public static final String maxIntString = String.valueOf(Integer.MAX_VALUE);
	public static final String defaultError = String
			.valueOf(Integer.MAX_VALUE - 1);

}
