package cmg.stdapp.lookups.lookup.exceptions;

/**
 * <i>NoQueryError</i> is the exception thrown when no query parameter is specified.
 * 
 * 
 */
public class NoQueryError extends Exception {


	private static final long serialVersionUID = -3968340567696491106L;

	public NoQueryError(String message) {
		super(message);
	}

	public NoQueryError(Throwable cause) {
		super(cause);
	}

	public NoQueryError(String message, Throwable cause) {
		super(message, cause);
	}

}
