package cmg.runtime.engine.session;

/**
 * Thrown when a request carries no usable session data.
 */
public class InvalidSessionDataException extends SessionException {

	private static final long serialVersionUID = 1L;

	public InvalidSessionDataException(String message) {
		super(message);
	}

	@Override
	public String getSessionID() {
		return null;
	}
}
