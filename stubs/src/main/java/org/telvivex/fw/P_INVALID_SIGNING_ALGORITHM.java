package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_SIGNING_ALGORITHM of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_SIGNING_ALGORITHM extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_SIGNING_ALGORITHM()
	{
		super(P_INVALID_SIGNING_ALGORITHMHelper.id());
	}

	public P_INVALID_SIGNING_ALGORITHM(String ExtraInformation)
	{
		super(P_INVALID_SIGNING_ALGORITHMHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_SIGNING_ALGORITHM(String $reason, String ExtraInformation)
	{
		super(P_INVALID_SIGNING_ALGORITHMHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
