package cmg.stdapp.diameter.model;

/**
 * Exception thrown when a parsing argument has an illegal value.
 */
public class IllegalParsingArgumentException extends ModelException {

	private static final long serialVersionUID = -6909029502142546555L;

	/**
	 * Each constructor only forwards to ModelException. This type adds no state of its own.
	 */
	public IllegalParsingArgumentException(String message) {
		super(message);
	}

	public IllegalParsingArgumentException(Throwable cause) {
		super(cause);
	}

	public IllegalParsingArgumentException(String message, Throwable cause) {
		super(message, cause);
	}

}
