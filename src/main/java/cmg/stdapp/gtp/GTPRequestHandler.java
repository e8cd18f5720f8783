package cmg.stdapp.gtp;

/**
 * Receives each datagram that the GTPRequestReceiver reads; called on a pool thread, possibly for
 * several packets at once.
 */
public interface GTPRequestHandler {

	void processRequest(GTPRequestMessage message);
}
