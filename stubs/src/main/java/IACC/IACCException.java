package IACC;

/*
 * Stand-in for IACCException of the IACC interface (IDL-generated there, not served), written from its
 * callers in cmg.stdapp.nokia_iacc: an IDL exception.
 */
public final class IACCException extends org.omg.CORBA.UserException
{

	public IACCException()
	{
		super(IACCExceptionHelper.id());
	}

	public IACCException(String $reason)
	{
		super(IACCExceptionHelper.id() + "  " + $reason);
	}
}
