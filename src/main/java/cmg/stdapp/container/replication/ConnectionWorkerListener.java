package cmg.stdapp.container.replication;

/**
 * Is told how the connections of a connection worker fare.
 */
public interface ConnectionWorkerListener {

	/** No connection could be made */
	void notifyConnectionFailed(ConnectionWorker worker);

	/** All connections were lost */
	void notifyReplicationBroken(ConnectionWorker worker);

	/** The first connection of the worker was made */
	void notifyReplicationInitialization(ConnectionWorker worker, Connection connection);

	/** A connection was made */
	void notifyConnectionSucceeded(ConnectionWorker worker, Connection connection);
}
