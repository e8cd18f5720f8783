package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_PROPERTY of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_PROPERTY extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_PROPERTY()
	{
		super(P_INVALID_PROPERTYHelper.id());
	}

	public P_INVALID_PROPERTY(String ExtraInformation)
	{
		super(P_INVALID_PROPERTYHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_PROPERTY(String $reason, String ExtraInformation)
	{
		super(P_INVALID_PROPERTYHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
