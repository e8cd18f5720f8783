/*
 * Checked exception for decoding failures. It extends VerificationException, so a handler for that
 * type also catches it, and it offers the usual message and cause constructors.
 */
package cmg.services.jca.util;

public class DecodeException extends VerificationException
{
    private static final long serialVersionUID = 616888171223681798L;
    public DecodeException()
    {
        super();
    }

    public DecodeException(Throwable parCause)
    {
        super(parCause);
    }

    public DecodeException(String parMessage)
    {
        super(parMessage);
    }

    public DecodeException(String parMessage, Throwable parCause)
    {
        super(parMessage, parCause);
    }

}
