package org.telvivex.cs;

/*
 * Stand-in for P_INVALID_REQUEST_NUMBER of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_REQUEST_NUMBER extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_REQUEST_NUMBER()
	{
		super(P_INVALID_REQUEST_NUMBERHelper.id());
	}

	public P_INVALID_REQUEST_NUMBER(String ExtraInformation)
	{
		super(P_INVALID_REQUEST_NUMBERHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_REQUEST_NUMBER(String $reason, String ExtraInformation)
	{
		super(P_INVALID_REQUEST_NUMBERHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
