package cmg.services;

/**
 * This exception is thrown when a login failed.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = -1165376095817825239L;

	/**
	 * @param message The detail message.
	 */
	public LoginException(String message) {
		super(message);
	}

	/**
	 * @param string The detail message.
	 * @param e The cause.
	 */
	public LoginException(String string, Throwable e) {
		// The cause is kept so that the login failure's stack trace shows the underlying error.
		super(string, e);
	}
}
