package org.telvivex.fw;

/*
 * Stand-in for P_DUPLICATE_PROPERTY_NAMEHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of P_DUPLICATE_PROPERTY_NAME.
 */
public abstract class P_DUPLICATE_PROPERTY_NAMEHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/fw/P_DUPLICATE_PROPERTY_NAME:1.0";
	}

	public static org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME value = new org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME();
		in.read_string();
		value.ExtraInformation = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.fw.P_DUPLICATE_PROPERTY_NAME value)
	{
		out.write_string(id());
		out.write_string(value.ExtraInformation);
	}
}
