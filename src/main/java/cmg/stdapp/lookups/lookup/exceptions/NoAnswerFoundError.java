package cmg.stdapp.lookups.lookup.exceptions;

/**
 * <i>NoAnswerFoundError</i> is the exception thrown when no data is found matching a given query.
 * 
 * 
 */
public class NoAnswerFoundError extends Exception {


	private static final long serialVersionUID = -3968340567696491108L;

	public NoAnswerFoundError(String message) {
		super(message);
	}

	public NoAnswerFoundError(Throwable cause) {
		super(cause);
	}

	public NoAnswerFoundError(String message, Throwable cause) {
		super(message, cause);
	}

}
