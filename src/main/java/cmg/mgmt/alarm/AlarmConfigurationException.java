package cmg.mgmt.alarm;

/**
 * Exception for errors in the alarm configuration.
 * 
 */
public class AlarmConfigurationException extends Exception {

	/**
	 * Marks the version for serialization.
	 */
	private static final long serialVersionUID = 5599783701928150405L;

	/**
	 * Constructs an exception with the specified detail message.
	 * 
	 * @param message {@link String}
	 */
	public AlarmConfigurationException(String message) {
		// Message only; this class has no constructor that carries a cause.
		super(message);
	}


}
