package cmg.stdapp.javaformatter.exceptions;

/**
 * A parameter that the user code asked for is not in the map event.
 */
public class ParameterMissingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterMissingException(String message) {
		super(message);
	}
}
