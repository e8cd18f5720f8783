package cmg.services.tracer.common.exception;

/**
 * Checked exception for connection failures; the second constructor keeps the underlying exception
 * as the cause.
 */
public class ConnectionException extends Exception 
{
	private static final long serialVersionUID = -5269970262364615265L;
	
	public ConnectionException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructor for ConnectionException.
	 * 
	 * @param aMessage an exception message.
	 * @param e the cause for the exception.
	 */
	public ConnectionException(String aMessage, Exception e)
	{
	    super(aMessage, e);
	}

}
