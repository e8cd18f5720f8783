/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.gsm;

/** The protocol identifier (TP-PID) of a short message. */
public class ProtocolIdentifier {
	private final int value;

	public ProtocolIdentifier(int value) {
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
