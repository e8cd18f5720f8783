package org.telvivex;

/*
 * Stand-in for TpCommonExceptions of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class TpCommonExceptions extends org.omg.CORBA.UserException
{
	public int ExceptionType = 0;
	public String ExtraInformation = null;

	public TpCommonExceptions()
	{
		super(TpCommonExceptionsHelper.id());
	}

	public TpCommonExceptions(int ExceptionType, String ExtraInformation)
	{
		super(TpCommonExceptionsHelper.id());
		this.ExceptionType = ExceptionType;
		this.ExtraInformation = ExtraInformation;
	}

	public TpCommonExceptions(String $reason, int ExceptionType, String ExtraInformation)
	{
		super(TpCommonExceptionsHelper.id() + "  " + $reason);
		this.ExceptionType = ExceptionType;
		this.ExtraInformation = ExtraInformation;
	}
}
