package cmg.stdapp.lookups.databaselookup.exceptions;

/**
 * <i>SqlError</i> is the exception thrown when a SQL statement cannot be
 * executed for any reason, however an error from the database regarding the
 * SQL code itself was given.
 * 
 * 
 */
public class SqlError extends Exception {

	
	private static final long serialVersionUID = 485418070659832618L;
	private final String query;
	private final int errorCode;
	
	

	/**
	 * Constructor.
	 * 
	 * @param query Query that caused the error
	 * @param message Message of the throwable
	 * @param errorCode Reported error code
	 */
	public SqlError(String query, String message, int errorCode) {
		super(message);
		this.query = query;
		this.errorCode = errorCode;
	}

	/**
	 * Constructor.
	 * 
	 * @param query Query that caused the error
	 * @param message Message of the throwable
	 * @param errorCode Reported error code
	 * @param cause Prior throwable causing this throwable to be reported
	 */
	public SqlError(String query, String message, int errorCode, Throwable cause) {
		super(message, cause);
		this.query = query;
		this.errorCode = errorCode;
	}

	/**
	 * Constructor.
	 * 
	 * @param query Query that caused the error
	 * @param errorCode Reported error code
	 * @param cause Prior throwable causing this throwable to be reported
	 */
	public SqlError(String query, int errorCode, Throwable cause) {
		super(cause);
		this.query = query;
		this.errorCode = errorCode;
	}

	public String getQuery() {
		return query;
	}

	public int getErrorCode() {
		return errorCode;
	}


}
