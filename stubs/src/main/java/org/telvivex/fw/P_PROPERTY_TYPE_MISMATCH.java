package org.telvivex.fw;

/*
 * Stand-in for P_PROPERTY_TYPE_MISMATCH of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_PROPERTY_TYPE_MISMATCH extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_PROPERTY_TYPE_MISMATCH()
	{
		super(P_PROPERTY_TYPE_MISMATCHHelper.id());
	}

	public P_PROPERTY_TYPE_MISMATCH(String ExtraInformation)
	{
		super(P_PROPERTY_TYPE_MISMATCHHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_PROPERTY_TYPE_MISMATCH(String $reason, String ExtraInformation)
	{
		super(P_PROPERTY_TYPE_MISMATCHHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
