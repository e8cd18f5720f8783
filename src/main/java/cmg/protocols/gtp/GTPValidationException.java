package cmg.protocols.gtp;

/**
 * "Validation Exception wrapper" specific to the errors occurring while parsing the
 * message
 */

public class GTPValidationException extends Exception
{

	/**
	 * Holds the message itself; no constructor passes it to the superclass, so getMessage below
	 * returns this field instead.
	 */
	private String exceptionMessage;
	private String errorAttribute;


	public String getErrorAttribute()
	{
		return errorAttribute;
	}

	public void setErrorAttribute( String errorAttribute )
	{
		this.errorAttribute = errorAttribute;
	}


	@Override
	public String getMessage()
	{
		return exceptionMessage;
	}

	public void setMessage( String exceptionMessage )
	{
		this.exceptionMessage = exceptionMessage;
	}


	/**
	 * instantiate exception.
	 *
	 * @param message exception message.
	 */
	public GTPValidationException( String message )
	{

		this.exceptionMessage = message;
	}
	
	/**
	 * errorAttribute carries a cause label such as "Mandatory IE Missing"; the one-argument
	 * constructor leaves it null.
	 */
	public GTPValidationException( String message, String errorAttribute  )
	{
		this(message);
		this.errorAttribute = errorAttribute;
	}
}
