package IACC;

/*
 * Stand-in for RemoteException of the IACC interface (IDL-generated there, not served), written from
 * its callers in cmg.stdapp.nokia_iacc: an IDL exception.
 */
public final class RemoteException extends org.omg.CORBA.UserException
{

	public RemoteException()
	{
		super(RemoteExceptionHelper.id());
	}

	public RemoteException(String $reason)
	{
		super(RemoteExceptionHelper.id() + "  " + $reason);
	}
}
