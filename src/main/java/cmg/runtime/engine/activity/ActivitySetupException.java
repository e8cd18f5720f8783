package cmg.runtime.engine.activity;

/**
 * Thrown when an activity cannot be set up, started or reconfigured.
 */
public class ActivitySetupException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActivitySetupException(String message) {
		super(message);
	}

	public ActivitySetupException(String message, Throwable cause) {
		super(message, cause);
	}

	public ActivitySetupException(Throwable cause) {
		super(cause);
	}
}
