/*
 * Abstract base for session errors that extends Throwable directly, so callers must catch or
 * declare it, and each subclass supplies the session id.
 */
package cmg.runtime.engine.session;

public abstract class SessionException extends Throwable {
	private static final long serialVersionUID = 7261156201973941562L;

	public SessionException() {
		super();
	}
	public SessionException( String message) {
		super(message);
	}
	public SessionException( String message, Throwable t) {
		super(message, t);
	}
	public abstract String getSessionID();
}
