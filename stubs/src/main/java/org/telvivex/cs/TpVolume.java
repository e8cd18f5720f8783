package org.telvivex.cs;

/*
 * Stand-in for TpVolume of the Parlay API (IDL-generated there, not served), written from its callers
 * in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpVolume implements org.omg.CORBA.portable.IDLEntity
{
	public org.telvivex.cs.TpAmount Amount = null;
	public int Unit = 0;

	public TpVolume()
	{
	}

	public TpVolume(org.telvivex.cs.TpAmount Amount, int Unit)
	{
		this.Amount = Amount;
		this.Unit = Unit;
	}
}
