package IACC;

/*
 * Stand-in for TimeoutException of the IACC interface (IDL-generated there, not served), written from
 * its callers in cmg.stdapp.nokia_iacc: an IDL exception.
 */
public final class TimeoutException extends org.omg.CORBA.UserException
{

	public TimeoutException()
	{
		super(TimeoutExceptionHelper.id());
	}

	public TimeoutException(String $reason)
	{
		super(TimeoutExceptionHelper.id() + "  " + $reason);
	}
}
