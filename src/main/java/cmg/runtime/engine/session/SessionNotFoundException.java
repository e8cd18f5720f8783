package cmg.runtime.engine.session;

/**
 * Thrown when a request continues or ends a session that does not exist.
 */
public class SessionNotFoundException extends SessionException {

	private static final long serialVersionUID = 1L;

	private final String sessionID;

	public SessionNotFoundException(String sessionID) {
		super("Session '" + sessionID + "' not found.");
		this.sessionID = sessionID;
	}

	@Override
	public String getSessionID() {
		return sessionID;
	}
}
