package org.telvivex;

/*
 * Stand-in for P_INVALID_AMOUNT of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_AMOUNT extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_AMOUNT()
	{
		super(P_INVALID_AMOUNTHelper.id());
	}

	public P_INVALID_AMOUNT(String ExtraInformation)
	{
		super(P_INVALID_AMOUNTHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_AMOUNT(String $reason, String ExtraInformation)
	{
		super(P_INVALID_AMOUNTHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
