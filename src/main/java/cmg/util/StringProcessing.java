package cmg.util;

/**
 * Renders strings and bytes for logs and SQL text.
 */
public final class StringProcessing {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private StringProcessing() {
	}

	/**
	 * @return the text with each control or non-ASCII character written as &lt;0xNN&gt;, e.g.
	 *         "\u0002OK" gives "&lt;0x02&gt;OK"
	 */
	public static String binstr2txtstr(String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c < 0x20 || c > 0x7E) {
				out.append("<0x");
				if (c > 0xFF) {
					out.append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF]);
				}
				out.append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]).append('>');
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * @return the bytes in hexadecimal, two digits a byte, e.g. {1, (byte) 0xAB} gives "01AB"
	 */
	public static String convertBytesToString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		final StringBuilder out = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			out.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return out.toString();
	}

	/**
	 * @return the text with each apostrophe doubled, as an SQL string literal needs it
	 */
	public static String escapeApostrophe(String text) {
		return text == null ? null : text.replace("'", "''");
	}
}
