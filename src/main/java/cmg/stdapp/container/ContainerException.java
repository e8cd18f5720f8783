package cmg.stdapp.container;

/**
 * A failure of a container operation, with a result code (2 for a refused entity, 3 for a
 * failing database).
 */
public class ContainerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ContainerException(String message, int code) {
		super(message);
		this.code = code;
	}

	public ContainerException(String message, int code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
