package org.telvivex.fw;

/*
 * Stand-in for P_MISSING_MANDATORY_PROPERTY of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_MISSING_MANDATORY_PROPERTY extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_MISSING_MANDATORY_PROPERTY()
	{
		super(P_MISSING_MANDATORY_PROPERTYHelper.id());
	}

	public P_MISSING_MANDATORY_PROPERTY(String ExtraInformation)
	{
		super(P_MISSING_MANDATORY_PROPERTYHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_MISSING_MANDATORY_PROPERTY(String $reason, String ExtraInformation)
	{
		super(P_MISSING_MANDATORY_PROPERTYHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
