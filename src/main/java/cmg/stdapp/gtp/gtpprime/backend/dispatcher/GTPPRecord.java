package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

/**
 * One encoded CDR with the private extension that goes with it, as the back end queues it.
 */
public class GTPPRecord {

	private final byte[] encodedCDR;
	private final byte[] gtppPrivateIEValue;
	private final byte[] gtppPrivateIEIdentifier;

	public GTPPRecord(byte[] encodedCDR, byte[] gtppPrivateIEValue, byte[] gtppPrivateIEIdentifier) {
		this.encodedCDR = encodedCDR;
		this.gtppPrivateIEValue = gtppPrivateIEValue;
		this.gtppPrivateIEIdentifier = gtppPrivateIEIdentifier;
	}

	public byte[] getEncodedCDR() {
		return encodedCDR;
	}

	public byte[] getGtppPrivateIEValue() {
		return gtppPrivateIEValue;
	}

	public byte[] getGTPPPrivateIEIdentifier() {
		return gtppPrivateIEIdentifier;
	}
}
