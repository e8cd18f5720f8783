package cmg.stdapp.connector;

import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Activity;

/**
 * The side of a connector that the peer on the other side sees: it is found under its connector
 * ID and continues the routing of a transaction handed over to it.
 */
public interface ConnectorPeerAdapter {

	/**
	 * @return The unique Connector ID of this peer.
	 */
	String getConnectorID();

	/**
	 * Continue the routing of a transaction coming from the other peer.
	 */
	void remoteRoute(Transaction transaction);

	/**
	 * @return The activity of this peer.
	 */
	Activity getActivity();
}
