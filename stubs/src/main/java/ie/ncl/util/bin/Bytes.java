/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.util.bin;

/** Bytes, shown in hexadecimal. */
public class Bytes {
	private final byte[] bytes;

	public Bytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/** Two hexadecimal digits a byte, with no separator. */
	public String hexString() {
		StringBuilder hex = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				hex.append(String.format("%02x", b & 0xFF));
			}
		}
		return hex.toString();
	}
}
