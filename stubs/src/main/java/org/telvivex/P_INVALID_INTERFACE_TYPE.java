package org.telvivex;

/*
 * Stand-in for P_INVALID_INTERFACE_TYPE of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_INTERFACE_TYPE extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_INTERFACE_TYPE()
	{
		super(P_INVALID_INTERFACE_TYPEHelper.id());
	}

	public P_INVALID_INTERFACE_TYPE(String ExtraInformation)
	{
		super(P_INVALID_INTERFACE_TYPEHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_INTERFACE_TYPE(String $reason, String ExtraInformation)
	{
		super(P_INVALID_INTERFACE_TYPEHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
