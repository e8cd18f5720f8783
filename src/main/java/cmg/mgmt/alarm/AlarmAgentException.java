package cmg.mgmt.alarm;

/**
 * Exception raised by the alarm agent.
 * 
 */
public class AlarmAgentException extends Exception {

	/**
	 * Marks the version for serialization.
	 */
	private static final long serialVersionUID = 3720043083582752838L;

	/**
	 * Constructs an exception with the specified detail message.
	 * 
	 * @param theMessage
	 */
	public AlarmAgentException(String theMessage) {
		super(theMessage);
	}
  
	/**
	 * Constructs an exception with the specified detail message and cause.
	 * 
	 * @param theMessage
	 * @param theException
	 */
	public AlarmAgentException(String theMessage, Exception theException) {
		// The cause is typed Exception, so an Error cannot be wrapped with this constructor.
		super(theMessage, theException);
	}

}
