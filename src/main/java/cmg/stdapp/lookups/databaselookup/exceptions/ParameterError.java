package cmg.stdapp.lookups.databaselookup.exceptions;

/**
 * <i>ParameterError</i> is the exception thrown when a query cannot be made
 * from its parameters: a map event parameter it names is missing, a constant
 * cannot be parsed, or the action asked for is unknown.
 */
public class ParameterError extends Exception {

	private static final long serialVersionUID = 1L;

	private final String parameter;

	/**
	 * Constructor.
	 * 
	 * @param message Throwable message
	 * @param parameter The parameter, constant or action that could not be used
	 */
	public ParameterError(String message, String parameter) {
		super(message);
		this.parameter = parameter;
	}
}
