package cmg.stdapp.lookups.lookup.exceptions;

/**
 * <i>MultipleEntriesFoundError</i> is the exception thrown when any error occurs when 
 * multiple entries found matching a given criteria.
 * 
 * 
 *
 */
public class MultipleEntriesFoundError extends Exception {


	private static final long serialVersionUID = -8604223988733167685L;

	public MultipleEntriesFoundError(String message) {
		super(message);
	}

	public MultipleEntriesFoundError(Throwable cause) {
		super(cause);
	}

	public MultipleEntriesFoundError(String message, Throwable cause) {
		super(message, cause);
	}

}
