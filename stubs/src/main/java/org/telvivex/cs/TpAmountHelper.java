package org.telvivex.cs;

/*
 * Stand-in for TpAmountHelper of the Parlay API (IDL-generated there, not served), written from its
 * callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * TpAmount.
 */
public abstract class TpAmountHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpAmount:1.0";
	}

	public static org.telvivex.cs.TpAmount read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpAmount value = new org.telvivex.cs.TpAmount();
		value.Number = in.read_long();
		value.Exponent = in.read_long();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpAmount value)
	{
		out.write_long(value.Number);
		out.write_long(value.Exponent);
	}
}
