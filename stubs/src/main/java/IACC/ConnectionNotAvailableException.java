package IACC;

/*
 * Stand-in for ConnectionNotAvailableException of the IACC interface (IDL-generated there, not
 * served), written from its callers in cmg.stdapp.nokia_iacc: an IDL exception.
 */
public final class ConnectionNotAvailableException extends org.omg.CORBA.UserException
{

	public ConnectionNotAvailableException()
	{
		super(ConnectionNotAvailableExceptionHelper.id());
	}

	public ConnectionNotAvailableException(String $reason)
	{
		super(ConnectionNotAvailableExceptionHelper.id() + "  " + $reason);
	}
}
