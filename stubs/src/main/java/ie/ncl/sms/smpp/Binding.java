/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** What a bind asks for: system id, type and password, address range, mode, and who takes deliveries. */
public class Binding {
	/** Bind modes. */
	public static final int TRANSMITTER = 0, RECEIVER = 1, TRANSCEIVER = 2;

	final String systemId;
	final String systemType;
	final String password;
	final Address range;
	final ExtendedReceiver receiver;
	int bindMode = TRANSCEIVER;
	String smsc;

	public Binding(String systemId, String systemType, String password, Address range, ExtendedReceiver receiver) {
		this.systemId = systemId;
		this.systemType = systemType;
		this.password = password;
		this.range = range;
		this.receiver = receiver;
	}

	/** TRANSMITTER (0), RECEIVER (1) or TRANSCEIVER (2). */
	public void setBindMode(int bindMode) {
		this.bindMode = bindMode;
	}

	/** host:port of the SMSC that is bound to, once bound. */
	public String getSmsc() {
		return smsc;
	}
}
