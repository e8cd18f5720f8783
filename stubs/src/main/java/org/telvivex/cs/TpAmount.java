package org.telvivex.cs;

/*
 * Stand-in for TpAmount of the Parlay API (IDL-generated there, not served), written from its callers
 * in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpAmount implements org.omg.CORBA.portable.IDLEntity
{
	public int Number = 0;
	public int Exponent = 0;

	public TpAmount()
	{
	}

	public TpAmount(int Number, int Exponent)
	{
		this.Number = Number;
		this.Exponent = Exponent;
	}
}
