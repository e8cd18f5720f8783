package org.telvivex.cs;

/*
 * Stand-in for TpVolumeHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpVolume.
 */
public abstract class TpVolumeHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpVolume:1.0";
	}

	public static org.telvivex.cs.TpVolume read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpVolume value = new org.telvivex.cs.TpVolume();
		value.Amount = org.telvivex.cs.TpAmountHelper.read(in);
		value.Unit = in.read_long();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpVolume value)
	{
		org.telvivex.cs.TpAmountHelper.write(out, value.Amount);
		out.write_long(value.Unit);
	}
}
