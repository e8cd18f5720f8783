package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_AUTH_TYPEHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_INVALID_AUTH_TYPE.
 */
public abstract class P_INVALID_AUTH_TYPEHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/P_INVALID_AUTH_TYPE:1.0";
	}

	public static org.telvivex.fw.P_INVALID_AUTH_TYPE read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.P_INVALID_AUTH_TYPE value = new org.telvivex.fw.P_INVALID_AUTH_TYPE();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.P_INVALID_AUTH_TYPE value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
