package org.telvivex.fw;

/*
 * Stand-in for P_DUPLICATE_PROPERTY_NAME of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_DUPLICATE_PROPERTY_NAME extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_DUPLICATE_PROPERTY_NAME()
	{
		super(P_DUPLICATE_PROPERTY_NAMEHelper.id());
	}

	public P_DUPLICATE_PROPERTY_NAME(String ExtraInformation)
	{
		super(P_DUPLICATE_PROPERTY_NAMEHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_DUPLICATE_PROPERTY_NAME(String $reason, String ExtraInformation)
	{
		super(P_DUPLICATE_PROPERTY_NAMEHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
