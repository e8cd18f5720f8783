/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.dcs;

/** The data coding scheme of a short message (GSM 03.38): 0 default alphabet, 8 UCS-2, ... */
public class DataCodingScheme {
	private final int value;

	public DataCodingScheme(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
