/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.encoders;

import java.io.ByteArrayOutputStream;

/** Hex text and BER tag-length-value helpers. */
public class ASN1EncoderHelper {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** "0AF3" gives {0x0A, 0xF3}; text of odd length or with other characters than hex digits is refused. */
	public static byte[] hex2Byte(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Hex text of odd length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Not a hex digit in " + hex);
			}
			bytes[i] = (byte) (high << 4 | low);
		}
		return bytes;
	}

	public static String byte2Hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return hex.toString();
	}

	/**
	 * One BER element. A constructed one takes the indefinite length form when asked, closed by the
	 * end-of-contents octets; other elements take the definite form.
	 */
	public static byte[] encodeTLV(int tagClass, boolean constructed, int tagNumber, byte[] content, boolean indefiniteLength) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int first = tagClass | (constructed ? 0x20 : 0);
		if (tagNumber < 31) {
			out.write(first | tagNumber);
		} else {
			out.write(first | 0x1F);
			for (int shift = (31 - Integer.numberOfLeadingZeros(tagNumber)) / 7 * 7; shift >= 0; shift -= 7) {
				out.write((tagNumber >> shift) & 0x7F | (shift > 0 ? 0x80 : 0));
			}
		}
		if (constructed && indefiniteLength) {
			out.write(0x80);
			out.write(content, 0, content.length);
			out.write(0);
			out.write(0);
			return out.toByteArray();
		}
		if (content.length < 0x80) {
			out.write(content.length);
		} else {
			int octets = (39 - Integer.numberOfLeadingZeros(content.length)) / 8;
			out.write(0x80 | octets);
			for (int i = octets - 1; i >= 0; i--) {
				out.write(content.length >> (8 * i));
			}
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}
}
