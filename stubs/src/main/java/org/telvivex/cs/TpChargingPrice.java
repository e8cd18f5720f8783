package org.telvivex.cs;

/*
 * Stand-in for TpChargingPrice of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpChargingPrice implements org.omg.CORBA.portable.IDLEntity
{
	public String Currency = null;
	public org.telvivex.cs.TpAmount Amount = null;

	public TpChargingPrice()
	{
	}

	public TpChargingPrice(String Currency, org.telvivex.cs.TpAmount Amount)
	{
		this.Currency = Currency;
		this.Amount = Amount;
	}
}
