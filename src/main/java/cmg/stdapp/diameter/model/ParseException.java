package cmg.stdapp.diameter.model;

/**
 * Thrown when a value or an AVP cannot be parsed against the Diameter model.
 */
public class ParseException extends ModelException {
	private static final long serialVersionUID = 3520925011425406207L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(Throwable cause) {
		super(cause);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
