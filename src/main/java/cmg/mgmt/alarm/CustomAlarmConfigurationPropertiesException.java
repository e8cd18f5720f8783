package cmg.mgmt.alarm;

/**
 * Class CustomAlarmConfigurationPropertiesException defines the exceptions for
 * custom alarm configuration properties. It is sub class of Exception.
 */
public class CustomAlarmConfigurationPropertiesException extends Exception {
	/**
	 * Kept fixed so serialized instances stay compatible when this class is rebuilt.
	 */
	private static final long serialVersionUID = 5404275252232602259L;

	/**
	 * Constructor for CustomAlarmConfigurationPropertiesException class object.
	 * 
	 * @param message
	 *            custom message string
	 */
	public CustomAlarmConfigurationPropertiesException(String message) {
		super(message);
	}

	/**
	 * Constructor for CustomAlarmConfigurationPropertiesException class object.
	 * 
	 * @param aMessage
	 *            custom message string
	 * @param e
	 *            Exception subclass exception
	 */
	public CustomAlarmConfigurationPropertiesException(String aMessage,
			Exception e) {
		// Keeps the original exception as the cause, so its stack trace is reported together with
		// this one.
		super(aMessage, e);
	}

}
