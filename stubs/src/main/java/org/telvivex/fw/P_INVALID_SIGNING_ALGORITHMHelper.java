package org.telvivex.fw;

/*
 * Stand-in for P_INVALID_SIGNING_ALGORITHMHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of P_INVALID_SIGNING_ALGORITHM.
 */
public abstract class P_INVALID_SIGNING_ALGORITHMHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/P_INVALID_SIGNING_ALGORITHM:1.0";
	}

	public static org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM value = new org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.P_INVALID_SIGNING_ALGORITHM value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
