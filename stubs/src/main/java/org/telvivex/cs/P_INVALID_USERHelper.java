package org.telvivex.cs;

/*
 * Stand-in for P_INVALID_USERHelper of the Parlay API (IDL-generated there, not served), written from
 * its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_USER.
 */
public abstract class P_INVALID_USERHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/P_INVALID_USER:1.0";
	}

	public static org.telvivex.cs.P_INVALID_USER read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.P_INVALID_USER value = new org.telvivex.cs.P_INVALID_USER();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.P_INVALID_USER value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
