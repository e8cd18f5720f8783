package org.telvivex.fw;

/*
 * Stand-in for P_UNKNOWN_SERVICE_IDHelper of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and marshalling of
 * P_UNKNOWN_SERVICE_ID.
 */
public abstract class P_UNKNOWN_SERVICE_IDHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/P_UNKNOWN_SERVICE_ID:1.0";
	}

	public static org.telvivex.fw.P_UNKNOWN_SERVICE_ID read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.P_UNKNOWN_SERVICE_ID value = new org.telvivex.fw.P_UNKNOWN_SERVICE_ID();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.P_UNKNOWN_SERVICE_ID value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
