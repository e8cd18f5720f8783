package org.telvivex;

/*
 * Stand-in for P_INVALID_CURRENCYHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_CURRENCY.
 */
public abstract class P_INVALID_CURRENCYHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/P_INVALID_CURRENCY:1.0";
	}

	public static org.telvivex.P_INVALID_CURRENCY read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.P_INVALID_CURRENCY value = new org.telvivex.P_INVALID_CURRENCY();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.P_INVALID_CURRENCY value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
