package com.ericsson.cm.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Keeps text that may span lines, such as the contents of a text editor property, as one hex
 * string, so that it fits on one line of an INI file.
 */
public final class ByteEncoding {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private ByteEncoding() {
	}

	public static String toHexString(byte[] theBytes) {
		char[] theText = new char[theBytes.length * 2];
		for (int i = 0; i < theBytes.length; i++) {
			theText[2 * i] = DIGITS[(theBytes[i] >> 4) & 0xF];
			theText[2 * i + 1] = DIGITS[theBytes[i] & 0xF];
		}
		return new String(theText);
	}

	/**
	 * @throws IllegalArgumentException if the text is not pairs of hex digits
	 */
	public static byte[] fromHexString(String aHex) {
		if (aHex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: " + aHex.length());
		}
		byte[] theBytes = new byte[aHex.length() / 2];
		for (int i = 0; i < theBytes.length; i++) {
			int theHigh = Character.digit(aHex.charAt(2 * i), 16);
			int theLow = Character.digit(aHex.charAt(2 * i + 1), 16);
			if (theHigh < 0 || theLow < 0) {
				throw new IllegalArgumentException("Not a hex digit at " + 2 * i + " in " + aHex);
			}
			theBytes[i] = (byte) ((theHigh << 4) | theLow);
		}
		return theBytes;
	}

	public static String encodeValueAsString(String aText) {
		return aText == null ? null : toHexString(aText.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeValueAsString(String aHex) {
		return aHex == null ? null : new String(fromHexString(aHex.trim()), StandardCharsets.UTF_8);
	}
}
