package cmg.stdapp.lookups.databaselookup.exceptions;

/**
 * <i>LookupError</i> is the exception thrown when a lookup query runs but
 * gives no row, or more rows than are allowed.
 */
public class LookupError extends Exception {

	private static final long serialVersionUID = 1L;

	private final String query;

	/**
	 * Constructor.
	 * 
	 * @param message Throwable message
	 * @param query Query that gave the result
	 */
	public LookupError(String message, String query) {
		super(message);
		this.query = query;
	}
}
