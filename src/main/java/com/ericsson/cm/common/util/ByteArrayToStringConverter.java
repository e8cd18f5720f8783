package com.ericsson.cm.common.util;

/**
 * Shows bytes as text for the logs.
 */
public final class ByteArrayToStringConverter {

	private ByteArrayToStringConverter() {
	}

	/**
	 * @return the bytes as upper-case hex pairs separated by spaces, "null" for null
	 */
	public static String getStringInHexFromBytes(byte[] theBytes) {
		if (theBytes == null) {
			return "null";
		}
		StringBuilder theText = new StringBuilder(theBytes.length * 3);
		for (int i = 0; i < theBytes.length; i++) {
			if (i > 0) {
				theText.append(' ');
			}
			theText.append(String.format("%02X", theBytes[i] & 0xFF));
		}
		return theText.toString();
	}
}
