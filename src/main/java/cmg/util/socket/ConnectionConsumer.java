package cmg.util.socket;

/**
 * Takes the connections that a TCP listener accepts.
 */
public interface ConnectionConsumer {

	void accepted(TcpConnection connection);

	/**
	 * Called when the listener has closed.
	 */
	void notifyClose();
}
