package cmg.stdapp.lookups.databaselookup.exceptions;

/**
 * <i>PoolError</i> is the exception thrown when any error occurs on acquiring
 * or releasing a connection to the database or to the pool at large.
 * 
 * 
 */
public class PoolError extends Exception {

	
	private static final long serialVersionUID = -6596931902804455179L;

	/**
	 * Constructor.
	 * 
	 * @param message Throwable message
	 * @param t Exception causing this error
	 */
	public PoolError(String message, Throwable t) {
		super(message, t);
	}
}
