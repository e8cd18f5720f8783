package cmg.stdapp.airnable.protocol;

/**
 * Takes each message that a connection has read, on the connection's reader thread.
 */
public interface MessageDispatcher {

	void handleMessage(Connection connection, Message message);
}
