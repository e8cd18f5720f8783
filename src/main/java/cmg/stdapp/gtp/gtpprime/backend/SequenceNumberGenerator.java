package cmg.stdapp.gtp.gtpprime.backend;

/**
 * Hands out the sequence numbers of the GTP' messages that the back end sends. The header holds
 * two bytes, so the numbers run from 0 to 65535 and then start again.
 */
public class SequenceNumberGenerator {

	private static final SequenceNumberGenerator instance = new SequenceNumberGenerator();

	private int next;

	private SequenceNumberGenerator() {
	}

	public static SequenceNumberGenerator getInstance() {
		return instance;
	}

	public synchronized int getSequenceNumber() {
		int sequenceNumber = next;
		next = (next + 1) % 65536;
		return sequenceNumber;
	}
}
