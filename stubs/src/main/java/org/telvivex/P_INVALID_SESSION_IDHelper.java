package org.telvivex;

/*
 * Stand-in for P_INVALID_SESSION_IDHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_SESSION_ID.
 */
public abstract class P_INVALID_SESSION_IDHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/P_INVALID_SESSION_ID:1.0";
	}

	public static org.telvivex.P_INVALID_SESSION_ID read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.P_INVALID_SESSION_ID value = new org.telvivex.P_INVALID_SESSION_ID();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.P_INVALID_SESSION_ID value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
