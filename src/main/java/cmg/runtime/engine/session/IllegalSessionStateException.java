package cmg.runtime.engine.session;

/**
 * Thrown when a request's operation is not allowed in the state of its session.
 */
public class IllegalSessionStateException extends SessionException {

	private static final long serialVersionUID = 1L;

	private final String sessionID;

	public IllegalSessionStateException(String sessionID, String sessionState, String requestOperation) {
		super("Request " + requestOperation + " is not allowed on session '" + sessionID + "' in state "
				+ sessionState + ".");
		this.sessionID = sessionID;
	}

	@Override
	public String getSessionID() {
		return sessionID;
	}
}
