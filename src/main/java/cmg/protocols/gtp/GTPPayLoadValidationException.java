package cmg.protocols.gtp;

/**
 * Thrown by a GTPPayLoadHandler when a payload cannot be parsed, built or encoded. The error type
 * is the cause label, such as "Service Not Supported", that the front end turns into a cause code;
 * the one-argument constructor leaves it null.
 */
public class GTPPayLoadValidationException extends Exception
{
	private final String errorType;

	public GTPPayLoadValidationException(String message)
	{
		this(message, null);
	}

	public GTPPayLoadValidationException(String message, String errorType)
	{
		super(message);
		this.errorType = errorType;
	}

	public String getErrorType()
	{
		return errorType;
	}
}
