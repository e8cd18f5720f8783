package org.telvivex;

/*
 * Stand-in for TpAddressSetHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of the
 * IDL sequence TpAddressSet.
 */
public abstract class TpAddressSetHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/TpAddressSet:1.0";
	}

	public static org.telvivex.TpAddress[] read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.TpAddress[] value = new org.telvivex.TpAddress[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = org.telvivex.TpAddressHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.TpAddress[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			org.telvivex.TpAddressHelper.write(out, value[i]);
	}
}
