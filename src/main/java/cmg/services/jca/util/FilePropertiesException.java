/*
 * Checked exception thrown by FileProperties when a file cannot be read or written. It extends
 * Exception directly, outside the VerificationException family.
 */
package cmg.services.jca.util;

public class FilePropertiesException extends Exception
{
	private static final long serialVersionUID = -4728902804459949645L;
	public FilePropertiesException()
    {
        super();
    }

    public FilePropertiesException(Throwable parCause)
    {
        super(parCause);
    }

    public FilePropertiesException(String parMessage)
    {
        super(parMessage);
    }

    public FilePropertiesException(String parMessage, Throwable parCause)
    {
        super(parMessage, parCause);
    }
}
