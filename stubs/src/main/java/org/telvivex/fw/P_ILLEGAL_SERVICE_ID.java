package org.telvivex.fw;

/*
 * Stand-in for P_ILLEGAL_SERVICE_ID of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_ILLEGAL_SERVICE_ID extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_ILLEGAL_SERVICE_ID()
	{
		super(P_ILLEGAL_SERVICE_IDHelper.id());
	}

	public P_ILLEGAL_SERVICE_ID(String ExtraInformation)
	{
		super(P_ILLEGAL_SERVICE_IDHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_ILLEGAL_SERVICE_ID(String $reason, String ExtraInformation)
	{
		super(P_ILLEGAL_SERVICE_IDHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
