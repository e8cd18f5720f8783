package cmg.runtime.engine;

/**
 * Thrown when a part of the runtime cannot be initialised or started.
 */
public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
