/*
 * Checked exception raised by SystemUtils.getHostId when no host identifier can be obtained. It
 * carries the message of the I/O, interruption or other failure.
 */
package cmg.services.jca.util;

public class SystemUtilException extends Exception
{
	private static final long serialVersionUID = -4870601733825129185L;
	public SystemUtilException()
    {
        super();
    }

    public SystemUtilException(Throwable parCause)
    {
        super(parCause);
    }

    public SystemUtilException(String parMessage)
    {
        super(parMessage);
    }

    public SystemUtilException(String parMessage, Throwable parCause)
    {
        super(parMessage, parCause);
    }
}
