package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_SIGNATUREHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_SIGNATURE.
 */
public abstract class P_INVALID_SIGNATUREHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/P_INVALID_SIGNATURE:1.0";
	}

	public static org.telvivex.fw.P_INVALID_SIGNATURE read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.P_INVALID_SIGNATURE value = new org.telvivex.fw.P_INVALID_SIGNATURE();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.P_INVALID_SIGNATURE value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
