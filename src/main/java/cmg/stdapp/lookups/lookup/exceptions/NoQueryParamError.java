package cmg.stdapp.lookups.lookup.exceptions;

/**
 * <i>NoQueryParamError</i> is the exception thrown when the query parameter cannot be read from the event.
 * 
 * 
 */
public class NoQueryParamError extends Exception {


	private static final long serialVersionUID = -3968340567696491107L;

	public NoQueryParamError(String message) {
		super(message);
	}

	public NoQueryParamError(Throwable cause) {
		super(cause);
	}

	public NoQueryParamError(String message, Throwable cause) {
		super(message, cause);
	}

}
