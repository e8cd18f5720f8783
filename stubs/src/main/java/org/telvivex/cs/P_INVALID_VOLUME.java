package org.telvivex.cs;

/*
 * Stand-in for P_INVALID_VOLUME of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL exception.
 */
public final class P_INVALID_VOLUME extends org.omg.CORBA.UserException
{
	public String ExtraInformation = null;

	public P_INVALID_VOLUME()
	{
		super(P_INVALID_VOLUMEHelper.id());
	}

	public P_INVALID_VOLUME(String ExtraInformation)
	{
		super(P_INVALID_VOLUMEHelper.id());
		this.ExtraInformation = ExtraInformation;
	}

	public P_INVALID_VOLUME(String $reason, String ExtraInformation)
	{
		super(P_INVALID_VOLUMEHelper.id() + "  " + $reason);
		this.ExtraInformation = ExtraInformation;
	}
}
