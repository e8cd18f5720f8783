package cmg.stdapp.container;

/**
 * The database of a container or pool cannot be reached.
 */
public class DbUnavailableException extends EntityException {

	private static final long serialVersionUID = 1L;

	/** The result code of a database failure */
	private static final int DB_FAILURE = 3;

	public DbUnavailableException(String message, Throwable cause) {
		super(message, DB_FAILURE, cause);
	}

	public DbUnavailableException(Throwable cause) {
		super(String.valueOf(cause.getMessage()), DB_FAILURE, cause);
	}
}
