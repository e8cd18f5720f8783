package org.telvivex.cs;

/*
 * Stand-in for TpPriceVolumeHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpPriceVolume.
 */
public abstract class TpPriceVolumeHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpPriceVolume:1.0";
	}

	public static org.telvivex.cs.TpPriceVolume read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpPriceVolume value = new org.telvivex.cs.TpPriceVolume();
		value.Price = org.telvivex.cs.TpChargingPriceHelper.read(in);
		value.Volume = org.telvivex.cs.TpVolumeHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpPriceVolume value)
	{
		org.telvivex.cs.TpChargingPriceHelper.write(out, value.Price);
		org.telvivex.cs.TpVolumeHelper.write(out, value.Volume);
	}
}
