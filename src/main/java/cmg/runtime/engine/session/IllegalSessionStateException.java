package cmg.runtime.engine.session;

/**
 * Thrown when a request's operation is not allowed in the state of its session.
 */
public class IllegalSessionStateException extends SessionException {

	private static final long serialVersionUID = 1L;

	private final String sessionID;
	private final String latestType;
	private final String requestedType;

	public IllegalSessionStateException(String sessionID, String sessionState, String requestOperation) {
		super("Request " + requestOperation + " is not allowed on session '" + sessionID + "' in state "
				+ sessionState + ".");
		this.sessionID = sessionID;
		this.latestType = sessionState;
		this.requestedType = requestOperation;
	}

	/**
	 * @return the state of the session
	 */
	public String getLatestType() {
		return latestType;
	}

	/**
	 * @return the operation that the request asked for
	 */
	public String getRequestedType() {
		return requestedType;
	}

	@Override
	public String getSessionID() {
		return sessionID;
	}
}
