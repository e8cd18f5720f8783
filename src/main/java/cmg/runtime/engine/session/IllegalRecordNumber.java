package cmg.runtime.engine.session;

/**
 * Exception thrown by
 * {@link DefaultSessionValidator#validate(SessionDataHolder, SessionData, boolean)}
 * method
 *
 *
 */
public class IllegalRecordNumber extends SessionException {
	/**
	 * Keep this value unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 4379824247265593141L;

	private String sessionID;

	private int expectedNumber;

	private int requestedNumber;

	/**
	 * Constructor
	 *
	 * @param message
	 *            The exception message to use
	 * @param expected
	 *            The expected record number
	 * @param requested
	 *            The record number found in the request
	 */
	public IllegalRecordNumber(String sessionID, String message, int expected, int requested) {
		// The message is used as given, and the numbers are kept separately for callers.
		super(message);
		this.sessionID = sessionID;
		this.expectedNumber = expected;
		this.requestedNumber = requested;
	}

	public IllegalRecordNumber(String sessionID, SessionOperationType type, int expected, int requestedNumber) {
		// With a session at record 3 and a request numbered 6, this ends in "record number 4
		// expected, was 6".
		super("Request is a " + type + ", record number " + expected + " expected, was " + requestedNumber);
		this.sessionID = sessionID;
		this.expectedNumber = expected;
		this.requestedNumber = requestedNumber;
	}

	@Override
	public String getSessionID() {
		return sessionID;
	}

	public int getExpectedNumber() {
		return expectedNumber;
	}

	public int getRequestedNumber() {
		return requestedNumber;
	}
}
