package cmg.stdapp.gcap.client;

/**
 * Hands out the numbers of the messages of a GAP session.
 */
public interface NumberGenerator {

	long getNextNumber();

	/** Starts the numbering again, as a new session does */
	void reset();
}
