package cmg.stdapp.airnable.protocol;

/**
 * A connection attached to the Server under its id: one that serves a client, or one that refuses
 * it.
 */
interface ConnectionInterface {

	/** The id that the Server assigned */
	Object getId();

	void close();
}
