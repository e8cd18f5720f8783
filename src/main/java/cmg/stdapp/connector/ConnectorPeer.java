package cmg.stdapp.connector;

/**
 * Definition of a connection peer.
 *
 */
public interface ConnectorPeer extends ConnectorPeerAdapter {

	/**
	 * Terminate this peer. After this call, this peer will not be operable any more.
	 */
	void terminate();
	
	/**
	 * Get the current associate.
	 * 
	 * @return
	 */
	ConnectorPeerAdapter getCurrentAssociate();

	/**
	 * Get the associated peer, or wait until one if associated.
	 * @return
	 */
	ConnectorPeerAdapter getOrWaitForAssociate();

	/**
	 * Associate the other peer.
	 * 
	 * @param peer
	 * @return
	 */
	boolean associate(ConnectorPeerAdapter peer);

	/**
	 * Correctly disconnect the other peer from this side of the peers.
	 * 
	 * @param peer
	 * @return
	 */
	boolean release(ConnectorPeerAdapter peer);

	/**
	 * Ping the associated peer for a liveness check.
	 * 
	 * @return return true in case the other peer responded to the ping
	 */
	boolean ping();

	/**
	 * Signal required connection to the other peer.
	 */
	void raise();

	/**
	 * Signal termination of connection.
	 */
	void cease();
	
	/**
	 * Set the connect timeout.
	 * 
	 * @param connectTimeout The expected timeout
	 */
	void setConnectTimeout(int connectTimeout);

        /**
	 * Update the Association Checker timer with new interval.
	 *
	 * @param ReRegisterPeerInterval to update the new timer interval.
	 */
	void updateAssociationChecker(int ReRegisterPeerInterval);
}
