package org.telvivex.cs;

/*
 * Stand-in for P_INVALID_USER of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_USER extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_USER()
	{
		super(P_INVALID_USERHelper.id());
	}

	public P_INVALID_USER(String ExtraInformation)
	{
		super(P_INVALID_USERHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_USER(String $reason, String ExtraInformation)
	{
		super(P_INVALID_USERHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
