package org.telvivex;

/*
 * Stand-in for P_INVALID_CURRENCY of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_CURRENCY extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_CURRENCY()
	{
		super(P_INVALID_CURRENCYHelper.id());
	}

	public P_INVALID_CURRENCY(String ExtraInformation)
	{
		super(P_INVALID_CURRENCYHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_CURRENCY(String $reason, String ExtraInformation)
	{
		super(P_INVALID_CURRENCYHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
