/*
 * Base checked exception shared by DecodeException, EncodeException and JCAException, so callers
 * can catch all three through this one type.
 */
package cmg.services.jca.util;

public class VerificationException extends Exception
{
	private static final long serialVersionUID = 1896475477739910374L;

	public VerificationException()
    {
        super();
    }

    public VerificationException(Throwable parCause)
    {
        super(parCause);
    }

    public VerificationException(String parMessage)
    {
        super(parMessage);
    }

    public VerificationException(String parMessage, Throwable parCause)
    {
        super(parMessage, parCause);
    }

}
