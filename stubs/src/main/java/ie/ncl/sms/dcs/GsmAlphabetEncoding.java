/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.dcs;

import java.io.ByteArrayOutputStream;

/** The GSM 03.38 default alphabet: one septet a byte, extension characters behind the escape 0x1B. */
public class GsmAlphabetEncoding {
	private static final String BASIC = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
			+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";
	private static final int ESCAPE = 0x1B;
	private static final String EXTENSION_CHARS = "\f^{}\\[~]|\u20ac";
	private static final byte[] EXTENSION_CODES = { 0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65 };

	/** The septets of the text; a character outside the alphabet becomes '?'. */
	public byte[] getBytes(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (char c : text.toCharArray()) {
			int basic = c == ESCAPE ? -1 : BASIC.indexOf(c);
			int extension = EXTENSION_CHARS.indexOf(c);
			if (basic >= 0) {
				out.write(basic);
			} else if (extension >= 0) {
				out.write(ESCAPE);
				out.write(EXTENSION_CODES[extension]);
			} else {
				out.write('?');
			}
		}
		return out.toByteArray();
	}

	/** The text of the septets. */
	public String getString(byte[] septets) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < septets.length; i++) {
			int septet = septets[i] & 0x7F;
			if (septet == ESCAPE && i + 1 < septets.length) {
				int code = septets[++i] & 0x7F;
				int extension = -1;
				for (int e = 0; e < EXTENSION_CODES.length; e++) {
					if (EXTENSION_CODES[e] == code) {
						extension = e;
					}
				}
				text.append(extension >= 0 ? EXTENSION_CHARS.charAt(extension) : ' ');
			} else {
				text.append(BASIC.charAt(septet));
			}
		}
		return text.toString();
	}
}
