/*
 * Reports a session that cannot take a request and keeps the session id for getSessionID; the
 * message depends on which constructor is used.
 */
package cmg.runtime.engine.session;

public class SessionBusyException extends SessionException {
	private static final long serialVersionUID = 4198868502173751775L;
	private String sessionID;
	
	public SessionBusyException( String sessionID) {
		super("Session '" + sessionID  + "' busy with outstanding request.");
		this.sessionID = sessionID;
	}
	public SessionBusyException( String sessionID, String msg ) {
		super(msg);
		this.sessionID = sessionID;
	}
	/**
	 * Builds the message from the request and session operation types, and with isParallel adds
	 * that the session must be in the CONTINUE state.
	 */
	public SessionBusyException(String sessionID, SessionOperationType requestState, SessionOperationType sessionState, boolean isParallel) {
		super(" Incoming request type :" + requestState + ", session state: " + sessionState + "." +
				(isParallel ? " Session state must be " + SessionOperationType.CONTINUE + " for parallel interim processing." : "") );
		this.sessionID = sessionID;
	}

	@Override
	public String getSessionID() {
		return sessionID;
	}
}
