package org.telvivex;

/*
 * Stand-in for TpOctetSetHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of the IDL
 * sequence TpOctetSet.
 */
public abstract class TpOctetSetHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/TpOctetSet:1.0";
	}

	public static byte[] read(org.omg.CORBA.portable.InputStream in)
	{
		byte[] value = new byte[in.read_long()];
		in.read_octet_array(value, 0, value.length);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, byte[] value)
	{
		out.write_long(value.length);
		out.write_octet_array(value, 0, value.length);
	}
}
