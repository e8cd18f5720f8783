package cmg.stdapp.container;

/**
 * A failure to store, update or remove an entity.
 */
public class EntityException extends ContainerException {

	private static final long serialVersionUID = 1L;

	public EntityException(String message, int code) {
		super(message, code);
	}

	public EntityException(String message, int code, Throwable cause) {
		super(message, code, cause);
	}
}
