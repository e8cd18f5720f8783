package cmg.stdapp.gtp.gtpprime.transport;

/**
 * Told when a TCP connection to a node is made (status 1) or lost (status 0).
 */
public interface ConnectionStatusListener {

	void notifyStatus(String nodeAddress, int status);
}
