package cmg.stdapp.diameter.model;

/**
 * Thrown when a protocol definition cannot be compiled into a Diameter model.
 */
public class CompileException extends ModelException {
	private static final long serialVersionUID = -2791620183362311570L;

	public CompileException(String message) {
		super(message);
	}

	public CompileException(String message, Throwable cause) {
		super(message, cause);
	}
}
