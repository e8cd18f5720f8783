package cmg.stdapp.container.replication;

import java.io.IOException;

/**
 * Opens connections to one peer.
 */
public interface ConnectionFactory {

	Connection createConnection() throws IOException;

	/**
	 * @return the name of the peer
	 */
	String getId();
}
