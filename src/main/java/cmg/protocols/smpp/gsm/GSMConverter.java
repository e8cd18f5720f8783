package cmg.protocols.smpp.gsm;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts text to and from the GSM 03.38 default alphabet, one septet a byte (unpacked).
 * Characters of the extension table are written behind the escape septet 0x1B.
 */
public class GSMConverter {

	private static final String BASIC = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
			+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

	private static final int ESCAPE = 0x1B;

	private static final String EXTENSION = "\f^{}\\[~]|\u20ac";

	private static final int[] EXTENSION_CODES = { 0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65 };

	/**
	 * A character that the alphabet does not hold becomes '?'.
	 */
	public byte[] convertAsciiToGSMCharacters(String text, Logger logger) {
		ByteArrayOutputStream septets = new ByteArrayOutputStream();
		for (char c : (text == null ? "" : text).toCharArray()) {
			int basic = c == ESCAPE ? -1 : BASIC.indexOf(c);
			int extension = EXTENSION.indexOf(c);
			if (basic >= 0) {
				septets.write(basic);
			} else if (extension >= 0) {
				septets.write(ESCAPE);
				septets.write(EXTENSION_CODES[extension]);
			} else {
				logger.log(Level.FINER, "Character " + (int) c + " is not in the GSM alphabet.");
				septets.write('?');
			}
		}
		return septets.toByteArray();
	}

	/**
	 * An escaped septet that the extension table does not hold becomes a space.
	 */
	public char[] convertGSMToAsciiCharacters(byte[] septets, Logger logger) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < septets.length; i++) {
			int septet = septets[i] & 0x7F;
			if (septet == ESCAPE && i + 1 < septets.length) {
				int code = septets[++i] & 0x7F;
				char c = ' ';
				for (int e = 0; e < EXTENSION_CODES.length; e++) {
					if (EXTENSION_CODES[e] == code) {
						c = EXTENSION.charAt(e);
					}
				}
				text.append(c);
			} else {
				text.append(BASIC.charAt(septet));
			}
		}
		logger.log(Level.FINER, "GSM message converted: " + text);
		return text.toString().toCharArray();
	}
}
