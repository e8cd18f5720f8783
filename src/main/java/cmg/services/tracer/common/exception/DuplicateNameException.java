/*
 * Checked exception that carries only a message, with no constructor taking a cause.
 */
package cmg.services.tracer.common.exception;

public class DuplicateNameException extends Exception 
{
	private static final long serialVersionUID = -5269970262364615265L;
	
	public DuplicateNameException(String aMessage)
	{
		super(aMessage);
	}

}
