package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_DOMAIN_ID of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_DOMAIN_ID extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_DOMAIN_ID()
	{
		super(P_INVALID_DOMAIN_IDHelper.id());
	}

	public P_INVALID_DOMAIN_ID(String ExtraInformation)
	{
		super(P_INVALID_DOMAIN_IDHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_DOMAIN_ID(String $reason, String ExtraInformation)
	{
		super(P_INVALID_DOMAIN_IDHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
