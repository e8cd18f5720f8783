package IACC;

/*
 * Stand-in for ConnectionExhaustedException of the IACC interface (IDL-generated there, not served),
 * written from its callers in cmg.stdapp.nokia_iacc: an IDL exception.
 */
public final class ConnectionExhaustedException extends org.omg.CORBA.UserException
{

	public ConnectionExhaustedException()
	{
		super(ConnectionExhaustedExceptionHelper.id());
	}

	public ConnectionExhaustedException(String $reason)
	{
		super(ConnectionExhaustedExceptionHelper.id() + "  " + $reason);
	}
}
