package cmg.stdapp.container.replication;

import java.net.ConnectException;

/**
 * Keeps a pool of connections to a peer open and lends them out.
 */
public interface ConnectionWorker {

	void startup();

	void shutdown();

	/**
	 * @throws ConnectException when no connection is free
	 */
	Connection getConnection() throws ConnectException;

	void returnConnection(Connection connection);
}
