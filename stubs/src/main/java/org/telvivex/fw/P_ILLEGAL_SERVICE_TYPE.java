package org.telvivex.fw;

/*
 * Stand-in for P_ILLEGAL_SERVICE_TYPE of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_ILLEGAL_SERVICE_TYPE extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_ILLEGAL_SERVICE_TYPE()
	{
		super(P_ILLEGAL_SERVICE_TYPEHelper.id());
	}

	public P_ILLEGAL_SERVICE_TYPE(String ExtraInformation)
	{
		super(P_ILLEGAL_SERVICE_TYPEHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_ILLEGAL_SERVICE_TYPE(String $reason, String ExtraInformation)
	{
		super(P_ILLEGAL_SERVICE_TYPEHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
