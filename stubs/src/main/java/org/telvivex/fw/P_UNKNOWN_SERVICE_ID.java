package org.telvivex.fw;

/*
 * Stand-in for P_UNKNOWN_SERVICE_ID of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_UNKNOWN_SERVICE_ID extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_UNKNOWN_SERVICE_ID()
	{
		super(P_UNKNOWN_SERVICE_IDHelper.id());
	}

	public P_UNKNOWN_SERVICE_ID(String ExtraInformation)
	{
		super(P_UNKNOWN_SERVICE_IDHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_UNKNOWN_SERVICE_ID(String $reason, String ExtraInformation)
	{
		super(P_UNKNOWN_SERVICE_IDHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
