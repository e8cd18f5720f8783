package org.telvivex;

/*
 * Stand-in for TpStringListHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of the
 * IDL sequence TpStringList.
 */
public abstract class TpStringListHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/TpStringList:1.0";
	}

	public static String[] read(org.omg.CORBA.portable.InputStream in)
	{
		String[] value = new String[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, String[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			out.write_string(value[i]);
	}
}
