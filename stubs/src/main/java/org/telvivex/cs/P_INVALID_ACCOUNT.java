package org.telvivex.cs;

/*
 * Stand-in for P_INVALID_ACCOUNT of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_ACCOUNT extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_ACCOUNT()
	{
		super(P_INVALID_ACCOUNTHelper.id());
	}

	public P_INVALID_ACCOUNT(String ExtraInformation)
	{
		super(P_INVALID_ACCOUNTHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_ACCOUNT(String $reason, String ExtraInformation)
	{
		super(P_INVALID_ACCOUNTHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
