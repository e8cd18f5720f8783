/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.gsm;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A user data header (GSM 03.40): information elements, encoded without the length octet. */
public class UserDataHeader {
	private final List<IE> ies = new ArrayList<IE>();

	public void add(IE ie) {
		ies.add(ie);
	}

	public List<IE> getIEs() {
		return ies;
	}

	/** The elements (identifier, length, value) in their preferred encoding order, without the UDHL octet. */
	public byte[] toBytes() {
		List<IE> sorted = new ArrayList<IE>(ies);
		sorted.sort((a, b) -> a.getPreferredEncodingOrder() - b.getPreferredEncodingOrder());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (IE ie : sorted) {
			out.write(ie.getId());
			out.write(ie.getValue().length);
			out.write(ie.getValue(), 0, ie.getValue().length);
		}
		return out.toByteArray();
	}

	/**
	 * The header whose elements are these bytes (without the UDHL octet).
	 *
	 * @throws IllegalArgumentException if an element runs past the end
	 */
	public static UserDataHeader parse(byte[] bytes) {
		UserDataHeader header = new UserDataHeader();
		for (int i = 0; i < bytes.length;) {
			if (i + 1 >= bytes.length || i + 2 + (bytes[i + 1] & 0xFF) > bytes.length) {
				throw new IllegalArgumentException("Information element runs past the user data header");
			}
			int length = bytes[i + 1] & 0xFF;
			byte[] value = new byte[length];
			System.arraycopy(bytes, i + 2, value, 0, length);
			header.add(new IE(bytes[i] & 0xFF, value));
			i += 2 + length;
		}
		return header;
	}
}
