package org.telvivex.cs;

/*
 * Stand-in for TpVolumeSetHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of the IDL
 * sequence TpVolumeSet.
 */
public abstract class TpVolumeSetHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpVolumeSet:1.0";
	}

	public static org.telvivex.cs.TpVolume[] read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpVolume[] value = new org.telvivex.cs.TpVolume[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = org.telvivex.cs.TpVolumeHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpVolume[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			org.telvivex.cs.TpVolumeHelper.write(out, value[i]);
	}
}
