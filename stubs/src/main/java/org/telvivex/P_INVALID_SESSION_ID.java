package org.telvivex;

/*
 * Stand-in for P_INVALID_SESSION_ID of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_SESSION_ID extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_SESSION_ID()
	{
		super(P_INVALID_SESSION_IDHelper.id());
	}

	public P_INVALID_SESSION_ID(String ExtraInformation)
	{
		super(P_INVALID_SESSION_IDHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_SESSION_ID(String $reason, String ExtraInformation)
	{
		super(P_INVALID_SESSION_IDHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
