/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.gsm;

/** An information element of a user data header (GSM 03.40): identifier and value. */
public class IE {
	private final int id;
	private final byte[] value;
	private boolean onlyInFirstFragment;
	private int preferredEncodingOrder = 0x80;

	public IE(int id, byte[] value) {
		this.id = id;
		this.value = value == null ? new byte[0] : value;
	}

	public int getId() {
		return id;
	}

	public byte[] getValue() {
		return value;
	}

	public boolean isOnlyInFirstFragment() {
		return onlyInFirstFragment;
	}

	/** Puts the element only in the first fragment of a long message. */
	public void setOnlyInFirstFragment(boolean onlyInFirstFragment) {
		this.onlyInFirstFragment = onlyInFirstFragment;
	}

	public int getPreferredEncodingOrder() {
		return preferredEncodingOrder;
	}

	/** Elements are encoded in ascending order of this (0x00 to 0xFF, 0x80 unless set). */
	public void setPreferredEncodingOrder(int preferredEncodingOrder) {
		this.preferredEncodingOrder = preferredEncodingOrder;
	}
}
