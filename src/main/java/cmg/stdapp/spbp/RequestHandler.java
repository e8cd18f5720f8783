package cmg.stdapp.spbp;

import cmg.stdapp.spbp.frontend.transport.SpbpConnectionWrapper;

/**
 * Keeps, per session, a receiver, a timeout handler and a connection. Reset and terminate come in
 * two forms: direct calls that act at once, and add... calls that only schedule the request
 * through the session's timeout handler. Once termination of all sessions is requested, sessions
 * are closed rather than reopened.
 */
public interface RequestHandler {
	/**
	 * Instantiate and register new receiver and timeout handler for new connection created
	 * @param connectionWrapper
	 */
	void registerConnection(SpbpConnectionWrapper connectionWrapper);

	/**
	 * Notify Receiver of new message received after performing decoding
	 * @param msg
	 */
	void notifyReceiver(byte[] msg);

	/**
	 * @param sessionId
	 * @return receiver corresponding to particular session id
	 */
	SpbpRequestReceiver getReceiver(Long sessionId);

	/**
	 * Called from Receiver to request terminate and re-open a particular session
	 * @param sessionId
	 */
	void resetSession(Long sessionId);

	/**
	 * Request to terminate particular session
	 * @param sessionId
	 */
	void terminateSession(Long sessionId, boolean terminateTimeoutHandler);

	/**
	 * Maps transaction to session Id
	 * @param transactionId
	 * @param sessionId
	 */
	void setTransactionMap(long transactionId, Long sessionId);

	/**
	 * @param transactionId
	 * @return session id mapped to the transaction id
	 */
	Long getSessionIdFromTransactionMap(long transactionId);

	/**
	 * schedules request to terminate particular session
	 * @param sessionId
	 */

	void addTerminateSessionRequest(Long sessionId);

	    /**
	  * Re-opens the tcp connection of a session with the given host
	 * @throws InterruptedException
	 */
	void restartConnection(Long sessionId, String hostUrl, int hostPort) throws InterruptedException;

	/**
	 * Schedules request to close and re-open session
	 * @param sessionId
	 * @param hostPort 
	 * @param hostUrl 
	 */
	void addResetSession(Long sessionId, String hostUrl, int hostPort);

	/**
	 * @return whether termination of all sessions has been requested
	 */
	boolean isTerminateAllSessions();
	    

}
