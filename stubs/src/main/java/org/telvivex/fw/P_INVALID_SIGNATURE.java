package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_SIGNATURE of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_SIGNATURE extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_SIGNATURE()
	{
		super(P_INVALID_SIGNATUREHelper.id());
	}

	public P_INVALID_SIGNATURE(String ExtraInformation)
	{
		super(P_INVALID_SIGNATUREHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_SIGNATURE(String $reason, String ExtraInformation)
	{
		super(P_INVALID_SIGNATUREHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
