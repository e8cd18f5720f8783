package cmg.stdapp.lookups.databaselookup.exceptions;

/**
 * <i>ConnectionError</i> is the exception thrown when a statement cannot be
 * run because the connection to the database fails; the connection is then
 * dropped from its pool rather than handed out again.
 */
public class ConnectionError extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message Throwable message
	 */
	public ConnectionError(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message Throwable message
	 * @param t Exception causing this error
	 */
	public ConnectionError(String message, Throwable t) {
		super(message, t);
	}
}
