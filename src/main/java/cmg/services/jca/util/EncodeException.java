/*
 * Checked exception for encoding failures. It extends VerificationException, so one handler for
 * that type covers it, and it offers the usual message and cause constructors.
 */
package cmg.services.jca.util;

public class EncodeException extends VerificationException
{
    private static final long serialVersionUID = 9141287760648243015L;
    public EncodeException()
    {
        super();
    }

    public EncodeException(Throwable parCause)
    {
        super(parCause);
    }

    public EncodeException(String parMessage)
    {
        super(parMessage);
    }

    public EncodeException(String parMessage, Throwable parCause)
    {
        super(parMessage, parCause);
    }

}
