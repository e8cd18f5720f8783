package org.telvivex.cs;

/*
 * Stand-in for P_INVALID_ACCOUNTHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_ACCOUNT.
 */
public abstract class P_INVALID_ACCOUNTHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/P_INVALID_ACCOUNT:1.0";
	}

	public static org.telvivex.cs.P_INVALID_ACCOUNT read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.P_INVALID_ACCOUNT value = new org.telvivex.cs.P_INVALID_ACCOUNT();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.P_INVALID_ACCOUNT value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
