package org.telvivex.cs;

/*
 * Stand-in for TpPriceVolume of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL struct.
 */
public final class TpPriceVolume implements org.omg.CORBA.portable.IDLEntity
{
	public org.telvivex.cs.TpChargingPrice Price = null;
	public org.telvivex.cs.TpVolume Volume = null;

	public TpPriceVolume()
	{
	}

	public TpPriceVolume(org.telvivex.cs.TpChargingPrice Price, org.telvivex.cs.TpVolume Volume)
	{
		this.Price = Price;
		this.Volume = Volume;
	}
}
