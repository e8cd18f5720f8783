package org.telvivex.cs;

/*
 * Stand-in for TpPriceVolumeSetHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * the IDL sequence TpPriceVolumeSet.
 */
public abstract class TpPriceVolumeSetHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpPriceVolumeSet:1.0";
	}

	public static org.telvivex.cs.TpPriceVolume[] read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpPriceVolume[] value = new org.telvivex.cs.TpPriceVolume[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = org.telvivex.cs.TpPriceVolumeHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpPriceVolume[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			org.telvivex.cs.TpPriceVolumeHelper.write(out, value[i]);
	}
}
