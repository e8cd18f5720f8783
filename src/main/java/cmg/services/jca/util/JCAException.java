/*
 * Checked exception in the VerificationException family, offering the usual constructors: no
 * argument, cause, message, and message with cause.
 */
package cmg.services.jca.util;

public class JCAException extends VerificationException
{
	private static final long serialVersionUID = -8121733033192730649L;

	public JCAException()
    {
        super();
    }

    public JCAException(Throwable parCause)
    {
        super(parCause);
    }

    public JCAException(String parMessage)
    {
        super(parMessage);
    }

    public JCAException(String parMessage, Throwable parCause)
    {
        super(parMessage, parCause);
    }

}
