/*
 * Callbacks that a session's handler provides so incoming messages and timer expiries can be
 * dispatched to it.
 */
package cmg.stdapp.spbp;

public interface SpbpRequestReceiver {

	public void processMessage(SpbpMessageWrapper spbpMessageWrapper);

	public void performActionOnExpiry(
			SpbpMessageTimeStampPair spbpMessageTimeStampPair);

	public SessionState getSessionState();
	
	public void notifySessionTermination();

	public int decrementCounter();
}
