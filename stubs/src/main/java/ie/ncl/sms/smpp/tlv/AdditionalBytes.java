/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp.tlv;

/** The value of an optional parameter given as bytes. */
public class AdditionalBytes {
	private final byte[] bytes;

	public AdditionalBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
